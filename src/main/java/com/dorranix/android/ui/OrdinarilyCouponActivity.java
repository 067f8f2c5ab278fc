/*
 * Shows a paged list of shops for one type id in the current city, fetched through asynchronous
 * findShopsByType calls on IndexDelegate. onCreate, pull-to-refresh and the footer's load-more
 * button each send typeId, the city id, the page number held in count and a page size of 10, and
 * every reply lands in the same Handler. The handler appends each page to shopList, clearing it
 * first when isRefresh is set, and shows or hides the load-more button by comparing count * 10
 * with the server total. On failure the handler gives a load-more page back, and onDestroy nulls
 * shopList so later replies are ignored.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.adapter.BaseListAdapter;
import com.dorranix.android.adapter.BaseListItemClickListener;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.Type;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠推荐列表
 */
public class OrdinarilyCouponActivity extends Activity implements View.OnClickListener{
		private PullToRefreshListView listView;
		private List<ShopListDTO> shopList;
		private TextView titleTextView;
		private int typeId;
		private BaseAdapter listAdapter;
		private ImageButton backButton;
		private View loadDataLayout1;
		private View footerView;
		private View loadProgressBarItem;
		private Button loadItemButton;
		private Button nearbyButton;
		/**
		 * Page number last requested, starting at 1: load-more adds one, pull-to-refresh sets it
		 * back to 1, and a failed load-more subtracts one.
		 */
		private int count = 1;
		/**判断是刷新还是加载更多**/
		private boolean isRefresh = false;
		/**
		 * Title text, taken from the "titleName" extra or else from the type's name; it is also
		 * handed to NearbyActivity as "typeName".
		 */
		private String searchWord="";
		/**
		 * Static, so every instance shares it; the handler sets it true once count * 10 reaches
		 * the server total and false while more pages remain.
		 */
		public static boolean isAll = false;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ordinarilycoupon);
			loadDataLayout1 = findViewById(R.id.loadDataLayout1);
			nearbyButton=(Button)findViewById(R.id.nearbyButton);
			nearbyButton.setOnClickListener(this);
			shopList = new ArrayList<ShopListDTO>();
			backButton = (ImageButton) findViewById(R.id.backButton);
			backButton.setOnClickListener(this);
			titleTextView = (TextView) findViewById(R.id.titleName);
			final Intent intent = getIntent();
			searchWord = intent.getStringExtra("titleName");
			typeId = intent.getIntExtra("typeId", -1);
			// The type name is looked up only when no title was passed but a typeId was; with
			// neither, the title stays null.
			if (searchWord == null && typeId != -1) {
				Type type = TypeUtils.queryTypeById(this, typeId);
				if (type != null) {
					searchWord = type.getName();
				}
			}
			titleTextView.setText(searchWord);
			initListView();
			// The city id goes out as the second request argument, so it is resolved first. If no
			// area is stored, -1 is sent.
			if (CommonUtils.cityID == -1) {
				Area area = AreaUtils.query(this);
				if (area != null) {
					CommonUtils.cityID = area.getId();
				}
			}
			// This is the first load: typeId, city, page 1, and 10 items per page.
			Request request = 
				new Request(
					IndexDelegate.class, 
					HttpManager.indexDelegate, 
					"findShopsByType", 
					new Class<?>[]{
						int.class,
						int.class,
						int.class,
						int.class
					}, 
					new Object[]{
						typeId,
						CommonUtils.cityID, 
						1, 
						10
					}, 
					0
			);
			HttpManager.getInstance().sendAsynRequest(request, handler);
		}
		
		public void initListView() {
			listView = (PullToRefreshListView) findViewById(R.id.listView);
			footerView = LayoutInflater.from(this).inflate(R.layout.footer_layout, null);
			//加载更多控制按钮
			loadItemButton = (Button) footerView.findViewById(R.id.loadItemButton);
			loadItemButton.setOnClickListener(this);
			//正在加载控制按钮
			loadProgressBarItem = footerView.findViewById(R.id.progressBarItem);
			listView.addFooterView(footerView);
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// isRefresh tells the handler to clear the old rows before adding this reply's
					// page, and count goes back to 1 so page 1 is fetched and the load-more
					// arithmetic restarts.
					isRefresh = true;
					count = 1;
					Request request = 
						new Request(
							IndexDelegate.class, 
							HttpManager.indexDelegate, 
							"findShopsByType", 
							new Class<?>[]{
									int.class,
									int.class,
									int.class, 
									int.class
							}, 
							new Object[]{
								typeId,
								CommonUtils.cityID, 
								count,
								10
							},
							0
					);
					HttpManager.getInstance().sendAsynRequest(request, handler);
				}
			});
			listAdapter = new BaseListAdapter(this, shopList);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new BaseListItemClickListener(this));
		}
		
		/**
		 * Created in a field initializer on the UI thread, so the no-argument constructor binds it
		 * to the main looper and its replies may touch views.
		 */
		private Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// shopList is null only after onDestroy, so a reply for a finished activity stops
				// here.
				if(shopList == null){
					return;
				}
				// Loading views are hidden and the pull-to-refresh header is closed before the
				// outcome is checked, so they end on success, empty data and failure alike.
				loadDataLayout1.setVisibility(View.GONE);
				if (loadProgressBarItem.isShown()) {
					loadProgressBarItem.setVisibility(View.GONE);
				}
				listView.onRefreshComplete();
				List<ShopListDTO> objList;
				switch (msg.what) {
					case CommonUtils.WHAT_SUCCESS:
						if (msg.obj == null) {
							Toast.makeText(OrdinarilyCouponActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
						} else {
		
							Paginated<ShopListDTO> pag = (Paginated<ShopListDTO>) msg.obj;
							objList = pag.getData();
							// Example with a total of 25: at count 2, 20 < 25 shows the button; at
							// count 3, 30 >= 25 hides it and sets isAll. When the button is
							// already visible and more pages remain, neither branch changes it.
							if (!loadItemButton.isShown() && (count * 10) < pag.getCount()) {
								loadItemButton.setVisibility(View.VISIBLE);
								isAll = false;
							} else if ((count * 10) >= pag.getCount()) {
								loadItemButton.setVisibility(View.GONE);
								isAll = true;
							}
							// Clearing waits for a successful reply, so a failed refresh keeps the
							// old rows on screen.
							if (isRefresh) {
								shopList.clear();
								isRefresh = false;
							}
							// An empty page still notifies the adapter, so a list just cleared by
							// a refresh is redrawn empty before returning.
							if (objList.size() == 0) {
								listAdapter.notifyDataSetChanged();
								Toast.makeText(OrdinarilyCouponActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
								return;
							} else {
								shopList.addAll(objList);
								listAdapter.notifyDataSetChanged();
								// Scrolls to the first row of the new page: 10 old rows plus 10
								// new give 20 - 10 = 10.
								listView.setSelection(shopList.size() - objList.size());
								listView.invalidate();
							}
						}
						break;
					case CommonUtils.WHAT_FAIL:
						// A failed load-more gives its page back, so the button can ask for it again.
						if (count > 1 && loadItemButton.getVisibility() == View.GONE) {
							count = count - 1;
							loadItemButton.setVisibility(View.VISIBLE);
						}
						Toast.makeText(OrdinarilyCouponActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
						break;
					default:
						break;
				}
			}
		};
	
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.loadItemButton:
					// The button stays hidden and the spinner shown until the handler answers,
					// which keeps a second tap from skipping a page; the handler's failure branch
					// also checks this GONE state.
					loadProgressBarItem.setVisibility(View.VISIBLE);
					loadItemButton.setVisibility(View.GONE);
					count = count + 1;
					Request request = 
						new Request(
							IndexDelegate.class, 
							HttpManager.indexDelegate, 
							"findShopsByType", 
							new Class<?>[]{
									int.class,
									int.class, 
									int.class, 
									int.class
							}, 
							new Object[]{
								typeId,
								CommonUtils.cityID,
								count,
								10
							}, 
							0
					);	
					HttpManager.getInstance().sendAsynRequest(request, handler);
					break;
				case R.id.nearbyButton:
					// The nearby screen gets the same type id and name, and finish() keeps this
					// list out of the back stack.
					Intent intent=new Intent(this,NearbyActivity.class);
					intent.putExtra("typeId", typeId);
					intent.putExtra("typeName", searchWord);
					startActivity(intent);
					finish();
					break;
				case R.id.backButton:
					finish();
					break;
				default:
					break;
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Reports the screen's resume and pause to MobclickAgent.
			MobclickAgent.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onDestroy() {
			// Nulling the list is the signal the handler checks to drop late replies.
			if (shopList != null) {
				shopList.clear();
				shopList = null;
			}
			super.onDestroy();
		}
	}
