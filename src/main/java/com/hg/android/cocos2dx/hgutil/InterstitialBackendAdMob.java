package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.InterstitialTypes.InterstitialErrors;

import java.util.HashMap;

/**
 * AdMob interstitial backend. Every ad call is posted to the UI thread of
 * Application.getInstance(); the events go back through InterstitialManager.
 */
public class InterstitialBackendAdMob implements InterstitialBackend {

	private static final String TAG = "InterstitialManager";

	public static final String BACKEND_KEY_IDENTIFIER = "admob.interstitial.id";

	/** Created by the first requestInterstitial, loaded again by later ones. */
	private InterstitialAd interstitial;

	private String adIdentifier;
	private String moduleIdentifier;

	/**
	 * The key is prefixed with the module identifier and a dot; module "m1" reads
	 * "m1.admob.interstitial.id". A missing id stays null, and loading then fails.
	 */
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendData) {
		if (InterstitialManager.enableLogs) Log.i(TAG, "InterstitialBackendAdMob: init(" + moduleIdentifier + ")");

		this.moduleIdentifier = moduleIdentifier;
		adIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_IDENTIFIER, backendData, true, null);
	}

	@Override
	public void dispose() {
		if (InterstitialManager.enableLogs) Log.i(TAG, "InterstitialBackendAdMob: dispose(" + moduleIdentifier + ")");

		// Without its listener the interstitial reports nothing more for this module.
		Application.getInstance().runOnUiThread(new Runnable() { @Override public void run() {
			if (interstitial != null) {
				interstitial.setAdListener(null);
				interstitial = null;
			}
		}});
	}

	@Override
	public void requestInterstitial() {
		if (InterstitialManager.enableLogs) Log.i(TAG, "InterstitialBackendAdMob: requestInterstitial(" + moduleIdentifier + ")");

		Application.getInstance().runOnUiThread(new Runnable() { @Override public void run() {
			if (interstitial == null) {
				interstitial = new InterstitialAd(Application.getInstance());
				interstitial.setAdUnitId(adIdentifier);
				interstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						InterstitialManager.fireOnInterstitialReceived(moduleIdentifier);
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						if (InterstitialManager.enableLogs) Log.i(TAG, "AdListener: onAdFailedToLoad() ErrorCode: " + errorCode);
						// Mapped as AdBackendAdMob maps banner errors.
						InterstitialErrors ec = InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN;
						switch (errorCode) {
						case AdRequest.ERROR_CODE_INTERNAL_ERROR: ec = InterstitialErrors.INTERSTITIAL_ERROR_NETWORK; break;
						case AdRequest.ERROR_CODE_INVALID_REQUEST: ec = InterstitialErrors.INTERSTITIAL_ERROR_INVALID_REQUEST; break;
						case AdRequest.ERROR_CODE_NETWORK_ERROR: ec = InterstitialErrors.INTERSTITIAL_ERROR_NETWORK; break;
						case AdRequest.ERROR_CODE_NO_FILL: ec = InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL; break;
						default: break;
						}
						InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, ec);
					}

					@Override
					public void onAdOpened() {
						InterstitialManager.fireOnPresentInterstitial(moduleIdentifier);
					}

					@Override
					public void onAdClosed() {
						InterstitialManager.fireOnInterstitialDismissed(moduleIdentifier);
					}

					@Override
					public void onAdLeftApplication() {
						InterstitialManager.fireOnLeaveApplication(moduleIdentifier);
					}
				});
			}
			interstitial.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build());
		}});
	}

	/**
	 * May be called from any thread. False until an interstitial has loaded, and again once it
	 * was shown.
	 */
	@Override
	public boolean isInterstitialReady() {
		InterstitialAd ad = interstitial;
		return ad != null && ad.isLoaded();
	}

	@Override
	public void showInterstitial() {
		if (InterstitialManager.enableLogs) Log.i(TAG, "InterstitialBackendAdMob: showInterstitial(" + moduleIdentifier + ")");

		Application.getInstance().runOnUiThread(new Runnable() { @Override public void run() {
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			}
		}});
	}
}
