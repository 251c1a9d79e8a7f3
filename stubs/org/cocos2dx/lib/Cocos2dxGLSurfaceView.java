/*
 * Stand-in for the cocos2d-x engine's GL view: a plain view that renders nothing. It logs when the
 * engine would pause or resume rendering.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {

	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusableInTouchMode(true);
	}

	public void onPause() {
		Log.d("Cocos2dxGLSurfaceView", "onPause");
	}

	public void onResume() {
		Log.d("Cocos2dxGLSurfaceView", "onResume");
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}
}
