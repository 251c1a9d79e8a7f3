package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RateMe extends Activity {
	
	/**
	 * Made with new rather than launched as an activity; in this class it is used only as the
	 * receiver of the native callback.
	 */
	private static RateMe sharedInstance = null;
	
	public static RateMe sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new RateMe();
		}
		return sharedInstance;
	}

	public native void jniOnRateMeClicked(boolean clicked);
	
	private static void showRateMeDialog(final String title, final String message, final String title_yes, final String title_no, final String market) {
		
		// Dialog work is posted to the cocos2dx activity's UI thread, so this can be called from
		// other threads.
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
			
			public void run() { 
				AlertDialog.Builder rate_me_dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
		        rate_me_dialog.setTitle(title);
		        rate_me_dialog.setMessage(message);
		        rate_me_dialog.setNeutralButton(title_no,
		                new DialogInterface.OnClickListener() {
		        	@Override
		            public void onClick(DialogInterface dialog, int which) {
		                RateMe.sharedInstance().jniOnRateMeClicked(false);
		            }
		        }).create();
		        
		        rate_me_dialog.setPositiveButton(title_yes,
		                new DialogInterface.OnClickListener() {
		        	@Override
		            public void onClick(DialogInterface dialog, int which) {
		                // The store is opened first; if no app can handle the link, startRateMe
		                // logs it and true is still reported.
		                RateMe.startRateMe(market);                        
		                RateMe.sharedInstance().jniOnRateMeClicked(true);
		            }
		        });
		        
		        rate_me_dialog.show();
			}
			
		});
	}
	
	public static void startRateMe(String market) {
		try {			
			Uri uri;
			if (market.length() > 0) {
			    uri = Uri.parse(market);
			} else {
		        uri = Uri.parse("market://details?id=" + Cocos2dxActivity.getContext().getApplicationInfo().packageName);
			}
			
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			Cocos2dxActivity.getContext().startActivity(marketIntent);
			Log.i("rate me","open rate-url: " + uri);
		} catch (ActivityNotFoundException e) {
			// Only ActivityNotFoundException is caught; it is logged and nothing is reported back.
			Log.e("rate me", "Cannot launch market to rate the application.",e);
		}
	}
}
