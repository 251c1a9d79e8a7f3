/*
 * Shows a two-button info dialog whose title, message, button labels and policy link are read once
 * in init from backend properties prefixed by the module id. requestDialog builds and shows the
 * dialog on the UI thread. Each choice reports a button index to DialogManager, and the policy
 * button also opens the stored link with an ACTION_VIEW intent. dispose has nothing to release, as
 * no reference to the shown dialog is kept.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogBackendInfoDialog extends DialogBackend {

	private static final String BACKEND_KEY_TITLE = "info.title";
	private static final String BACKEND_KEY_MESSAGE = "info.message";
	private static final String BACKEND_KEY_BACK_BUTTON = "info.back.button";
	private static final String BACKEND_KEY_POLICY_BUTTON = "info.policy.button";
	private static final String BACKEND_KEY_POLICY_URL = "info.policy.url";
	private static final String BACKEND_KEY_CUSOM_TEXT = "info.custom.text";
	
	private String dialogTitle;
	private String dialogMessage;
	private String dialogBackButton;
	private String dialogPolicyButton;
	private Uri policyURL;

	@Override
	public void init(final String moduleId, final HashMap<String, String> backendData) {
		super.init(moduleId, backendData);
		// Keys are built as moduleId + "." + suffix, so for module "about" the title is read from
		// "about.info.title".
		dialogTitle = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_TITLE, backendData, true, "");
		dialogMessage = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_MESSAGE, backendData, true, "");
		dialogBackButton = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_BACK_BUTTON, backendData, true, "");
		dialogPolicyButton = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_POLICY_BUTTON, backendData, true, "");
		String url = Utility.getStringProperty(moduleId + "." + BACKEND_KEY_POLICY_URL, backendData, true, "");
		policyURL = Uri.parse(url);
	}
	
	@Override
	public void dispose(String moduleIdentifier) {
		// nothing to clean up.
	}

	@Override
	public void requestDialog(int requestType, final String moduleIdentifier) {
		// The builder is filled inside runOnUiThread so callers may request the dialog from any
		// thread; the texts used are those stored by the last init.
		Activity activity = Cocos2dxActivity.getInstance();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(Cocos2dxActivity.getContext());
				dialog.setTitle(dialogTitle);
				dialog.setMessage(dialogMessage);
				dialog.setPositiveButton(dialogBackButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						onBackClicked(moduleIdentifier);
					}
				});
				dialog.setNegativeButton(dialogPolicyButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onPolicyClicked(moduleIdentifier);
					}
				});
				// Dismissing by back key or outside touch reports the same index 1 as the back
				// button, so native code sees only two outcomes.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onBackClicked(moduleIdentifier);
					}
				});
				
				dialog.create();
				dialog.show();
			}
		});
	}

	private void onPolicyClicked(String moduleIdentifier) {
		// Index 0 is reported before the link is opened.
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 0);
		Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, policyURL));
	}
	
	private void onBackClicked(String moduleIdentifier) {
		DialogManager.fireOnDialogButtonClicked(moduleIdentifier, 1);
	}
}
