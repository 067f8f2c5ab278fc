/*
 * Feeds an ExpandableListView with a two-level tree in which each group is a Type or an Area and
 * its children come from that item's getChildren(). The first element of the list passed in fixes
 * the kind, and isArea then decides every cast in the view methods. When isAll is set, a label
 * string is put in front as group 0, so each later group index is one past its index in children
 * and the lookups subtract one. Child 0 of a normal group is the group item itself, so a tap can
 * pick the whole group. Child rows carry the chosen ids as view tags for the click handler.
 */
package com.dorranix.android.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorranix.android.ui.R;
import com.dorranix.android.ui.SearchActivity;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Type;

import java.util.ArrayList;
import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private List<Object> parents;
	/**
	 * Holds one sub-item list per item passed in, in the same order, and never holds an entry for
	 * the leading label.
	 */
	private List<List<Object>> children;
	private Context context;
	private boolean isArea =false;
	/**
	 * Scratch flag written in getChildView to mark that the row shows the group item itself; it is
	 * only meaningful within one call.
	 */
	private boolean isParent=false;
	private boolean isAll=false;
	/**
	 * When true, type rows whose key is already in SearchActivity.haveCategories get a gray
	 * background.
	 */
	private boolean isMain=false;
	private SharedPreferences sp;
	public MyExpandableListAdapter(Context context, Object object,boolean isAll,boolean isMain) {
		this.context = context;
		parents = new ArrayList<Object>();
		// The argument must be a non-empty List of Type or Area objects: get(0) below throws on an
		// empty list, and the unchecked cast lets other contents through until a later cast fails.
		parents.addAll((List<Object>)object);
		this.isAll=isAll;
		this.isMain=isMain;
		Object obj = parents.get(0);
		children = new ArrayList<List<Object>>();
		sp=context.getSharedPreferences("categoryConfig",context.MODE_PRIVATE);
		if (obj instanceof Type) {
			for (Object tempObj : parents) {
				List<Object> temp = new ArrayList<Object>();
				Type tempType = (Type) tempObj;
				temp.addAll(tempType.getChildren());
				children.add(temp);
			}
			isArea=false;
			if(isAll){
				// The label is inserted after children is built, so parents ends up one longer
				// than children and every lookup below corrects for that offset.
				parents.add(0, "所有分类");
			}
		}
		if (obj instanceof Area) {
			for (Object tempObj : parents) {
				List<Object> temp = new ArrayList<Object>();
				Area tempArea = (Area) tempObj;
				temp.addAll(tempArea.getChildren());
				children.add(temp);
			}
			isArea=true;
			if(isAll){
				parents.add(0, "所有区域");
			}
			return;
		}
	}

	@Override
	public int getGroupCount() {
		return parents.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// In all mode group 0 has a single child, the label row. Other groups report one more than
		// their sub-item count because child 0 repeats the group item; for example, with isAll,
		// group 2 whose item has 3 sub-items reads children.get(1) and returns 4.
		if(isAll){
			if(groupPosition==0){
				return 1;
			}else{
				groupPosition=groupPosition-1;
			}
		}
		return children.get(groupPosition).size()+1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parents.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object object=null;
		// Position 0 returns the group item itself, or the label string for group 0 in all mode,
		// matching the extra child counted in getChildrenCount.
		if(childPosition==0){
			object=parents.get(groupPosition);
		}else{
			if(isAll){
				groupPosition=groupPosition-1;
			}
			object=children.get(groupPosition).get(childPosition-1);
		}
		return object;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = null;
		// Reuses a recycled row when given; otherwise it inflates group_listitem without attaching
		// it to the parent.
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.group_listitem, null);
		}
		TextView titleName=(TextView) view.findViewById(R.id.titleName);
		Object temp=parents.get(groupPosition);
		// The leading label is a String, so it is shown with toString before the Type or Area cast
		// below is reached.
		if(isAll){
			if(groupPosition==0){
				titleName.setText(temp.toString());
				return  view;
			}
		}
		if(!isArea){
			Type typeTemp = (Type)temp;
			titleName.setText(typeTemp.getName());
		}else{
			Area areaTemp=(Area)temp;
			titleName.setText(areaTemp.getName());
		}
		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new TextView is built on each call and convertView is not reused.
		TextView textView = getGenericView();
		Object object=null;
		// The all row is tagged with categoryId 2 for areas and 1 for types, and gets no
		// categoryParentId tag.
		if(isAll){
			if(groupPosition==0){
				if(isArea){
					textView.setText("所有区域");
					textView.setTag(R.id.categoryId, 2);
				}else{
					textView.setText("所有分类");
					textView.setTag(R.id.categoryId, 1);
				}
				return textView;
			}
		}
		// Row 0 shows the group item and is tagged with its own id as parent id; other rows use
		// the sub-item's parent_id.
		if(childPosition==0){
			object=parents.get(groupPosition);
			isParent=true;
		}else if(childPosition!=0){
			if(isAll){
				object=children.get(groupPosition-1).get(childPosition-1);
			}else{
				object=children.get(groupPosition).get(childPosition-1);
			}
			isParent=false;
		}
		if(isArea){
			Area typeAreaTemp = (Area)object;
			textView.setText(typeAreaTemp.getName());
			textView.setTag(R.id.categoryId, typeAreaTemp.getId());
			if(isParent){
				textView.setTag(R.id.categoryParentId, typeAreaTemp.getId());
			}else{
				textView.setTag(R.id.categoryParentId, typeAreaTemp.getParent_id());
			}
		}else{
			Type typeTemp = (Type)object;
			textView.setText(typeTemp.getName());
			textView.setTag(R.id.categoryId, typeTemp.getId());
			if(isParent){
				textView.setTag(R.id.categoryParentId, typeTemp.getId());
			}else{
				textView.setTag(R.id.categoryParentId, typeTemp.getParent_id());
			}
			if(isMain){
				// The key has the form parentId|id|name, for example 3|17|name for parent 3 and id
				// 17, and must match an entry in SearchActivity.haveCategories exactly; other rows
				// keep the white background from getGenericView.
				String value=typeTemp.getParent_id()+"|"+typeTemp.getId()+"|"+typeTemp.getName();
				if(SearchActivity.haveCategories.contains(value)){
					textView.setBackgroundResource(R.color.text_gray);
				}
			}
		}
		return textView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public TextView getGenericView() {
		// Rows are full width and 64 pixels high with 36 pixels of left padding; both values are
		// given in pixels.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, 64);
		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		textView.setBackgroundResource(R.color.white);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setTextColor(context.getResources().getColor(R.color.listitem_text_bg_color));
		textView.setPadding(36, 0, 0, 0);
		return textView;
	}
}
