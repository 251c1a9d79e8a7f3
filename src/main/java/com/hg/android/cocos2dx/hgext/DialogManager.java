/*
 * Shows an alert dialog on the Cocos2dx UI thread with a title, a message and two or three
 * buttons, then reports the pressed button to native code through jniOnDialogClicked. The reported
 * index is the caller's button number, not the slot the button ends up in.
 */
package com.hg.android.cocos2dx.hgext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DialogManager extends Activity {
	private static DialogManager sharedInstance = null;
	
	/**
	 * Lazily creates the single instance whose native method receives the click index.
	 */
	public static DialogManager sharedInstance() {
		if(DialogManager.sharedInstance == null) {
			DialogManager.sharedInstance = new DialogManager();
		}
		
		return DialogManager.sharedInstance;
	}
	
	@SuppressWarnings("unused")
	private static void showDialog(final String title, final String message, final String button0, final String button1, final String button2, String languageKey) {
		// Read on the calling thread and captured by the Runnable, which uses it to choose button
		// slots.
		final int apiLevel = Build.VERSION.SDK_INT;

			Activity act = Cocos2dxActivity.getInstance();
			act.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
					
					builder.setTitle(title);
					builder.setMessage(message);

					// Button placement differs before API level 11
					if(apiLevel < Build.VERSION_CODES.HONEYCOMB) {
						// Below API 11, button0 goes in the negative slot and button1 in the
						// positive slot; from API 11 the two swap. Clicking button0 still reports
						// 0, and button1 reports 1.
						builder.setNegativeButton(button0, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DialogManager.sharedInstance().jniOnDialogClicked(0);
							}
						}).create();
					}
					else {
						builder.setNegativeButton(button1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DialogManager.sharedInstance().jniOnDialogClicked(1);
							}
						}).create();						
					}

					if(apiLevel < Build.VERSION_CODES.HONEYCOMB) {
						builder.setPositiveButton(button1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DialogManager.sharedInstance().jniOnDialogClicked(1);
							}
						});
					}
					else {
						builder.setPositiveButton(button0, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DialogManager.sharedInstance().jniOnDialogClicked(0);
							}
						});
					}

					// The neutral button, which reports 2, is added only when button2 has text; a
					// null button2 throws here on the UI thread.
					if(!button2.equals("")) {
						builder.setNeutralButton(button2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DialogManager.sharedInstance().jniOnDialogClicked(2);
							}
						}).create();					
					}
					
					// show builds and displays the dialog from everything set above.
					builder.show();
				}
			});
	}

	public native void jniOnDialogClicked(int buttonIndex);
}
