/*
 * Maintains an offline copy of a more-games page bundle and tears down its web view. init starts a
 * low-priority thread that downloads an MD5 file next to the configured zip and compares it with
 * the hash stored in the app cache. Only when they differ does it download the zip, check its
 * hash, clear the cache folder and unpack the entries into it, writing the hash file last.
 * displayMoreGames reports the module id to native code, removes any view held in the static
 * fields and gives focus back to the game surface.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.hg.android.cocos2dx.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MoreGames {

	public final static String TAG = "MoreGames";
	public final static String CACHE_SUBDIR = "moregames";
	
	/**
	 * Static view state shared across calls; after teardown both are null, so a later teardown
	 * finds nothing to remove.
	 */
	private static WebView webView;
	private static ViewGroup moreGamesLayout;
	
	private static class MoreGamesCacheUpdater extends Thread {

		private final String url;

		public MoreGamesCacheUpdater(String url) {
			// Minimum priority keeps the download from competing with other threads.
			setPriority(MIN_PRIORITY);
			this.url = url;
		}

		@Override
		public void run() {
			Log.i(TAG, "start downloading " + url);

			// download hash
			byte[] md5data = download(url.toLowerCase(Locale.US).replace(".zip", ".md5"));
			if (md5data == null) {
				Log.e(TAG, "failed to load moregames md5 hash.");
				return;
			}
			// The hash URL is the whole zip URL lowercased with ".zip" replaced by ".md5", so a
			// URL ending in "/Games.ZIP" fetches "/games.md5", while the zip itself keeps its
			// original case. The text is lowercased and trimmed so a trailing newline or
			// upper-case digits still match.
			final String md5_expected = new String(md5data).toLowerCase(Locale.US).trim();
			// Equal hashes mean the unpacked cache already matches; getCachedHash returns "" when
			// no hash is stored, which forces a download.
			if (md5_expected.equals(getCachedHash())) {
				Log.i(TAG, "moregames hash is up to date.");
				return;
			}

			// download zip file
			byte[] zipdata = download(url);
			if (zipdata == null) {
				Log.e(TAG, "failed to load moregames cache.");
				return;
			}

			// compute hash from zip file
			String md5_computed = computeMd5(zipdata).toLowerCase(Locale.US).trim();
			// The zip is unpacked only if its computed hash matches the downloaded one, so a
			// truncated or altered download leaves the old cache in place.
			if (!md5_expected.equals(md5_computed)) {
				Log.e(TAG, "md5 hash failed. Has " + md5_computed + ", expected: " + md5_expected);
				return;
			}

			// prepare index directory by deleting directory and all its contents.
			File cachedir = getMoreGamesCacheDir();
			// The old cache is removed before unpacking; because the md5 file is written only
			// after all entries, an interrupted run leaves no stored hash and the next init
			// downloads again.
			if (cachedir.exists()) {
				for (File file : cachedir.listFiles()) {
					file.delete();
				}
				cachedir.delete();
			}
			cachedir.mkdirs();
			
			// save zip to disk
			try {
				ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipdata));
				ZipEntry entry = null;
				
				int len;
				byte[] buffer = new byte[1024];
				
				while ((entry = zip.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						try {
							File file = new File(cachedir, entry.getName());
							// Entry names such as "../x" resolve outside cachedir; they are
							// refused with an IOException that is logged for that entry while the
							// loop moves on.
							if (!isInsideDirectory(cachedir, file)) {
								throw new IOException("entry outside of cache directory");
							}
							file.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(file);
							try {
								while ((len = zip.read(buffer)) > 0) {
									out.write(buffer, 0, len);
								}
							} finally {
								out.close();
							}
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "store moregames zip #" + entry.getName(), e);
						} catch (IOException e) {
							Log.e(TAG, "store moregames zip #" + entry.getName(), e);
						}
					}
					zip.closeEntry();
				}
			} catch (IOException e) {
				Log.e(TAG, "store moregames zip", e);
				return;
			}
			
			// save hash to disk
			try {
				// md5data is written as downloaded, untrimmed; getCachedHash trims and lowercases
				// it when reading it back.
				FileOutputStream out = new FileOutputStream(new File(cachedir, "md5"));
				try {
					out.write(md5data);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "store moregames md5", e);
				return;
			}
			
			Log.i(TAG, "stored moregames cache. hash=" + md5_computed + ", size=" + zipdata.length);
		}
	}
	
	/**
	 * Refreshes the cache in the background from the zip at "<module>.moregames.url"; without
	 * that key nothing happens.
	 */
	public static void init(String moduleType, String moduleIdentifier, HashMap<String, String> backendData) {
		String url = Utility.getStringProperty(moduleIdentifier + ".moregames.url", backendData, true, null);
		if (url != null) {
			new MoreGamesCacheUpdater(url).start();
		}
	}
	
	public static void dispose(String moduleIdentifier) {
		
	}
	
	public static void displayMoreGames(String moduleIdentifier) {
		Activity mainActivity = Application.getInstance();
		
		// Reports the module id, then removes any shown view and returns focus to the game
		// surface.
		fireOnPlayButtonClicked(moduleIdentifier);
		
		if (moreGamesLayout != null) {
			// The view is removed from its parent layout before the web view is destroyed; with
			// the null checks, repeated calls only refocus the surface.
			RelativeLayout mainLayout = mainActivity.findViewById(R.id.layout);
			mainLayout.removeView(moreGamesLayout);
			
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
	
			moreGamesLayout = null;
		}
		
		View view = mainActivity.findViewById(R.id.gl_surfaceview);
		if (view != null) {
			view.requestFocus();
		}
	}
	
	private static void onPlayButtonClicked(String callbackIdentifier) {
		fireOnPlayButtonClicked(callbackIdentifier);

		Activity mainActivity = Application.getInstance();
		
		if (moreGamesLayout != null) {
			RelativeLayout mainLayout = mainActivity.findViewById(R.id.layout);
			mainLayout.removeView(moreGamesLayout);
			
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
	
			moreGamesLayout = null;
		}
		
		View view = mainActivity.findViewById(R.id.gl_surfaceview);
		if (view != null) {
			view.requestFocus();
		}
	}
	
	private static boolean isCacheAvailable() {
		boolean result = false;
		
		File cacheDir = getMoreGamesCacheDir();
		if (cacheDir.exists()) {
			// The cache counts as present only when index.html exists inside the folder, not
			// merely the folder itself.
			File indexFile = new File(cacheDir, "index.html");
			if (indexFile.exists()) {
				result = true;
			}
		}

		return result;
	}

	private static File getMoreGamesCacheDir() {
		Activity mainActivity = Application.getInstance();
		return new File(mainActivity.getCacheDir(), CACHE_SUBDIR);
	}

	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		// The separator is appended so a sibling such as "moregames2/x" fails the prefix test
		// against "moregames"; canonical paths resolve ".." and links first.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	public static String getCachedHash() {
		File cachedir = getMoreGamesCacheDir();
		if (!cachedir.exists()) {
			return ""; // this will not be equal to any other hash
		}
		
		try {
			FileInputStream in = new FileInputStream(new File(cachedir, "md5"));
			byte[] data = readFromStream(in);
			in.close();
			return new String(data).toLowerCase(Locale.US).trim();
		} catch (IOException e) {
			Log.e(TAG, "get cached hash", e);
			return "";  // this will not be equal to any other hash
		}
	}

	/**
	 * Reads all data from an InputStream
	 * @param in InputStream
	 * @return byte array with the read data.
	 * @throws IOException an error occurred.
	 */
	private static byte[] readFromStream(InputStream in) throws IOException {
		int len;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Stops when read returns -1 at end of stream; the whole content is held in memory.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		byte[] data = out.toByteArray();
		out.close();
		return data;
	}
	
	private static byte[] download(String url) {
		byte[] data;
		try {
			// Any IOException, including one raised by getInputStream for an HTTP error status,
			// yields null, which the updater treats as a failed step.
			HttpURLConnection c = (HttpURLConnection) new URL( url ).openConnection ();
			c.setRequestMethod ("GET");
			c.connect ();
			InputStream in = c.getInputStream ();
			data = readFromStream(in);
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "MoreGames WebActivity: download " + url, e);
			data = null;
		}
		return data;
	}
	
	private static String computeMd5(byte[] data) {
		String s;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data);
			byte[] digest = messageDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each digest byte becomes two lowercase hex digits, so byte -1 gives "ff" and
				// byte 10 gives "0a", making 32 characters for MD5.
				sb.append(String.format("%02x", b));
			}
			s = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "compute MD5 Hash", e);
			s = "";
		}

		return s;
	}
	
	public static void fireOnPlayButtonClicked(String moduleIdentifier) {
		jniFireOnPlayButtonClicked(moduleIdentifier);
	}

	private static native void jniFireOnPlayButtonClicked(String moduleIdentifier);


}
