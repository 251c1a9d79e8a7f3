/*
 * Places AdMob banner views and fallback image banners into the activity's RelativeLayout, and
 * loads and shows an interstitial, driven by integer spot and type codes from native game code.
 * Results go back through the jni* native callbacks. Static entry points delegate to a lazily
 * created singleton; most post their work with runOnUiThread, while setPosition and the size
 * queries run on the caller's thread. Three maps keyed by spot hold the ad views, the offline
 * image banners and the layout positions. setPosition must run before a banner is first requested,
 * because layout params are computed only when a view is created.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.Configuration;

import java.util.Collection;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AdManager {

	private static AdManager sharedInstance = null;

	/**
	 * Bit flags for positionData.anchor, combined with OR. setLayoutParams tests the left, right,
	 * top and bottom bits; when neither bit of an axis is set, the view is centred on that axis,
	 * e.g. anchor 8|32 = 40 gives bottom-right.
	 */
	private int ANCHOR_HCENTER= 1;
	private int ANCHOR_VCENTER= 2;
	private int ANCHOR_LEFT   = 4;
	private int ANCHOR_RIGHT  = 8;
	private int ANCHOR_TOP    = 16;
	private int ANCHOR_BOTTOM = 32;

	/**
	 * adViews gains entries only in requestAdInstance and is emptied by disposeInstance;
	 * adPosition may hold the same positionData under both a meta spot and its resolved concrete
	 * spot.
	 */
	private HashMap<AdSpots, AdView> adViews = new HashMap<AdSpots, AdView>();
	private HashMap<AdSpots, ImageView> offlineBanner = new HashMap<AdSpots, ImageView>();
	private HashMap<AdSpots, positionData> adPosition = new HashMap<AdSpots, positionData>();

	private Activity mActivity = null;
	private InterstitialAd mAdmobInterstitial;
	/**
	 * True from the moment an interstitial load starts until it is shown or its load fails; while
	 * true, further prepare calls are ignored.
	 */
	private boolean prepareInterstitial = false;

	/**
	 * Ordinals are the integer spot codes exchanged with native code, so the constant order must
	 * stay fixed. BANNER_TOP and BANNER_BOTTOM are meta spots that mapMetaSpot resolves to a phone
	 * or tablet spot.
	 */
	private enum AdSpots {
		PHONE_BANNER_TOP,
		PHONE_BANNER_BOTTOM,
		TABLET_BANNER_TOP,
		TABLET_BANNER_BOTTOM,
		INTERSTITIAL_GAME_START,
		INTERSTITIAL_LEVEL_START,
		BANNER_TOP,
		BANNER_BOTTOM,
	}

	/**
	 * Ordinals are sent as errorType to jniOnFailedToReceiveAd, so the order is part of the native
	 * contract.
	 */
	private enum AdErrors
	{
		AD_ERROR_NO_ERROR,
		AD_ERROR_NO_IDENTIFIER,
		AD_ERROR_NETWORK,
		AD_ERROR_NO_FILL,
		AD_ERROR_INVALID_REQUEST,
		AD_ERROR_UNKNOWN
	}

	/**
	 * The captured activity is the context for interstitials; instances come from sharedInstance.
	 */
	public AdManager() {
		mActivity = Cocos2dxActivity.getInstance();
	}

	/**
	 * Out-of-range codes fall back to PHONE_BANNER_TOP instead of throwing, e.g. -1 or 9 both give
	 * ordinal 0.
	 */
	private static AdSpots convertAdSpot(int adSpot) {
		AdSpots[] spots = AdSpots.values();
		if (adSpot >= 0 && adSpot < spots.length) {
			return spots[adSpot];
		}
		else {
			// fallback for failed conversion
			return AdSpots.PHONE_BANNER_TOP;
		}
	}

	/**
	 * If no instance exists yet, sharedInstance creates one just to dispose it; afterwards the
	 * next call builds a fresh manager with empty maps.
	 */
	public static void dispose() {
		sharedInstance().disposeInstance();
	}

	private void disposeInstance() {
		Collection<AdView> adViewCollection = adViews.values();
		for (AdView adView : adViewCollection) {
			adView.destroy();
		}
		adViews.clear();
		sharedInstance = null;
	}

	/**
	 * Resolves meta spots first, then converts the ad's dp height to pixels, rounding up, e.g. a
	 * 50 dp banner at density 1.5 gives 75. Interstitial spots give 0.
	 */
	public static int getAdHeight(int adSpot) {
		int adHeight = 0;
		AdSpots spot = convertAdSpot(mapMetaSpot(adSpot));

		switch (spot) {
		case PHONE_BANNER_TOP:
		case PHONE_BANNER_BOTTOM:
			adHeight = (int)Math.ceil(AdSize.BANNER.getHeight() * Cocos2dxActivity.screenDensity);
			break;
		case TABLET_BANNER_TOP:
		case TABLET_BANNER_BOTTOM:
			adHeight = (int)Math.ceil(AdSize.IAB_LEADERBOARD.getHeight() * Cocos2dxActivity.screenDensity);
			break;
		default:
			adHeight = 0;
			break;
		}

		return adHeight;
	}

	/**
	 * Same resolution as getAdHeight, applied to width, e.g. a 320 dp banner at density 1.5 gives
	 * 480; interstitial spots give 0.
	 */
	public static int getAdWidth(int adSpot) {
		int adWidth = 0;
		AdSpots spot = convertAdSpot(mapMetaSpot(adSpot));

		switch (spot) {
		case PHONE_BANNER_TOP:
		case PHONE_BANNER_BOTTOM:
			adWidth = (int)Math.ceil(AdSize.BANNER.getWidth() * Cocos2dxActivity.screenDensity);
			break;
		case TABLET_BANNER_TOP:
		case TABLET_BANNER_BOTTOM:
			adWidth = (int)Math.ceil(AdSize.IAB_LEADERBOARD.getWidth() * Cocos2dxActivity.screenDensity);
			break;
		default:
			adWidth = 0;
			break;
		}

		return adWidth;
	}

	/**
	 * False both when nothing has been prepared and when the prepared interstitial has not
	 * finished loading.
	 */
	public static boolean isInterstitialReady() {
		return sharedInstance().mAdmobInterstitial != null && sharedInstance().mAdmobInterstitial.isReady();
	}

	/**
	 * Concrete spots come back unchanged, and invalid codes come back as 0 via convertAdSpot. For
	 * a meta banner, the tablet spot is chosen only if the leaderboard's pixel width is strictly
	 * less than the decor view width minus the stored xOffset: at density 2, 728×2 = 1456 against
	 * 1600−100 = 1500 gives tablet. A decor view not yet laid out has width 0 and yields phone.
	 */
	public static int mapMetaSpot(int spot) {
		AdSpots metaSpot = convertAdSpot(spot);
		int x = 0;
		int y = 0;
		positionData pos = sharedInstance().adPosition.get(metaSpot);
		if (pos != null) {
			x = pos.xOffset;
			y = pos.yOffset;
		}
		switch (metaSpot) {
		case INTERSTITIAL_LEVEL_START:
			metaSpot = AdSpots.INTERSTITIAL_LEVEL_START;
			break;
		case BANNER_TOP:
		case BANNER_BOTTOM:
			// The density here comes from the Application window's metrics, while getAdHeight and
			// getAdWidth use Cocos2dxActivity.screenDensity.
			DisplayMetrics metrics = new DisplayMetrics();
			Application.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float density = metrics.density;
			if ((AdSize.IAB_LEADERBOARD.getWidth() * density) < (Application.getInstance().getWindow().getDecorView().getWidth() - x)) {
				// tablet banner
				if (metaSpot == AdSpots.BANNER_TOP)
				{
					metaSpot = AdSpots.TABLET_BANNER_TOP;
				}
				else
				{
					metaSpot = AdSpots.TABLET_BANNER_BOTTOM;
				}
			}
			else {
				// phone banner
				if (metaSpot == AdSpots.BANNER_TOP)
				{
					metaSpot = AdSpots.PHONE_BANNER_TOP;
				}
				else
				{
					metaSpot = AdSpots.PHONE_BANNER_BOTTOM;
				}
			}
			break;
		default:
			break;
		}

		return metaSpot.ordinal();
	}

	/**
	 * Only INTERSTITIAL_LEVEL_START leads to any work in prepareAdInstance.
	 */
	public static void prepareAd(final int adSpot, final int adType, final String publisherId) {
		Application.getInstance().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						AdManager.sharedInstance().prepareAdInstance(adSpot, adType, publisherId);
					}
				}
				);
	}

	/**
	 * Posted to the UI thread because requestAdInstance creates and attaches views.
	 */
	public static void requestAd(final int adSpot, final int adType, final String publisherId) {
		Application.getInstance().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						AdManager.sharedInstance().requestAdInstance(adSpot, adType, publisherId);
					}
				}
				);
	}

	/**
	 * On the first request for a banner spot, this creates the AdView, attaches it and caches it.
	 * Every request, first or later, then loads a new ad into that view.
	 */
	private void requestAdInstance(int spot, int adType, String publisherId) {
		// map spot from meta spot to concrete spot
		AdSpots adSpot = convertAdSpot(mapMetaSpot(spot));
		AdView adView = adViews.get(adSpot);
		if (adView == null) {
			switch (adSpot) {
			case PHONE_BANNER_TOP:
			case PHONE_BANNER_BOTTOM:
				adView = new AdView(Application.getInstance(), AdSize.BANNER, publisherId);
				RelativeLayout layout = Application.getInstance().findViewById(R.id.layout);
				// The offline banner is created visible and added before the AdView, so the AdView
				// is drawn above it in the layout.
				requestOfflineBannerInstance(adSpot.ordinal(), true);
				layout.addView(adView, this.setLayoutParams(adView, adPosition.get(adSpot)));
				// The listener reports adType, not the spot, as the spot code in its native
				// callbacks.
				adView.setAdListener(new HGAdListener(adType));
				break;
			case TABLET_BANNER_TOP:
			case TABLET_BANNER_BOTTOM:
				adView = new AdView(Application.getInstance(), AdSize.IAB_LEADERBOARD, publisherId);
				RelativeLayout layout2 = Application.getInstance().findViewById(R.id.layout);
				requestOfflineBannerInstance(adSpot.ordinal(), true);
				layout2.addView(adView, this.setLayoutParams(adView, adPosition.get(adSpot)));
				adView.setAdListener(new HGAdListener(adType));
				break;
			// The interstitial is shown only if one was prepared and has loaded; otherwise nothing
			// happens. Either way the method returns before caching a view or issuing a banner
			// request.
			case INTERSTITIAL_LEVEL_START:
				if (mAdmobInterstitial != null && mAdmobInterstitial.isReady()) {
					// Cleared before showing so that the next prepareAd call loads a new
					// interstitial.
					prepareInterstitial = false;
					mAdmobInterstitial.show();
				}
				return;
			// The game start interstitial has no ad view.
			default:
				return;
			}
			// Cached so that later requests for this spot reuse the view and only reload it.
			adViews.put(adSpot, adView);
		}
		AdRequest request = new AdRequest();
		// The emulator is registered as a test device on each request.
		request.addTestDevice(AdRequest.TEST_EMULATOR);
		adView.loadAd(request);
	}

	/**
	 * Creates the offline banner hidden; it is later shown with setOfflineBannerVisibility.
	 */
	public static void requestOfflineBanner(final int spot) {
		Application.getInstance().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						AdManager.sharedInstance().requestOfflineBannerInstance(spot, false);
					}
				}
				);
	}

	/**
	 * Creates at most one image view per concrete spot; when one exists, the call does nothing,
	 * including ignoring visible. Interstitial spots have no drawable, so nothing is created for
	 * them.
	 */
	private void requestOfflineBannerInstance(int spot, boolean visible) {
		// map spot from meta spot to concrete spot
		AdSpots adSpot = convertAdSpot(mapMetaSpot(spot));
		ImageView imageView = offlineBanner.get(adSpot);
		if (imageView == null) {
			// get banner image resource for requested spot
			int resource = 0;
			switch (adSpot) {
			case PHONE_BANNER_TOP:
			case PHONE_BANNER_BOTTOM:
				resource = R.drawable.offline_banner_phone;
				break;
			case TABLET_BANNER_TOP:
			case TABLET_BANNER_BOTTOM:
				resource = R.drawable.offline_banner_tablet;
				break;
			default:
				break;
			}
			if (resource != 0) {
				RelativeLayout layout = Application.getInstance().findViewById(R.id.layout);
				imageView = new ImageView(Application.getInstance());
				imageView.setImageResource(resource);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Activity context = (Activity) Cocos2dxActivity.getContext();
						// The URL is read on each click. "none", in any case, disables the click,
						// and null falls back to a built-in developer-page link.
						String url = Configuration.getOfflineBannerUrl();
						if (!"none".equalsIgnoreCase(url)) {
							if (url == null) url = "http://play.google.com/store/apps/developer?id=SampleStudio";
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							context.startActivity(browserIntent);
						}
					}
				});
				// Position is taken from adPosition at creation time only; later setPosition calls
				// do not move an existing view.
				layout.addView(imageView, this.setLayoutParams(imageView, adPosition.get(adSpot)));

				if (visible) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setClickable(true);
				}
				else {
					imageView.setVisibility(View.GONE);
					imageView.setClickable(false);
				}

				offlineBanner.put(adSpot, imageView);
			}
		}

	}

	public static void setAdVisibility(final int adSpot, final boolean visible) {
		Application.getInstance().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						AdManager.sharedInstance().setAdVisibilityInstance(adSpot, visible);
					}
				}
				);
	}

	/**
	 * Acts only if an AdView already exists for the resolved spot. The native callback receives
	 * the caller's original code, which may be a meta spot, not the resolved one.
	 */
	private void setAdVisibilityInstance(int adSpot, boolean visibility) {
		AdSpots spot = convertAdSpot(mapMetaSpot(adSpot));
		AdView adView = adViews.get(spot);
		if (adView != null) {
			if (visibility) {
				adView.setVisibility(View.VISIBLE);
			}
			else {
				adView.setVisibility(View.GONE);
			}

			jniOnAdVisibilityChanged(adSpot, visibility);
		}
	}

	/**
	 * Views are wrap-content. Without a position they go top-centre. Left wins over right and top
	 * over bottom when both bits are set. Margins are applied as padding on the view itself, a
	 * side effect on the view, so they enlarge its area rather than offset it within the parent.
	 */
	private RelativeLayout.LayoutParams setLayoutParams(View view, positionData position) {
		RelativeLayout.LayoutParams params;

		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);

		if (position == null) {
			// default: top center
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else {
			int anchor = position.anchor;
			// first horizontal position
			if ((ANCHOR_LEFT & anchor) == ANCHOR_LEFT) {
				// left
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
			else if ((ANCHOR_RIGHT & anchor) == ANCHOR_RIGHT) {
				// right
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			else {
				// center
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			// vertical position
			if ((ANCHOR_TOP & anchor) == ANCHOR_TOP) {
				// top
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}
			else if ((ANCHOR_BOTTOM & anchor) == ANCHOR_BOTTOM) {
				// bottom
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			else {
				// center
				params.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			view.setPadding(
					position.marginLeft,
					position.marginTop,
					position.marginRight,
					position.marginBottom
					);
		}

		return params;
	}

	/**
	 * Clickability follows visibility in both directions.
	 */
	public static void setOfflineBannerVisibility(final int adSpot, final boolean visible) {
		Application.getInstance().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						AdManager.sharedInstance().setOfflineBannerVisibilityInstance(adSpot, visible);
					}
				}
				);
	}

	private void setOfflineBannerVisibilityInstance(int adSpot, boolean visible) {
		AdSpots spot = convertAdSpot(mapMetaSpot(adSpot));
		ImageView imageView = offlineBanner.get(spot);
		if (imageView != null) {
			if (visible) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setClickable(true);
			}
			else {
				imageView.setVisibility(View.GONE);
				imageView.setClickable(false);
			}
		}
	}

	/**
	 * Runs on the caller's thread, unlike the other setters, and so should run before the spot's
	 * views are created.
	 */
	public static void setPosition(int adSpot, int alignment, int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
		sharedInstance().setPositionInstance(adSpot, alignment, marginLeft, marginTop, marginRight, marginBottom, xOffset, yOffset);
	}

	/**
	 * Stores the position under the raw spot first, so that mapMetaSpot sees the new xOffset when
	 * resolving, and then under the resolved spot. For example, BANNER_BOTTOM (7) on a phone-width
	 * screen is stored under both 7 and PHONE_BANNER_BOTTOM (1).
	 */
	private void setPositionInstance(int adSpot, int alignment, int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
		positionData position = new positionData(alignment, marginLeft, marginTop, marginRight, marginBottom, xOffset, yOffset);
		AdSpots spot = convertAdSpot(adSpot);
		adPosition.put(spot, position);
		// store data also for mapped adspot
		adSpot = mapMetaSpot(adSpot);
		if (adSpot != spot.ordinal()) {
			adPosition.put(convertAdSpot(adSpot), position);
		}
	}

	public static void setup() {
		sharedInstance().setupInstance();
	}

	private void setupInstance() {
	}

	/**
	 * Created on first use by any static entry point; dispose sets it back to null.
	 */
	public static AdManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new AdManager();
		}
		return sharedInstance;
	}

	/**
	 * Shows a dialog that cannot be cancelled. The neutral button reports jniOnRequestEnableAds; a
	 * positive button reporting jniOnRequestPurchaseNoAds is added only when buttonText2 is
	 * non-empty. isFirstCall is passed through unchanged.
	 */
	private static void showForceAdsDialog(
			final String title,
			final String text,
			final String buttonText1,
			final String buttonText2,
			final boolean isFirstCall
			) {
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				alertDialog.setCancelable(false);
				alertDialog.setTitle(title);
				alertDialog.setMessage(text);
				alertDialog.setNeutralButton(buttonText1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sharedInstance().jniOnRequestEnableAds(isFirstCall);
					}
				}).create();
				if (buttonText2.length() > 0) {
					alertDialog.setPositiveButton(buttonText2, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sharedInstance().jniOnRequestPurchaseNoAds(isFirstCall);
						}
					});
				}
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean result = false;
						// The first press of the search key is consumed; other keys fall through
						// to default handling.
						if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
						{
							result = true;
						}
						return result;
					}
				});
				alertDialog.show();
			}
		});
	}

	/**
	 * The listener is detached before stopping, so the dropped ad sends no further callbacks to
	 * native code. prepareInterstitial is left unchanged.
	 */
	public void forgetInterstitial() {
		if (mAdmobInterstitial != null) {
			mAdmobInterstitial.setAdListener(null);
			mAdmobInterstitial.stopLoading();
		}
		mAdmobInterstitial = null;
	}

	/**
	 * Native callbacks; the spot arguments use AdSpots ordinals or, from HGAdListener, the adType
	 * it was built with.
	 */
	public native void jniOnAdVisibilityChanged(int adSpot, boolean visible);
	public native void jniOnDismissAd(int adSpot);
	public native void jniOnFailedToReceiveAd(int adSpot, int errorType);
	public native void jniOnReceiveAd(int adSpot);
	public native void jniOnRequestEnableAds(boolean isFirstCall);
	public native void jniOnRequestPurchaseNoAds(boolean isFirstCall);

	/**
	 * spot must be a valid AdSpots ordinal, because it indexes values() directly without
	 * convertAdSpot or meta mapping. Only INTERSTITIAL_LEVEL_START starts a load, and any earlier
	 * interstitial is discarded first.
	 */
	public void prepareAdInstance(int spot, int adType, String publisherId) {
		AdSpots adSpot = AdSpots.values()[spot];
		AdView adView = adViews.get(adSpot);
		if (adView == null) {
			switch (adSpot) {
			case INTERSTITIAL_LEVEL_START:
				if (!prepareInterstitial) {
					if (mAdmobInterstitial != null) forgetInterstitial();
					mAdmobInterstitial = new InterstitialAd(mActivity, publisherId);
					AdRequest request = new AdRequest();
					request.addTestDevice(AdRequest.TEST_EMULATOR);
					mAdmobInterstitial.setAdListener(new HGAdListener(adType));
					mAdmobInterstitial.loadAd(request);
					prepareInterstitial = true;
				}
				return;
			case PHONE_BANNER_TOP:
			case PHONE_BANNER_BOTTOM:
			case INTERSTITIAL_GAME_START:
			case TABLET_BANNER_TOP:
			case TABLET_BANNER_BOTTOM:
			default:
				return;
			}
		}
	}

	/**
	 * Forwards AdMob events to native code, tagged with the code given at construction.
	 */
	private static class HGAdListener implements AdListener {
		private int adSpot = 0;

		public HGAdListener(int adSpot) {
			this.adSpot = adSpot;
		}

		public void onDismissScreen(Ad ad) {
			sharedInstance().jniOnDismissAd(adSpot);
		}

		public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
			// Error codes other than network, no fill and invalid request are reported as
			// AD_ERROR_UNKNOWN.
			AdErrors error = AdErrors.AD_ERROR_UNKNOWN;
			if (errorCode == ErrorCode.NETWORK_ERROR) {
				error = AdErrors.AD_ERROR_NETWORK;
			}
			else if (errorCode == ErrorCode.NO_FILL) {
				error = AdErrors.AD_ERROR_NO_FILL;
			}
			else if (errorCode == ErrorCode.INVALID_REQUEST) {
				error = AdErrors.AD_ERROR_INVALID_REQUEST;
			}
			sharedInstance().jniOnFailedToReceiveAd(adSpot, error.ordinal());
			// Compares the stored code, which is the caller's adType, with ordinal 5, so the
			// prepare flag is reset only for listeners built with that value.
			if (adSpot == AdSpots.INTERSTITIAL_LEVEL_START.ordinal()) {
				sharedInstance().prepareInterstitial = false;
			}
		}

		public void onLeaveApplication(Ad ad) {
		}

		public void onPresentScreen(Ad ad) {
		}

		public void onReceiveAd(Ad ad) {
			sharedInstance().jniOnReceiveAd(adSpot);
		}
	}

	/**
	 * Holds the anchor flags, the padding values that setLayoutParams applies, and the offsets
	 * that mapMetaSpot reads, with xOffset narrowing the width available for the tablet check.
	 */
	private static class positionData {
		public int anchor;
		public int marginLeft;
		public int marginTop;
		public int marginRight;
		public int marginBottom;
		public int xOffset;
		public int yOffset;

		public positionData(int anchor, int marginLeft, int marginTop, int marginRight, int marginBottom, int xOffset, int yOffset) {
			this.anchor = anchor;
			this.marginLeft = marginLeft;
			this.marginTop = marginTop;
			this.marginRight = marginRight;
			this.marginBottom = marginBottom;
			this.xOffset = xOffset;
			this.yOffset = yOffset;
		}
	}

}
