package com.hg.android.cocos2dx.hgutil;

/**
 * Receives the game activity's lifecycle events through PluginRegistry.
 */
public interface IActivityLifecycleListener {
	public void onCreate();
	public void onStart();
	public void onRestart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
}
