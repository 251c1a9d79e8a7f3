/*
 * Runs a license check through LicenseChecker with a ServerManagedPolicy and reports the result to
 * native code. initialize builds the single instance once from a public key and a Base64 salt, and
 * doCheck does nothing until then. Callback results are dropped while the Application activity is
 * finishing. allow and dontAllow forward only whether the reason code equals 291, and errors are
 * only logged. cleanup drops the instance so a later initialize can build a new one.
 */
package com.hg.android.cocos2dx.hgext;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;
import com.hg.android.cocos2dx.Application;

public class LicenseCheckerWrapper {
    private static final String TAG = "LicenseChecker";
    
    private static LicenseCheckerWrapper instance;
    
    private LicenseChecker mChecker;
    
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        
        @Override
        public void allow(int reason) 
        {
            if (!Application.getInstance().isFinishing()) { 
                boolean regularLicense = reason == 291;
                jniOnLicenseAllowed(regularLicense);
            }
        }
        
        @Override
        public void applicationError(int errorCode)
        {
            if (!Application.getInstance().isFinishing()) { 
                Log.i(TAG, "Error received: " + errorCode);
            }
        }
        
        @Override
        public void dontAllow(int reason)
        {
            if (!Application.getInstance().isFinishing()) {
                boolean regularLicense = reason == 291;
                jniOnLicenseDisallowed(regularLicense);
            }
        }
        
    }
    
    public static void cleanup() {
        if (instance != null) {
           instance = null; 
        }
    }
    
    public static void doCheck() {
        if (getInstance() != null) {
            // A new callback object is made for every check; creating the inner class needs an
            // enclosing instance, hence getInstance().new.
            getInstance().mChecker.checkAccess(getInstance().new MyLicenseCheckerCallback());
        }
    }
    
    private static LicenseCheckerWrapper getInstance() {
        return instance;
    }
    
    private native void jniOnLicenseAllowed(boolean regular);
    
    private native void jniOnLicenseDisallowed(boolean regular);
    
    public static void initialize(String publicKey, String saltBase64) 
    {
        // Once an instance exists, later calls are ignored, whatever key or salt they pass, until
        // cleanup clears it.
        if (instance == null) {
            byte[] salt;
            try {
                salt = Base64.decode(saltBase64);
            } catch (Base64DecoderException e) {
                e.printStackTrace();
                // A malformed salt is printed and replaced by a zero-length array, so setup still
                // goes on.
                salt = new byte[0];
            }
            instance = new LicenseCheckerWrapper(publicKey, salt);
        }
    }
    
    LicenseCheckerWrapper(String publicKey, byte[] salt) 
    {
        Context ctx = Application.getInstance().getApplicationContext();
        // The salt, package name and this device id are handed to the policy's encoder for the
        // responses it keeps on the device.
        String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String packageName = ctx.getPackageName();
        mChecker = new LicenseChecker(
            ctx,
            new ServerManagedPolicy(ctx,
                new AESObfuscator(salt, packageName, deviceId)),
                publicKey);
    }
    
}
