/*
 * Builds each frame's matrix for a card-flip effect with android.graphics.Camera. Each frame
 * interpolates the angle, moves the camera along z and rotates about y. The result is then shifted
 * so the turn happens about (centerX, centerY). The Camera is created in initialize, which the
 * animation framework calls before any frame is applied.
 */
package com.dorranix.android.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about the vertical axis through (centerX, centerY), pushing it away by up to
 * depthZ. With reverse the view moves away as it turns; otherwise it comes back. With turnedBack
 * the angles count from the view's back, so a view that ends at 180 degrees reads the right way
 * round instead of mirrored.
 */
public class Rotate3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private final boolean turnedBack;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse, boolean turnedBack) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
		this.turnedBack = turnedBack;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, 0 to 90 degrees at interpolatedTime 0.5 gives 45, or -135 with turnedBack.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		if (turnedBack) {
			degrees -= 180.0f;
		}
		Matrix matrix = t.getMatrix();
		// save and restore stop translations and rotations from piling up across frames on the one
		// Camera.
		camera.save();
		if (reverse) {
			// With depthZ 300 at time 0.25, the depth is 75 here and 225 in the other branch.
			camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// The pivot is moved to the origin before the camera matrix and back after it, so the view
		// turns about (centerX, centerY) instead of its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
