/*
 * Binds a list of products to grid cells for an adapter view. getView fills each cell's name from
 * the product at that position and hands its picture to the shared ImageDownloader. While the
 * download runs, the cell shows a placeholder bitmap that the constructor decodes once. getCount
 * and getItem read the list that was passed in. Because the list is kept by reference, later
 * changes to it show up once the grid asks the adapter again.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorranix.android.ui.R;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageDownloader;
import com.dorranix.background.entity.Product;

import java.util.List;

/**
 * One cell per product of a shop: its picture and its name.
 */
public class GridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Product> list;
	private ImageDownloader imageDownloader;
	private Bitmap defaultImage;

	public GridViewAdapter(Context context, List<Product> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		imageDownloader = ImageDownloader.getInstance();
		// Decoded once here rather than in getView, so every cell shares one placeholder bitmap
		// instead of decoding the resource per row.
		defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.coupon_default);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id; no separate id is taken from the product.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new cell is inflated only when no recycled one is offered. A recycled cell still
			// shows the previous product until the name and picture below overwrite it.
			convertView = inflater.inflate(R.layout.foodsitem, null);
		}
		Product product = list.get(position);
		ImageView foodImg = (ImageView) convertView.findViewById(R.id.foodImg);
		TextView foodName = (TextView) convertView.findViewById(R.id.foodName);
		foodName.setText(product.getName());
		// For product 5 of shop 7 this requests HttpManager.imageUrl followed by "shop/7/product_5".
		imageDownloader.download(HttpManager.imageUrl + "shop/" + product.getShop_id() + "/product_"
				+ product.getId(), foodImg, false, defaultImage);
		return convertView;
	}
}
