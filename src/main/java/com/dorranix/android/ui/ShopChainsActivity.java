/*
 * Lists the chain branches of one shop in a pull-to-refresh list, ten per page, using asynchronous
 * findChainsByShopId requests whose replies all arrive in handler. count is the last page asked
 * for: onCreate and pull-to-refresh request page 1, and the footer button requests the next page.
 * handler compares count*10 with the server's total to decide whether the button stays. isRefresh
 * marks a pending refresh so the old rows are replaced only once new data arrives.
 */
package com.dorranix.android.ui;

import android.app.Activity;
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
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.background.delegate.ShopDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShopChainsActivity extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private PullToRefreshListView listView;
	private View footerView, loadDataLayout1, loadProgressBarItem;
	private Button loadItemButton;
	/**
	 * count is the 1-based page number most recently requested; shopId is -1 when the intent
	 * carries none.
	 */
	private int count = 1, shopId;
	private BaseAdapter listAdapter;
	private List<ShopListDTO> shopList;
	/**
	 * Static, so every instance shares it and other classes can read it; it is set true once all
	 * rows have been paged in.
	 */
	public static boolean isAll = false;
	private TextView shopNameView;
	private String shopName;
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_chains);
		shopId = getIntent().getIntExtra("shopId", -1);
		shopName = getIntent().getStringExtra("shopName");
		shopNameView = (TextView) findViewById(R.id.shop_name);
		if (shopName != null)
			shopNameView.setText(shopName);
		loadDataLayout1 = findViewById(R.id.loadDataLayout1);
		shopList = new ArrayList<ShopListDTO>();
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		initListView();
		@SuppressWarnings("unchecked")
		Request request = new Request(ShopDelegate.class,
				HttpManager.shopDelegate, "findChainsByShopId", new Class[] {
						int.class, int.class, int.class }, new Object[] {
						shopId, 1, 10 }, 0);
		HttpManager.getInstance().sendAsynRequest(request, handler);
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onDestroy sets shopList to null, so a reply that lands after the screen is gone
			// stops here.
			if (shopList == null) {
				return;
			}
			loadDataLayout1.setVisibility(View.GONE);
			// The footer spinner shows only during a load-more, so this tells whether the reply
			// belongs to one.
			if (loadProgressBarItem.isShown()) {
				loadProgressBarItem.setVisibility(View.GONE);
				// A failed load-more gives its page back and shows its button again.
				if (msg.what == CommonUtils.WHAT_FAIL) {
					count--;
					loadItemButton.setVisibility(View.VISIBLE);
				}
			}
			// Called for every reply, so a pull-to-refresh spinner stops even when the request
			// failed.
			listView.onRefreshComplete();
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				Object object = msg.obj;
				if (object == null) {
					Toast.makeText(ShopChainsActivity.this, "暂无数据",
							Toast.LENGTH_SHORT).show();
				} else {
					Paginated<ShopListDTO> paginated = (Paginated<ShopListDTO>) msg.obj;
					List<ShopListDTO> list = paginated
							.getData();
					// Example with a total of 25: page 1 gives 10 < 25 and shows the button; page
					// 3 gives 30 >= 25, hides it and sets isAll. When the button is already
					// visible and more pages remain, neither branch changes anything.
					if (!loadItemButton.isShown()
							&& count * 10 < paginated.getCount()) {

						loadItemButton.setVisibility(View.VISIBLE);
						ShopChainsActivity.isAll = false;

					} else if (count * 10 >= paginated.getCount()) {

						loadItemButton.setVisibility(View.GONE);
						ShopChainsActivity.isAll = true;
					}
					// Clearing here rather than in onRefresh keeps the old rows on screen until
					// the refresh succeeds.
					if (isRefresh) {
						shopList.clear();
						listAdapter.notifyDataSetChanged();
						isRefresh = false;
					}
					if (list.size() == 0) {
						Toast.makeText(ShopChainsActivity.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					} else {
						shopList.addAll(list);
						listAdapter.notifyDataSetChanged();
						// Scrolls to the first newly added row: with 20 rows after a 10-row page,
						// that is position 10.
						listView.setSelection(shopList.size() - list.size());
						listView.invalidate();
					}

				}
				break;
			case CommonUtils.WHAT_FAIL:
				Toast.makeText(ShopChainsActivity.this, R.string.loadFail,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_layout, null);
		loadItemButton = (Button) footerView.findViewById(R.id.loadItemButton);
		loadItemButton.setOnClickListener(this);
		loadProgressBarItem = footerView.findViewById(R.id.progressBarItem);
		listView.addFooterView(footerView);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onRefresh() {
				isRefresh = true;
				// Resets paging so the button check in handler starts again from page 1.
				count = 1;
				Request request = new Request(ShopDelegate.class,
						HttpManager.shopDelegate, "findChainsByShopId",
						new Class[] { int.class, int.class, int.class },
						new Object[] { shopId, 1, 10 },
						0);
				HttpManager.getInstance().sendAsynRequest(request, handler);
			}
		});

		listAdapter = new BaseListAdapter(ShopChainsActivity.this, shopList,
				R.layout.mycouponlistitem);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new BaseListItemClickListener(
				ShopChainsActivity.this, true));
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
		// Nulling the list makes handler ignore any replies that still arrive.
		if (shopList != null) {
			shopList.clear();
			shopList = null;
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.loadItemButton:
			loadProgressBarItem.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			// Raised before sending; handler lowers it again if the request fails, so the same
			// page can be retried.
			count++;
			Request request = new Request(ShopDelegate.class,
					HttpManager.shopDelegate, "findChainsByShopId",
					new Class[] { int.class, int.class, int.class },
					new Object[] { shopId, count, 10 }, 0);
			HttpManager.getInstance().sendAsynRequest(request, handler);
			break;
		}
	}
}
