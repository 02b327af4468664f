package com.evdazo.huilin.yiye;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host part: Robolectric's getParent() returns null; FrameActivity's tab children need the real one. */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
  @Implementation
  protected Activity getParent() {
    return ReflectionHelpers.getField(realActivity, "mParent");
  }
}
