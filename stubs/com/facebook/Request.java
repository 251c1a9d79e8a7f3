/*
 * Stand-in for the Facebook SDK's graph request; the graph service can't be had here. It answers
 * from a small in-memory graph of the signed-in stand-in user: "me" gives the user's fields, what a
 * POST stores (scores, actions, app requests, photos) a GET of the same edge returns, and a DELETE
 * removes it. The user has a few friends, the first of them users of the app. An FQL query answers
 * the rows of the table after FROM with the columns it selects: "user" gives the friends (only the
 * app's users when the query asks for is_app_user), "apprequest" the app requests stored for the
 * user; another table answers an error. A request without an open session answers an error.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	/** The signed-in stand-in user. */
	private static final String USER_ID = Long.toString(100000000L + new Random().nextInt(900000000));

	/** Edges of the graph by path, e.g. "<user>/run:race" or "<app>/scores". */
	private static final Map<String, List<JSONObject>> edges = new HashMap<String, List<JSONObject>>();
	private static long lastId = System.currentTimeMillis();

	/** How many friends the user has, and how many of them use the app. */
	private static final int FRIENDS = 3;
	private static final int APP_FRIENDS = 2;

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
		if (restMethod != null) {
			return rest(restMethod);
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
		JSONArray data;
		if (method.equals("fql.query")) {
			data = fql(parameters.getString("query"));
		} else if (method.equals("fql.multiquery")) {
			data = new JSONArray();
			JSONObject queries = new JSONObject(parameters.getString("queries"));
			Iterator<String> names = queries.keys();
			while (names.hasNext()) {
				String name = names.next();
				data.put(new JSONObject().put("name", name).put("fql_result_set", fql(queries.getString(name))));
			}
		} else if (method.equals("photos.upload")) {
			byte[] picture = parameters.getByteArray("picture");
			JSONObject photo = new JSONObject().put("id", nextId()).put("size", picture != null ? picture.length : 0);
			edge(USER_ID + "/photos").add(photo);
			return new JSONObject().put("id", photo.get("id"));
		} else {
			throw new IllegalArgumentException("Unknown method: " + method);
		}
		return new JSONObject().put("data", data);
	}

	/** The rows of the table after FROM, each with the columns the query selects. */
	private JSONArray fql(String query) throws JSONException {
		Matcher select = Pattern.compile("(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(.*)").matcher(query);
		if (!select.matches()) {
			throw new IllegalArgumentException("Malformed query: " + query);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (select.group(2).equals("user")) {
			for (int i = 1; i <= FRIENDS; i++) {
				String uid = Long.toString(Long.parseLong(USER_ID) + i);
				if (i <= APP_FRIENDS || !select.group(3).contains("is_app_user")) {
					rows.add(new JSONObject().put("uid", uid).put("name", "Friend " + uid)
							.put("pic_square", "https://graph.facebook.com/" + uid + "/picture?type=square")
							.put("is_app_user", i <= APP_FRIENDS));
				}
			}
		} else if (select.group(2).equals("apprequest")) {
			for (JSONObject request : edge(USER_ID + "/apprequests")) {
				rows.add(new JSONObject().put("recipient_uid", USER_ID).put("request_id", request.getString("id").split("_")[0])
						.put("app_id", session.getApplicationId()).put("message", request.opt("message"))
						.put("data", request.opt("data")));
			}
		} else {
			throw new IllegalArgumentException("Unknown table: " + select.group(2));
		}
		JSONArray data = new JSONArray();
		for (JSONObject row : rows) {
			data.put(fields(row, select.group(1)));
		}
		return data;
	}

	/** The named fields of an object that it has, e.g. "id, name". */
	private static JSONObject fields(JSONObject object, String wanted) throws JSONException {
		JSONObject fields = new JSONObject();
		for (String field : wanted.split(",")) {
			if (object.has(field.trim())) {
				fields.put(field.trim(), object.get(field.trim()));
			}
		}
		return fields;
	}

	private JSONObject get(String path, String[] parts) throws JSONException {
		if (parts.length == 1 && parts[0].equals(USER_ID)) {
			return fields(user(), parameters.getString("fields", "id,name"));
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
