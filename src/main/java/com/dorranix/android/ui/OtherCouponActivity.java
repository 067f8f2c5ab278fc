/*
 * Lists every channel of one shop, fetched ten at a time through asynchronous findChannelsByShopId
 * calls on ShopDelegate, passing the shop id and a page number. onCreate and sendRequest ask for
 * page 1, the load-more button asks for page count after raising it, and all replies go to one
 * Handler. The paging state (count, isRefresh) and the footer, header and progress views are
 * inherited from the base class. The handler updates them in the same way for every reply.
 */
package com.dorranix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.adapter.OtherCouponAdapter;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.ShopDelegate;
import com.dorranix.background.entity.Channel;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家所有优惠列表
 */
public class OtherCouponActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;
	private List<Channel> channelList;
	/**
	 * Read from the "shopId" extra; it is -1 when absent and is still sent as is.
	 */
	private int shopId;
	private BaseAdapter listAdapter;
	private View loadDataLayout;
	private ImageButton backButton;
	private TextView titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_coupon);
		loadDataLayout = findViewById(R.id.loadDataLayout1);
		listView = (ListView)findViewById(R.id.listView);
		titleName =(TextView)findViewById(R.id.titleName);
		Intent intent = getIntent();
		shopId = intent.getIntExtra("shopId", -1);
		final String shopName = intent.getStringExtra("shopName");
		titleName.setText(shopName);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		channelList = new ArrayList<Channel>();
		listAdapter = new OtherCouponAdapter(this,channelList);
		// Header and footer are added before setAdapter, the order ListView requires on older
		// platform releases; the activity itself serves as the scroll listener.
		listView.addFooterView(footerView);
		listView.addHeaderView(headerView);
		listView.setHeaderDividersEnabled(false); 
		listView.setOnScrollListener(this);
		listView.setAdapter(listAdapter);
		Request request = 
			new Request(
				ShopDelegate.class, 
				HttpManager.shopDelegate, 
				"findChannelsByShopId",
				new Class<?>[]{int.class, int.class, 
						int.class}, 
				new Object[]{shopId, 1, 10}, 0
		);
		HttpManager.getInstance().sendAsynRequest(request, handler);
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
		if(channelList!=null){
			channelList.clear();
			channelList = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Two separate checks rather than a switch; only one id matches a given view.
		if(v.getId()==R.id.backButton){
			finish();
		}
		if (v.getId() == R.id.loadItemButton) {
			loadProgressBarItem.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			// The page number rises before the request, and the handler's failure branch lowers it
			// again if this page fails to load.
			count = count + 1;
			Request request = 
				new Request(ShopDelegate.class, 
						HttpManager.shopDelegate, 
						"findChannelsByShopId", 
						new Class<?>[]{int.class, int.class, 
								int.class}, 
						new Object[]{shopId, count, 10}, 0);
			HttpManager.getInstance().sendAsynRequest(request, handler);
		}
	}
	
	@Override
	public void sendRequest() {
		Request request = 
			new Request(ShopDelegate.class, 
					HttpManager.shopDelegate, 
					"findChannelsByShopId",
					new Class<?>[]{int.class, int.class, int.class}, 
					new Object[]{shopId, 1, 10}, 0);
		HttpManager.getInstance().sendAsynRequest(request, handler);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		// 在handler中，对不同消息进行处理
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// channelList is null only after onDestroy, so late replies are dropped.
			if(channelList == null){
				return;
			}
			// The refresh spinner becomes INVISIBLE and keeps its space, while the footer spinner
			// becomes GONE.
			if (refreshProgressBar.isShown()) {
				refreshProgressBar.setVisibility(View.INVISIBLE);
			}
			if (loadProgressBarItem.isShown()) {
				loadProgressBarItem.setVisibility(View.GONE);
			}
			loadDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			List<Channel> objList;
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				if (msg.obj == null) {
					Toast.makeText(OtherCouponActivity.this, "暂无数据",
							Toast.LENGTH_SHORT).show();
				} else {

					Paginated<Channel> pag = (Paginated<Channel>) msg.obj;
					objList = pag.getData();
					// With 25 channels in total, count 2 (20) shows the button and count 3 (30)
					// hides it; a button that is already visible is left as is.
					if (!loadItemButton.isShown()
							&& (count * 10) < pag.getCount()) {
						loadItemButton.setVisibility(View.VISIBLE);
					} else if ((count * 10) >= pag.getCount()) {
						loadItemButton.setVisibility(View.GONE);
					}
					// The old rows are dropped when isRefresh is set.
					if (isRefresh) {
						channelList.clear();
						isRefresh = false;
					}
					// The header is hidden after any non-null success, even an empty page.
					headerView.setVisibility(View.GONE);
					if (objList.size() != 0) {
						channelList.addAll(objList);
						listAdapter.notifyDataSetChanged();
						listView.setSelection(channelList.size()
								- objList.size());
						listView.invalidate();
					} else {
						// An empty page shows a toast and returns without notifying the adapter.
						Toast.makeText(OtherCouponActivity.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				break;
			// There is no default branch: other message codes only hide the loading views above.
			case CommonUtils.WHAT_FAIL:
				// A failed load-more gives its page back, so the button can ask for it again.
				if (count > 1 && loadItemButton.getVisibility() == View.GONE) {
					count = count - 1;
					loadItemButton.setVisibility(View.VISIBLE);
				}
				Toast.makeText(OtherCouponActivity.this,
						R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
