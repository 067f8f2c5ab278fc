/*
 * Builds a one-level menu of business areas or types from the intent's areaId and typeId extras
 * and the locally stored Area and Type trees. areaId 0 lists the CBD areas found under the stored
 * root area; a positive areaId lists that area's children and a positive typeId lists that type's
 * children, each with the parent's name as title and an extra "all" row first. Each row is
 * inflated from mydefined_listitem and tagged with its kind and id. onClick decodes the tag and
 * opens SearchResultActivity with the area or type id, page 1 and a page size of 50.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Type;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AllCBDActivity extends Activity implements OnClickListener{

	private ImageButton backButton;
	private TextView parentAreaName;
	private LayoutInflater inflater;
	private LinearLayout listLayout;
	/**
	 * Holds Area and Type objects together; addItemView checks each element's class to build its
	 * row.
	 */
	private List<Object> list;//商圈,类型的列表
	/**
	 * Both default to -1 when the extra is missing, which onClick uses to tell which kind of "all"
	 * row was tapped.
	 */
	private int areaId,typeId;
	/**
	 * Whether to add the "all" row; it is true only when the children of one area or type are
	 * listed.
	 */
	private boolean isAll = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allcbd_layout);
        list = new ArrayList<Object>();
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        parentAreaName = (TextView) findViewById(R.id.parentAreaName);
        inflater = LayoutInflater.from(this);
        
        areaId = getIntent().getIntExtra("areaId", -1);
        typeId = getIntent().getIntExtra("typeId", -1);
        
        listLayout = (LinearLayout) findViewById(R.id.listLayout);
        List<Area> areaList = null;
        List<Type> typeList = null;
        if(areaId == 0){//选择的是"全部"-需要把顶级区域的一级商圈显示出来
        	Area area = AreaUtils.query(this);
        	if(area != null){
        		areaList = AreaUtils.findCBDArea(area.getChildren());
        		isAll = false;
        	}
		} else if(areaId > 0){//选择的是某个区域
			isAll = true;
			Area area = AreaUtils.query(this);
			if(area != null){
				Area parentArea = AreaUtils.findAreaById(areaId, area.getChildren());
				if(parentArea != null){
					parentAreaName.setText(parentArea.getName());
					areaList = parentArea.getChildren();
				}
			}
		}
        // Checked apart from areaId, so with both extras positive the type's name replaces the
        // title and its children are appended after the areas.
        if(typeId > 0){
        	Type type = TypeUtils.query(this);
        	if(type != null){
        		isAll = true;
        		// The type is looked up among the children of the root type's first child, not
        		// among the root's direct children.
        		Type parentType = TypeUtils.findTypeById(typeId, type.getChildren().get(0).getChildren());
        		if(parentType != null){
					parentAreaName.setText(parentType.getName());
					typeList = parentType.getChildren();
        		}
        	}
        }
        if(isAll){
        	// The "all" row is tagged "s" so onClick can tell it from the "a" and "t" rows, and it
        	// is added first so it sits at the top.
        	View itemView = inflater.inflate(R.layout.mydefined_listitem, null);
            TextView areaName = (TextView) (itemView.findViewById(R.id.areaName));
            areaName.setText("所有");
            itemView.setTag("s");
            itemView.setOnClickListener(this);
            listLayout.addView(itemView);
        }
        if(areaList != null){
        	list.addAll(areaList);
        	// With types to follow, all rows are added once below.
        	if(typeList == null){
        		addItemView(list);
        	}
        }
        // addItemView draws the whole accumulated list, so with 3 areas and 2 types one call draws
        // 5 rows and hides the divider only on the fifth.
        if(typeList != null){
        	list.addAll(typeList);
        	addItemView(list);
        }
        
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
		
	
	protected void onDestroy() {
		if(list != null){
			list.clear();
			list = null;
		}
		super.onDestroy();
	}


	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
	}
		
	/**
	 * Packs the search parameters into extras for SearchResultActivity; checkAll travels under the
	 * key "isAll" and remark carries the title to show.
	 */
	public void forwardActivity(Context context,int areaId,int mainTypeId,String keywords,int pageNum, int pageSize, boolean checkAll,String remark){
		Intent i = new Intent(context,SearchResultActivity.class);
		i.putExtra("areaId", areaId);
		i.putExtra("mainTypeId", mainTypeId);
		i.putExtra("keywords", keywords);
		i.putExtra("remark", remark);
		i.putExtra("pageNum", pageNum);
		i.putExtra("pageSize", pageSize);
		i.putExtra("isAll", checkAll);
		startActivityForResult(i, CommonUtils.REQUEST_CODE);
	}
	
	/**
	 * Inflates one row per element and adds only Area and Type rows to listLayout; each row's
	 * click comes back to onClick in this activity.
	 */
	public void addItemView(List<Object> list){
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			View itemView = inflater.inflate(R.layout.mydefined_listitem, null);
			TextView devText = (TextView) itemView.findViewById(R.id.dev_line);
			// The last row hides its divider line so the list does not end with a separator.
			if(i == list.size() - 1){
				devText.setVisibility(View.GONE);
			}
			TextView categoryName = (TextView) (itemView.findViewById(R.id.areaName));
			if(obj instanceof Area){
				Area a = (Area) obj;
				itemView.setOnClickListener(this);
				// Tag is a kind prefix plus the id, e.g. "a12" for area 12, which onClick splits
				// again.
				itemView.setTag("a"+a.getId());
				categoryName.setText(a.getName());
				listLayout.addView(itemView);
				listLayout.invalidate();
			} 
			if(obj instanceof Type){
				Type t = (Type) obj;
				itemView.setOnClickListener(this);
				itemView.setTag("t"+t.getId());
				categoryName.setText(t.getName());
				listLayout.addView(itemView);
				listLayout.invalidate();
			}
		}
	}
		
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			break;
		// Rows are matched by R.id.searchListItem, so the root of mydefined_listitem must carry
		// that id for taps to reach this branch.
		case R.id.searchListItem:
			TextView areaName = (TextView)v.findViewById(R.id.areaName);
			String tag = (String) v.getTag();
			if(tag.startsWith("s")){//选择的是"所有"
				// Since "all" rows exist only for a positive areaId or typeId, this branch takes
				// the area when areaId is positive, even if typeId is also set.
				if(areaId != -1){//是一级商圈的"所有"
					forwardActivity(this,areaId,-1, "", 1, 50, true, parentAreaName.getText().toString());
				}else if(typeId != -1){//是二级类型的"所有"
					forwardActivity(this,-1,typeId, "", 1, 50, true, parentAreaName.getText().toString());
				}
			}else{
				// substring(1) drops the one-letter prefix, so "t7" gives type id 7.
				int id = Integer.parseInt(tag.substring(1));
				if(tag.startsWith("a")){
					forwardActivity(this,id,-1, "", 1, 50, false,areaName.getText().toString());
				}else if(tag.startsWith("t")){
					forwardActivity(this,-1,id, "", 1, 50, false,areaName.getText().toString());
				}
			}
			
			break;

		}
		
		
	}

	
	
	
}
