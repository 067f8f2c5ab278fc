/*
 * Shows coupons read through StaticCouponUtils in a pull-to-refresh list whose footer button loads
 * more, ten at a time. The single coupons list is shared with the adapter and both click
 * listeners, so every load refills it in place and then notifies the adapter. Paging re-queries
 * the whole range instead of appending: refresh asks for 10, and each footer click asks for 10
 * more than before. The list is re-read on every resume.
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

import com.dorranix.android.adapter.ItemLongClickListener;
import com.dorranix.android.adapter.StaticCouponItemClickListener;
import com.dorranix.android.adapter.StaticCouponListAdapter;
import com.dorranix.android.dto.StaticCoupon;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.android.util.StaticCouponUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StaticCouponActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView untappedListView ;
	private BaseAdapter listAdapter ;
	private View untappedFooterView ;
	private View untappedProgressBarItem ;
	private Button untappedLoadItemButton ;
	private ImageButton backButton ;
	/**
	 * Number of pages of ten currently shown; starts at 1, is reset to 1 by a refresh, and each
	 * footer click adds one.
	 */
	private int untappedCount = 1 ;
	/**
	 * The adapter and both item listeners hold this same instance, so it must be cleared and
	 * refilled, never replaced, or they would keep showing the old list.
	 */
	private List<StaticCoupon> coupons ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		this.setContentView(R.layout.staticcoupon_layout) ;
		this.coupons = new ArrayList<StaticCoupon>() ;
		this.initListView() ;
		this.backButton = (ImageButton) this.findViewById(R.id.backButton) ;
		this.backButton.setOnClickListener(this) ;
		
		coupons.addAll(StaticCouponUtils.query(this, 10)) ;
		// Fewer than 10 results means nothing more to fetch, so the load-more footer is hidden.
		if(coupons.size() < 10)
		{
			untappedFooterView.setVisibility(View.GONE) ;
		}
		if(coupons.size() == 0)
		{
			Toast.makeText(this, "您没有离线优惠券",Toast.LENGTH_LONG).show() ;
		}
		else
		{
			if(coupons.size() < 10)
			{
				this.untappedFooterView.setVisibility(View.GONE) ;
			}
			this.listAdapter.notifyDataSetChanged() ;
		}
	}
	
	public void initListView()
	{
		untappedListView = (PullToRefreshListView) findViewById(R.id.listView) ;
		untappedFooterView = LayoutInflater.from(this).inflate(R.layout.footer_layout, null) ;
		untappedLoadItemButton = (Button) untappedFooterView.findViewById(R.id.loadItemButton) ;
		untappedLoadItemButton.setOnClickListener(this) ;
		untappedProgressBarItem = untappedFooterView.findViewById(R.id.progressBarItem) ;
		untappedListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Back to the first page, so the next footer click asks for 20 rather than
				// continuing from an older count.
				untappedCount = 1 ;
				if(untappedProgressBarItem.isShown())
				{
					untappedProgressBarItem.setVisibility(View.GONE) ;
				}
				coupons.clear() ;
				coupons.addAll(StaticCouponUtils.query(StaticCouponActivity.this, 10)) ;
				// A full page makes the footer visible again, since an earlier load-more may have
				// hidden it.
				untappedFooterView.setVisibility(coupons.size() < 10 ? View.GONE : View.VISIBLE) ;
				listAdapter.notifyDataSetChanged() ;
				untappedListView.invalidate() ;
				untappedListView.onRefreshComplete() ;
			}
		}) ;
		// On older platform versions addFooterView must come before setAdapter, so this order is
		// kept.
		untappedListView.addFooterView(untappedFooterView) ;
		listAdapter = new StaticCouponListAdapter(this,coupons) ;
		untappedListView.setAdapter(listAdapter) ;
		untappedListView.setOnItemClickListener(new StaticCouponItemClickListener(this,coupons)) ;
		untappedListView.setOnItemLongClickListener(new ItemLongClickListener(this,coupons,listAdapter)) ;
	}

	@Override
	protected void onResume() {
		super.onResume() ;
		// Re-reads the first page on every resume, including the first resume after onCreate.
		untappedListView.onRefresh() ;
		MobclickAgent.onResume(this) ;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this) ;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.backButton :
				
				this.finish() ;
				
				break ;
			case R.id.loadItemButton :
				
				// Example: after two clicks untappedCount is 3 and the query asks for 30; if only
				// 24 come back, 24 < 30 hides the footer.
				untappedCount = untappedCount + 1 ;
				
				// The query returns the whole range from the start, so the old items are dropped
				// first to avoid duplicates.
				coupons.clear() ;
				coupons.addAll(StaticCouponUtils.query(this, (untappedCount * 10))) ;
				
				if(coupons.size() < (untappedCount * 10))
				{
					this.untappedFooterView.setVisibility(View.GONE) ;
				}
				this.listAdapter.notifyDataSetChanged() ;
				this.untappedListView.invalidate() ;
				
				break ;
		}
	}
}
