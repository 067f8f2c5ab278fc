// Stand-in for the map SDK, which can't be had here: holds the zoom and centre its MapView
// projects with.
package com.mapbar.android.maps;

public class MapController {
	private final MapView mapView;
	int zoom = 10;
	GeoPoint center = new GeoPoint(0, 0);

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		zoom = zoomLevel;
		mapView.invalidate();
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}
}
