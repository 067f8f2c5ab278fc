/*
 * Opens one of three screens when a shop or activity entry is tapped, chosen by the constructor
 * flag and the tags on the clicked view. With isLast set it opens ActListViewActivity; otherwise a
 * share_url tag opens ShopActWebviewActivity with that url and the share_content tag, and without
 * one it opens ShopChainsActivity for the shop in the shop_id and shop_name tags.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dorranix.android.ui.ActListViewActivity;
import com.dorranix.android.ui.R;
import com.dorranix.android.ui.ShopActWebviewActivity;
import com.dorranix.android.ui.ShopChainsActivity;

public class ShopActOnClickListener implements View.OnClickListener{
	private Context context;
	private boolean isLast;
	public ShopActOnClickListener(Context context,boolean isLast){
		this.context=context;
	    this.isLast=isLast;
	}
	@Override
	public void onClick(View v) {
		Intent intent=null;
		if(isLast){
			intent=new Intent(context, ActListViewActivity.class);
		}else{
			String url=(String)v.getTag(R.id.share_url);
			if(url!=null){
				String content=(String)v.getTag(R.id.share_content);
				intent=new Intent(context, ShopActWebviewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("content", content);
			}else{
				intent=new Intent(context, ShopChainsActivity.class);
				// The shop_id tag must hold an Integer here; a missing tag makes the unboxing
				// throw.
				int shopId=(Integer)v.getTag(R.id.shop_id);
				String shopName=(String)v.getTag(R.id.shop_name);
				intent.putExtra("shopId", shopId);
				intent.putExtra("shopName", shopName);
			}
		}
		context.startActivity(intent);
	}
}
