/*
 * Builds one list row for each Act. Each row's picture is fetched through the shared
 * ImageDownloader from the image server's "act/<id>" path, and a bundled bitmap shows until the
 * download arrives. The act's share url, share content, shop id and name are stored as keyed tags
 * on the image view. The image view is handed to one ShopActOnClickListener, built once in the
 * constructor with false, so every tapped image reaches that listener with those tags.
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

import com.dorranix.android.ui.R;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageDownloader;
import com.dorranix.background.entity.Act;

import java.util.List;

public class ActListAdapter extends BaseAdapter {
	private ShopActOnClickListener clickListener;
	private ImageDownloader imageDownloader;
	private Context context;
	private LayoutInflater inflater ;
	private List<Act> list;
	

	public ActListAdapter(Context context,List<Act> list){
		this.context = context;
		this.list = list;
		
		inflater = LayoutInflater.from(context);
		imageDownloader = ImageDownloader.getInstance();
		
		clickListener = new ShopActOnClickListener(context,false);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row and ignores convertView, so the tags and the listener
		// are set on a new view each time.
		View view = inflater.inflate(R.layout.act_listitem, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.actPicView);
		Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ceshi1);
		imageDownloader.download(HttpManager.imageUrl + "act/" + list.get(position).getId(), imageView, false, defaultImage);
		imageView.setTag(R.id.share_url,list.get(position).getUrl() );
		imageView.setTag(R.id.share_content, list.get(position).getShare_content());
		imageView.setTag(R.id.shop_id, list.get(position).getShop_id());
		imageView.setTag(R.id.shop_name, list.get(position).getName());
		imageView.setOnClickListener(clickListener);
		return view;
	}

}
