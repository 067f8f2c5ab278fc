/*
 * Turns a list of shop DTOs into map markers. The constructor builds one OverlayItem per shop from
 * its latitude, longitude, name and address, and the overlay reads them back through size() and
 * createItem(). Tapping a marker opens a dialog titled with that shop's name and showing its
 * address.
 */
package com.dorranix.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.dorranix.background.dto.ShopListDTO;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MyItemOverlay extends ItemizedOverlay<OverlayItem> {
	
	private List<OverlayItem> list;
	private Context context;
	private Drawable drawable;
	
	
	
	public MyItemOverlay(Drawable defaultMarker,Context context,List<ShopListDTO> shopListDtos) {
		super(boundCenterBottom(defaultMarker));
		this.drawable = defaultMarker;
		this.context = context;
		list = new ArrayList<OverlayItem>();
		GeoPoint point = null;
		if(shopListDtos != null){
			for(ShopListDTO shopListDTO : shopListDtos){
				point = new GeoPoint(shopListDTO.getLatitude(), shopListDTO.getLongitude());
				list.add(new OverlayItem(point,shopListDTO.getName(),shopListDTO.getAddress()));
			}
		}
		// Runs only after the list is filled, because the overlay reads its items through size()
		// and createItem(). A null shopListDtos leaves the list empty, so the overlay has no
		// markers.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return list.get(i);
	}

	@Override
	public int size() {
		return list.size();
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(drawable);
	}

	@Override
	protected boolean onTap(int index) {
		// The index is the tapped item's position in the list built by the constructor.
		String title = list.get(index).getTitle();
		String msg = list.get(index).getSnippet();
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage("地址："+msg)
				.setPositiveButton("确定", null).create().show();
		return true;
	}

}
