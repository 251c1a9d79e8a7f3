package com.hg.android.cocos2dx.hgext;

import com.facebook.Response;

import org.json.JSONObject;

/**
 * Holds a graph response's JSON for the native side, which steps through it.
 */
public class JsonStepper {

	private final JSONObject json;

	public JsonStepper(Response response) {
		json = response.getGraphObject().getInnerJSONObject();
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
