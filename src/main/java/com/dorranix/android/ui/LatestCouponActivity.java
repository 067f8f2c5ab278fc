/*
 * Lists coupons returned by LatestCouponUtils.query, which returns its results directly, so every
 * load happens on the calling thread. Paging does not append: each load re-queries from the start
 * with the limit count * 10 and replaces the whole list. Pull-to-refresh resets the limit to 10.
 * The footer's load button is hidden whenever fewer rows come back than were asked for, since that
 * means nothing more is left. The adapter and the long-click listener are given the same coupons
 * list, so their changes show in the same data.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorranix.android.adapter.BaseListItemClickListener;
import com.dorranix.android.adapter.ItemLongClickListener;
import com.dorranix.android.adapter.StaticCouponListAdapter;
import com.dorranix.android.dto.LatestCoupon;
import com.dorranix.android.util.LatestCouponUtils;
import com.dorranix.android.util.PullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LatestCouponActivity extends Activity implements View.OnClickListener {
	private List<LatestCoupon> coupons;
	private PullToRefreshListView listView;
	private BaseAdapter listAdapter;
	private ImageButton backButton;
	private Button loadItemButton;
	private View footerView;
	private View progressBarItem;

	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.latestcoupon_layout);

		coupons = new ArrayList<LatestCoupon>();

		initListView();

		backButton = (ImageButton) findViewById(R.id.backButton);

		backButton.setOnClickListener(this);

		// The first load happens here, and onResume then triggers a refresh too, so on first start
		// the list is queried twice.
		coupons.addAll(LatestCouponUtils.query(this, 10));
		if (coupons.size() < 10) {
			footerView.setVisibility(View.GONE);
		}
		if (coupons.size() == 0) {
			Toast.makeText(this, "您最近没有浏览过任何商家", Toast.LENGTH_LONG).show();
		} else {
			if (coupons.size() < 10) {
				footerView.setVisibility(View.GONE);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	/** 下拉刷新，点击底部按钮加载更多 */
	public void initListView() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_layout, null);
		loadItemButton = (Button) footerView.findViewById(R.id.loadItemButton);
		loadItemButton.setOnClickListener(this);
		progressBarItem = footerView.findViewById(R.id.progressBarItem);

		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				count = 1;

				// Hides the footer's progress bar if it is showing, so a refresh doesn't leave it
				// visible.
				if (progressBarItem.isShown()) {
					progressBarItem.setVisibility(View.GONE);
				}

				coupons.clear();
				coupons.addAll(LatestCouponUtils.query(LatestCouponActivity.this, 10));

				// Unlike the load-more path, refresh can show the footer again when a full page of
				// 10 comes back.
				footerView.setVisibility(coupons.size() < 10 ? View.GONE : View.VISIBLE);
				listAdapter.notifyDataSetChanged();

				listView.invalidate();
				listView.onRefreshComplete();
			}
		});

		// On older Android versions, ListView only accepts a footer added before setAdapter, so
		// this call must stay ahead of it.
		listView.addFooterView(footerView);
		listAdapter = new StaticCouponListAdapter(this, coupons,R.layout.latestcouponlistitem);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new BaseListItemClickListener(this,false));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this,coupons,listAdapter));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume reloads the list from page one each time the screen comes
		// back, and any pages loaded through the footer are dropped.
		listView.onRefresh();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (coupons != null) {
			coupons.clear();
			coupons = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		case R.id.loadItemButton:
			count++;
			coupons.clear();
			// Example: at count 3 the query asks for 30 rows. If it returns 24, then 24 < 30 and
			// the footer is hidden.
			coupons.addAll(LatestCouponUtils.query(this, count * 10));
			if (coupons.size() < count * 10) {
				footerView.setVisibility(View.GONE);
			}
			listAdapter.notifyDataSetChanged();
			listView.invalidate();
			break;

		}
	}
}
