package com.hg.android.cocos2dx.hgutil;

import android.view.View;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.hgutil.AdTypes.AdErrors;

import java.util.HashMap;

/**
 * Routes native calls to AdBackend instances keyed by module id, and forwards backend events back
 * through JNI. Unknown ids are ignored, and their sizes are 0.
 */
public class AdManager {

	public static final String TAG = "AdManager";
	public static boolean enableLogs = false;

	/**
	 * Bit flags combined in a module's anchor value, as in hgext.AdManager. HCENTER (1) and
	 * VCENTER (2) are what remains when no other bit of their axis is set.
	 */
	private static final int ANCHOR_LEFT    = 4;
	private static final int ANCHOR_RIGHT   = 8;
	private static final int ANCHOR_TOP     = 16;
	private static final int ANCHOR_BOTTOM  = 32;

	private static HashMap<String, AdBackend> backends = new HashMap<String, AdBackend>();

	public static void init(String moduleType, String moduleId, HashMap<String, String> backendData) {
		// One global flag: the last module initialised decides.
		enableLogs = Utility.getBooleanProperty("admanager.debug.logs", backendData, true, false);
		AdBackend backend = createBackend(moduleType);
		if (backend != null) {
			backends.put(moduleId, backend);
			backend.init(moduleId, backendData);
		}
	}

	public static void dispose(String moduleIdentifier) {
		AdBackend backend = backends.remove(moduleIdentifier);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void requestAd(String moduleIdentifier) {
		AdBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestAd();
		}
	}

	public static void startRemoveAdButtonAnimation(String moduleIdentifier) {
		AdBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.startRemoveAdButtonAnimation();
		}
	}

	public static void stopRemoveAdButtonAnimation(String moduleIdentifier, boolean reenableButton) {
		AdBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.stopRemoveAdButtonAnimation(reenableButton);
		}
	}

	public static void setAdVisibility(String moduleIdentifier, boolean visibility) {
		AdBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.setAdVisibility(visibility);
		}
	}

	public static int getAdWidth(String moduleIdentifier) {
		AdBackend backend = backends.get(moduleIdentifier);
		return backend != null ? backend.getAdWidth() : 0;
	}

	public static int getAdHeight(String moduleIdentifier) {
		AdBackend backend = backends.get(moduleIdentifier);
		return backend != null ? backend.getAdHeight() : 0;
	}

	public static void requestOfflineBanner(String moduleIdentifier, boolean visibility) {
		AdBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.requestOfflineBanner(visibility);
		}
	}

	public static void setOfflineBannerVisibility(String moduleIdentifier, boolean visibility) {
		AdBackend backend = backends.get(moduleIdentifier);
		if (backend != null) {
			backend.setOfflineBannerVisibility(visibility);
		}
	}

	/**
	 * moduleType must be a fully qualified AdBackend class name with an accessible no-argument
	 * constructor. Any failure is logged and yields null, so init then registers nothing.
	 */
	private static AdBackend createBackend(String moduleType) {
		try {
			return (AdBackend) Class.forName(moduleType).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void fireOnReceiveAd(String moduleIdentifier) {
		jniFireOnReceiveAd(moduleIdentifier);
	}

	public static void fireOnFailedToReceiveAd(String moduleIdentifier, AdErrors errorCode) {
		// Native code receives the enum ordinal.
		jniFireOnFailedToReceiveAd(moduleIdentifier, errorCode.ordinal());
	}

	/**
	 * Layout parameters for an ad view in the game's RelativeLayout: horizontally left, right or
	 * centred, vertically top, bottom or centred (left and top win over right and bottom). Margins
	 * become the view's padding.
	 */
	public static RelativeLayout.LayoutParams setLayoutParams(View view, PositionData position) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int anchor = position.anchor;
		if ((anchor & ANCHOR_LEFT) == ANCHOR_LEFT) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if ((anchor & ANCHOR_RIGHT) == ANCHOR_RIGHT) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		if ((anchor & ANCHOR_TOP) == ANCHOR_TOP) {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if ((anchor & ANCHOR_BOTTOM) == ANCHOR_BOTTOM) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		view.setPadding(position.marginLeft, position.marginTop, position.marginRight, position.marginBottom);
		return params;
	}

	/**
	 * Where a module's ad goes: anchor bits, margins, and the borders (pixels) kept free of ads
	 * when a backend picks its size.
	 */
	public static class PositionData {
		public int anchor;
		public int marginLeft;
		public int marginTop;
		public int marginRight;
		public int marginBottom;
		public int borderX;
		public int borderY;

		public PositionData(int anchor, int marginLeft, int marginTop, int marginRight, int marginBottom, int borderX, int borderY) {
			this.anchor = anchor;
			this.marginLeft = marginLeft;
			this.marginTop = marginTop;
			this.marginRight = marginRight;
			this.marginBottom = marginBottom;
			this.borderX = borderX;
			this.borderY = borderY;
		}
	}

	private static native void jniFireOnReceiveAd(String moduleIdentifier);
	private static native void jniFireOnFailedToReceiveAd(String moduleIdentifier, int errorCode);
}
