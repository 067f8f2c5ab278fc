/*
 * Opens a shop screen when a row of a shop list is tapped, taking everything it needs from keyed
 * tags that BaseListAdapter and GalleryAdapter put on each row, so the row must carry all of them.
 * A shop with chain stores opens ShopChainsActivity with the shop's name. Any other shop opens
 * ShopIndexActivity with its type details and the isChain flag given to the constructor, which is
 * false by default.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorranix.android.ui.R;
import com.dorranix.android.ui.ShopChainsActivity;
import com.dorranix.android.ui.ShopIndexActivity;

public class BaseListItemClickListener implements AdapterView.OnItemClickListener{

	private Context context;
	private boolean isChain = false;
	public BaseListItemClickListener(Context context) {
		this.context = context;
	}
	

	public BaseListItemClickListener(Context context, boolean isChain) {
		this.context = context;
		this.isChain = isChain;
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		
		
		// The shop_name key holds the shop id, not the name; the name is stored under shopName.
		int shopId = (Integer) view.getTag(R.id.shop_name);
		int type = (Integer) view.getTag(R.id.shop_type_pic);
		
		int shopTypeId= (Integer) view.getTag(R.id.shop_type_id);
		int chainCount = (Integer) view.getTag(R.id.chainCount);
		String shopName = (String) view.getTag(R.id.shopName);
		
		String shopType = (String) view.getTag(R.id.type_category);
		
		boolean isImage = (Boolean) view.getTag(R.id.has_shop_img);


		Intent intent = null;
		
		if(chainCount>0){
			intent = new Intent(context, ShopChainsActivity.class);
			intent.putExtra("shopName", shopName);
		}
		else{
			intent = new Intent(context, ShopIndexActivity.class);
			intent.putExtra("shopType", shopType);
			intent.putExtra("type", type);
			intent.putExtra("isChain", isChain);
			intent.putExtra("isImage", isImage);
			intent.putExtra("shopTypeId", shopTypeId);
		}

		intent.putExtra("shopId", shopId);
		context.startActivity(intent);
		
	}

}
