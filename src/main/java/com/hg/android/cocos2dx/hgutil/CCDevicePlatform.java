/*
 * Static helpers that the native side can call to query the device and app and to drive platform
 * actions. They cover vibration, the installed version name, the package, model and maker names,
 * opening a link in another app, and the keep-screen-on flag. System services come from the
 * Application instance, while package data and intents go through the Cocos2dx activity.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.hg.android.cocos2dx.Application;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CCDevicePlatform {

	@SuppressLint("NewApi")
	public static boolean isVibraSupported() {
		Vibrator v = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		return v.hasVibrator();
	}
	
	public static void vibrate(float time) {
		Vibrator v = (Vibrator) Application.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		// Converts seconds to milliseconds and truncates, so 0.25 becomes 250 ms and 0.0004
		// becomes 0.
		v.vibrate((long)(1000.0f * time));
	}

	public static String getVersionNumber() {
		// Returned unchanged when the package lookup throws, so callers still get a version
		// string.
		String version = "1.0.0";

		try {
			Activity activity = (Activity) Cocos2dxActivity.getContext();
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			/* ignore. return 1.0.0 default value. */
		}

		return version;
	}
	
	public static String getPackageName() {
		return Cocos2dxActivity.getInstance().getPackageName();
	}
	
	public static String getDeviceName(){
		return Build.MODEL;
	}
	
	public static String getVendorName(){
		return Build.MANUFACTURER;
	}
	
	public static void openURL(String URL){
		Uri uri = Uri.parse(URL);
		try {
			Log.e("cc", "Open URL: " + URL);
			Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			// Do not crash if we can't open this link
		}
	}
	
	public static void setKeepScreenOn(boolean keepScreenOn) {
		Application.getInstance().setKeepScreenOn(keepScreenOn);
	}
}
