package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A dialog service, one instance per module. Subclasses call init first.
 */
public abstract class DialogBackend {

	public void init(String moduleId, HashMap<String, String> backendData) {
		// nothing shared to set up yet.
	}

	public abstract void dispose(String moduleIdentifier);

	public abstract void requestDialog(int requestType, String moduleIdentifier);
}
