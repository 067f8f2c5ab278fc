/*
 * Lists activities fetched page by page through HttpManager's asynchronous findActs call, ten
 * items per page with the first argument fixed at 2. onCreate and pull-to-refresh request page 1,
 * and the footer button raises count and requests the next page. Every reply arrives at the
 * handler, which appends to actList, clearing it first after a refresh, and shows or hides the
 * footer button by comparing count times ten with the total. count and isRefresh are shared
 * between the click and refresh paths and the handler, and onDestroy nulls actList so later
 * replies are ignored.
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

import com.dorranix.android.adapter.ActListAdapter;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.entity.Act;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ActListViewActivity extends Activity implements OnClickListener{

	private ImageButton backButton;
	
	private PullToRefreshListView listView;
	
	/**
	 * Backing list handed to ActListAdapter; it is changed in place and followed by
	 * notifyDataSetChanged, and set to null in onDestroy as the signal the handler checks.
	 */
	private List<Act> actList;
	
	private BaseAdapter listAdapter;
	
	private View footerView,loadProgressBarItem,loadDataLayout1;
	
	private Button loadItemButton;

	/**
	 * Number of the last page requested, so count*10 is how many items the list should hold once
	 * that page arrives.
	 */
	private int count = 1;//记录用户点击"加载更多"的次数
	
	/**
	 * Set by pull-to-refresh so that the next successful reply replaces the rows instead of
	 * appending to them.
	 */
	private boolean isRefresh = false;//记录刷新状态
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_actlistview_layout);
        loadDataLayout1 = findViewById(R.id.loadDataLayout1);
        actList = new ArrayList<Act>();
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        
        //初始化ListView
        initListView();
        
        // Arguments match the Class array: 2, page 1, page size 10; loadDataLayout1 stays visible
        // until the handler gets the reply.
        Request request = new Request(IndexDelegate.class, HttpManager.indexDelegate, "findActs", 
        		new Class[]{int.class, int.class, int.class}, new Object[]{2, 1, 10}, 0);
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
				
		        Request request = new Request(IndexDelegate.class, HttpManager.indexDelegate, "findActs", 
		        		new Class[]{int.class, int.class, int.class}, new Object[]{2, 1, 10}, 0);
		        HttpManager.getInstance().sendAsynRequest(request, handler);
				
				
			}

		});

		// The adapter reads actList itself, so later addAll and clear calls show up after
		// notifyDataSetChanged.
		listAdapter = new ActListAdapter(this, actList);

		listView.setAdapter(listAdapter);
	}

	
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
		
	
	protected void onDestroy() {
		// Nulling the list is what makes the handler drop replies that arrive after the screen is
		// gone.
		if(actList != null){
			actList.clear();
			actList = null;
		}
		super.onDestroy();
	}


	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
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
	        Request request = new Request(IndexDelegate.class, HttpManager.indexDelegate, "findActs", 
	        		new Class[]{int.class, int.class, int.class}, new Object[]{2, count, 10}, 0);
	        HttpManager.getInstance().sendAsynRequest(request, handler);
			break;

		}
		
		
	}

	/**
	 * Created on the UI thread, so replies are handled there. what 1 carries a Paginated or null,
	 * and what 2 means failure. A reply that comes after onDestroy is dropped; every other reply
	 * first hides the loading indicators.
	 */
	private Handler handler =  new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(actList == null){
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
				Object obj = msg.obj;
				if(obj == null){
					Toast.makeText(ActListViewActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					break;
				}
				Paginated<Act> pag = (Paginated<Act>) msg.obj;
				List<Act> objList = pag.getData();
				
				//设置底部视图状态
				if(!loadItemButton.isShown() && count*10 < pag.getCount()){//有更多数据
					loadItemButton.setVisibility(View.VISIBLE);
				}else if(count*10 >= pag.getCount()){
					loadItemButton.setVisibility(View.GONE);
				}
				
				// Clearing comes after the footer check and before the empty check, so a refresh
				// that returns no rows leaves the list empty.
				if(isRefresh){
					actList.clear();
					isRefresh = false;
					listAdapter.notifyDataSetChanged();
				}
				if(objList.size() == 0){
					Toast.makeText(ActListViewActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					break;
				}
				actList.addAll(objList);
				listAdapter.notifyDataSetChanged();
				// With 10 rows already shown and 10 new ones, 20 - 10 = 10 selects the first new
				// row.
				listView.setSelection(actList.size() - objList.size());//定位到新加载数据的第一项
				listView.invalidate();
				break;
			case CommonUtils.WHAT_FAIL:
				// A failed load-more gives its page back, so the button can ask for it again.
				if(count > 1 && loadItemButton.getVisibility() == View.GONE){
					count --;
					loadItemButton.setVisibility(View.VISIBLE);
				}
				Toast.makeText(ActListViewActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	};
	
	
}
