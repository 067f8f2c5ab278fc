/*
 * Base for list screens that adds a pull-down refresh header and a load-more footer. onCreate
 * inflates both views and caches their child views, and onScrollStateChanged moves the header
 * through its states. Subclasses attach footerView and headerView to their own list, register this
 * class as its scroll listener, and implement sendRequest to reload. count and isRefresh carry
 * page and reload state between the scroll logic here and the subclass's response handling.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.TextView;

public abstract class BaseActivity extends Activity implements OnClickListener,OnScrollListener{
	/**
	 * Current page number, starting at 1. It is reset to 1 here when a refresh starts, and
	 * subclasses advance it on load more.
	 */
	protected int count = 1;
	/**
	 * Set before a reload so the subclass's response handler clears the old rows before it appends
	 * the first page.
	 */
	protected boolean isRefresh = false;
	
	protected View loadProgressBarItem;//加载中进度条
	protected View refreshProgressBar;//刷新中进度条
	
	
	protected View footerView;
	protected View headerView;
	protected TextView refreshDefaultView;//下拉刷新
	protected TextView refreshTouchView;//松开刷新
	protected Button loadItemButton;//加载更多
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_layout, null);
		headerView = LayoutInflater.from(this).inflate(R.layout.header_layout, null);
		loadItemButton = (Button) footerView.findViewById(R.id.loadItemButton);
		refreshDefaultView = (TextView) headerView.findViewById(R.id.refresh_default);
		refreshTouchView = (TextView) headerView.findViewById(R.id.refresh_touch);
		refreshProgressBar = headerView.findViewById(R.id.refreshProgressBar);
		// Sends footer button clicks to onClick, which is empty here, so a subclass's onClick
		// override receives the load-more click.
		loadItemButton.setOnClickListener(this);
		
		loadProgressBarItem = footerView.findViewById(R.id.progressBarItem);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change shows the header. When the list comes to rest with position 0
		// first, the header switches to its progress bar. Only a list whose id is listView then
		// resets to page 1, hides the footer button and calls sendRequest.
		headerView.setVisibility(View.VISIBLE);
		int p = 0;
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				p = view.getFirstVisiblePosition();
				if (p == 0) {
					refreshDefaultView.setVisibility(View.GONE);
					refreshTouchView.setVisibility(View.GONE);
					refreshProgressBar.setVisibility(View.VISIBLE);
					if(view.getId() == R.id.listView)
					{
						isRefresh = true;
						count = 1;
						loadItemButton.setVisibility(View.GONE);
						refreshDefaultView.setVisibility(View.GONE);
						refreshTouchView.setVisibility(View.GONE);
						refreshProgressBar.setVisibility(View.VISIBLE);
						
						sendRequest();
					}
					
				}
				
				break;

			case OnScrollListener.SCROLL_STATE_FLING:
				
				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				refreshDefaultView.setVisibility(View.GONE);
				refreshTouchView.setVisibility(View.VISIBLE);
				refreshProgressBar.setVisibility(View.GONE);
				
				break;
		}
	}
	
	public abstract void sendRequest();
}
