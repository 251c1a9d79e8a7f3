/*
 * Creates one DialogBackend per module id by reflection from a class name, keeps it in a static
 * map, and forwards each request to it by id. init registers the backend and then initialises it,
 * dispose removes it before disposing it, and button presses travel from backends to native code
 * through fireOnDialogButtonClicked.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Routes native calls to DialogBackend instances keyed by module id, and reports the pressed
 * buttons back through JNI. Unknown ids are ignored.
 */
public class DialogManager {

	private static HashMap<String, DialogBackend> backends = new HashMap<String, DialogBackend>();

	public static void init(String moduleType, String moduleId, HashMap<String, String> backendData) {
		DialogBackend backend = createBackend(moduleType);
		if (backend != null) {
			backends.put(moduleId, backend);
			backend.init(moduleId, backendData);
		}
	}

	public static void dispose(String moduleIdentifier) {
		// Removing before disposing means a repeated dispose for the same id finds nothing and
		// does nothing.
		DialogBackend backend = backends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose(moduleIdentifier);
		}
	}

	public static void requestDialog(String moduleIdentifier, int requestType) {
		DialogBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			// The backend takes the request type first, then the id: the reverse of this method's
			// order.
			backend.requestDialog(requestType, moduleIdentifier);
		}
	}

	/**
	 * moduleType must be a fully qualified DialogBackend class with an accessible no-argument
	 * constructor; any failure, a wrong type included, is printed and yields null.
	 */
	private static DialogBackend createBackend(String moduleType) {
		try {
			return (DialogBackend) Class.forName(moduleType).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void fireOnDialogButtonClicked(String moduleIdentifier, int button) {
		jniFireOnDialogButtonClicked(moduleIdentifier, button);
	}

	private static native void jniFireOnDialogButtonClicked(String moduleIdentifier, int button);
}
