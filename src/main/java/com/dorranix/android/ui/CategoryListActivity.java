/*
 * Lets the user pick a category from a two-level expandable list and returns it to the caller as a
 * result. The groups are the children of the first child of the stored Type tree. Picking a child
 * sends back a pipe-joined string and closes the screen with a custom animation.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorranix.android.adapter.MyExpandableListAdapter;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.entity.Type;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class CategoryListActivity extends Activity implements  OnChildClickListener,OnClickListener {
	private ExpandableListView listView;
	private ImageButton backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);
		listView = (ExpandableListView) findViewById(R.id.expandListView);
		
		// If no type tree is stored, no adapter is set and the list stays empty.
		Type tp = TypeUtils.query(this);
		if (tp != null) {
			Intent i = getIntent();
			boolean isMain = false;
			if (i != null) {
				isMain = i.getBooleanExtra("isMain", false);
			}
			List<Type> typeList = tp.getChildren().get(0).getChildren();
			listView.setAdapter(new MyExpandableListAdapter(this, typeList, false, isMain));
			listView.setOnChildClickListener(this);
		}
		
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		registerForContextMenu(listView);
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		TextView textView = (TextView)v;
		Intent intent = new Intent();
		// Joins the parent id tag, the id tag and the label with '|'. For example, 3, 17 and Food
		// give 3|17|Food.
		intent.putExtra("category", v.getTag(R.id.categoryParentId) + "|" + v.getTag(R.id.categoryId) + "|" +textView.getText());
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.my_alpha_out_action, R.anim.my_scale_out_action);
		return false;
	}
	/**
	 * Only the back button registers this listener, so any click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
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
}
