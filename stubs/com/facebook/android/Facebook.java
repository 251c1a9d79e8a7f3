/*
 * Stand-in for the older Facebook SDK client; the service can't be had here. The token endpoint
 * answers the app token made from the id and secret it is given, and the app request dialog
 * completes at once with the recipients it was given (or is canceled when there are none).
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	/** Only the app token endpoint is here: it answers "access_token=<id>|<secret>". */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException, MalformedURLException {
		if (!"oauth/access_token".equals(graphPath)) {
			throw new MalformedURLException("Unknown graph path: " + graphPath);
		}
		String clientId = parameters.getString("client_id");
		String clientSecret = parameters.getString("client_secret");
		if (clientId == null || clientSecret == null || clientSecret.length() == 0) {
			throw new IOException("client_id and client_secret are required");
		}
		return "access_token=" + clientId + "|" + clientSecret;
	}

	/** The recipients of the parameter "to" (ids separated by commas) come back as to[0], to[1], … */
	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String to = parameters.getString("to", "").trim();
				if (to.length() == 0) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				String[] recipients = to.split(",");
				for (int i = 0; i < recipients.length; i++) {
					values.putString("to[" + i + "]", recipients[i].trim());
				}
				listener.onComplete(values);
			}
		});
	}
}
