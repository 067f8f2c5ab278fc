/*
 * Handles taps and long presses on the category slot buttons, where each button's state tag
 * decides what a tap does. A state of -1 marks an empty slot, two values from CommonUtils open
 * fixed screens, and any other value is a type id. A long press on a filled slot asks before
 * deleting it. Confirming clears the slot's entry in the "categoryConfig" preferences and in
 * SearchActivity.haveCategories, and turns the slot back into an empty one.
 */
package com.dorranix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import com.dorranix.android.ui.CategoryListActivity;
import com.dorranix.android.ui.OrdinarilyCouponActivity;
import com.dorranix.android.ui.R;
import com.dorranix.android.ui.SearchActivity;
import com.dorranix.android.ui.SupperCouponActivity;
import com.dorranix.android.ui.Top50Activity;
import com.dorranix.android.util.CommonUtils;

public class CategoryClickListener implements View.OnClickListener,
		View.OnLongClickListener {

	private Activity activity;
	private SharedPreferences sp;

	public CategoryClickListener(Activity activity) {
		this.activity = activity;
		sp = activity.getSharedPreferences("categoryConfig",
				Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		

		int tag = (Integer) v.getTag(R.id.categoryState);
     
		if (tag == -1) {

			// The clicked slot is held in a static field of SearchActivity before the picker opens
			// with request code CommonUtils.REQUEST_CODE.
			SearchActivity.currentView =v;

			Intent intent = new Intent(activity, CategoryListActivity.class);
			// The picker is told it was opened from the main screen only when the host activity is
			// a SearchActivity.
			if(activity instanceof SearchActivity)
				 intent.putExtra("isMain", true);
			activity.startActivityForResult(intent, CommonUtils.REQUEST_CODE);
			
			activity.overridePendingTransition(R.anim.my_scale_in_action, R.anim.my_alpha_in_action);
		}
		else if(tag == CommonUtils.supperCoupon_tag){
			Intent intent = new Intent(activity, SupperCouponActivity.class);
			activity.startActivity(intent);
			
		}
		else if(tag == CommonUtils.bestShop_tag){
			Intent  intent = new Intent(activity, Top50Activity.class);
			activity.startActivity(intent);
		}
		
		else {
			// For any other state, the tag is the type id passed as typeId, and the categoryName
			// label becomes the screen title.
			Intent intent = new Intent(activity,
					OrdinarilyCouponActivity.class);
			intent.putExtra("titleName", v.getTag(R.id.categoryName).toString());
			intent.putExtra("typeId", tag);
			activity.startActivity(intent);
		}
	}

	@Override
	public boolean onLongClick(final View v) {
	
		
		// An empty slot has nothing to delete, so no dialog appears; true is still returned, so a
		// long press never also fires onClick.
		if((Integer)v.getTag(R.id.categoryState)!=-1)
		   new AlertDialog.Builder(activity).setMessage("您确定要删除吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				 SharedPreferences.Editor editor = sp.edit();
	                 
			       // The categoryId tag is both the preferences key and, parsed as an int, the id
			       // of the slot's container view whose name label is hidden afterwards.
			       String key = v.getTag(R.id.categoryId).toString();
			        String value=sp.getString(key, null);
			           if(SearchActivity.haveCategories.contains(value)){
					          SearchActivity.haveCategories.remove(value);
				        }
			     // Putting null through a SharedPreferences editor removes the key.
			     editor.putString(key, null);
			    editor.commit();
			    ImageButton button = (ImageButton)v;
			   button.setBackgroundResource(R.drawable.icon_home_add);
			  button.setTag(R.id.categoryState, -1);
			 activity.findViewById(Integer.parseInt(v.getTag(R.id.categoryId).toString())).findViewById(R.id.categoryName).setVisibility(View.INVISIBLE);			
			}
		})
        .setNegativeButton("取消", null).create().show();
		return true;
	}

}
