/*
 * Lists the user's followed shops from RelationDelegate's myFavShops call, ten per page. onCreate
 * and pull-to-refresh request page 1, and the footer button raises count and requests the next
 * page. Every reply goes to the handler, which appends to shopList, clearing it first after a
 * refresh, and sets the footer button from count and the total. Taps go to
 * BaseListItemClickListener, and long presses go to ItemLongClickListener, which gets the same
 * list and adapter. onCreate also fills the static CommonUtils.cityID from the stored root area
 * when it is still -1.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorranix.android.adapter.BaseListAdapter;
import com.dorranix.android.adapter.BaseListItemClickListener;
import com.dorranix.android.adapter.ItemLongClickListener;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.background.delegate.RelationDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的店铺列表
 */
public class AttentionShopActivity extends Activity implements OnClickListener{

	private ImageButton backButton;
	private PullToRefreshListView listView;
	/**
	 * Shared by the adapter and the long-click listener; it is changed in place and set to null in
	 * onDestroy as the signal the handler checks.
	 */
	private List<ShopListDTO> shopList;
	private BaseAdapter listAdapter;
	private View footerView,loadProgressBarItem,loadDataLayout1;
	private Button loadItemButton;
	/**
	 * Number of the last page requested; count*10 is compared with the total to decide whether
	 * more pages remain.
	 */
	private int count = 1;//记录用户点击"加载更多"的次数
	/**
	 * Set by pull-to-refresh so the next successful reply replaces the rows instead of appending.
	 */
	private boolean isRefresh = false;//记录刷新状态
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.attentionshop);
        loadDataLayout1 = findViewById(R.id.loadDataLayout1);
        shopList = new ArrayList<ShopListDTO>();
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        
        initListView();
        
        //获取当前城市
        if(CommonUtils.cityID == -1){
	        Area area = AreaUtils.query(this);
	        if(area != null){
	        	CommonUtils.cityID = area.getId();
	        }
		}
        
        //查询数据
        Request request = new Request(RelationDelegate.class, HttpManager.relationDelegate, "myFavShops", 
        		new Class[]{int.class, int.class}, new Object[]{1, 10}, 0);
        // Arguments match the Class array: page 1, page size 10; loadDataLayout1 stays visible
        // until the handler gets the reply.
        HttpManager.getInstance().sendAsynRequest(request, handler);
		
	}
	
	public void initListView() {
		// listview
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// listview增加底部视图
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_layout, null);
		loadItemButton = (Button) footerView
				.findViewById(R.id.loadItemButton);
		loadItemButton.setOnClickListener(this);
		loadProgressBarItem = footerView
				.findViewById(R.id.progressBarItem);
		// The footer is added before setAdapter, since older ListView versions show footers only
		// when they are added first.
		listView.addFooterView(footerView);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				// Set before sending so the handler clears the old rows when page 1 arrives; count
				// goes back to 1 so paging restarts from the top.
				isRefresh = true;
				// 加载数据
				count = 1;
				
		        Request request = new Request(RelationDelegate.class, HttpManager.relationDelegate, "myFavShops", 
		        		new Class[]{int.class, int.class}, new Object[]{1, 10}, 0);
		        HttpManager.getInstance().sendAsynRequest(request, handler);
				
			}

		});

		listAdapter = new BaseListAdapter(this, shopList);

		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new BaseListItemClickListener(this));
		// The long-click listener gets the same list and adapter, so it works on exactly the rows
		// shown here.
		listView.setOnItemLongClickListener(new ItemLongClickListener(this, shopList, listAdapter));
	}

	protected void onDestroy() {
		// Nulling the list is what makes the handler drop replies that arrive after the screen is
		// gone.
		if(shopList != null){
			shopList.clear();
			shopList = null;
		}
		super.onDestroy();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		case R.id.loadItemButton:
			// Swapping the button for the spinner keeps it from being tapped again until the reply
			// comes back.
			loadProgressBarItem.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			// count is raised before the request is sent; the failure branch lowers it again so
			// the same page can be retried.
			count ++;
			//查询数据
	        Request request = new Request(RelationDelegate.class, HttpManager.relationDelegate, "myFavShops", 
	        		new Class[]{int.class, int.class}, new Object[]{count, 10}, 0);
	        HttpManager.getInstance().sendAsynRequest(request, handler);
			break;

		}
		
		
	}

	/**
	 * Created on the UI thread, so replies are handled there. what 1 carries a Paginated or null,
	 * and what 2 means failure. A reply after onDestroy is dropped; every other reply first hides
	 * the loading indicators.
	 */
	private Handler handler =  new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(shopList == null){
				return;
			}
			
			loadDataLayout1.setVisibility(View.GONE);
			if (loadProgressBarItem.isShown()){
				loadProgressBarItem.setVisibility(View.GONE);
			}
			// Called for every reply, so a load-more reply also ends any pull-to-refresh animation
			// in progress.
			listView.onRefreshComplete();
			
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				if(msg.obj == null){
					Toast.makeText(AttentionShopActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					break;
				}
				Paginated<ShopListDTO> pag = (Paginated<ShopListDTO>) msg.obj;
				List<ShopListDTO> objList = pag.getData();
				
				//设置底部视图状态
				if(!loadItemButton.isShown() && count*10 < pag.getCount()){//有更多数据
					loadItemButton.setVisibility(View.VISIBLE);
				}else if(count*10 >= pag.getCount()){
					loadItemButton.setVisibility(View.GONE);
				}
				
				// Clearing comes before the empty check, so a refresh that returns no shops leaves
				// the list empty and shows the no-data toast.
				if(isRefresh){
					shopList.clear();
					isRefresh = false;
					listAdapter.notifyDataSetChanged();
				}
				if(objList.size() == 0){
					Toast.makeText(AttentionShopActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					break;
				}
				shopList.addAll(objList);
				listAdapter.notifyDataSetChanged();
				// With 10 rows already shown and 10 new ones, 20 - 10 = 10 selects the first new
				// row.
				listView.setSelection(shopList.size() - objList.size());//定位到新加载数据的第一项
				listView.invalidate();
				break;
			case CommonUtils.WHAT_FAIL:
				Toast.makeText(AttentionShopActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				// A failed "load more" (page raised, button hidden) puts both back.
				if(count > 1 && loadItemButton.getVisibility() == View.GONE){
					count--;
					loadItemButton.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		
	};
	

}
