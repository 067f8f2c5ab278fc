/*
 * Shows a shop's products in a grid. onCreate backs a GridViewAdapter with an empty list and sends
 * one asynchronous findProdsByShop request for page 1 with up to 50 items. handler hides the
 * loading layout, then either adds the returned products and refreshes the adapter, or shows a
 * toast when the result is empty or failed. No later pages are requested, so at most 50 products
 * ever appear.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.adapter.GridViewAdapter;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.background.delegate.ShopDelegate;
import com.dorranix.background.entity.Product;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShopFoodsActivity extends Activity implements View.OnClickListener {
	private TextView titleName;
	private ImageButton backButton;
	private GridView gridView;
	private BaseAdapter gridAdapter;
	private List<Product> productList;
	private View loadDataLayout;
	private int shopId;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_foods);
		loadDataLayout = findViewById(R.id.loadDataLayout1);
		gridView = (GridView) findViewById(R.id.gridView);
		titleName = (TextView) findViewById(R.id.titleName);
		Intent intent = getIntent();
		// -1 is sent as the shop id when the intent carries none.
		shopId = intent.getIntExtra("shopId", -1);
		titleName.setText(intent.getStringExtra("shopName"));
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		productList = new ArrayList<Product>();
		// The adapter holds this same list, so addAll in handler followed by notifyDataSetChanged
		// is what updates the grid.
		gridAdapter = new GridViewAdapter(ShopFoodsActivity.this, productList);
		gridView.setAdapter(gridAdapter);

		Request request = new Request(ShopDelegate.class,
				HttpManager.shopDelegate, "findProdsByShop", new Class[] {
						int.class, int.class, int.class }, new Object[] {
						shopId, 1, 50 }, 0);
		HttpManager.getInstance().sendAsynRequest(request, handler);
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every reply, so the grid replaces the loader even after a failure and is
			// then left empty.
			loadDataLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				Object object = msg.obj;
				if (object == null) {
					Toast.makeText(ShopFoodsActivity.this, "暂无数据",
							Toast.LENGTH_SHORT).show();
				} else {
					Paginated<Product> paginated = (Paginated<Product>) msg.obj;
					List<Product> list = paginated.getData();
					// A reply with an empty data list gets the same toast as a null body.
					if (list.size() == 0) {
						Toast.makeText(ShopFoodsActivity.this, "暂无数据",
								Toast.LENGTH_SHORT).show();
					} else {
						productList.addAll(list);
						gridAdapter.notifyDataSetChanged();
						gridView.invalidate();
					}

				}
				break;
			case CommonUtils.WHAT_FAIL:
				Toast.makeText(ShopFoodsActivity.this, R.string.loadFail,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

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
	public void onClick(View v) {
		// The back button is the only view given this listener, so any click closes the screen.
		this.finish();
	}
}
