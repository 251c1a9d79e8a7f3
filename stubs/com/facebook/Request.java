/*
 * Stand-in for the Facebook SDK's graph request; the graph service can't be had here. It answers
 * from a small in-memory graph of the signed-in stand-in user: "me" gives the user's fields, what a
 * POST stores (scores, actions, app requests, photos) a GET of the same edge returns, and a DELETE
 * removes it. FQL rest methods answer empty results, as no FQL engine is here. A request without
 * an open session answers an error.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	/** The signed-in stand-in user. */
	private static final String USER_ID = Long.toString(100000000L + new Random().nextInt(900000000));

	/** Edges of the graph by path, e.g. "<user>/run:race" or "<app>/scores". */
	private static final Map<String, List<JSONObject>> edges = new HashMap<String, List<JSONObject>>();
	private static long lastId = System.currentTimeMillis();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;
	private String restMethod;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters != null ? parameters : new Bundle();
		this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		this.callback = callback;
	}

	public void setRestMethod(String restMethod) {
		this.restMethod = restMethod;
	}

	/** Answers at once, on the calling thread. */
	public Response executeAndWait() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("An open session is required for this request."));
		}
		try {
			synchronized (edges) {
				return new Response(new GraphObject(answer()), null);
			}
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		} catch (IllegalArgumentException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
	}

	/** Answers each request later, on the main looper. */
	public static void executeBatchAsync(Request... requests) {
		for (final Request request : requests) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Response response = request.executeAndWait();
					if (request.callback != null) {
						request.callback.onCompleted(response);
					}
				}
			});
		}
	}

	private JSONObject answer() throws JSONException {
		String method = restMethod != null ? restMethod : parameters.getString("method");
		if (method != null) {
			return rest(method);
		}
		String path = graphPath == null ? "" : graphPath.replaceFirst("^me(?=/|$)", USER_ID);
		String[] parts = path.split("/");
		switch (httpMethod) {
		case POST:
			return post(path, parts);
		case DELETE:
			return delete(path);
		default:
			return get(path, parts);
		}
	}

	private JSONObject rest(String method) throws JSONException {
		JSONArray data = new JSONArray();
		if (method.equals("fql.multiquery")) {
			Iterator<String> names = new JSONObject(parameters.getString("queries")).keys();
			while (names.hasNext()) {
				data.put(new JSONObject().put("name", names.next()).put("fql_result_set", new JSONArray()));
			}
		} else if (method.equals("photos.upload")) {
			byte[] picture = parameters.getByteArray("picture");
			JSONObject photo = new JSONObject().put("id", nextId()).put("size", picture != null ? picture.length : 0);
			edge(USER_ID + "/photos").add(photo);
			return new JSONObject().put("id", photo.get("id"));
		} else if (!method.equals("fql.query")) {
			throw new IllegalArgumentException("Unknown method: " + method);
		}
		return new JSONObject().put("data", data);
	}

	private JSONObject get(String path, String[] parts) throws JSONException {
		if (parts.length == 1 && parts[0].equals(USER_ID)) {
			JSONObject user = user();
			JSONObject fields = new JSONObject();
			String wanted = parameters.getString("fields", "id,name");
			for (String field : wanted.split(",")) {
				if (user.has(field.trim())) {
					fields.put(field.trim(), user.get(field.trim()));
				}
			}
			return fields;
		}
		if (parts.length != 2 || !(parts[0].equals(USER_ID) || parts[0].equals(session.getApplicationId()))) {
			throw new IllegalArgumentException("Unknown path components: /" + path);
		}
		JSONArray data = new JSONArray();
		for (JSONObject item : edge(parts[1].equals("scores") ? session.getApplicationId() + "/scores" : path)) {
			if (!parts[1].equals("scores") || parts[0].equals(session.getApplicationId())
					|| item.getJSONObject("user").getString("id").equals(parts[0])) {
				data.put(item);
			}
		}
		return new JSONObject().put("data", data);
	}

	private JSONObject post(String path, String[] parts) throws JSONException {
		if (parts.length != 2) {
			throw new IllegalArgumentException("Unknown path components: /" + path);
		}
		if (parts[1].equals("scores")) {
			List<JSONObject> scores = edge(session.getApplicationId() + "/scores");
			for (Iterator<JSONObject> i = scores.iterator(); i.hasNext();) {
				if (i.next().getJSONObject("user").getString("id").equals(parts[0])) {
					i.remove();
				}
			}
			JSONObject user = parts[0].equals(USER_ID) ? user() : new JSONObject().put("id", parts[0]);
			scores.add(new JSONObject().put("user", user).put("score", Integer.parseInt(parameters.getString("score"))));
			return new JSONObject().put("success", true);
		}
		String id = nextId();
		JSONObject item = new JSONObject();
		for (String key : parameters.keySet()) {
			if (!key.equals("access_token")) {
				item.put(key, parameters.get(key));
			}
		}
		if (parts[1].equals("apprequests")) {
			edge(path).add(item.put("id", id + "_" + parts[0]).put("from", user()));
			return new JSONObject().put("request", id).put("to", new JSONArray().put(parts[0]));
		}
		edge(path).add(item.put("id", id).put("from", user()));
		return new JSONObject().put("id", id);
	}

	private JSONObject delete(String id) throws JSONException {
		for (List<JSONObject> items : edges.values()) {
			for (Iterator<JSONObject> i = items.iterator(); i.hasNext();) {
				if (i.next().optString("id").equals(id)) {
					i.remove();
					return new JSONObject().put("success", true);
				}
			}
		}
		throw new IllegalArgumentException("Unsupported delete request: " + id);
	}

	private static JSONObject user() throws JSONException {
		return new JSONObject().put("id", USER_ID).put("name", "User " + USER_ID);
	}

	private static List<JSONObject> edge(String path) {
		List<JSONObject> items = edges.get(path);
		if (items == null) {
			items = new ArrayList<JSONObject>();
			edges.put(path, items);
		}
		return items;
	}

	private static String nextId() {
		return Long.toString(++lastId);
	}
}
