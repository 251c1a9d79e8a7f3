/*
 * Stand-in for the cocos2d-x engine's activity. The engine (GL rendering and the native game loop)
 * can't be had here: this keeps only the members the project calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	/** Display density of the last created engine activity. */
	public static float screenDensity = 1f;

	private static Cocos2dxActivity instance;
	private static String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		screenDensity = getResources().getDisplayMetrics().density;
	}

	public static Cocos2dxActivity getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/** The engine reads its resources from this package. */
	public static void setPackageName(Activity caller, String name) {
		packageName = name;
	}
}
