package com.hg.android.cocos2dx.moregames;

import android.view.View;

/**
 * Decides what the More Games web view's button shows. Main creates the class named in the
 * string moregames_webview_activity_listener and calls it once at start, with no view.
 */
public interface MoreGamesActivityListener {
	public void onWebviewButton(View view);
}
