/*
 * Binds StaticCoupon or LatestCoupon items to rows built from a chosen layout, by default
 * staticcouponlistitem. getView reuses a recycled row, fills whichever text views the layout has,
 * and calls init for the shop badge, the thumbnail and a relative age text. The two Calendar
 * fields are created once and every init call overwrites them, so calls to init share that state.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorranix.android.dto.LatestCoupon;
import com.dorranix.android.dto.StaticCoupon;
import com.dorranix.android.ui.R;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.entity.Type;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Items of types other than StaticCoupon and LatestCoupon are not bound, and a recycled row then
 * keeps its previous content.
 */
public class StaticCouponListAdapter extends BaseAdapter {
	private List list;
	private Context context;
	private int resourceId;
	private Calendar getDateCalendar;
	private Calendar nowCalendar;

	public StaticCouponListAdapter(Context context, List list, int resourceId) {
		this.context = context;
		this.list = list;
		this.resourceId = resourceId;
		getDateCalendar=Calendar.getInstance();
		nowCalendar=Calendar.getInstance(); 
	}
	public StaticCouponListAdapter(Context context, List list) {
		this(context,list,R.layout.staticcouponlistitem);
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
		View view = convertView;
		if(view == null){
			view =LayoutInflater.from(this.context).inflate(this.resourceId, null);
		}
		// Any of these views may be absent from the layout given by resourceId, which is why the
		// text setters check for null; validateStateView, getDateView and imageView are used
		// without a check and must exist.
		TextView couponName = (TextView) view.findViewById(R.id.coupon_name);
		TextView shopName = (TextView) view.findViewById(R.id.shop_name);
		TextView shopAddr = (TextView) view.findViewById(R.id.shop_addr);
		TextView couponType = (TextView) view.findViewById(R.id.coupon_type);
		ImageView validateStateView = (ImageView)view.findViewById(R.id.validateStateView);
		TextView getDateView = (TextView) view.findViewById(R.id.getDateView);
		ImageView imageView=(ImageView) view.findViewById(R.id.coupon_pic);
		ImageView shopTypeView = (ImageView) view.findViewById(R.id.shop_type_pic);
		Object object = list.get(position);
		StaticCoupon staticCoupon = null;
		LatestCoupon latestCoupon = null;
		if (object instanceof StaticCoupon) {
			staticCoupon = (StaticCoupon) object;
		}
		if (object instanceof LatestCoupon) {
			latestCoupon = (LatestCoupon) object;
		}
		if (staticCoupon != null) {
			//设置优惠券标题
			if (couponName != null) {
				couponName.setText(staticCoupon.getCouponName());
			}
			//设置优惠券的商户名字
			if (shopName!=null) {
				shopName.setText(staticCoupon.getShopName());
			}
			//商户地址
			if (shopAddr!=null) {
				shopAddr.setText(staticCoupon.getShopAddress());
			}
			//商户类型
			if (couponType!=null) {
				couponType.setText(staticCoupon.getShopType());
			}
			// The untyped tag holds the coupon id; LatestCoupon rows use keyed tags instead.
			view.setTag(staticCoupon.getCouponId());
			//判断优惠券是否已经失效
			boolean isEnable = staticCoupon.isEnable();
			if(isEnable){
				validateStateView.setImageResource(R.drawable.nvalidate);
			}else{
				validateStateView.setImageResource(R.drawable.yvalidate);
			}
			init(shopTypeView, getDateView, imageView, staticCoupon.getType(), staticCoupon.getGetDate(),staticCoupon.getShopId(),staticCoupon.getShopTypeId());
		} else if (latestCoupon != null) {
			//设置优惠券标题
			if (couponName != null) {
				couponName.setText(latestCoupon.getCouponName());
			}
			//设置优惠券的商户名字
			if (shopName!=null) {
				shopName.setText(latestCoupon.getShopName());
			}
			//设置商户地址
			if (shopAddr!=null) {
				shopAddr.setText(latestCoupon.getShopAddress());
			}
			//设置商户类型
			if (couponType!=null) {
				couponType.setText(latestCoupon.getShopType());
			}
			init(shopTypeView, getDateView, imageView, latestCoupon.getType(), latestCoupon.getAccessDate(),latestCoupon.getShopId(),latestCoupon.getShopTypeId());
			// These keyed tags carry the shop data to a click handler; for this item type
			// chainCount is fixed at 0 and has_shop_img at false.
			view.setTag(R.id.shop_name, latestCoupon.getShopId());
			view.setTag(R.id.shop_type_pic, latestCoupon.getType());
			view.setTag(R.id.chainCount, 0);
			view.setTag(R.id.shopName,latestCoupon.getShopName());
			view.setTag(R.id.type_category, latestCoupon.getShopType());
			view.setTag(R.id.shop_type_id, latestCoupon.getShopTypeId());
			view.setTag(R.id.has_shop_img, false);
		}
		return view;
	}

