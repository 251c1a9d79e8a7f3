/*
 * Stand-in for the AdMob SDK's interstitial ad, which can't be had here. A request loads when a
 * unit id is set; a loaded ad shows once, as a full-screen dialog with a plain placeholder: a
 * click on it leaves the application, closing the dialog closes the ad. Results reach the
 * listener later, on the main looper.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd {

	private final Context context;
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean valid = adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
			loaded = valid;
			if (listener != null) {
				if (valid) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		}});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		View placeholder = new View(context);
		placeholder.setBackgroundColor(Color.GRAY);
		placeholder.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (listener != null) listener.onAdLeftApplication();
		}});
		Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface d) {
			if (listener != null) listener.onAdClosed();
		}});
		dialog.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
			if (listener != null) listener.onAdOpened();
		}});
	}
}
