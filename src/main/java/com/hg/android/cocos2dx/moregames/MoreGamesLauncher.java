package com.hg.android.cocos2dx.moregames;

import android.view.View;

import com.hg.android.cocos2dx.hgext.Main;

/**
 * Shows the More Games page as Main's child.
 */
public class MoreGamesLauncher implements MoreGamesActivityListener {

	@Override
	public void onWebviewButton(View view) {
		Main.switchActivity(Main.moreGamesActivityClass);
	}
}
