/*
 * Adapts Google Mobile Ads banners to the AdBackend interface that AdManager drives. init reads
 * this module's prefixed properties, stores the ad's position and picks the largest banner size
 * that both fits the screen and has an identifier; requestAd and the offline-banner methods depend
 * on those results, so init must run first. Every view change is posted to the UI thread through
 * the Application singleton. requestAd creates the AdView and its listener on first use and
 * reloads on every call, passing load results back to AdManager. The offline banner is a clickable
 * image that opens the configured URL, and dispose tears down both views.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.hgutil.AdManager.PositionData;
import com.hg.android.cocos2dx.hgutil.AdTypes.AdErrors;
import com.hg.android.cocos2dx.hgutil.AdTypes.AdType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AdBackendAdMob implements AdBackend {
	
	/**
	 * Shares AdManager's log tag so the backend's logs appear alongside the manager's.
	 */
	private static final String TAG = "AdManager";
	
	/**
	 * Every property key is read with the module identifier and a dot in front, so module "ad1"
	 * looks up "ad1.admob.banner.id".
	 */
	public static final String BACKEND_KEY_PHONE_IDENTIFIER       = "admob.banner.id";
	public static final String BACKEND_KEY_TABLET_IDENTIFIER      = "admob.tablet.id";
	public static final String BACKEND_KEY_LEADERBOARD_IDENTIFIER = "admob.leaderboard.id";
	public static final String BACKEND_KEY_USE_DFP                = "admob.use.dfp";
	public static final String BACKEND_KEY_TEST_DEVICES           = "admob.test.devices";
	
	/**
	 * Margins, anchor and borders are read as integers and become the PositionData that
	 * AdManager.setLayoutParams applies to both the AdView and the offline banner.
	 */
	public static final String BACKEND_KEY_AD_MARGIN_LEFT   = "admob.margin.left";
	public static final String BACKEND_KEY_AD_MARGIN_RIGHT  = "admob.margin.right";
	public static final String BACKEND_KEY_AD_MARGIN_TOP    = "admob.margin.top";
	public static final String BACKEND_KEY_AD_MARGIN_BOTTOM = "admob.margin.bottom";
	public static final String BACKEND_KEY_AD_ANCHOR        = "admob.anchor";
	public static final String BACKEND_KEY_AD_BORDER_X      = "admob.border.x";
	public static final String BACKEND_KEY_AD_BORDER_Y      = "admob.border.y";

	/** AdMob ad view */
	private AdView adView;
	
	/**
	 * adSize and adIdentifier are only set by generateAdData, and only when one of the three sizes
	 * fits the screen.
	 */
	private AdSize adSize;
	private String adIdentifier;
	/** Stays the banner when no size fits, so the offline banner is then the phone one. */
	private AdType adType = AdType.AD_TYPE_BANNER;
	
	private boolean useDfp;
	private Set<String> testDevices;

	/** Offline banner image and the URL it opens when clicked */
	private ImageView offlineBanner;
	private String offlineBannerUrl;
	
	private PositionData positionData;
	private String moduleIdentifier;
	
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> backendData) {
		if (AdManager.enableLogs) Log.i(TAG, "AdBackendAdMob: " + "init" + "(" + moduleIdentifier + ")");
		
		this.moduleIdentifier = moduleIdentifier;
		generateAdData(backendData);
	}

	@Override
	public void dispose() {
		if (AdManager.enableLogs) Log.i(TAG, "AdBackendAdMob: " + "dispose" + "(" + moduleIdentifier + ")");
		
		// Clears the listener before destroy so no load callback reaches AdManager afterwards,
		// then nulls both views so a later requestAd builds them again.
		Application.getInstance().runOnUiThread(new Runnable() { @Override public void run() {
			RelativeLayout layout = Application.getInstance().findViewById(R.id.layout);
			if (adView != null) {
				adView.setAdListener(null);
				adView.destroy();
				if (layout != null) {
					layout.removeView(adView);
				}
				adView = null;
			}
			
			if (offlineBanner != null) {
				if (layout != null) {
					layout.removeView(offlineBanner);
				}
				offlineBanner = null;
			}
		}});
	}

	@Override
	public void requestAd() {
		if (AdManager.enableLogs) Log.i(TAG, "AdBackendAdMob: " + "requestAd" + "(" + moduleIdentifier + ")");
		
		// Only the first call builds the AdView; each call, including that first one, sends a new
		// load request on the same view.
		Application.getInstance().runOnUiThread(new Runnable() { @Override public void run() {
			if (adView == null) {
				// Create Ad View
				adView = new AdView(Application.getInstance());
				adView.setAdSize(adSize);
				adView.setAdUnitId(adIdentifier);
				
				RelativeLayout layout = Application.getInstance().findViewById(R.id.layout);
				
				// The offline banner is requested visible before any ad has loaded, so the slot
				// shows it until AdManager hears of a result.
				AdManager.requestOfflineBanner(moduleIdentifier, true);
				
				// Set Layout parameters and add to Parent layout
				layout.addView(adView, AdManager.setLayoutParams(adView, positionData));
				// The listener passes only load success and failure on to AdManager under this
				// module's identifier; open, close and leave-application events have no effect.
				adView.setAdListener(new AdListener() {
					
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						if (AdManager.enableLogs) Log.i(TAG, "AdListener: " + "onReceivedAd() ");
						AdManager.fireOnReceiveAd(moduleIdentifier);
					}
					
					@Override
					public void onAdOpened() {
					}
					
					@Override
					public void onAdClosed() {
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						if (AdManager.enableLogs) Log.i(TAG, "AdListener: " + "onFailedToReceiveAd() ErrorCode: " + errorCode);
						AdErrors ec = AdErrors.AD_ERROR_UNKNOWN;
						// Maps SDK error codes onto AdErrors; internal errors are reported as
						// network errors, and any unlisted code stays AD_ERROR_UNKNOWN.
						switch(errorCode) {
						case com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR: ec = AdErrors.AD_ERROR_NETWORK; break;
						case com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST: ec = AdErrors.AD_ERROR_INVALID_REQUEST; break;
						case com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR: ec = AdErrors.AD_ERROR_NETWORK; break;
						case com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL: ec = AdErrors.AD_ERROR_NO_FILL; break;
						default: break;
						}
						AdManager.fireOnFailedToReceiveAd(moduleIdentifier, ec);
					}
	
					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
					}
				});
				
			}

			// Trigger a new Ad Request
			
			com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().
					addTestDevice(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR).
					build();
			// Each request lists only the emulator as a test device.
			adView.loadAd(request);
			
		}});
	}
	
	@Override
	public void startRemoveAdButtonAnimation() {
		// Do nothing
	}
	
	@Override
	public void stopRemoveAdButtonAnimation(boolean reenableButton) {
		// Do nothing
	}
	
	@Override
	public void setAdVisibility(final boolean visibility) {	
		// Hiding uses GONE, so the banner also gives up its layout space; nothing happens before
		// the first requestAd.
		if (AdManager.enableLogs) Log.i(TAG, "AdBackendAdMob: " + "setAdVisibility" + "(" + moduleIdentifier + ", " + visibility + ")");
		
		Application.getInstance().runOnUiThread(new Runnable() { @Override public void run() {
			if (adView != null) {
				if (visibility) {
					adView.setVisibility(View.VISIBLE);
				} else {
					adView.setVisibility(View.GONE);
				}
			}
		}});
	}
	
	@Override
	public int getAdWidth() {
		// Converts the chosen size from dp to pixels with the density captured in
		// Application.onCreate, rounding up; a 320 dp banner at density 1.5 gives ceil(480.0) =
		// 480.
		return (int)Math.ceil((adSize.getWidth() * Application.getInstance().getScreenDensity()));
	}
	
	@Override
	public int getAdHeight() {
		return (int)Math.ceil((adSize.getHeight() * Application.getInstance().getScreenDensity()));
	}
	
	@Override
	public void requestOfflineBanner(final boolean visibility) {
		
		Application.getInstance().runOnUiThread(new Runnable() { @Override public void run() {
			// The image is built once and kept until dispose, so repeated calls only toggle its
			// visibility and clickability.
			if (offlineBanner == null) {
				
				int offlineBannerId;
				// The drawable follows the chosen size type; when no size was chosen, adType keeps
				// its initial value and the phone image is used.
				switch (adType) {
				case AD_TYPE_LEADERBOARD:
					offlineBannerId = R.drawable.offline_banner_tablet;
					break;
				case AD_TYPE_TABLET:
					offlineBannerId = R.drawable.offline_banner_fullsize;
					break;
				default:
					offlineBannerId = R.drawable.offline_banner_phone;
					break;
				}

				RelativeLayout layout = Application.getInstance().findViewById(R.id.layout);
				offlineBanner = new ImageView(Application.getInstance());
				offlineBanner.setImageResource(offlineBannerId);
				offlineBanner.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens offlineBannerUrl, as read in generateAdData, in whatever app
						// handles ACTION_VIEW for it.
						Activity activity = (Activity)Application.getContext();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offlineBannerUrl));
						activity.startActivity(browserIntent);
					}
				});
				
				layout.addView(offlineBanner, AdManager.setLayoutParams(offlineBanner, positionData));
			}
			
			if (offlineBanner != null) {
				if (visibility) {
					offlineBanner.setVisibility(View.VISIBLE);
					offlineBanner.setClickable(true);
				} else {
					offlineBanner.setVisibility(View.GONE);
					offlineBanner.setClickable(false);
				}
			}
		}});
	}
	
	@Override
	public void setOfflineBannerVisibility(final boolean visibility) {
		
		Application.getInstance().runOnUiThread(new Runnable() { @Override public void run() {
			if (offlineBanner != null) {
				if (visibility) {
					offlineBanner.setVisibility(View.VISIBLE);
					offlineBanner.setClickable(true);
				} else {
					offlineBanner.setVisibility(View.GONE);
					offlineBanner.setClickable(false);
				}
			}
		}});
	}
	
	/**
	 * Reads the ad unit identifiers, the offline URL and the position values, then tests the sizes
	 * from largest to smallest against the usable screen area.
	 */
	private void generateAdData(HashMap<String, String> backendData) {
		/** AdMob Ad Banner ID */
		String bannerId       = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_PHONE_IDENTIFIER, backendData, true, null);
		String tabletId       = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_TABLET_IDENTIFIER, backendData, true, null);
		String leaderboardId  = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_LEADERBOARD_IDENTIFIER, backendData, true, null);
		
		/** Offline Banner URL */
		offlineBannerUrl = Utility.getStringProperty(moduleIdentifier + ".admanager.offlinebanner.url", backendData, true, "https://play.google.com/store/apps/details?id=com.example.game");
		
		/** the values for different margins. */
		int margin_left   = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_MARGIN_LEFT, backendData, true, 0);
		int margin_right  = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_MARGIN_RIGHT, backendData, true, 0);
		int margin_top    = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_MARGIN_TOP, backendData, true, 0);
		int margin_bottom = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_MARGIN_BOTTOM, backendData, true, 0);
		
		/** Position of the Ad on the screen according to layout anchors: (e.g. AnchorLeft | AnchorBottom means bottom left corner) */
		int anchor          = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_ANCHOR, backendData, true, Gravity.CENTER);
		/** the values for different borders. */
		int border_x  = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_BORDER_X, backendData, true, 0);
		int border_y  = Utility.getIntegerProperty(moduleIdentifier + "." + BACKEND_KEY_AD_BORDER_Y, backendData, true, 0);
		
		// Store the position as an object.
		positionData = new PositionData(anchor, margin_left, margin_top, margin_right, margin_bottom, border_x, border_y);
		
		
		// For every possible AdSize, check if they would fit into the Screen and that an Identifier value is set.
		// The Size with the HIGHEST value which fits the screen type will be used
		DisplayMetrics dm = new DisplayMetrics();
		Application.getInstance().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float densityFactor = dm.density;
		// Usable width and height are the decor view's pixel size minus the borders; before the
		// view is laid out these sizes are 0, so no ad size fits.
		float screenWidth = Application.getInstance().getWindow().getDecorView().getWidth() - positionData.borderX;
		float screenHeight = Application.getInstance().getWindow().getDecorView().getHeight() - positionData.borderY;
		// Sizes are in dp and are scaled to pixels before the test. At density 2.0 and a usable
		// width of 1080, LEADERBOARD needs 728 × 2 = 1456 and fails, while FULL_BANNER needs 936
		// and is chosen if tabletId is set and 60 × 2 = 120 fits the height.
		if (   leaderboardId != null && (AdSize.LEADERBOARD.getWidth() * densityFactor) <= screenWidth 
		    && (AdSize.LEADERBOARD.getHeight() * densityFactor) <= screenHeight) {
			adSize       = AdSize.LEADERBOARD;
			adIdentifier = leaderboardId;
			adType       = AdType.AD_TYPE_LEADERBOARD;
			
		} else if (   tabletId != null && (AdSize.FULL_BANNER.getWidth() * densityFactor) <= screenWidth 
		           && (AdSize.FULL_BANNER.getHeight() * densityFactor) <= screenHeight) {
			adSize       = AdSize.FULL_BANNER;
			adIdentifier = tabletId;
			adType       = AdType.AD_TYPE_TABLET;
			
		} else if (   bannerId != null && (AdSize.BANNER.getWidth() * densityFactor) <= screenWidth 
				   && (AdSize.BANNER.getHeight() * densityFactor) <= screenHeight) {
			adSize       = AdSize.BANNER;
			adIdentifier = bannerId;
			adType       = AdType.AD_TYPE_BANNER;
		}
		
		if (AdManager.enableLogs) {
			if (adIdentifier != null) {
				Log.i(TAG, "Generating Ad data for Module " + moduleIdentifier + " (Type: AdBackendAdMob Identifier: " + adIdentifier + ")");
				Log.i(TAG, "  ScreenSize: " + screenWidth + "/" + screenHeight + " DensityFactor: " + densityFactor);
				Log.i(TAG, "  AdSize: " + adSize.getWidth() + "x" + adSize.getHeight() + " Type: " + adType);
			} else {
				Log.i(TAG, "Generating Ad data for Modue " + moduleIdentifier + " FAILED");
			}
		}
		
		// The DFP flag and the test devices are read only when a size was chosen.
		if (adIdentifier != null) {
			useDfp = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_USE_DFP, backendData, true, false);
			testDevices = new HashSet<String>();
			testDevices.add(com.google.android.gms.ads.AdRequest.DEVICE_ID_EMULATOR);
			String devices = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_TEST_DEVICES, backendData, true, null);
			if (devices != null) {
				// The device list is separated by semicolons and added to a set that already holds
				// the emulator ID, so "a;b" yields three entries and duplicates collapse.
				String[] deviceList = devices.split(";");
				if (deviceList != null) {
					for (int i = 0; i < deviceList.length; ++i) {
						testDevices.add(deviceList[i]);
					}
				}
			}
		}
	}
}
