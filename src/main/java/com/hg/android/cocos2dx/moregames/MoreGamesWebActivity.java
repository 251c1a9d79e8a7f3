package com.hg.android.cocos2dx.moregames;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgext.Main;
import com.hg.android.cocos2dx.hgutil.MoreGames;

import java.io.File;

/**
 * Shows the cached More Games page, when the cache holds one, and a Play button that leads to the
 * game.
 */
public class MoreGamesWebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moregames);

		File index = new File(new File(getCacheDir(), MoreGames.CACHE_SUBDIR), "index.html");
		if (index.exists()) {
			WebView webView = findViewById(R.id.moregames_webview);
			webView.getSettings().setAllowFileAccess(true);
			webView.loadUrl("file://" + index.getAbsolutePath());
		}

		findViewById(R.id.moregames_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Main.switchActivity(Main.gameActivityClass);
			}
		});
	}
}
