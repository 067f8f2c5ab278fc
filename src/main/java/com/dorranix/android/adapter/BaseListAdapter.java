/*
 * Fills the rows of a shop list from ShopListDTO items, using the layout given to the constructor
 * (mycouponlistitem by default), and lets the user follow a shop from its row. getView fills only
 * those text, image and button views that the layout actually has. It also stores the shop's
 * fields as keyed tags, which BaseListItemClickListener reads when a row is tapped. A tap on the
 * follow button sends addFavShop asynchronously, and the handler then updates the items and
 * redraws the list.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.ui.R;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageDownloader;
import com.dorranix.android.util.LocationUtils;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.delegate.RelationDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.LocationInfo;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.Type;
import com.dorranix.background.util.Result;

import java.util.List;

public class BaseListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;

	private List<ShopListDTO> list;
	
	private int resourceId;
	
	
	private ImageDownloader imageDownloader;
	
	/**
	 * The "toggle" preferences are read on every getView, and their "isShow" flag hides the coupon
	 * layout, the shop picture and the type badge.
	 */
	private SharedPreferences sp ;
	
	public BaseListAdapter(Context context, List<ShopListDTO> list) {
		this(context, list, R.layout.mycouponlistitem);
	}
	
	public BaseListAdapter(Context context, List<ShopListDTO> list, int resourceId) {
		this.context = context;
		this.list = list;
		this.resourceId = resourceId;
		
		imageDownloader =  ImageDownloader.getInstance();
		sp =context.getSharedPreferences("toggle", Context.MODE_PRIVATE);
		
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
		// A recycled row is reused when the list passes one, so each field set below overwrites
		// what an earlier shop left there.
		View view = convertView;
		if(view == null) {
			LayoutInflater inflater= LayoutInflater.from(context);
			view = inflater.inflate(resourceId, null);
		}
	
		TextView couponName = (TextView)view.findViewById(R.id.coupon_name);
		TextView shopName = (TextView)view.findViewById(R.id.shop_name);
		TextView shopAddr = (TextView)view.findViewById(R.id.shop_addr);
		TextView couponType = (TextView)view.findViewById(R.id.coupon_type);
		TextView distance = (TextView) view.findViewById(R.id.distanceTextView);
		TextView shopFans = (TextView)view.findViewById(R.id.shop_fans);
		ImageView imageView = (ImageView)view.findViewById(R.id.coupon_pic);
		
		ImageView shopTypeView = (ImageView) view.findViewById(R.id.shop_type_pic);
		ImageButton attentionButton = (ImageButton) view.findViewById(R.id.attentionButton);

		View v = view.findViewById(R.id.coupon_layout);
		if(v!=null){
          if(sp.getBoolean("isShow", false)){
             v.setVisibility(View.GONE);
          }
		}
		
		Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.coupon_default);
		
		ShopListDTO shopListDto = list.get(position);
		if(shopListDto!=null){
			if(couponName!=null){
				
				// A non-null, non-empty latest coupon name is shown; otherwise the line shows the
				// average spending per person from getCapita.
				if(shopListDto.getLatest_coupon_name()!=null&&!"".equals(shopListDto.getLatest_coupon_name())){
					couponName.setText(shopListDto.getLatest_coupon_name());
				}
				else{
					couponName.setText("人均消费：￥"+shopListDto.getCapita());
				}
				
			}
			if(shopName!=null)
				shopName.setText(shopListDto.getName());
			if(shopAddr!=null){

				// A shop with chain stores shows its chain count instead of its address, so a
				// getChain_count() of 3 gives "连锁店：3家".
				if(shopListDto.getChain_count()>0){
				   shopAddr.setText("连锁店："+shopListDto.getChain_count()+"家");
				}
				else{
				    shopAddr.setText(shopListDto.getAddress());
				}
			}

			if(couponType!=null)
				couponType.setText(shopListDto.getType_name());
			if(shopFans!=null){
				shopFans.setText("粉丝："+shopListDto.getFollowers());
			}
			//加载网络图片
			if(sp.getBoolean("isShow", false)){
				imageView.setVisibility(View.GONE);
			}
			else{
				
				if(shopListDto.isImage()){
				   imageDownloader.download(new StringBuilder(String.valueOf(HttpManager.imageUrl)).append("shop/")
                   .append(shopListDto.getId()).append("/list").toString(),imageView, false, defaultImage);
				}
				else{
					// getIdentifier returns 0 when no drawable "icon_<type_id>" exists. In that
					// case the type is looked up among the children of the first child of the
					// stored type tree, and its parent's icon is used, or coupon_default if the
					// type is not found.
					int id = context.getResources().getIdentifier(
							"icon_"+shopListDto.getType_id(), "drawable",context.getPackageName());
						if(id == 0){
							Type t = TypeUtils.findTypeById(shopListDto.getType_id(),TypeUtils.query(context).getChildren().get(0).getChildren());
						if(t == null){
							id = R.drawable.coupon_default;
						}
						else{
							id = context.getResources().getIdentifier(
									"icon_"+t.getParent_id(), "drawable",context.getPackageName());
						}
						
						
					}
					
					imageView.setImageResource(id);
				}
			}
			if(distance!=null){
				
				 LocationInfo locationInfo = LocationUtils.getCurrentLocation();
				 if(locationInfo==null){
					 distance.setText("0km");
				 }
				 else{
					// Shop coordinates are integers in millionths of a degree, so 31230416 becomes
					// 31.230416 before computeDistance compares them with the current location.
					double endLatitude=(shopListDto.getLatitude()*1.0)/1000000;
					 
					double endLongitude=(shopListDto.getLongitude()*1.0)/1000000;

					 double startLatitude=locationInfo.getLatitude();
				     
					 double startLongitude=locationInfo.getLongitude();
				     
				     int d = LocationUtils.computeDistance(startLatitude, startLongitude,  endLatitude, endLongitude);
				     
				     // Distances above 1000 m are shown in km to one decimal: for a d of 2345,
				     // 2345/1000 is 2.345, times 10 rounds to 23, and divided by 10 gives "2.3km".
				     // A distance of exactly 1000 stays "1000m".
				     if(d>1000){
				    	 double f = Math.round(d/1000.0f*10)/10.0;
				    	 distance.setText(f+"km");
				     }
				     else{
				        distance.setText(d+"m");
				     }
				 }
			}
			if(attentionButton!=null){
				if(shopListDto.isFollow()){
					attentionButton.setBackgroundResource(R.drawable.yguanzhu);
				}else{
					attentionButton.setBackgroundResource(R.drawable.guanzhu);//用户是否加关注
					attentionButton.setTag(shopListDto.getId());
					attentionButton.setOnClickListener(this);
				}
				// A recycled button may carry another shop's listener and tag, so only an
				// unfollowed shop's button can be tapped.
				attentionButton.setEnabled(!shopListDto.isFollow());
			}
			if(shopTypeView!=null){
				// Types 1 and 2 each pick a badge, and type 0 hides the badge but keeps its space;
				// any other value leaves the view as it was.
				int type = shopListDto.getType();
				if(sp.getBoolean("isShow", false)){
					shopTypeView.setVisibility(View.GONE);
				}else{
				    if(type==1){
					    shopTypeView.setVisibility(View.VISIBLE);
					    shopTypeView.setImageResource(R.drawable.vshop_type);
				    }else if(type==2){
					    shopTypeView.setVisibility(View.VISIBLE);
					    shopTypeView.setImageResource(R.drawable.suppershop_type);
				     }else if(type==0){
				    	 shopTypeView.setVisibility(View.INVISIBLE);
				     }
				}
			}
			 // BaseListItemClickListener unboxes these tags with fixed casts. Note that the
			 // shop_name key holds the shop id, while shopName holds the name.
			 view.setTag(R.id.type_category, shopListDto.getType_name());
			 view.setTag(R.id.shop_name, shopListDto.getId());
			view.setTag(R.id.shop_type_pic, shopListDto.getType());
			 view.setTag(R.id.chainCount, shopListDto.getChain_count());
			view.setTag(R.id.shopName, shopListDto.getName());
			view.setTag(R.id.has_shop_img, shopListDto.isImage());
			view.setTag(R.id.shop_type_id, shopListDto.getType_id());
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {
	   if(v instanceof ImageButton){
		    ImageButton button = (ImageButton)v;

		    // Calls addFavShop(int) with the shop id taken from the button's tag. The id also comes
		    // back as the reply's arg1.
		    Request request = new Request(RelationDelegate.class,HttpManager.relationDelegate, "addFavShop", new Class[]{int.class}, 
		    		new Object[]{(Integer)v.getTag()}, (Integer)v.getTag());
		    
		    HttpManager.getInstance().sendAsynRequest(request, handler);
		    // The button is marked as followed and disabled so the same shop cannot be added twice
		    // from this row. A failed reply redraws the rows, which puts it back.
		    button.setBackgroundResource(R.drawable.yguanzhu);
		    button.setEnabled(false);
	    }
	}
	
	/**
	 * The reply to addFavShop, arg1 being the shop id: a followed shop is marked so in the list, a
	 * failure is shown.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A missing result counts as a failure and shows the fixed retry text instead of
			// result.getMsg().
			Result result = (Result) msg.obj;
			if(msg.what == CommonUtils.WHAT_SUCCESS && result != null && result.getCode() == 0){
				// Every item whose id equals arg1 is marked, so repeated entries of one shop all
				// change.
				for(ShopListDTO shop : list){
					if(shop != null && shop.getId() == msg.arg1){
						shop.setFollow(true);
					}
				}
			}else{
				Toast.makeText(context, result == null ? "关注失败，请稍候再试..." : result.getMsg(), Toast.LENGTH_SHORT).show();
			}
			// Redrawing after a success makes the rows read the new isFollow flags.
			notifyDataSetChanged();
		}
	};
	   
	
}
