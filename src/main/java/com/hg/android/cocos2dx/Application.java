package com.hg.android.cocos2dx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import com.hg.android.cocos2dx.hgutil.PluginRegistry;
import com.hg.android.cocos2dx.hgutil.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Activity hosting the cocos2dx GL view. It forwards each lifecycle event to PluginRegistry, and
 * it resumes the GL view only while the activity is both resumed and focused.
 */
public class Application extends Cocos2dxActivity {

	/**
	 * True while the window lacks focus. It is cleared in onWindowFocusChanged.
	 */
	public boolean resumeWaitForFocus = false;
	/**
	 * True between onPause and onResume. It keeps resumeApplication from restarting the GL view
	 * while the activity is paused.
	 */
	public boolean resumeWaitForResume = false;
	
	private Cocos2dxGLSurfaceView mGLView;
	
	private static Application instance = null;
	
	/**
	 * Screen Density: normally used to scale px to the real metric pixel for the resolution of the screen. 
	 */
	private float screenDensity = 1f;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so that getInstance works during the rest of setup. It holds
		// the most recently created activity and is null before the first onCreate.
		instance = this;
		
		// Get Density
		DisplayMetrics dm = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    this.screenDensity = dm.density;
	    
		// Load C++ shared library first
	    System.loadLibrary("gnustl_shared");
	    
	    // Optional library; ignored if it is not available
	    try { java.lang.System.loadLibrary("ImmEmulatorJ"); } catch (UnsatisfiedLinkError e) { /* ignore */ }
		// This load must come after gnustl_shared, following the load-order comment above.
		System.loadLibrary("main");

		String packageName = getApplication().getPackageName();
		setupResourcePath(this, packageName);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);
		mGLView = findViewById(R.id.gl_surfaceview);
		mGLView.setTextField(findViewById(R.id.textField));
		// The view is told it has focus at start. Later changes arrive through
		// onWindowFocusChanged.
		mGLView.onWindowFocusChanged(true);
		
		// getActionBar only exists from API 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
			getActionBar().hide();
		}
		
		// Immersive sticky mode needs API 19. The same flags are set again in onResume and on
		// every focus change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mGLView.setSystemUiVisibility(
					  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					  | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					);
		}		
		
		PluginRegistry.onCreate();
	}

	static public void setupResourcePath(Activity caller, String packageName) {
		setPackageName(caller, packageName);
	}
	
	/**
	 * Returns the static instance of this class, for convenience (dirty).
	 * @return the instance of this activity
	 */
	public static Application getInstance() {
		return instance;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		PluginRegistry.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		PluginRegistry.onStop();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set before the view pauses so that no focus event can resume it until onResume clears
		// the flag.
		resumeWaitForResume = true;
	    mGLView.onPause();
		PluginRegistry.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
	    super.onResume();
		// Cleared before resumeApplication. The view still stays paused if the window has no
		// focus, for example while a dialog is in front.
		resumeWaitForResume = false;
		resumeApplication();
		requestFocus();
		PluginRegistry.onResume();
		
		if (mGLView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mGLView.setSystemUiVisibility(
								android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
								| android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);	// API 19 or higher
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginRegistry.onDestroy();		
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On losing focus this only sets the flag; the view is paused only in onPause. Regaining
		// focus resumes the view if the activity is resumed.
		resumeWaitForFocus = !hasFocus;
		if (mGLView!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mGLView.setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);	// API 19 or higher
		}
		resumeApplication();		
	}
	
	/**
	 * Resumes the GL view once the activity is resumed and the window has focus.
	 */
	private void resumeApplication() {
		// Both conditions must hold. With onResume seen but focus still lost, nothing happens
		// until focus returns.
		if (!resumeWaitForResume && !resumeWaitForFocus) {
			mGLView.onResume();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed; the plugins are notified of it
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PluginRegistry.onBackClicked();
			return true;
		}		
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}
	
	public void requestFocus() {
		// Uses the static instance rather than this, so it targets the latest created activity.
		getInstance().mGLView.requestFocus();
	}

	/**
	 * Returns the Density factor of the used screen
	 * 
	 * @return the screen density factor
	 */
	public float getScreenDensity() {
		return screenDensity;
	}
	
    public void setKeepScreenOn(final boolean keepScreenOn) {
        // Posted to the UI thread so it can be called from the GL thread or native code.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGLView.setKeepScreenOn(keepScreenOn);
            }
        });
    }
}
