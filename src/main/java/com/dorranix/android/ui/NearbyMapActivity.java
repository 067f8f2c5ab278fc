/*
 * Shows the shops passed from the nearby list as markers on a map, centred on the first shop at
 * zoom level 12. When the extra is missing or empty, it only sets the layout and returns, leaving
 * the map without markers or centre.
 */
package com.dorranix.android.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dorranix.android.view.MyItemOverlay;
import com.dorranix.background.dto.ShopListDTO;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;

import java.util.ArrayList;

/**
 * 附近模式
 */
public class NearbyMapActivity extends MapActivity {

	private MapController controller;
	private ArrayList<ShopListDTO> shopList;
	private MapView mapView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_map_layout);
		// The list travels as a Parcelable extra under the key "shopListDTO", the same key the
		// list screen uses.
		shopList = getIntent().getParcelableArrayListExtra("shopListDTO");
		if(shopList == null || shopList.size() <=0){
			return;
		}
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		Drawable drawable = NearbyMapActivity.this.getResources().getDrawable(R.drawable.posicon);
		mapView.getOverlays().add(new MyItemOverlay(drawable, NearbyMapActivity.this, shopList));
		
		// The first shop is used as the map centre.
		ShopListDTO shopListDTO = shopList.get(0);
		controller = mapView.getController();
		controller.setZoom(12);
		//以第一个商家为地图中心
		controller.setCenter(new GeoPoint(shopListDTO.getLatitude(), shopListDTO.getLongitude()));
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}


	@Override
	protected void onDestroy() {
		// Clears the list received through the intent once the screen is destroyed.
		if(shopList != null){
			shopList.clear();
			shopList = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
