/*
 * Shows paged shop search results for the keywords passed in the launching Intent, narrowed by
 * area, main type and the coupon spinner. Each filter change, pull-to-refresh or footer tap sends
 * a searchShops Request through HttpManager with the current areaId, mainTypeId, shopTypeId,
 * keywords, a page number and a page size of 10. The single handler gets every reply, turns the
 * controls back on and merges the Paginated data into coupons, the list behind the adapter. The
 * isRefresh and isRemove flags tell the handler whether to replace the rows or append to them.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.delegate.ShopDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.Type;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener, AdapterView.OnItemSelectedListener {
	
	/**
	 * Spinner labels; onItemSelected maps position 0 to shopTypeId 0 and position 1 to shopTypeId
	 * 2.
	 */
	private static String[] couponType = {"所有优惠","超值优惠"};
	
	/**
	 * Current query filters shared by every request; onCreate overwrites areaId and mainTypeId
	 * from the Intent.
	 */
	private int areaId = 0;
	private int mainTypeId = 0;
	private int shopTypeId = 0;
	
	private ImageButton backButton;
	private AlertDialog typeAlertDialog;
	private AlertDialog areaAlertDialog;
	
	private Spinner couponSpinner;
	private View loaddataLayout;
	private TextView areaTextView;
	private TextView typeTextView;
	private View footerView;
	
	/**
	 * Stays false until the first reply is handled, so onItemSelected ignores any selection event
	 * that arrives before then.
	 */
	private boolean isOpen;
	/**
	 * When true, a successful reply clears coupons before new rows are added.
	 */
	private boolean isRemove;
	/**
	 * One-based page number of the last requested page; the handler compares count * 10 with the
	 * server's total.
	 */
	private int count = 1;
	private PullToRefreshListView listView;
	/**
	 * Set by pull-to-refresh so the old rows are cleared only when the new page arrives, not when
	 * the request is sent.
	 */
	private boolean isRefresh = false;
	private Button loadItemButton;
	private View loadProgressBarItem;
	private List<ShopListDTO> coupons;
	private BaseAdapter baseAdapter;
	
	private ExpandableListView typeExpandListView;
	private ExpandableListView areaExpandListView;
	
	private String keywords;
	
	private Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// onDestroy sets coupons to null, so a reply that arrives after the activity is gone
			// is dropped here before it reaches any view.
			if(coupons == null){
				return;
			}
			loaddataLayout.setVisibility(View.GONE);
			
			isOpen = true;
			couponSpinner.setEnabled(true);
			areaTextView.setEnabled(true);
			typeTextView.setEnabled(true);
			
			// The footer progress bar is visible only while a load-more request is pending.
			if(loadProgressBarItem.isShown()){
				loadProgressBarItem.setVisibility(View.GONE);
				// A failed load-more gives its page back and shows its button again.
				if(msg.what == CommonUtils.WHAT_FAIL){
					count--;
					loadItemButton.setVisibility(View.VISIBLE);
				}
			}
			// Called on every reply so the pull header is reset even when the request came from a
			// filter or the footer.
			listView.onRefreshComplete();
			
			switch(msg.what){
			case CommonUtils.WHAT_SUCCESS:
				if(isRemove){
					if(null != coupons){
		        		coupons.clear();
		        	}
				}
				Object obj = msg.obj;
				if(obj == null){
					if(isRefresh){
						coupons.clear();
						baseAdapter.notifyDataSetChanged();
						isRefresh = false;
					}
					Toast.makeText(SearchResultActivity.this, "对不起，暂无数据...", Toast.LENGTH_SHORT).show();
				}else {
					Paginated<ShopListDTO> pag = (Paginated<ShopListDTO>)obj;
					// Example with a total of 25: at count 1, 10 < 25 shows the button; at count
					// 3, 30 >= 25 hides it.
					if(!loadItemButton.isShown() && count * 10 < pag.getCount()){
						loadItemButton.setVisibility(View.VISIBLE);
					} else if(count * 10 >= pag.getCount()){
						loadItemButton.setVisibility(View.GONE);
					}
					
					if(isRefresh){
						coupons.clear();
						isRefresh = false;
					}
					List<ShopListDTO> objList = pag.getData();
					coupons.addAll(objList);
					
					// Scrolls to the first new row; with 10 rows already shown and 10 added, the
					// list has 20 and the selection is 10. After a refresh clear it is 0.
					listView.setSelection(coupons.size() - objList.size());
					baseAdapter.notifyDataSetChanged();
				}
				break;
			case CommonUtils.WHAT_FAIL:
				// For a failed load-more, the page count and the button were already restored
				// above.
				Toast.makeText(SearchResultActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);
		
		backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		
		loaddataLayout = findViewById(R.id.loadDataLayout1);
		
		areaTextView = (TextView)findViewById(R.id.areaSpinner);
		typeTextView = (TextView)findViewById(R.id.typeSpinner);
		couponSpinner = (Spinner)findViewById(R.id.couponSpinner);
		
		areaTextView.setOnClickListener(this);
		typeTextView.setOnClickListener(this);
		
		ArrayAdapter<String> couponTypeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, couponType);
		couponTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		couponSpinner.setAdapter(couponTypeAdapter);
		couponSpinner.setOnItemSelectedListener(this);
		
		couponSpinner.setEnabled(false);
		areaTextView.setEnabled(false);
		typeTextView.setEnabled(false);
		
		// The type list view is always inflated, but it gets an adapter and a listener only when
		// TypeUtils returns a top type.
		typeExpandListView = (ExpandableListView)LayoutInflater.from(this).inflate(R.layout.expandlist, null);
		typeExpandListView.setTag("type");
		
		List<Type> typeList = null;
		List<Area> areaList = null;
		//初始化商户类别
		Type topType = TypeUtils.query(this);
		if(null != topType){
			// Uses the children of the first child of the top type as the type groups.
			typeList = topType.getChildren().get(0).getChildren();
			typeExpandListView.setAdapter(new MyExpandableListAdapter(SearchResultActivity.this, typeList, true, false));
			typeExpandListView.setOnChildClickListener(this);
		}
		
		Area topArea = AreaUtils.query(this);
		if(null != topArea){
			areaExpandListView = (ExpandableListView)LayoutInflater.from(this).inflate(R.layout.expandlist, null);
			// The tag tells onChildClick which dialog a child click came from.
			areaExpandListView.setTag("area");
			
			areaList = topArea.getChildren();
			areaExpandListView.setAdapter(new MyExpandableListAdapter(SearchResultActivity.this, areaList, true, false));
			areaExpandListView.setOnChildClickListener(this);
		}
		
		coupons = new ArrayList<ShopListDTO>();
		initListView();
		
		Intent intent = this.getIntent();
		
		// -1 marks an extra that the caller did not pass.
		int areaId = intent.getIntExtra("areaId", -1);
		int mainTypeId = intent.getIntExtra("mainTypeId", -1);
		
		boolean isMainAct = intent.getBooleanExtra("isMainAct", false);
		// From the main screen, labels are found by looking up the ids in the loaded lists;
		// otherwise the remark text fills the area label if an area was given, else the type
		// label.
		if(isMainAct){
			if(null != areaList){
				Area area = AreaUtils.findAreaById(areaId,areaList);
				areaTextView.setText(area.getName());
			}
			if(null != typeList){
				Type mainType = TypeUtils.findTypeById(mainTypeId, typeList);
				typeTextView.setText(mainType.getName());
			}
		} else {			
			String remark = intent.getStringExtra("remark");
			if(areaId != -1){
				areaTextView.setText(remark);
			} else if(mainTypeId != -1){
				typeTextView.setText(remark);
			}
		}
		
		// A cityID of -1 means none is set yet, so it is taken from the top area's id.
		if(CommonUtils.cityID == -1){
			Area area = AreaUtils.query(this);
			if(null != area){
				CommonUtils.cityID = area.getId();
			}
		}
		
		// With no areaId extra and a cityID of 5, the search runs for area 5. mainTypeId stays -1
		// when it is absent.
		areaId = areaId == -1 ? CommonUtils.cityID : areaId;
		
		// The locals shadow the fields, so they are copied here for later requests.
		this.areaId = areaId;
		this.mainTypeId = mainTypeId;
		
		keywords = intent.getStringExtra("keywords");
		//关键字搜索
		Request request = new Request(ShopDelegate.class, HttpManager.shopDelegate, "searchShops",
				new Class[]{int.class, int.class, int.class, String.class, int.class, int.class},
	        	new Object[]{areaId, mainTypeId, shopTypeId, keywords, 1, 10}, 0);
		// First request: page 1, 10 rows. The controls stay disabled until the handler replies.
		HttpManager.getInstance().sendAsynRequest(request, handler);
	}
	
	/**
	 * Must run after coupons is created, because the adapter wraps that same list object.
	 */
	public void initListView(){
		listView = (PullToRefreshListView)findViewById(R.id.listView);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_layout, null);
        loadItemButton = (Button)footerView.findViewById(R.id.loadItemButton);
        loadItemButton.setOnClickListener(this);
        loadProgressBarItem = footerView.findViewById(R.id.progressBarItem);
        listView.addFooterView(footerView);
        
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resets to page 1 but keeps the current rows on screen; the handler replaces them
				// when the reply arrives.
				isRefresh = true;
				count = 1;
				couponSpinner.setEnabled(false);
				areaTextView.setEnabled(false);
				typeTextView.setEnabled(false);
				//正式请求服务器并获取数据
				Request request = new Request(ShopDelegate.class, HttpManager.shopDelegate, "searchShops",
						new Class[]{int.class, int.class, int.class, String.class, int.class, int.class},
			        	new Object[]{areaId, mainTypeId, shopTypeId, keywords, 1, 10}, 0);
				HttpManager.getInstance().sendAsynRequest(request, handler);
			}
		});
        
        baseAdapter = new BaseListAdapter(SearchResultActivity.this,coupons);
        listView.setAdapter(baseAdapter);
        listView.setOnItemClickListener(new BaseListItemClickListener(this));
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		if(viewId == R.id.typeSpinner){
			if(typeAlertDialog == null){
				typeAlertDialog = new AlertDialog.Builder(this).setView(typeExpandListView).create();
			}
			typeAlertDialog.show();
		}
		
		if(viewId == R.id.areaSpinner){
			if(areaAlertDialog == null){
				areaAlertDialog = new AlertDialog.Builder(this).setView(areaExpandListView).create();
			}
			areaAlertDialog.show();
		}
		
		if(viewId == R.id.backButton){
			finish();
		}
		
		// count goes up before the request is sent; the handler takes it back down if the request
		// fails.
		if(viewId == R.id.loadItemButton){
			loadProgressBarItem.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			
			count++;
			isRemove = false;
			
			couponSpinner.setEnabled(false);
			areaTextView.setEnabled(false);
			typeTextView.setEnabled(false);
			
			Request request = new Request(ShopDelegate.class, HttpManager.shopDelegate, "searchShops",
					new Class[]{int.class, int.class, int.class, String.class, int.class, int.class},
		        	new Object[]{areaId, mainTypeId, shopTypeId, keywords, count, 10}, 0);
			HttpManager.getInstance().sendAsynRequest(request, handler);
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		if(isOpen){
			if(position == 0){
				shopTypeId = 0;
			} 
			if(position == 1){
				shopTypeId = 2;
			}
			
			// Unlike pull-to-refresh, the rows are cleared at once and the full loading layout is
			// shown.
			coupons.clear();
			baseAdapter.notifyDataSetChanged();
			
			loaddataLayout.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			
			count = 1;
			isRemove = false;
			
			couponSpinner.setEnabled(false);
			areaTextView.setEnabled(false);
			typeTextView.setEnabled(false);
			
			Request request = new Request(ShopDelegate.class, HttpManager.shopDelegate, "searchShops",
					new Class[]{int.class, int.class, int.class, String.class, int.class, int.class},
		        	new Object[]{areaId, mainTypeId, shopTypeId, keywords, 1, 10}, 0);
			HttpManager.getInstance().sendAsynRequest(request, handler);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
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
		if(null != coupons){
			coupons.clear();
			coupons = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
		String tagName = (String)parent.getTag();
		TextView textView = (TextView)v;
		// The clicked child view must carry an Integer under R.id.categoryId; it becomes the new
		// filter id.
		int tag = (Integer)textView.getTag(R.id.categoryId);
		
		coupons.clear();
		baseAdapter.notifyDataSetChanged();
		
		loaddataLayout.setVisibility(View.VISIBLE);
		// Only one of the two dialogs can be open, but both are checked so the same method serves
		// both lists.
		if(typeAlertDialog != null && typeAlertDialog.isShowing()){
			typeAlertDialog.dismiss();
		}
		if(areaAlertDialog != null && areaAlertDialog.isShowing()){
			areaAlertDialog.dismiss();
		}
		loadItemButton.setVisibility(View.GONE);
		
		if(tagName.equals("type")){
			typeTextView.setText(textView.getText());
			mainTypeId = tag;
		}
		if(tagName.equals("area")){
			areaTextView.setText(textView.getText());
			areaId = tag;
		}
		
		count = 1;
		isRemove = false;
		
		couponSpinner.setEnabled(false);
		areaTextView.setEnabled(false);
		typeTextView.setEnabled(false);
		//发送异步请求
		Request request = new Request(ShopDelegate.class, HttpManager.shopDelegate, "searchShops",
				new Class[]{int.class, int.class, int.class, String.class, int.class, int.class},
	        	new Object[]{areaId, mainTypeId, shopTypeId, keywords, 1, 10}, 0);
		HttpManager.getInstance().sendAsynRequest(request, handler);
		
		// Returns false, so the click is reported as not handled.
		return false;
	}

}
