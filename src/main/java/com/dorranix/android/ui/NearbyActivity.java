/*
 * Shows a paged list of shops near the device's location, filtered by city, category, distance and
 * coupon type. The location lookup and every list page are fetched asynchronously and delivered to
 * one Handler, which tells the replies apart by msg.arg1 (GET_ADDR or NEARBY_COUPONS) and by
 * msg.what (success or failure). Each trigger (pull-to-refresh, the refresh button, a category
 * pick, a spinner change, load-more) disables the filter controls and sends a findNearByShops
 * request, and the handler's reply or failure enables them again. Requests are built from shared
 * fields: count, typeId, currentDistance, shopTypeId, latitude and longitude.
 */
package com.dorranix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.adapter.BaseListAdapter;
import com.dorranix.android.adapter.BaseListItemClickListener;
import com.dorranix.android.adapter.MyExpandableListAdapter;
import com.dorranix.android.adapter.MyLocationListener;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.LocationUtils;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.delegate.ShopDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.LocationInfo;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.Type;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近搜索
 */
public class NearbyActivity extends IndexActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemSelectedListener{

	private Button refreshButton;
	/**
	 * Page number of the last requested page; the page size is always 10, so count * 10 is
	 * compared with the server's total to decide whether load-more stays visible.
	 */
	private int count = 1;//列表显示页数
	private PullToRefreshListView listView;
	private BaseAdapter baseAdapter;
	private ArrayList<ShopListDTO> coupons;
	private TextView currentLocation; 
	private Button loadItemButton;
	private View footerView;
	private View loadProgressBarItem;
	private View loaddataLayout;
	private boolean isRefresh = false;//列表点击刷新
	private boolean isFirst = true;//是否第一次进来
	private TextView typeTextView;//优惠分类
	private ExpandableListView expandListView;
	private AlertDialog alertDialog;
	/**
	 * Becomes true on the first successful location reply; until then onItemSelected ignores
	 * spinner selections, so selections made before a fix send no request.
	 */
	private boolean isEnable = false;//是否激活GPS
	private boolean isRemove = false;//是否清空list
	private Spinner distanceSpinner;//距离单选
	private static String[] distances = {"500m","1000m","2000m"};
	private Spinner couponSpinner;//优惠卷类型单选
	private static String[] couponType = {"所有优惠","超值优惠"};
	/**
	 * Distance in metres, parsed from the chosen label by dropping its trailing "m", e.g. "1000m"
	 * gives 1000.
	 */
	private int currentDistance = 500;//当前距离,最大值
	/**
	 * Both coordinates are degrees times 1E6, truncated to int, e.g. 39.9 becomes 39900000; they
	 * stay 0 until a location reply arrives.
	 */
	private int latitude;//当前纬度
	private int longitude;//当前经度
	private int typeId = 0;//优惠类型ID
	/**
	 * Set by couponSpinner: position 0 gives 0 and position 1 gives 2.
	 */
	private int shopTypeId = 0;//优惠卷类型ID
	private ImageButton modelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.nearby);
		super.onCreate(savedInstanceState);
		
		//设置当前按钮为附近按钮
		IndexActivity.currentButton = nearbyButton;
		
		modelButton = (ImageButton) findViewById(R.id.modelButton);
		modelButton.setOnClickListener(this);
		
		currentLocation = (TextView) findViewById(R.id.locationTextView);
		loaddataLayout = findViewById(R.id.loadDataLayout1);
		distanceSpinner = (Spinner) findViewById(R.id.distanceSpinner);
		couponSpinner = (Spinner) findViewById(R.id.couponSpinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,distances);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		distanceSpinner.setAdapter(adapter);
		distanceSpinner.setOnItemSelectedListener(this);
		ArrayAdapter<String> couponAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,couponType);
		couponAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		couponSpinner.setAdapter(couponAdapter);
		couponSpinner.setOnItemSelectedListener(this);
		typeTextView = (TextView) findViewById(R.id.typeSpinner);
		refreshButton = (Button) findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(this);
		expandListView = (ExpandableListView) LayoutInflater.from(this).inflate(R.layout.expandlist, null);
		// When a type tree is stored, the children of its first child become the groups of the
		// category dialog; this needs tp to have at least one child.
		Type tp =  TypeUtils.query(this);
		if(tp != null){
			List<Type> list = tp.getChildren();
			List<Type> childrens = list.get(0).getChildren();
			MyExpandableListAdapter myAdapter = new MyExpandableListAdapter(this,childrens,true,false);
			expandListView.setAdapter(myAdapter);
			expandListView.setOnChildClickListener(this);
		}
		typeTextView.setOnClickListener(this);
		
		//禁用全部控件直到获取到摸个位置
		distanceSpinner.setEnabled(false);
		couponSpinner.setEnabled(false);
		typeTextView.setEnabled(false);
		
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra leaves typeId at 0.
			typeId = intent.getIntExtra("typeId", 0);
			String typeName = intent.getStringExtra("typeName");
			if(typeName != null){
				typeTextView.setText(typeName);
			}
		}
		coupons = new ArrayList<ShopListDTO>();
		initListView();
		// A cityID of -1 means no city is set yet; with no stored area it stays -1 and is sent
		// unchanged in every request.
		if(CommonUtils.cityID == -1){
			Area area = AreaUtils.query(this);
			if(area != null){
				CommonUtils.cityID = area.getId();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IndexActivity.currentButton = nearbyButton;
		resetCurrentButton();
		// Location is only fetched on the first resume and on the return from the location
		// settings. Coming back to this screen later keeps the current list.
		if(isFirst){
			getLocation();
		}
		isFirst = false;
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Nulling the list makes the handler drop any reply that arrives after the activity is
		// gone.
		if(coupons != null){
			coupons.clear();
			coupons = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化ListView
	 */
	public void initListView(){
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_layout, null);
		loadItemButton = (Button) footerView.findViewById(R.id.loadItemButton);
		loadItemButton.setOnClickListener(this);
		loadProgressBarItem = footerView.findViewById(R.id.progressBarItem);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			// Refresh asks for page 1 again; the old rows are cleared only when the reply arrives
			// (isRefresh), so the list stays visible while the pull is running.
			@Override
			public void onRefresh() {
				//刷新
				NearbyActivity.this.isRefresh = true;
				//每次刷新前,清空
				NearbyActivity.this.count = 1;
				distanceSpinner.setEnabled(false);
				couponSpinner.setEnabled(false);
				typeTextView.setEnabled(false);
				// Argument order is city, category, distance, coupon type, longitude, latitude,
				// page, page size. The trailing tag matches the arg1 == NEARBY_COUPONS branch of the handler.
				Request request = new Request(ShopDelegate.class,
						  HttpManager.shopDelegate, "findNearByShops",
						  new Class[]{int.class, int.class,int.class,int.class,int.class,int.class,int.class,int.class},
						  new Object[]{CommonUtils.cityID,typeId,currentDistance,shopTypeId,longitude,latitude,1,10},
						  CommonUtils.NEARBY_COUPONS);
				HttpManager.getInstance()
					.sendAsynRequest(request, handler);
			}
		});
		// The adapter wraps the same coupons list that the handler fills, so notifyDataSetChanged
		// shows every change.
		baseAdapter = new BaseListAdapter(this,coupons,R.layout.nearbylistitem);
		listView.setAdapter(baseAdapter);
		listView.setOnItemClickListener(new BaseListItemClickListener(this));
	}
	
	/**
	 * 获取位置
	 */
	public void getLocation(){
		if(LocationUtils.isEnable(this)){//激活状态
			// GET_ADDR routes the location reply to the arg1 == GET_ADDR branch of the handler.
			LocationUtils.sendAsynAddressRequest(this, MyLocationListener.getInstance(), handler, CommonUtils.GET_ADDR);
		}else{
			// Without location services a dialog offers the system settings; dialogListener
			// handles both buttons.
			new AlertDialog.Builder(this).setTitle("定位设置")
				.setMessage("您的定位功能没有开启，可能会影响到您的体验，请开启手机定位功能！")
				.setPositiveButton("设置", dialogListener)
				.setNegativeButton("取消", dialogListener).create().show();
		}
		
	}
	
	/**
	 * Handler类
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// coupons is null only after onDestroy, so late replies stop here.
			if(coupons == null){
				return;
			}
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				// A location reply may carry a fresh fix in msg.obj, and a cached fix may exist;
				// flag decides whether a list request follows.
				if(msg.arg1 == CommonUtils.GET_ADDR){//如果是定位
					isEnable = true;
					Object obj = msg.obj;
					boolean flag = false;//是否发送请求标识
					double latitude = 0;
					double longitude = 0;
					String location = null;
					LocationInfo locationInfo = LocationUtils.getCurrentLocation();
					// Location counts as found when either a fresh fix or a cached one is present.
					if(obj != null || locationInfo != null){//定位成功
						// Only a cached fix: use it, and request the list only when it is still
						// empty.
						if(obj == null && locationInfo != null){
							latitude = locationInfo.getLatitude();
							longitude = locationInfo.getLongitude();
							// Degrees become micro-degrees, e.g. 31.2 gives 31200000.
							NearbyActivity.this.longitude = (int) (longitude * 1E6);
							NearbyActivity.this.latitude = (int) (latitude * 1E6);
							location = latitude + ","
									+ longitude;
							//首次加载时
							if(coupons == null || coupons.size() <=0){ 
								flag = true;	
							}
						}else if(obj != null && locationInfo == null){
							LocationInfo li = (LocationInfo) msg.obj;
							latitude = li.getLatitude();
							longitude = li.getLongitude();
							NearbyActivity.this.longitude = (int) (longitude * 1E6);
							NearbyActivity.this.latitude = (int) (latitude * 1E6);
							//缓存
							LocationUtils.setCurrentLocation(li);
							location = li.toString();
							
							flag = true;
						}else{
							LocationInfo li = (LocationInfo) msg.obj;
							latitude = li.getLatitude();
							longitude = li.getLongitude();
							NearbyActivity.this.longitude = (int) (longitude * 1E6);
							NearbyActivity.this.latitude = (int) (latitude * 1E6);
							//根据条件进行判断
							if(coupons == null || coupons.size() <=0){ //首次加载
								flag = true;
								LocationUtils.setCurrentLocation(li);
							}else{
								//两个位置的距离
								int distance = LocationUtils.computeDistance(locationInfo.getLatitude(),
										locationInfo.getLongitude(), latitude, longitude);
								if(distance>500){//误差为500m
									flag = true;
									//缓存最新位置
									LocationUtils.setCurrentLocation(li);
								}
							}
							location = li.toString();						
						}
						currentLocation.setText(location);
						//无需请求或坐标无效时,结束加载
						if(!flag || longitude ==0 || latitude == 0){
							loaddataLayout.setVisibility(View.GONE);
							distanceSpinner.setEnabled(true);
							couponSpinner.setEnabled(true);
							typeTextView.setEnabled(true);
							baseAdapter.notifyDataSetChanged();
							listView.invalidate();
							break;
						}
						// Only the spinners are enabled here; the category view waits for the list
						// reply.
						couponSpinner.setEnabled(true);
						distanceSpinner.setEnabled(true);
						
						Request request = new Request(ShopDelegate.class,
								  HttpManager.shopDelegate, "findNearByShops",
								  new Class[]{int.class, int.class,int.class,int.class,int.class,int.class,int.class,int.class},
								  new Object[]{CommonUtils.cityID,typeId,currentDistance,shopTypeId,NearbyActivity.this.longitude,NearbyActivity.this.latitude,1,10},
								  CommonUtils.NEARBY_COUPONS);
						HttpManager.getInstance()
							.sendAsynRequest(request, handler);						
					}else{//定位失败
						Toast.makeText(NearbyActivity.this,
								"定位失败，请手动刷新试试...", Toast.LENGTH_SHORT).show();
						loaddataLayout.setVisibility(View.GONE);
					}
				}else if(msg.arg1 == CommonUtils.NEARBY_COUPONS){//列表加载
					// Hides the spinner shown by load-more, if that started this request.
					if (loadProgressBarItem.isShown()) {
						loadProgressBarItem.setVisibility(View.GONE);
					}
					listView.onRefreshComplete();
					loaddataLayout.setVisibility(View.GONE);
					//启用选择控件
					distanceSpinner.setEnabled(true);
					couponSpinner.setEnabled(true);
					typeTextView.setEnabled(true);
					//添加列表中的元素
					Object obj = msg.obj;
					//清空数据
					if(isRemove && coupons != null){
						coupons.clear();
					}
					if(obj == null){
						Toast.makeText(NearbyActivity.this, "对不起,暂无数据", Toast.LENGTH_LONG).show();
					}else{
						Paginated<ShopListDTO> paginated = (Paginated<ShopListDTO>) msg.obj;
						final List<ShopListDTO> couponList = paginated.getData();
						// Load-more is shown while pages remain, e.g. page 2 of 25 rows (20 < 25),
						// and hidden once count * 10 reaches the total, e.g. page 3 (30 >= 25).
						if(!loadItemButton.isShown() && (count * 10) < paginated.getCount()){
							loadItemButton.setVisibility(View.VISIBLE);
						}else if((count * 10) >= paginated.getCount()){
							loadItemButton.setVisibility(View.GONE);
						}
						//刷新时清空list
						if (isRefresh) {
							coupons.clear();
							isRefresh = false;
						}
						// The map button is enabled only when this page added rows.
						if(couponList.size()<=0){
							Toast.makeText(NearbyActivity.this, "对不起,暂无数据", Toast.LENGTH_LONG).show();
							modelButton.setEnabled(false);
						}else{
							coupons.addAll(couponList);
							modelButton.setEnabled(true);
						}
					}
					baseAdapter.notifyDataSetChanged();
				}
				break;
			case CommonUtils.WHAT_FAIL:
				// A failed list request ends its loading as a reply does; a failed load-more gives
				// its page back and shows its button again.
				if (loadProgressBarItem.getVisibility() == View.VISIBLE) {
					loadProgressBarItem.setVisibility(View.GONE);
					loadItemButton.setVisibility(View.VISIBLE);
					count--;
				}
				listView.onRefreshComplete();
				loaddataLayout.setVisibility(View.GONE);
				distanceSpinner.setEnabled(true);
				couponSpinner.setEnabled(true);
				typeTextView.setEnabled(true);
				Toast.makeText(NearbyActivity.this, R.string.loadFail,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * 对话框响应监听 
	 */
	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// isFirst is set so that the onResume after returning from the settings screen
			// requests the location again.
			if(which == DialogInterface.BUTTON_POSITIVE) {//设置
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				isFirst = true;
				startActivityForResult(intent, 0x11);
			}else if(which == DialogInterface.BUTTON_NEGATIVE){
				dialog.dismiss(); 
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The four id checks are separate ifs; each view has its own id, so at most one branch
		// runs.
		int viewId = v.getId();
		//优惠分类选择
		if(viewId == typeTextView.getId()){
			// The category dialog is built once and reused, with expandListView as its content.
			if(alertDialog == null){
				alertDialog = new AlertDialog.Builder(this).setView(expandListView).create();
			}
			alertDialog.show();
		}
		//默认加载
		if(viewId == refreshButton.getId()){
			// The refresh button clears the list before relocating; with the list empty, the
			// location reply always sends a new page 1 request if it has coordinates.
			coupons.clear();
			baseAdapter.notifyDataSetChanged();
			loaddataLayout.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			count = 1;
			//禁用选择查件直到加载成功
			distanceSpinner.setEnabled(false);
			couponSpinner.setEnabled(false);
			typeTextView.setEnabled(false);
			getLocation();
		}
		//更多加载
		if(viewId == R.id.loadItemButton){
			loadProgressBarItem.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			count++;
			isRemove = false;
			Request request = new Request(ShopDelegate.class,
					HttpManager.shopDelegate, "findNearByShops",
					new Class[]{int.class, int.class,int.class,int.class,int.class,int.class,int.class,int.class},
					new Object[]{CommonUtils.cityID,typeId,currentDistance,shopTypeId,longitude,latitude,count,10},
					CommonUtils.NEARBY_COUPONS);
			HttpManager.getInstance().sendAsynRequest(request, handler);
		}
		//模式选择
		if(viewId == R.id.modelButton){
			Intent intent = new Intent(NearbyActivity.this,NearbyMapActivity.class);
			// Hands the rows shown now to the map screen, which centres on the first of them.
			intent.putParcelableArrayListExtra("shopListDTO", coupons);
			startActivity(intent);
		}
	}

	//选择一个分类
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The clicked child must be a TextView that holds an Integer category id under the tag
		// R.id.categoryId.
		TextView textView = (TextView) v;
		typeTextView.setText(textView.getText());
		if(alertDialog.isShowing()){
			alertDialog.dismiss();
		}
		typeId = (Integer)textView.getTag(R.id.categoryId);
		coupons.clear();
		baseAdapter.notifyDataSetChanged();
		loaddataLayout.setVisibility(View.VISIBLE);
		//禁用选择查件直到加载成功
		distanceSpinner.setEnabled(false);
		couponSpinner.setEnabled(false);
		typeTextView.setEnabled(false);
		loadItemButton.setVisibility(View.GONE);
		isRemove = false;
		count = 1;
		// A new category always restarts at page 1, replacing the cleared rows.
		Request request = new Request(ShopDelegate.class,
				HttpManager.shopDelegate, "findNearByShops",
				new Class[]{int.class, int.class,int.class,int.class,int.class,int.class,int.class,int.class},
				new Object[]{CommonUtils.cityID,typeId,currentDistance,shopTypeId,longitude,latitude,1,10},
				CommonUtils.NEARBY_COUPONS);
		HttpManager.getInstance().sendAsynRequest(request, handler);
		// Returning false reports the click as not handled.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Selections made before the first location reply are ignored.
		if(isEnable){
			//显示正在加载
			int pId = parent.getId();
			coupons.clear();
			baseAdapter.notifyDataSetChanged();
			loaddataLayout.setVisibility(View.VISIBLE);
			//禁用选择查件直到加载成功
			distanceSpinner.setEnabled(false);
			couponSpinner.setEnabled(false);
			typeTextView.setEnabled(false);
			loadItemButton.setVisibility(View.GONE);
			switch(pId){
			case R.id.distanceSpinner:
				String str = distances[position];
				// The label is stripped of its last character, "m", before parsing.
				currentDistance = Integer.parseInt(str.substring(0,str.length()-1));
				break;
			case R.id.couponSpinner:
				// Positions other than 0 and 1 leave shopTypeId unchanged.
				if(position == 0){
					shopTypeId = 0;
				}
				if(position == 1){
					shopTypeId = 2;
				}
				break;
			}
			isRemove = false;
			count = 1;
			Request request = new Request(ShopDelegate.class,
					HttpManager.shopDelegate, "findNearByShops",
					new Class[]{int.class, int.class,int.class,int.class,int.class,int.class,int.class,int.class},
					new Object[]{CommonUtils.cityID,typeId,currentDistance,shopTypeId,longitude,latitude,1,10},
					CommonUtils.NEARBY_COUPONS);
			HttpManager.getInstance().sendAsynRequest(request, handler);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
