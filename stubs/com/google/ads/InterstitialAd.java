/* Stand-in for the older AdMob SDK's full-screen interstitial, which can't be had here. */
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.google.ads.AdRequest.ErrorCode;

/**
 * A full-screen ad, shown as a dialog with a plain placeholder; closing it dismisses the ad.
 */
public class InterstitialAd implements Ad {

	private final Activity activity;
	private final String publisherId;
	private AdListener listener = null;
	private boolean ready = false;
	/** Counts the loads; a stopped or replaced load tells nothing. */
	private int load = 0;

	public InterstitialAd(Activity activity, String publisherId) {
		this.activity = activity;
		this.publisherId = publisherId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final int current = ++load;
		AdRequest.later(new Runnable() {
			@Override
			public void run() {
				if (current != load) {
					return;
				}
				ErrorCode error = AdRequest.check(publisherId);
				ready = error == null;
				if (listener == null) {
					return;
				}
				if (ready) {
					listener.onReceiveAd(InterstitialAd.this);
				}
				else {
					listener.onFailedToReceiveAd(InterstitialAd.this, error);
				}
			}
		});
	}

	public void stopLoading() {
		load++;
	}

	public boolean isReady() {
		return ready;
	}

	/** Shows a loaded ad once. */
	public void show() {
		if (!ready) {
			return;
		}
		ready = false;
		Dialog dialog = new Dialog(activity);
		TextView placeholder = new TextView(activity);
		placeholder.setText("Interstitial");
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onDismissScreen(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		AdRequest.later(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPresentScreen(InterstitialAd.this);
				}
			}
		});
	}
}
