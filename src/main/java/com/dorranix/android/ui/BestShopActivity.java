/*
 * Shows a paged list of top shops for one type in the current city, fetched ten rows per page
 * through the async HttpManager. onCreate and the pull-to-refresh listener ask for page 1, and the
 * footer button asks for the next page. One handler merges each response into shopList, which
 * backs the list adapter. count and isRefresh link the request side to that handler: isRefresh
 * tells it to drop the old rows, and count decides whether the load-more button stays visible.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorranix.android.adapter.BaseListAdapter;
import com.dorranix.android.adapter.BaseListItemClickListener;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.android.util.PullToRefreshListView.OnRefreshListener;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BestShopActivity extends Activity implements OnClickListener {
	private ImageButton backButton;
	private View footerView;
	private View loadDataLayout1;
	private List<ShopListDTO> shopList;
	private BaseAdapter listAdapter;
	private Button loadItemButton;//加载更多
	private PullToRefreshListView listView;
	private View loadProgressBarItem;//加载中进度条
	private int count = 1;
	private boolean isRefresh = false;
	/**
	 * Shop type from the launching intent, or 1 when the extra is absent; it is sent as the last
	 * request argument.
	 */
	private int typeId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bestshop);
		typeId = getIntent().getIntExtra("typeId", 1);
		loadDataLayout1 = findViewById(R.id.loadDataLayout1);
		shopList = new ArrayList<ShopListDTO>();
		
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		
		initListView();
		
		// A value of -1 marks an unknown city. It is filled from the saved area when one exists;
		// otherwise requests go out with -1.
		if (CommonUtils.cityID == -1) {
			Area area = AreaUtils.query(this);
			if (area != null) {
				CommonUtils.cityID = area.getId();
			}
		}
		
		// The page number is the second argument, page size the third and the type last; the first
		// load always asks for page 1.
		Request request = new Request(IndexDelegate.class,HttpManager.indexDelegate, "findTopShopsByType", 
				new Class[] { int.class ,int.class,int.class,int.class}, new Object[] {CommonUtils.cityID,1, 10,typeId }, 0);
		HttpManager.getInstance().sendAsynRequest(request, handler);
	}
	public void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_layout, null);
		loadItemButton = (Button) footerView.findViewById(R.id.loadItemButton);
		loadItemButton.setOnClickListener(this);
		loadProgressBarItem = footerView.findViewById(R.id.progressBarItem);
		listView.addFooterView(footerView);
		 listView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				 // Resets to page 1 and marks a refresh, so the handler replaces the list instead
				 // of appending to it.
				 isRefresh = true;
				 count = 1;
				
		    	 Request request = new Request(IndexDelegate.class,HttpManager.indexDelegate, "findTopShopsByType", 
 						new Class[] { int.class ,int.class,int.class,int.class}, new Object[] {CommonUtils.cityID,1, 10,typeId }, 0);
 			     HttpManager.getInstance().sendAsynRequest(request, handler);
			}
		});
		listAdapter = new BaseListAdapter(this,shopList, R.layout.bestshoplistitem);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new BaseListItemClickListener(this));
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// onDestroy nulls shopList, so a response that arrives after the screen closes is
			// dropped here.
			if(shopList == null){
				return;
			}
			loadDataLayout1.setVisibility(View.GONE);
			if (loadProgressBarItem.isShown()) {
				loadProgressBarItem.setVisibility(View.GONE);
			}
			// Progress indicators are cleared for every outcome, failure included, before the
			// result is examined.
			listView.onRefreshComplete();
			List<ShopListDTO> objList ;
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				if(msg.obj==null) {
					Toast.makeText(BestShopActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					return;
				}
				Paginated<ShopListDTO> pag = (Paginated<ShopListDTO>)msg.obj;
				objList = pag.getData();
				// Pages hold ten rows. With a total of 25, page 1 (10 < 25) shows the button and
				// page 3 (30 >= 25) hides it. The button is hidden while a load-more request runs,
				// so the first branch brings it back when more pages remain.
				if (!loadItemButton.isShown()&& count * 10 < pag.getCount()) {
					loadItemButton.setVisibility(View.VISIBLE);
				} else if (count * 10 >= pag.getCount()) {
					loadItemButton.setVisibility(View.GONE);
				}
				// The old rows are cleared only after a successful response, so a failed refresh
				// keeps them.
				if(isRefresh) {
					shopList.clear();
					listAdapter.notifyDataSetChanged();
					isRefresh = false;
				}
				
				if(objList.size()==0) {
					Toast.makeText(BestShopActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				} else {
					shopList.addAll(objList);
					listAdapter.notifyDataSetChanged();
					// Moves the selection to the position equal to the row count held before this
					// page. For example, it is 10 after a second page of 10 follows a first page
					// of 10.
					listView.setSelection(shopList.size()-objList.size());
					listView.invalidate();
				}
				break;

			case CommonUtils.WHAT_FAIL:
				Toast.makeText(BestShopActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Nulling the list here is what makes the handler ignore late responses.
		if(shopList!=null) {
			shopList.clear();
			shopList = null;
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.loadItemButton:
			loadProgressBarItem.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			// count advances before the request is built, so the first click asks for page 2.
			count++;
			Request request = new Request(IndexDelegate.class, HttpManager.indexDelegate, "findTopShopsByType",
	  				new Class[] { int.class ,int.class,int.class,int.class}, new Object[] {CommonUtils.cityID,count,10,typeId}, 0);
	  		 HttpManager.getInstance().sendAsynRequest(request, handler);
			break;
		}
	}

}
