/*
 * Shows a shop's comments ten per page and lets the user add one through CommentDialogActivity. It
 * reuses BaseActivity's header and footer. The footer button loads the next page. Two things
 * reload page 1 through sendRequest: resting at the top of the list, and a successful return from
 * the dialog. One handler merges every response into commentList.
 */
package com.dorranix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorranix.android.adapter.OtherCouponAdapter;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.InteractiveDelegate;
import com.dorranix.background.entity.Comment;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity implements OnClickListener {
	private ImageButton backButton;
	private Button commentButton;
	private ListView listView;
	private int shopId; 
	private BaseAdapter listAdapter;
	private List<Comment> commentList;
	private View loadDataLayout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.comment_layout);
		// BaseActivity.onCreate creates footerView and headerView, so it must run before they are
		// added to the list below.
		super.onCreate(savedInstanceState);
		loadDataLayout = findViewById(R.id.loadDataLayout1);
		listView = (ListView) findViewById(R.id.listView);
		// Set to -1 when no shop id was passed; the requests still go out with that value.
		shopId = getIntent().getIntExtra("shopId", -1);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		commentButton = (Button) findViewById(R.id.commentButton);
		commentButton.setOnClickListener(this);
		commentList = new ArrayList<Comment>();
		listAdapter = new OtherCouponAdapter(this, commentList);
		listView.addFooterView(footerView);
		listView.addHeaderView(headerView);
		listView.setHeaderDividersEnabled(false);
		// Sends scroll states to BaseActivity.onScrollStateChanged, which calls sendRequest when
		// this list, whose id is listView, comes to rest at the top.
		listView.setOnScrollListener(this);
		listView.setAdapter(listAdapter);
		
		Request request = new Request(InteractiveDelegate.class,HttpManager.interactiveDelegate, "findCommsByShop", 
				new Class[] { int.class ,int.class,int.class}, new Object[] {shopId,1,10}, 0);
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
		if(commentList!=null) {
			commentList.clear();
			commentList = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.commentButton)
		{
			Intent intent=new Intent(this,CommentDialogActivity.class);
			intent.putExtra("shopId", shopId);
			// Uses request code 0. onActivityResult reloads on RESULT_OK whatever the request code
			// is.
			startActivityForResult(intent, 0);
		}
		if(v.getId() == R.id.backButton)
		{
			finish();
		}
		// Uses the footer button and progress bar that BaseActivity created. count advances first,
		// so the first click asks for page 2.
		if(v.getId() == R.id.loadItemButton)
		{
			loadProgressBarItem.setVisibility(View.VISIBLE);
			loadItemButton.setVisibility(View.GONE);
			count++;
			Request request = new Request(InteractiveDelegate.class,HttpManager.interactiveDelegate, "findCommsByShop", 
					new Class[] { int.class ,int.class,int.class}, new Object[] {shopId,count,10}, 0);
			HttpManager.getInstance().sendAsynRequest(request, handler);
		}
		
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// onDestroy nulls commentList, so late responses are dropped here.
			if(commentList == null){
				return;
			}
			if (refreshProgressBar.isShown()) {
				refreshProgressBar.setVisibility(View.INVISIBLE);
			}
			if (loadProgressBarItem.isShown()) {
				loadProgressBarItem.setVisibility(View.GONE);
			}
			loadDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			List<Comment> objList ;
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				if(msg.obj==null) {
					Toast.makeText(CommentActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					return;
				}
				Paginated<Comment> pag = (Paginated<Comment>)msg.obj;
				objList =  pag.getData();
				// Uses the same ten-row page size as the requests. Page 2 gives 20 < 35 and keeps
				// the button; page 4 gives 40 >= 35 and hides it.
				if (!loadItemButton.isShown()&& count * 10 < pag.getCount()) {
					loadItemButton.setVisibility(View.VISIBLE);
				} else if (count * 10 >= pag.getCount()) {
					loadItemButton.setVisibility(View.GONE);
				}
				if(isRefresh) {
					commentList.clear();
					listAdapter.notifyDataSetChanged();
					isRefresh = false;
				}
				// Hides the refresh header after each successful response; onScrollStateChanged
				// shows it again on the next scroll.
				headerView.setVisibility(View.GONE);
				if(objList.size()==0) {
					Toast.makeText(CommentActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
				} else {
					commentList.addAll(objList);
					listAdapter.notifyDataSetChanged();
					// Moves to the position equal to the number of comments held before this page.
					// The list's header occupies position 0.
					listView.setSelection(commentList.size()-objList.size());
					listView.invalidate();
				}
				break;
			case CommonUtils.WHAT_FAIL:
				Toast.makeText(CommentActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// On RESULT_OK from the dialog, the list reloads from page 1 and the handler replaces
			// its rows.
			isRefresh = true;
			count = 1;
			sendRequest();
		}
	}
	@Override
	public void sendRequest()
	{
		// Always asks for page 1 with ten rows. Both callers set count and isRefresh before they
		// call this method.
		Request request = new Request(InteractiveDelegate.class,HttpManager.interactiveDelegate, "findCommsByShop", 
				new Class[] { int.class ,int.class,int.class}, new Object[] {shopId,1,10}, 0);
		HttpManager.getInstance().sendAsynRequest(request, handler);
	}
}
