/*
 * Turns a flat list of shop entries into home-screen rows of two kinds: banner rows with two
 * promotion images side by side, and single shop rows with coupon text, address and picture. init
 * splits the list into up to four runs in arrival order, and getView maps each row position onto
 * one run by offset arithmetic over the cached run sizes. Tapping a banner image reads the jump
 * type and id that showAct stored on it as tags. It then either opens a screen directly or sends
 * an asynchronous request, whose reply the handler turns into a screen launch. The list is held by
 * reference, so after changing it callers must call notifyDataSetChanged, which re-runs init
 * before the view refreshes.
 */
package com.dorranix.android.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.ui.CouponInfoActivity;
import com.dorranix.android.ui.OrdinarilyCouponActivity;
import com.dorranix.android.ui.R;
import com.dorranix.android.ui.SearchResultActivity;
import com.dorranix.android.ui.ShopActWebviewActivity;
import com.dorranix.android.ui.ShopChainsActivity;
import com.dorranix.android.ui.ShopIndexActivity;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.ImageDownloader;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.delegate.OrderDelegate;
import com.dorranix.background.dto.CouponListDTO;
import com.dorranix.background.dto.JumpDTO;
import com.dorranix.background.dto.ShopDetailDTO;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Act;
import com.dorranix.background.entity.Order;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.Type;
import com.dorranix.background.util.Result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页ListView适配器
 */
public class IndexListAdapter extends BaseAdapter  implements View.OnClickListener{

	/**
	 * Tags passed as the last argument of each Request and compared with msg.arg1 in the handler
	 * to tell an activity reply from a coupon reply.
	 */
	private static final int JUMP_ACT = 35;
	private static final int JUMP_COUPON = 37;
	
	private Context context;
	private List<ShopListDTO> list ;
	/**
	 * Row count, where each banner row consumes two activity entries.
	 */
	private int count = 0 ;
	private ImageDownloader imageDownloader;
	/**
	 * Preferences file "toggle"; its "isShow" flag, when true, hides the coupon layout and
	 * pictures in showList.
	 */
	private SharedPreferences sp ;
	private Bitmap couponDefaultImage;
	private Bitmap actDefaultImage;
	
	private List<ShopListDTO> actList1;  //活动一生成的list(一行两个)
	private List<ShopListDTO> actList2;	 //活动二生成的list（一行两个）
	private List<ShopListDTO> otherList1; //非活动生成的第一个list
	private List<ShopListDTO> otherList2; //非活动生成的第二个list

	/**
	 * Cached run sizes; getView derives every row range from these four values.
	 */
	private int actCount1 = 0;
	private int actCount2 = 0;
	private int otherCount1 = 0;
	private int otherCount2 = 0;
	
	/**
	 * Shown by onClick before an asynchronous request and dismissed by the handler when any reply,
	 * success or failure, arrives.
	 */
	private ProgressDialog dialog ;
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the adapter and
	 * replies are handled there, where it can show toasts and start activities.
	 */
	private	Handler	handler	=	new	Handler(){
		public	void	handleMessage(Message	msg){
			super.handleMessage(msg);
			if	(dialog	!=	null	&&	dialog.isShowing())	{
				dialog.dismiss();
			}
				switch	(msg.what)	{
					case	CommonUtils.WHAT_SUCCESS:
						Object object = msg.obj;
						// arg1 carries the tag given to the Request, so JUMP_ACT and JUMP_COUPON
						// replies take separate branches.
						int arg1 = msg.arg1;
						if (arg1 == JUMP_ACT){
							if (object == null){
								Toast.makeText(context, "亲，服务器出了一点小问题，请您稍后再试...%>_<%。", Toast.LENGTH_SHORT).show();
							}else{
								Act act = (Act)object;
								Intent intent = new Intent(context , ShopActWebviewActivity.class);
								intent.putExtra("url", act.getUrl());
								intent.putExtra("content", act.getShare_content());
								context.startActivity(intent);
							}
						}
						
						if (arg1 == JUMP_COUPON){
							if (object == null){
								Toast.makeText(context, "亲，服务器出了一点小问题，请您稍后再试...%>_<%。", Toast.LENGTH_SHORT).show();
							}else{
								// A coupon reply carries the order and the shop detail; the coupon
								// id comes from the order, while name and dates come from the
								// shop's first coupon.
								Result results = (Result) object;
								Order order = (Order) results.getAttribute("order");
								ShopDetailDTO shopDetail = (ShopDetailDTO) results.getAttribute("shopDetail");
								
								Intent intent = new Intent(context , CouponInfoActivity.class);
								CouponListDTO couponListDTO = shopDetail.getCoupons().get(0);
								intent.putExtra("shopName", shopDetail.getName());
								intent.putExtra("couponId", order.getCoupon_id());
								intent.putExtra("capita", shopDetail.getCapita());
								intent.putExtra("mobile", shopDetail.getMobile());
								intent.putExtra("address", shopDetail.getAddress());
								intent.putExtra("description", shopDetail.getDescription());
								intent.putExtra("shopType", shopDetail.getType_name());
								intent.putExtra("type", shopDetail.getType());
								intent.putExtra("couponName", couponListDTO.getName());		//优惠券名称
								intent.putExtra("shopId", shopDetail.getId()); //店铺id
								Date startTime = couponListDTO.getStart_time();
								Date endTime = couponListDTO.getEnd_time();
								// Keeps the long-term label unless both dates exist, in which case
								// the text becomes "start-end" with each date in yyyy.MM.dd form.
								String couponUseLife = "长期有效";
								if (startTime != null && endTime != null){
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
									String start = sdf.format(startTime);
									String end = sdf.format(endTime);
									couponUseLife = start +"-"+ end;
								}
								intent.putExtra("couponUseLife", couponUseLife);
								intent.putExtra("isImage", shopDetail.isImage());
								context.startActivity(intent);
							}
						}
						
						break;
					case	CommonUtils.WHAT_FAIL:
						Toast.makeText(context,	"亲，获取数据的时候出了一点小问题，请稍候再试吧...",	Toast.LENGTH_SHORT).show();
						break;
				}
		}
	};
	
