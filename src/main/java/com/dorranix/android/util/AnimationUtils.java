/*
 * Builds the four horizontal slide animations used for a ViewFlipper. Each in or out pair moves a
 * view by one parent width, with the matching pair for the opposite direction. All of them go
 * through slide, which fixes the duration and the easing.
 */
package com.dorranix.android.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides for a ViewFlipper: each moves a view by one parent width in 300 ms.
 */
public class AnimationUtils {
	private static final long DURATION = 300;

	public static Animation inFromRightAnimation() {
		// With RELATIVE_TO_PARENT, 1.0 is one parent width to the right. The view starts a full
		// width right and ends at its own place.
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	private static Animation slide(float fromX, float toX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		// The easing starts slow and speeds up. A fresh Animation is built per call, so two views
		// can run the same slide at once without sharing state.
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
}
