/*
 * Shows the stored area tree's top-level areas in an expandable list; tapping a child opens
 * SearchResultActivity for that area with page 1 and a page size of 10, then closes this screen.
 * If AreaUtils.query returns null, no adapter or child listener is set and the list stays empty.
 * Back is the only view given the click listener, so any click finishes the activity.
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
import com.dorranix.android.util.AreaUtils;
import com.dorranix.background.entity.Area;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class AreaListActivity extends Activity implements OnChildClickListener,OnClickListener{
	
	private ExpandableListView listView; 
	private ImageButton backButton;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_list);
		listView = (ExpandableListView) findViewById(R.id.expandListView);
		//查询区域数据
	    Area area = AreaUtils.query(this);
	    
		if(area != null){
			List<Area> areaList = area.getChildren();
			listView.setAdapter(new MyExpandableListAdapter(this, areaList, true, false));
			listView.setOnChildClickListener(this);
		}
		
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		
		registerForContextMenu(listView);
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
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
			TextView textView = (TextView) v;
			// The area id is read from the tag stored under R.id.categoryId, so the adapter must
			// put an Integer there and use a TextView as the child view.
			int areaId = ((Integer)textView.getTag(R.id.categoryId)).intValue();
			
			Intent i = new Intent(this,SearchResultActivity.class);
			i.putExtra("areaId", areaId);
			i.putExtra("mainTypeId", -1);
			i.putExtra("keywords","");
			// The tapped child's text goes along as remark, the title for the result screen.
			i.putExtra("remark", textView.getText());
			i.putExtra("pageNum", 1);
			i.putExtra("pageSize", 10);
			startActivity(i);
			// Finishing here means back from the results returns past this list to the screen
			// before it.
			finish();
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Only backButton uses this listener, so no view id check is needed.
		this.finish();
	}
	
	
	
	
	
}