	/**
	 * Sets the shop badge, the thumbnail and the age text for one row; getDate must follow the
	 * pattern yyyy/MM/dd HH:mm:ss to be parsed.
	 */
	public void init(ImageView shopTypeView,TextView getDateView,ImageView imageView,int type,String getDate,int shopId,int shopTypeId){
		//设置品牌店or"超级店"
		if (shopTypeView != null) {
			// Only types 1 and 2 show a badge; any other type leaves the badge view's visibility
			// and image as they were, which on a recycled row may be the previous row's badge.
			if (type == 1) {
				shopTypeView.setVisibility(View.VISIBLE);
				shopTypeView.setImageResource(R.drawable.vshop_type);
			} else if (type == 2) {
				shopTypeView.setVisibility(View.VISIBLE);
				shopTypeView.setImageResource(R.drawable.suppershop_type);
			}
		}
		//加载小图片
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// A cached thumbnail is kept per shop; for example, shopId 42 reads <external
			// storage>/dorranix/images/coupon/smalle/42.png. When storage is not mounted, the image
			// is left as it is.
			String parentFileUrl = "/dorranix/images/coupon/smalle/"+shopId+".png";
			String imgFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+parentFileUrl;
			Bitmap tempBitmap= BitmapFactory.decodeFile(imgFileUrl);
			// Without a cached file the drawable named icon_<shopTypeId> is used. getIdentifier
			// returns 0 when no such drawable exists; then shopTypeId is searched among the
			// children of the root type's first child, so its parent's icon_<parent_id> can be
			// used, or coupon_default when the id is not found.
			if(tempBitmap==null){
				int id = context.getResources().getIdentifier("icon_" + shopTypeId, "drawable", context.getPackageName());
				if(id == 0){
					Type type2 = TypeUtils.query(context).getChildren().get(0);
					type2 = TypeUtils.findTypeById(shopTypeId, type2.getChildren());
					if(type2==null){
						id = R.drawable.coupon_default;
					}else{
						id = context.getResources().getIdentifier("icon_" + type2.getParent_id(), "drawable", context.getPackageName());
					}
				}
				imageView.setImageResource(id);
			}else{
				imageView.setImageBitmap(tempBitmap);
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			getDateCalendar.setTime(sdf.parse(getDate));
			nowCalendar.setTime(new Date());
			// The age is whole minutes between now and getDate; a date in the future gives a
			// negative value and falls in the first branch.
			long time=(nowCalendar.getTimeInMillis()-getDateCalendar.getTimeInMillis())/1000/60;
			// The buckets use integer division: 200 minutes gives 3 hours, and 20000 minutes gives
			// 13 days and then 1 week. Any value from 43200 to 86399 gives 1 month, and from 86400
			// minutes on the raw getDate string is shown.
			if(time<30){
				getDateView.setText("刚刚");
			}else if(time>=30&&time<60){
				getDateView.setText("30分钟前");
			}else if(time>=60&&time<1440){
				getDateView.setText((time/60)+"小时前");
			}else if(time>=1440&&time<10080){
				getDateView.setText((time/60/24)+"天前");
			}else if(time>=10080&&time<43200){
				getDateView.setText((time/60/24/7)+"周前");
			}else if(time>=43200&&time<86400){
				getDateView.setText((time/60/24/30)+"月前");
			}else{
				getDateView.setText(getDate);
			}
		} catch (ParseException e) {
			// An unparsable date is only logged, and the age text is left unchanged.
			e.printStackTrace();
		}
		
	}
}
