/*
 * Flips a view such as a selector arrow about its centre in 200 ms: show turns it from 0 to 180
 * degrees, and hide turns it from 180 to 360 degrees, back to upright. Fill-after keeps the final
 * angle, and clearAnimation first drops any rotation still running.
 */
package com.evdazo.huilin.yiye.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class SelectorArrowAnimationUtil {
	public static void show (View view){
		view.clearAnimation();
		// The pivot uses the current size, so a view that is not laid out yet pivots at its
		// top-left corner.
		Animation myAnimation_Rotate = new RotateAnimation(0, 180,view.getWidth()/2,view.getHeight()/2);
		myAnimation_Rotate.setFillEnabled(true);
        myAnimation_Rotate.setFillAfter(true);
        myAnimation_Rotate.setFillBefore(true);
		myAnimation_Rotate.setDuration(200);
        view.startAnimation(myAnimation_Rotate);
	}
	
	public static void hide(View view){
		view.clearAnimation();
		Animation myAnimation_Rotate = new RotateAnimation(180, 360,view.getWidth()/2,view.getHeight()/2);
		myAnimation_Rotate.setFillEnabled(true);
        myAnimation_Rotate.setFillAfter(true);
        myAnimation_Rotate.setFillBefore(true);
		myAnimation_Rotate.setDuration(200);
        view.startAnimation(myAnimation_Rotate);
	}
}
