package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;

/**
 * Receives the activity results for the request codes PluginRegistry handed out to it.
 */
public interface IActivityResultListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
