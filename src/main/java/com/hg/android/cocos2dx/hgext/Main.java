/*
 * Hosts the game's screens as child activities of one ActivityGroup and swaps between them.
 * onCreate copies bundled data out of the assets, loads the native libraries and reads the
 * orientation and start-screen choices from string resources. It then either hands start-up to a
 * configured listener or starts a game activity. switchActivity replaces the current child,
 * queueing the request while a child is still starting, and the isActivityStarting,
 * switchedStartingActivity and pendingIntent fields carry that state between onCreate and
 * switchActivity. Facebook hooks run only when the configuration enables them, and destroying the
 * group ends the process.
 */
package com.hg.android.cocos2dx.hgext;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.R;
import com.hg.android.cocos2dx.hgutil.Configuration;
import com.hg.android.cocos2dx.moregames.MoreGamesActivityListener;
import com.hg.android.cocos2dx.moregames.MoreGamesWebActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Main extends ActivityGroup
{
    /** toplevel activity for More Games */
    public static final Class<? extends Activity> moreGamesActivityClass = MoreGamesWebActivity.class;
    
    /** toplevel activity for Game UI */
    public static final Class<? extends Activity> gameActivityClass = Application.class;
    
    private static Main instance;

    /**
     * Incremented on every child start, so each child gets a fresh id string in the local activity
     * manager: "0", "1", "2" and so on.
     */
    private static int activityID = 0;
    
    /**
     * The last switch asked for while a child was starting; a newer request overwrites it.
     */
    private Intent pendingIntent;
    private boolean isActivityStarting;
    /**
     * Set by every switchActivity call; onCreate checks it to decide whether to show the first
     * child's window.
     */
    private boolean switchedStartingActivity;
    private View contentView;
    
    public static int gameOrientation;
    
    public static Main getInstance() {
        return instance;
    }
    
    private void extractIntData() {
        String packageName = getPackageName();
        AssetManager am = getAssets();
        
        // The target is /data/data/<package>/, so entry names in the archive resolve inside the
        // app's data directory.
        String savePath = "/";
        savePath += "data" + "/";
        savePath += "data" + "/";
        savePath += packageName + "/";
        
        ZipInputStream zis = null;
        try {
            InputStream is = am.open("fx/intdata");
            zis = new ZipInputStream(is);
            ZipEntry ze;
            
            while ((ze = zis.getNextEntry()) != null) {
                File f = new File(savePath + ze.getName());
                // Existing files and directories are never overwritten, so extraction only fills
                // in what is missing.
                if (f.exists()) {
                    continue;
                }
                // A file entry needs its parent directory to exist already; otherwise the open
                // fails and the outer catch ends the whole extraction.
                if (ze.isDirectory()) {
                    if (f.exists() == false) {
                        f.mkdirs();
                    }
                } else {
                    byte buffer[] = new byte[2048];
                    FileOutputStream fout = new FileOutputStream(f);
                    BufferedOutputStream bos = new BufferedOutputStream(fout, 2048);
                    try {
                        int count;
                        // Copies in 2048-byte chunks until read returns -1 at the end of the
                        // entry.
                        while ((count = zis.read(buffer, 0, 2048)) != -1) {
                            bos.write(buffer, 0, count);
                        }
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed; onCreate goes on with whatever was extracted.
            e.printStackTrace();
        } finally {
            try {
                if (zis != null) zis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void registerContentView (View view) {
        contentView = view;
        /* Honeycomb has theater mode */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On Honeycomb and later the status bar is hidden for the new content view.
            instance.contentView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
        }
        setContentView(contentView);
        /* Hide the ActionBar on Honeycomb and later */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null) {
            getActionBar().hide();
        }
    }
    
    private void setWakeLock() {
        if (contentView != null) {
            // The screen stays on unless the configuration overrides sleep mode.
            contentView.setKeepScreenOn(!Configuration.getOverrideSleepMode());
        }
    }
    
    /**
     * Needs Main.onCreate to have set instance first. If a child is still starting, the intent is
     * deferred until it has started. Otherwise the current child is destroyed as finishing before
     * the new one starts.
     */
    public static void switchActivity(Intent toSwitch) {
        // Marks that a switch happened, which onCreate consults after starting its default child.
        instance.switchedStartingActivity = true;
        if (instance.isActivityStarting) {
            // switch later.
            if (instance.pendingIntent != null) {
                Log.w("cc", "Overriding Pending Intent: " + instance.pendingIntent);
            }
            instance.pendingIntent = toSwitch;
        } else {
            instance.pendingIntent = null;
            LocalActivityManager manager = instance.getLocalActivityManager();
            // The current child is destroyed as finishing before the next starts, so only one
            // child stays alive.
            manager.destroyActivity(manager.getCurrentId(), true);
            // While startActivity runs, isActivityStarting is true, so a switch requested during
            // the new child's start-up lands in pendingIntent instead of recursing.
            instance.isActivityStarting = true;
            Window w = manager.startActivity("" + (activityID++), toSwitch);
            instance.isActivityStarting = false;
            // The new child is told directly that it has window focus.
            instance.getCurrentActivity().onWindowFocusChanged(true);
            // The child's root view becomes the group's content, and the wake-lock setting is then
            // applied to it.
            instance.registerContentView(w.getDecorView().getRootView());
            instance.setWakeLock();
            // A switch requested while the new child started is applied now.
            if (instance.pendingIntent != null) {
                switchActivity(instance.pendingIntent);
            }
        }
    }
    
    public static void switchActivity(Class<? extends Activity> targetClass) {
        // Needs instance to be set; builds an explicit intent for the given class.
        switchActivity(new Intent(instance, targetClass));
    }
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Configuration.hasFacebook()) {
            CCFacebook.onActivityResult(this, requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Extract the Intdata into efs-system
        extractIntData();

        // Initialize basic data and prepare for the activity switch lateron.
        super.onCreate(savedInstanceState);
        // Set right after super.onCreate, so static switchActivity calls made later in this method
        // have a target.
        instance = this;
        
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ImmEmulatorJ");
        // Only box2d is optional: its failure is logged, while a failure loading any other library
        // propagates out of onCreate.
        try {
          System.loadLibrary("box2d");
        } catch (Throwable t) {
          Log.w("cc", "Box2D library not available", t);
        }
        System.loadLibrary("main");
        
        if (Configuration.hasFacebook()) {
            CCFacebook.onCreate(this, savedInstanceState);
        }
        
        // Landscape is the default; any value other than portrait or landscape logs a warning and
        // keeps landscape.
        gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        String wsOrientation = getString(R.string.moregames_webview_game_orientation);
        if ("portrait".equals(wsOrientation)) {
          gameOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(wsOrientation)) {
          gameOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
          Log.w("MoreGames", "Unknown orientation: " + wsOrientation);
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Initialize these values to make sure there will be no flickering,
        // start with the default activity which can be replaced with any pending intent.
        this.isActivityStarting = true;
        this.switchedStartingActivity = false;
        
        Application.setupResourcePath(this, getApplication().getPackageName());
        MoreGamesActivityListener activityListener = null;
        String activityListenerClassName = getResources().getString(R.string.moregames_webview_activity_listener);
        
        // "none" disables the listener; a class that is missing, fails to construct or is not a
        // MoreGamesActivityListener leaves it null, and start-up falls through to the game
        // activity.
        if (!"none".equals(activityListenerClassName)) {
          try {
            Class<?> activityListenerClass =  Class.forName(activityListenerClassName);
            activityListener = (MoreGamesActivityListener)activityListenerClass.newInstance();
          } catch (Exception e) {
            activityListener = null;
          }
        }
        
        if (activityListener != null) {
          // onWebviewButton launches MoreGamesActivity so we don't need to do anything here.
          activityListener.onWebviewButton(null);
        } else {
          Class<?> gameClass = null;
          String gameActivityClassName = getResources().getString(R.string.moregames_webview_game_activity_class);
          // Same rules: "none" or a class that cannot be loaded falls back to gameActivityClass.
          if (!"none".equals(gameActivityClassName)) {
            try {
              gameClass = Class.forName(gameActivityClassName);
            } catch (Exception e) {
              gameClass = null;
            }
          }
          
          if (gameClass == null) {
            gameClass = gameActivityClass;
          }
          
          Window activityWindow = getLocalActivityManager().startActivity("" + (activityID++), new Intent(this, gameClass));
          // A switch asked for while the default child started was only queued, since
          // isActivityStarting is still true; that window is then not shown, and the queued intent
          // replaces it below.
          if (!this.switchedStartingActivity) {
              registerContentView(activityWindow.getDecorView());
          }
        }

        // at this point, the activity default is defined, now start with the activity replaced
        // by the pending intent that might have been set somewhere in between.
        this.isActivityStarting = false;
        // The queued switch runs with the game orientation set first; switchActivity clears
        // pendingIntent itself before starting the child.
        if (pendingIntent != null) {
          setRequestedOrientation(gameOrientation);
          switchActivity(pendingIntent);
          pendingIntent = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (Configuration.hasFacebook()) {
            CCFacebook.onDestroy();
        }
        
        // Terminate the whole process
        System.exit(0);
        
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (Configuration.hasFacebook()) {
            CCFacebook.onSaveInstanceState(outState);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    private String mLastPageName = null;
    public String getLastPageName() {
       return mLastPageName;     
    }
}