	/**
	 * Partitions the list at once so getCount is valid before the first layout pass.
	 */
	public IndexListAdapter(Context context, List<ShopListDTO> list){
		this.context = context;
		this.list = list;
		imageDownloader = ImageDownloader.getInstance();
		sp = context.getSharedPreferences("toggle", Context.MODE_PRIVATE);
		actDefaultImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ceshi1);
		
		actList1 = new ArrayList<ShopListDTO>();
		actList2 = new ArrayList<ShopListDTO>();
		otherList1= new ArrayList<ShopListDTO>();
		otherList2= new ArrayList<ShopListDTO>();
		init();
		
	}
	
	/**
	 * Entries with a positive jump type go to actList1 until the first other entry appears. After
	 * that, activity entries go to actList2 and other entries go to otherList2 once actList2 has
	 * started. For A A O O A O A this yields actList1=[A,A], otherList1=[O,O], actList2=[A,A],
	 * otherList2=[O], so rows do not follow list order.
	 */
	public void init(){
		count = 0;
		actList1.clear();
		actList2.clear();
		otherList1.clear();
		otherList2.clear();
		if (list.size() > 0){
			boolean index_1 = false;
			boolean index_2 = false;
			for (ShopListDTO shopListDTO : list) {
				JumpDTO jumpDTO = shopListDTO.getJumpDTO();
				int jump_type = jumpDTO.getJump_type();
				if (jump_type > 0){
					if (!index_1){
						actList1.add(shopListDTO);
					}else{
						index_2 = true;
						actList2.add(shopListDTO);
					}
				}else{
					if (!index_2){
						index_1 = true;
						otherList1.add(shopListDTO);
					}else{
						otherList2.add(shopListDTO);
					}
				}
			}
			
			actCount1 = actList1.size();
			actCount2 = actList2.size();
			otherCount1 = otherList1.size();
			otherCount2 = otherList2.size();
	 		// Integer division drops an odd leftover, e.g. actCount1 of 3 gives one banner row and
	 		// the third entry is never shown.
	 		count = actCount1/2 + actCount2/2 + otherCount1 + otherCount2 ;
		}
 		
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Re-partitioning first means getCount and getView already reflect the changed list when
		// the view asks for rows.
		init();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are laid out as actList1 banners, otherList1, actList2 banners, otherList2. With
		// run sizes 4, 3, 2, 1 the rows are: 0-1 banners, 2-4 shop rows, 5 a banner, 6 the last
		// shop row; position 5 maps to p = 5 - (2 + 3) = 0.
		if (position < actCount1/2 && actCount1 > 0){	//活动一
			// A new row is inflated on every call and the recycled view passed in is replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.index_act_item, null);
			showAct(convertView, position, actList1);
		}else if (position >= actCount1/2 && position < actCount1/2 + otherCount1){	//非活动一
			convertView = LayoutInflater.from(context).inflate(R.layout.mycouponlistitem, null);
			int p = position - actCount1/2 ;
			showList(convertView, p , otherList1);
		}else if (position >= actCount1/2 + otherCount1 && position < actCount1/2 + otherCount1 + actCount2/2){ //活动二
			int p = position - (actCount1/2 + otherCount1);
			convertView = LayoutInflater.from(context).inflate(R.layout.index_act_item, null);
			showAct(convertView, p, actList2);
		}else{					//非活动二
			convertView = LayoutInflater.from(context).inflate(R.layout.mycouponlistitem, null);
			int p = position - (actCount1/2 + otherCount1 + actCount2/2);
			showList(convertView, p , otherList2);
 
		}
		
		return convertView;
	}
	
	/**
	 * Banner row p shows the entries at indices 2p and 2p+1, e.g. p = 1 shows entries 2 and 3.
	 */
	public void showAct(View convertView, int p , List<ShopListDTO> actList){
		
		ShopListDTO shopListDTO1 = actList.get(p + p);
		JumpDTO jumpDTO1 = shopListDTO1.getJumpDTO();
		ImageView actImageView1 = (ImageView) convertView.findViewById(R.id.actImageView1);
		ImageView actImageView2 = (ImageView) convertView.findViewById(R.id.actImageView2);
		
		// onClick reads these tags back as Integer, so jump id and type must be stored as ints.
		actImageView1.setTag(R.id.jump_id, jumpDTO1.getJump_id());
		actImageView1.setTag(R.id.jump_type_id, jumpDTO1.getJump_type());
		
		// The image address is indexActUrl followed by the jump DTO's id; the default bitmap
		// covers the view until the download completes.
		imageDownloader.download(HttpManager.indexActUrl+jumpDTO1.getId(), actImageView1, false, actDefaultImage);
		
		ShopListDTO shopListDTO2 = actList.get(p + p + 1);
		JumpDTO jumpDTO2 = shopListDTO2.getJumpDTO();
		actImageView2.setTag(R.id.jump_id, jumpDTO2.getJump_id());
		actImageView2.setTag(R.id.jump_type_id, jumpDTO2.getJump_type());
		
		imageDownloader.download(HttpManager.indexActUrl+jumpDTO2.getId(), actImageView2, false, actDefaultImage);
		
		// Both images share the adapter's onClick, which accepts only these two view ids.
		actImageView2.setOnClickListener(this);
		actImageView1.setOnClickListener(this);
		
	}
	
	public void showList(View convertView, int p , List<ShopListDTO> otherList){
		TextView couponName = (TextView) convertView.findViewById(R.id.coupon_name);
		TextView shopName = (TextView) convertView.findViewById(R.id.shop_name);
		TextView shopAddr = (TextView) convertView.findViewById(R.id.shop_addr);
		ImageView shopPic = (ImageView) convertView.findViewById(R.id.coupon_pic);
		ImageView shopTypePic = (ImageView) convertView.findViewById(R.id.shop_type_pic);	//店铺类型图标
		View coupon = convertView.findViewById(R.id.coupon_layout);
		
		if (coupon != null && sp.getBoolean("isShow", false)){
			coupon.setVisibility(View.GONE);
		}
		
		// Decoded again on every shop row, unlike the banner default decoded once in the
		// constructor.
		couponDefaultImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.coupon_default);
		
		ShopListDTO shopListDTO = otherList.get(p );
		if (shopListDTO != null) {
			if (couponName != null) {
				// A null or empty latest coupon name falls back to the per-capita price text.
				if (shopListDTO.getLatest_coupon_name() == null || "".equals(shopListDTO.getLatest_coupon_name())) {
					couponName.setText("人均消费：￥" + shopListDTO.getCapita());
				} else {
					couponName.setText(shopListDTO.getLatest_coupon_name());
				}
			}
			if (shopListDTO.getName() != null && shopName != null) {
				shopName.setText(shopListDTO.getName());
			}
			if (shopAddr != null) {
				// A positive chain count replaces the address with the number of chain stores.
				if (shopListDTO.getChain_count() > 0) {
					shopAddr.setText("连锁店：" + shopListDTO.getChain_count() + "家");
				} else if (shopListDTO.getAddress() != null) {
					shopAddr.setText(shopListDTO.getAddress());
				}
			}
			if (sp.getBoolean("isShow", false)) {
				shopPic.setVisibility(View.GONE);
			} else {
				if (shopListDTO.isImage()) {
					imageDownloader.download(HttpManager.imageUrl + "shop/" + shopListDTO.getId() + "/list", shopPic, false, couponDefaultImage);
				} else {
					// getIdentifier returns 0 when no drawable named icon_ plus the type id
					// exists.
					int normal_shop_image = context.getResources().getIdentifier("icon_" + shopListDTO.getType_id(), "drawable", context.getPackageName());
					if (normal_shop_image == 0) {
						// 没有对应图标时按父分类查找
						Type type = TypeUtils.query(context).getChildren().get(0);
						List<Type> typeList = type.getChildren();
						Type childType = TypeUtils.findTypeById(shopListDTO.getType_id(), typeList);
						if (childType == null) {
							normal_shop_image = R.drawable.coupon_default;
						} else {
							normal_shop_image = context.getResources().getIdentifier("icon_" + childType.getParent_id(), "drawable", context.getPackageName());
						}

					}
					shopPic.setImageResource(normal_shop_image);
				}
			}
			if (shopTypePic != null) {
				int shopType = shopListDTO.getType();
				if (sp.getBoolean("isShow", false)) {
					shopTypePic.setVisibility(View.GONE);
				} else {
					// Only types 1 and 2 get a badge; any other type leaves the icon as the layout
					// defines it.
					if (shopType == 1) {
						shopTypePic.setVisibility(View.VISIBLE);
						shopTypePic.setImageResource(R.drawable.vshop_type);
					} else if (shopType == 2) {
						shopTypePic.setVisibility(View.VISIBLE);
						shopTypePic.setImageResource(R.drawable.suppershop_type);
					}
				}
			}
		
			// Copies shop fields onto the row as tags keyed by resource ids, so the row view
			// itself carries its shop's data.
			convertView.setTag(R.id.type_category, shopListDTO.getType_name());
			convertView.setTag(R.id.shop_name,shopListDTO.getId());
			convertView.setTag(R.id.shop_type_pic, shopListDTO.getType());
			convertView.setTag(R.id.chainCount, shopListDTO.getChain_count());
			convertView.setTag(R.id.shopName, shopListDTO.getName());
			convertView.setTag(R.id.has_shop_img, shopListDTO.isImage());
			convertView.setTag(R.id.shop_type_id, shopListDTO.getType_id());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actImageView1 || v.getId() == R.id.actImageView2){
			// Unboxing the tags set in showAct; jump types 2, 4 and 5 open a screen directly,
			// while 1 and 3 first fetch data.
			final int jump_type_id = (Integer)v.getTag(R.id.jump_type_id);
			final int jump_id = (Integer)v.getTag(R.id.jump_id);
			switch (jump_type_id) {
			case 2:
				Intent intent = new Intent(context , ShopIndexActivity.class);
				intent.putExtra("shopId", jump_id);
				context.startActivity(intent);
				break;
			case 3:
				// Stored in the field so the handler can dismiss it when the reply arrives.
				dialog = ProgressDialog.show(context, "", "正在获取数据...");
				Request request = new Request(OrderDelegate.class, HttpManager.orderDelegate,
						"getOrderDetail", new Class[] { int.class },
						new Object[] { jump_id }, JUMP_COUPON);
				HttpManager.getInstance().sendAsynRequest(request, handler);
				break;
			case 1:
				dialog = ProgressDialog.show(context, "", "正在获取数据...");
				Request request2 = new Request(IndexDelegate.class, HttpManager.indexDelegate, 
						"findActById", new Class[] { int.class },
						new Object[] { jump_id }, JUMP_ACT);
				HttpManager.getInstance().sendAsynRequest(request2, handler);
				break;
			case 4:
				Intent i = new Intent(context , OrdinarilyCouponActivity.class);
				i.putExtra("typeId", jump_id);
				context.startActivity(i);
				break;
			case 5:
				Intent chainsIntent = new Intent(context , ShopChainsActivity.class);
				chainsIntent.putExtra("shopId", jump_id);
				context.startActivity(chainsIntent);
				break;
			case 6:
				// 低16位为分类id，高16位为地区id
				int typeId = 0x0000FFFF & jump_id;
				int areaId = 0xFFFF0000 & jump_id;
				areaId = areaId>>16;
				Intent searchIntent = new Intent(context, SearchResultActivity.class);
				searchIntent.putExtra("areaId", areaId);
				searchIntent.putExtra("mainTypeId", typeId);
				searchIntent.putExtra("keywords", "");
				searchIntent.putExtra("remark", "");
				searchIntent.putExtra("pageNum", 1);
				searchIntent.putExtra("isMainAct", true);
				searchIntent.putExtra("pageSize", 10);
				context.startActivity(searchIntent);
				break;
			default:
				break;
			}
		}
	}
}
