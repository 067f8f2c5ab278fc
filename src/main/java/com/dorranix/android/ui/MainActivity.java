/*
 * Shows the home screen's paged list of recommended shops for the current city, and offers an app
 * update. onCreate fills in the city ID if it is unset, wires up the pull-to-load list and sends
 * the first page request. Pulls and the refresh button send further requests through the same
 * handler, which appends each returned page to the list shared with the adapter. The counter count
 * is raised before a pull's request and lowered again on failure. Update details come from the
 * launching intent's extras, not from a request made here.
 */
package com.dorranix.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.adapter.BaseListItemClickListener;
import com.dorranix.android.adapter.IndexListAdapter;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.view.PullToLoadListView;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Act;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Activity
 */
public class MainActivity extends IndexActivity implements View.OnClickListener{
	private String version;
	private String apkAddr;
	private String clientVersionValue;
	private PullToLoadListView listView;
	private BaseAdapter baseAdapter;
	private View loaddataLayout;
	private Button refreshButton;
	/**
	 * Shared with the adapter: the handler appends pages to it and refresh clears it, so it must
	 * stay the same instance until onDestroy nulls it.
	 */
	private List<ShopListDTO> list;
	private TextView titleView;
	/**
	 * 1-based page number of the last request sent, or of the last page loaded after a failed pull.
	 */
	private int count=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);
		currentButton = mainButton;
		titleView = (TextView)findViewById(R.id.titleView);
		listView = (PullToLoadListView)findViewById(R.id.pullToloadListView);
		refreshButton = (Button)findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(this);
		list = new ArrayList<ShopListDTO>();
		// A cityID of -1 means no city is set yet; the stored area fills it in, and if none is
		// found it stays -1 and is sent as -1 in every request.
		if(CommonUtils.cityID==-1){//当前城市
			Area area = AreaUtils.query(this);
			if(area!=null){
				CommonUtils.cityID=area.getId();
			}
		}
		baseAdapter = new IndexListAdapter(this,list);
		listView.setOnLoadListener(new PullToLoadListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				// Raised before the request is built so it asks for the next page; after page 1
				// has loaded, a pull asks for page 2 with a page size of 10.
				count++;
				Request request = new Request(IndexDelegate.class, HttpManager.indexDelegate,
		    		"findHomeRecommend", new Class<?>[] {int.class,int.class,int.class}, new Object[] {CommonUtils.cityID,count,10},0);
				HttpManager.getInstance().sendAsynRequest(request, handler);
			}
		});
		listView.setAdapter(baseAdapter);
		listView.setOnItemClickListener(new BaseListItemClickListener(this));
		loaddataLayout = this.findViewById(R.id.loadDataLayout1);
		// The first page is requested while count is still 1.
		Request request = new Request(IndexDelegate.class, HttpManager.indexDelegate,
	    		"findHomeRecommend", new Class<?>[] {int.class,int.class,int.class}, new Object[] {CommonUtils.cityID,count,10},0);
		HttpManager.getInstance().sendAsynRequest(request, handler);
		updateVersion();
	}
	
	public void initAct(List<Act> list){
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		currentButton = mainButton;
		resetCurrentButton();
		String cityName = CommonUtils.cityName;
		// An unset or empty city name falls back to 深圳 for the title only; CommonUtils.cityName
		// itself is left unchanged.
		if(cityName==null||"".equals(cityName)){
			cityName = "深圳";
		}
		titleView.setText("指优·"+cityName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
    protected void onDestroy() {
    	if (list != null) {
    		list.clear();
    		list = null;
    	}
    	super.onDestroy();
	}
    
    /**
     * Does nothing when there are no extras or no clientVersion. If clientVersion equals the
     * installed versionName, clientVersionValue is saved under clientVersion in configdata at
     * once. Otherwise a dialog offers the update, and the value is saved only when the user taps
     * 更新, which also opens apkAddr with ACTION_VIEW. Cancelling saves nothing. An exception thrown
     * while checking, such as a failed package lookup, is printed and no dialog is shown.
     */
    public void updateVersion(){
    	Bundle bundle = getIntent().getExtras();
    	if(bundle!=null){
    		version = bundle.getString("clientVersion");
    		apkAddr = bundle.getString("apkAddr");
    		clientVersionValue = bundle.getString("clientVersionValue"); 
    		try {
    			if(version!=null){
    				PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA); 
    				String nowVersion = packageInfo.versionName; 
    				if(version.equals(nowVersion)){//已经是最新版本，将最新版本号存起来
    					SharedPreferences settings = MainActivity.this.getSharedPreferences("configdata", MODE_PRIVATE);
			    		SharedPreferences.Editor editor=settings.edit();
			    		editor.putString("clientVersion", clientVersionValue);
			    		editor.commit();
    				}else{
    					new AlertDialog.Builder(this).setMessage("检测到有新的版本（"+version+"）,建议更新").setPositiveButton("更新", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								SharedPreferences settings = MainActivity.this.getSharedPreferences("configdata", MODE_PRIVATE);
					    		SharedPreferences.Editor editor=settings.edit();
					    		editor.putString("clientVersion", clientVersionValue);
					    		editor.commit();
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(apkAddr));
    	                		MainActivity.this.startActivity(i);
							}
						}).setNegativeButton("取消", null).create().show();
    				}
    			}
    		} catch (Exception e) {  
    			e.printStackTrace();
    		}  
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refreshButton:
			// Refresh restarts from page 1. The counter and list are reset before the request so
			// that the reply replaces the old rows instead of extending them, and the loading view
			// shows while the button is hidden.
			count=1;
			list.clear();
			loaddataLayout.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.GONE);
			Request findHomeRecommendRequest = new Request(
					IndexDelegate.class, HttpManager.indexDelegate,
					"findHomeRecommend", new Class<?>[] { int.class,int.class, int.class }, new Object[] {CommonUtils.cityID,count ,10},0);
			HttpManager.getInstance().sendAsynRequest(findHomeRecommendRequest, handler);
			break;

		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(list == null){
				return;
			}
			// A reply after onDestroy is dropped above. Every other reply, success or failure,
			// hides the loading view first.
			loaddataLayout.setVisibility(View.GONE);
			isDone=true;
			// A reply whose what is neither WHAT_FAIL nor WHAT_SUCCESS, or a success with a null
			// obj, changes nothing past hiding the loading view and setting isDone.
			if(msg.what==CommonUtils.WHAT_FAIL){//查询失败
				// Only a pull asks for a page above 1; the next pull asks for the failed page again.
				if(count>1){
					count--;
				}
				if(!refreshButton.isShown()){
					refreshButton.setVisibility(View.VISIBLE);
				}
				Toast.makeText(MainActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
			}else if(msg.what==CommonUtils.WHAT_SUCCESS){
				//工作线程完成
				if(msg.obj!=null){
					if(refreshButton.isShown()){
						refreshButton.setVisibility(View.GONE);
					}
					listView.setVisibility(View.VISIBLE);
					Paginated<ShopListDTO> data = (Paginated<ShopListDTO>)msg.obj;
					// Stops further pulls once the requested pages cover the total. With 10 per
					// page and a total of 25, page 2 gives 20 < 25 and pulling stays on, while
					// page 3 gives 30 >= 25 and the load listener is removed. A total of 0 removes
					// it after page 1.
					if(count*10>=data.getCount()){
						//已经加载完毕
						listView.removeOnLoadListener();
					}
					List<ShopListDTO> objList = data.getData();
					// Pages are appended in arrival order, and notifying the adapter redraws the
					// rows.
					list.addAll(objList);
					baseAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Static, so it is shared by every instance and outlives this activity; in this class only the
	 * handler assigns it, and only to true.
	 */
	public static boolean isDone=false;
}
