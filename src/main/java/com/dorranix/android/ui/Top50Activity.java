/*
 * Shows a list of ranking categories and opens BestShopActivity for the one the user taps.
 * onCreate asks TopShopUtils.query for the categories and adds one inflated row per category to
 * linearLayout. If that query yields nothing, it builds the rows from a built-in name list
 * instead. Each row carries its category id as a view tag, and onClick reads that tag back to
 * build the intent.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorranix.android.util.TopShopUtils;
import com.dorranix.background.dto.TopTypeDTO;
import com.mobclick.android.MobclickAgent;

import java.util.List;

public class Top50Activity extends Activity implements View.OnClickListener{
	
	private ImageButton backButton;
	/**
	 * Fallback row names, used only when the query returns null or an empty list. A name's
	 * position plus one becomes its type id, so the first name gets id 1.
	 */
	private String topNameArray[] = new String[] {"关注度最高","环境最优越","优惠度最高","最适合情侣约会",
			"最适合朋友聚餐","最适合家庭聚会","最适合商务宴请","最适合休闲小憩","连锁店最多","爱美无极限",
			"最便宜的KTV","效果最好的KTV"};
	private List<TopTypeDTO> topTypeList = null;
	private LayoutInflater inflater;
	private LinearLayout linearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top50_layout);
		
		inflater = LayoutInflater.from(this);
		linearLayout = (LinearLayout)this.findViewById(R.id.linearLayout1);
		
		// One params object is shared by every row, so all rows get the same 8/8/10 margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 8;
		params.rightMargin = 8;
		params.topMargin = 10;
		
		topTypeList = TopShopUtils.query(this);
		
		if(topTypeList!=null && topTypeList.size()>0){
			for(TopTypeDTO topType:topTypeList){
				View view = inflater.inflate(R.layout.top50_listitem, null);
				TextView topName = (TextView)view.findViewById(R.id.topName);
				topName.setText(topType.getName());
				view.setLayoutParams(params);
				// onClick reads this tag back and casts it to Integer, so the id stored here must
				// be an Integer.
				view.setTag(R.id.top_shop_id, topType.getId());
				view.setOnClickListener(this);
				linearLayout.addView(view);
			}
		}else{
			for(int i=0;i<topNameArray.length;i++){
				View view = inflater.inflate(R.layout.top50_listitem, null);
				TextView topName = (TextView)view.findViewById(R.id.topName);
				topName.setText(topNameArray[i]);
				view.setLayoutParams(params);
				view.setTag(R.id.top_shop_id, i+1);
				view.setOnClickListener(this);
				linearLayout.addView(view);
			}
		}
		linearLayout.invalidate();
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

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
	public void onClick(View v) {
		// The back button finishes the activity. Any other clicked view is treated as a category
		// row.
		switch(v.getId()) {
			case R.id.backButton:
				finish();
				break;
			default:
				Object obj = v.getTag(R.id.top_shop_id);
				// Views without a top_shop_id tag are ignored, so no activity is started for them.
				if(obj!=null){
					Intent intent = new Intent(this,BestShopActivity.class);
					intent.putExtra("typeId", (Integer)obj);
					startActivity(intent);
				}
				break;
		}
	}
}
