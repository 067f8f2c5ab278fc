// Stand-in for the map SDK, which can't be had here: something drawn over a MapView that may
// take taps on the map.
package com.mapbar.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
