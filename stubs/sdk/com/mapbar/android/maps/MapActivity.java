// Stand-in for the map SDK, which can't be had here: a plain Activity that hosts a MapView.
package com.mapbar.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
