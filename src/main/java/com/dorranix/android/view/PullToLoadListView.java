/*
 * A ListView whose footer drives paging. When scrolling stops with the footer row visible and the
 * shared MainActivity.isDone flag set, it clears that flag and calls the registered
 * OnLoadListener. removeOnLoadListener ends paging by showing the footer's button in place of its
 * inner layout, and that button opens SearchResultActivity. Every constructor runs initView, so
 * the footer and scroll listener exist however the view is built.
 */
package com.dorranix.android.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.dorranix.android.ui.MainActivity;
import com.dorranix.android.ui.R;
import com.dorranix.android.ui.SearchResultActivity;

public class PullToLoadListView extends ListView implements AbsListView.OnScrollListener,View.OnClickListener{
	
	private View footerView;
	private LayoutInflater inflater;
	private OnLoadListener onLoadListener;
	private Button lookMoreView;
	private View linearLayout;
	private Context context;
	
	
	
	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public PullToLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	

	public PullToLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}



	public PullToLoadListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Adds the footer and registers this view as its own scroll and click listener.
	 */
	public void initView(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		footerView = inflater.inflate(R.layout.index_footer_layout, null);
		lookMoreView = (Button)footerView.findViewById(R.id.loadItemButton);
		lookMoreView.setOnClickListener(this);
		linearLayout = footerView.findViewById(R.id.linearLayout);
		addFooterView(footerView);
		setOnScrollListener(this);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
			int lastVisibleItem = view.getLastVisiblePosition();
			// getCount includes the footer row. With 10 data rows the count is 11, so a load fires
			// only when the last visible position is 10, the footer itself.
			int totalItemCount = getCount();
			// scrolled to the end and no load in progress
			if((lastVisibleItem+1) == totalItemCount && MainActivity.isDone){
				// The flag is cleared before onLoad runs, so later idle events start no second
				// load until something sets it true again.
				MainActivity.isDone = false;
				if(onLoadListener != null){
					onLoadListener.onLoad();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	public interface OnLoadListener{
		public void onLoad();
	}

	
	/**
	 * Also makes the footer show the button instead of the inner layout.
	 */
	public void removeOnLoadListener(){
		this.onLoadListener = null;
		lookMoreView.setVisibility(View.VISIBLE);
		linearLayout.setVisibility(View.GONE);
	}



	@Override
	public void onClick(View v) {
		// Each tap starts a search with fixed extras: areaId and mainTypeId -1, empty keywords and
		// remark, and page 1 with 10 rows.
		Intent intent = new Intent(context,SearchResultActivity.class);
		intent.putExtra("areaId", -1);
		intent.putExtra("mainTypeId", -1);
		intent.putExtra("keywords", "");
		intent.putExtra("remark", "");
		intent.putExtra("pageNum", 1);
		intent.putExtra("pageSize", 10);
		context.startActivity(intent);
	}
	
	

}
