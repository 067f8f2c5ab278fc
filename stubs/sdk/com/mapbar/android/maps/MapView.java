// Stand-in for the map SDK, which can't be had here: draws no tiles, only its overlays, using a
// flat projection around the controller's centre; a tap (touch up) goes to the overlays, topmost
// first.
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing in this stub, while the map SDK shows zoom buttons on the map when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/** Millionths of a degree per pixel: the whole globe is 256 pixels wide at zoom 0. */
	private double scale() {
		return 360e6 / (256.0 * Math.pow(2, controller.zoom));
	}

	public Point toPixels(GeoPoint point) {
		double s = scale();
		int x = getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - controller.center.getLongitudeE6()) / s);
		int y = getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - controller.center.getLatitudeE6()) / s);
		return new Point(x, y);
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = scale();
		int lat = controller.center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) * s);
		int lng = controller.center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) * s);
		return new GeoPoint(lat, lng);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}
}
