package com.hg.android.cocos2dx;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's ActivityGroup answers a current activity that only tests set; the real group
 * answers its running child, which Main relies on.
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroupChild extends ShadowActivityGroup {

	@RealObject
	private ActivityGroup group;

	@Implementation
	@Override
	protected Activity getCurrentActivity() {
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
