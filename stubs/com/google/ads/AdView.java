/* Stand-in for the older AdMob SDK's banner view, which can't be had here. */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.ads.AdRequest.ErrorCode;

/**
 * A banner of the given size. A filled request shows a plain placeholder in place of the ad.
 */
public class AdView extends TextView implements Ad {

	private final String publisherId;
	private AdListener listener = null;
	private boolean destroyed = false;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.publisherId = publisherId;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinWidth((int)Math.ceil(size.getWidth() * density));
		setMinHeight((int)Math.ceil(size.getHeight() * density));
		setGravity(Gravity.CENTER);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final AdRequest request) {
		AdRequest.later(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				ErrorCode error = AdRequest.check(publisherId);
				if (error == null) {
					setText(request.test ? "Test ad" : "Ad");
					setBackgroundColor(Color.LTGRAY);
				}
				if (listener == null) {
					return;
				}
				if (error == null) {
					listener.onReceiveAd(AdView.this);
				}
				else {
					listener.onFailedToReceiveAd(AdView.this, error);
				}
			}
		});
	}

	/** A destroyed view hears no more answers. */
	public void destroy() {
		destroyed = true;
	}
}
