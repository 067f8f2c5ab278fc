/*
 * Builds one gallery page per shop from ShopListDTO items, showing the latest coupon name, the
 * shop name and the page's position, such as "3/10". The coupon picture comes from the SD card
 * copy when ImageUtils finds one. Otherwise it is downloaded into the view and a copy to the SD
 * card is started, so later pages can read it locally. Each page carries the same tags as
 * BaseListAdapter rows, for BaseListItemClickListener to read.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorranix.android.ui.R;
import com.dorranix.android.ui.SupperCouponActivity;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageDownloader;
import com.dorranix.android.util.ImageUtils;
import com.dorranix.background.dto.ShopListDTO;

import java.util.List;

public class GalleryAdapter extends BaseAdapter{

	private Context context;
	
	private List<ShopListDTO> list;
	
	private ImageDownloader imageDownloader;

	private View.OnTouchListener listener;
	
	private BaseListItemClickListener itemClickListener;
	
	public GalleryAdapter(Context context,List<ShopListDTO> list, View.OnTouchListener listener){
		this.context = context;
		this.list = list;
		this.listener = listener;
		imageDownloader =  ImageDownloader.getInstance();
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
	public View getView(int position, View view, ViewGroup parent) {
		ShopListDTO shopListDto = list.get(position);
		view = LayoutInflater.from(context).inflate(R.layout.gallery_item, null);
		if(shopListDto !=null){
			TextView couponName = (TextView)view.findViewById(R.id.couponName);
			TextView shopName = (TextView)view.findViewById(R.id.shopName);
			TextView picCount = (TextView)view.findViewById(R.id.picCountTextView);
		
			couponName.setText(shopListDto.getLatest_coupon_name());
			shopName.setText(shopListDto.getName());
			// The position is zero-based, so the first of ten pages reads "1/10".
			picCount.setText(position+1+"/"+list.size());
			
			
			ImageView imageView = (ImageView)view.findViewById(R.id.shopBigPic);
          
			// The local copy is looked up by shop id with the "vcoupon_" prefix, the same prefix
			// used in the server path below.
			Bitmap bitmap  = ImageUtils.getInstance().getCouponImgFromsdcard(shopListDto.getId(), "vcoupon_");
			
			if(bitmap !=null){
				imageView.setImageBitmap(bitmap);
			}
			else{
			
             // No default bitmap is passed, so the view stays empty until the download ends.
             imageDownloader.download(HttpManager.imageUrl + "shop/" + shopListDto.getId()
            		 + "/vcoupon_" + shopListDto.getLatest_coupon_id(), imageView, false, null);
           //复制图片到sd卡
             ImageUtils.getInstance().downloadCouponImg2sdcard(shopListDto.getId(), "vcoupon_", shopListDto.getLatest_coupon_id());
			
			}
			
			
			view.setTag(R.id.shop_name, shopListDto.getId());
			view.setTag(R.id.shop_type_pic, shopListDto.getType());
			
			view.setTag(R.id.type_category, shopListDto.getType_name());
			
			view.setTag(R.id.chainCount, shopListDto.getChain_count());
			view.setTag(R.id.shop_type_id, shopListDto.getType_id());
			view.setTag(R.id.shopName, shopListDto.getName());
			view.setTag(R.id.has_shop_img, shopListDto.isImage());
		}
		// Only the last page, and only while SupperCouponActivity.isAll is false, becomes
		// long-clickable and gets the touch listener given to the constructor.
		if(position ==list.size()-1&&SupperCouponActivity.isAll==false){
			view.setLongClickable(true);
			view.setOnTouchListener(listener);
		}
		
		
		return view;
	}

}
