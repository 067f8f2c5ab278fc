/*
 * Builds a search screen with four parts: up to three market area rows plus a "more" row, type
 * rows with icons, a keyword box, and a three-page ViewFlipper of category icon buttons. A row's
 * click is routed by the two-letter prefix of its tag, and searches go to SearchResultActivity
 * through forwardActivity. Category buttons are filled from the "categoryConfig" preferences,
 * keyed by their cell's view id, and hold values shaped "ID|subId|typeName". A category returned
 * to onActivityResult is written onto the button held in currentView and saved. Every touch
 * listener feeds one GestureDetector, whose flings page the flipper while count tracks the page.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dorranix.android.adapter.CategoryClickListener;
import com.dorranix.android.util.AnimationUtils;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Type;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商圈
 */
public class SearchActivity extends IndexActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	
	/**
	 * Static and only read in this class; onActivityResult applies a returned category to this
	 * button and does nothing while it is null.
	 */
	public static View currentView=null;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;
	private RelativeLayout relativeLayout3;
	private GestureDetector mGD;
	private ViewFlipper viewFlipper;
	private ImageView picImageView1;
	private ImageView picImageView2;
	private ImageView picImageView3;
	private View scrollView;
	private View linearView;
	
	/**
	 * One-based index of the flipper page shown; onFling keeps it in 1..3 and uses it to pick the
	 * lit indicator.
	 */
	private int count=1;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private LinearLayout cbdLayout;
	private LinearLayout typeLayout;
	private EditText keywords;
	private ImageButton searchBt;
	/**
	 * A static list of the saved category strings, used to reject duplicates. It is rebuilt in
	 * onCreate and cleared in onDestroy of the last search screen still open.
	 */
	public static List<String> haveCategories=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		super.onCreate(savedInstanceState);
		currentButton=searchButton;
		searchBt=(ImageButton)this.findViewById(R.id.searchButton);
		searchBt.setOnClickListener(this);
		inflater = LayoutInflater.from(this);
		cbdLayout = (LinearLayout) findViewById(R.id.CBD);
		typeLayout=(LinearLayout)findViewById(R.id.type_category);
		keywords=(EditText)findViewById(R.id.keywords);
		
		Area area=AreaUtils.query(this);
		if(area!=null){
			List<Area> areaList=area.getChildren();
			addAreaItemView(areaList);
		}
		
		Type type=TypeUtils.query(this);
		if(type!=null){
			// Only the children of the root type's first child become rows; an empty child list
			// makes get(0) throw IndexOutOfBoundsException.
			List<Type> typeList=type.getChildren().get(0).getChildren();
			addTypeItemView(typeList);
		}
		
		// Must be set before initCategoryButton runs below, because that method reads saved
		// categories from it.
		this.sp=this.getSharedPreferences("categoryConfig", Context.MODE_PRIVATE);
		
		haveCategories=new ArrayList<String >();
		int buttonId;
		
		//从首选项取得之前用户的选择,并更新分类图标
		for(int i=0;i<17;i++){
			// Looks up the view named imageButton0 to imageButton16; the numeric id, as a string,
			// is the preference key, and a missing name yields 0.
			buttonId = this.getResources().getIdentifier(
					"imageButton" + i, "id",
					this.getPackageName());
			
			// Every saved slot value goes into the list, so onActivityResult can refuse a category
			// already placed on another button.
			if(sp.contains(buttonId+"")){
				haveCategories.add(sp.getString(buttonId+"", null));
			}
		}
		
		//ViewFlipper事件
		mGD=new GestureDetector(this);
		viewFlipper=(ViewFlipper)findViewById(R.id.viewFlipper);
		viewFlipper.setOnTouchListener(this);
		
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		
		// Only the first page gets the two fixed buttons at child positions 0 and 1; all other
		// cells come from preferences.
		initCategoryButton(relativeLayout1,true);
		initCategoryButton(relativeLayout2,false);
		initCategoryButton(relativeLayout3,false);
		
		picImageView1=(ImageView)findViewById(R.id.picImageView1);
		picImageView2=(ImageView)findViewById(R.id.picImageView2);
		picImageView3=(ImageView)findViewById(R.id.picImageView3);
		
		scrollView=findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(this);
		
		linearView=findViewById(R.id.linearView);
		linearView.setOnTouchListener(this);
		
	}
	
	/**
	 * 分类图标初始化
	 * @param relativeLayout
	 * @param isFirst
	 */
	public void initCategoryButton(RelativeLayout relativeLayout,boolean isFirst){
		
		String[] strs;
		int buttonId;	
		int childCount=relativeLayout.getChildCount();
		for(int i=0;i<childCount;i++){
	        
			View curView=relativeLayout.getChildAt(i);
			// Only RelativeLayout children count as category cells, and each one is expected to
			// hold a categoryIconButton and a categoryName view.
			if(curView instanceof RelativeLayout){
				//向图标添加点击事件
				ImageButton imageButton = (ImageButton)curView.findViewById(R.id.categoryIconButton);
				TextView categoryName=(TextView)curView.findViewById(R.id.categoryName);
				CategoryClickListener l = new CategoryClickListener(this);
				
				//更新类别按钮图标
				if(i==0&&isFirst){
					imageButton.setBackgroundResource(R.drawable.icon_home_super);
					imageButton.setTag(R.id.categoryState,CommonUtils.supperCoupon_tag);
					categoryName.setText("超值优惠");
					categoryName.setVisibility(View.VISIBLE);
				}else if(i==1&&isFirst){
					imageButton.setBackgroundResource(R.drawable.icon_home_famous);
					imageButton.setTag(R.id.categoryState,CommonUtils.bestShop_tag);
					categoryName.setText("名店推荐");
					categoryName.setVisibility(View.VISIBLE);
				}else{
				   //从首选项取得之前用户的选择
				   String value=sp.getString(curView.getId()+"", null);
				   if(value!=null){
					  //value 的构成ID|subId|typeName
					  strs=value.split("\\|");
					  categoryName.setText(strs[2]);
					  categoryName.setVisibility(View.VISIBLE);
					  // The icon is looked up by subId first, then by ID; for "5|12|Food" it tries
					  // icon_home_12, then icon_home_5. If both are missing, the id stays 0.
					  buttonId = this.getResources().getIdentifier(
								"icon_home_" + strs[1], "drawable",
								this.getPackageName());
					  
					  if(buttonId==0){
						  buttonId = this.getResources().getIdentifier(
									"icon_home_" + strs[0], "drawable",
									this.getPackageName());
					  }
						
					  imageButton.setBackgroundResource(buttonId);
					  imageButton.setTag(R.id.categoryState,Integer.parseInt(strs[1]));
					  imageButton.setTag(R.id.categoryName,strs[2]);
				   }else{
					   // -1 marks an empty slot, which shows the add icon.
					   imageButton.setTag(R.id.categoryState, -1);
					   imageButton.setBackgroundResource(R.drawable.icon_home_add);
				   }
				   //长按事件
				   if(relativeLayout.getId()==R.id.relativeLayout1&&i>3){
					    imageButton.setOnLongClickListener(l);
				   }else{
						imageButton.setOnLongClickListener(l);
				   }
				}
				
				// The cell's id is both the preference key and, in onActivityResult, the way back
				// to this cell's name label.
				imageButton.setTag(R.id.categoryId,curView.getId());
				imageButton.setOnClickListener(l);
				// The button, its cell and the page all forward touches, so a swipe can start
				// anywhere; onTouch returns false, so clicks still fire.
				imageButton.setOnTouchListener(this);
				curView.setOnTouchListener(this);
				relativeLayout.setOnTouchListener(this);
				
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.searchListItem:{
				String tag=(String)v.getTag();
				// The first two characters name the kind and the rest is the id, so "ca37" gives
				// 37 and the market branch. Parsing comes before the prefix checks, so every tag
				// needs a numeric tail that fits in an int.
				int id=Integer.parseInt(tag.substring(2));
				//更多区域
				if(tag.startsWith("ma")){
					Intent intent=new Intent(this,AreaListActivity.class);
					// Every screen started here uses REQUEST_CODE. Any RESULT_OK for it is read
					// as a category choice with a "category" extra.
					startActivityForResult(intent,CommonUtils.REQUEST_CODE);
				}else if(tag.startsWith("ca")){
					//热门商圈列表
					TextView areaName= (TextView)v.findViewById(R.id.areaName);
					//全部分类
					this.forwardActivity(this,id,-1,"",1, 10,areaName.getText().toString());
				}else if(tag.startsWith("pt")){
					//全部分类
					Intent intent=new Intent(this,AllCBDActivity.class);
					intent.putExtra("typeId", id);
					startActivityForResult(intent,CommonUtils.REQUEST_CODE);
				}
				break;
			}
				
			case R.id.searchButton:{
				//关键字搜索
				String key=this.keywords.getText().toString().trim();
				// Trimming makes input of only whitespace rejected as well.
				if("".equals(key)){
					Toast.makeText(this, "搜索关键字不能为空", Toast.LENGTH_LONG).show();
				}else{
					// The keyword serves both as the query and as the remark; area and main type
					// are both -1.
					this.forwardActivity(this, -1, -1,key, 1, 10,key);
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 结果页面传递参数
	 * @param context
	 * @param areaId
	 * @param mainTypeId
	 * @param keywords
	 * @param pageNum
	 * @param pageSize
	 * @param remark
	 */
	public void forwardActivity(Context context,int areaId,int mainTypeId,String keywords,int pageNum,int pageSize,String remark){
		Intent intent=new Intent(context,SearchResultActivity.class);
		intent.putExtra("areaId", areaId);
		intent.putExtra("mainTypeId", mainTypeId);
		intent.putExtra("keywords", keywords);
		intent.putExtra("remark", remark);
		intent.putExtra("pageNum", pageNum);
		intent.putExtra("pageSize", pageSize);
		// Uses the same request code as the other screens, so an OK result from here also comes
		// back through onActivityResult.
		startActivityForResult(intent,CommonUtils.REQUEST_CODE);
	}
	
	/**
	 * 添加商圈集合
	 */
	public void addAreaItemView(List<Area> list) {
		/** 显示子地区 */
		int marketCount=0;
		for (int i = 0; i < list.size(); i++) {
			Area parentArea = list.get(i);
			List<Area> children = parentArea.getChildren();
			for (int j = 0; j < children.size(); j++) {
				View item = inflater.inflate(R.layout.mydefined_listitem, null);
				item.setOnClickListener(this);

				TextView name = (TextView) item
						.findViewById(R.id.areaName);
				Area childArea = children.get(j);
				if(childArea.isMarket()){
					// marketCount runs across all parents, so only the first three market children
					// in list order get rows. Later markets are still inflated but never added.
					if(++marketCount>3){
						continue;
					}
					item.setTag("ca"+childArea.getId());
					name.setText(childArea.getName());
					
					cbdLayout.addView(item);
					cbdLayout.invalidate();
				}

			}

		}
		
		View item = inflater.inflate(R.layout.mydefined_listitem, null);
		TextView devLine=(TextView)item.findViewById(R.id.dev_line);
		item.setOnClickListener(this);
		TextView name = (TextView) item
				.findViewById(R.id.areaName);
		// The "ma" prefix sends this row to AreaListActivity; its divider is hidden because it is
		// always the last row.
		item.setTag("ma2130903098");
		name.setText("更多");
		devLine.setVisibility(View.GONE);
		cbdLayout.addView(item);
		cbdLayout.invalidate();
		
	}
	
	public void addTypeItemView(List<Type> typeList) {
		/**分类*/
		for (int i = 0; i < typeList.size(); i++) {
			Type type =typeList.get(i);
			View item = inflater.inflate(R.layout.mydefined_listitem3, null);
			item.setOnClickListener(this);
			TextView name = (TextView) item
					.findViewById(R.id.textName);
			
			item.setTag("pt"+type.getId());
			name.setText(type.getName());
			
			ImageView iconView = (ImageView)item.findViewById(R.id.imageIconView);
			// The icon comes from the type id; a missing drawable gives 0.
			int id = this.getResources().getIdentifier("icon_search_"+type.getId(), "drawable", this.getPackageName());
			iconView.setImageResource(id);
			
			typeLayout.addView(item);
			// Dividers go only between rows, never after the last one.
			if(i<typeList.size()-1){
				View div=inflater.inflate(R.layout.div_line, null);
				typeLayout.addView(div);
			}
			typeLayout.invalidate();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// currentButton is assigned again on every resume, not only in onCreate, before
		// resetCurrentButton runs.
		currentButton=searchButton;
		resetCurrentButton();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Counts the open SearchActivity instances in the inherited activities list. The static
		// list is shared, so it is cleared only when exactly one such screen remains.
		int open=0;
		for(Activity activity:activities){
			if(activity instanceof SearchActivity){
				open++;
			}
		}
		if(haveCategories!=null&&open==1){
			haveCategories.clear();
			haveCategories=null;
		}
		super.onDestroy();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; an OK result is expected to carry data with a "category"
		// extra.
		if(resultCode!=RESULT_OK){
			return ;
		}
		String[] strs;
		//点击图标
		if(requestCode==CommonUtils.REQUEST_CODE){
			String category=data.getStringExtra("category");
			//ID|subId|typeName
			if(haveCategories==null||!haveCategories.contains(category)){
				strs=category.split("\\|");
				if(currentView!=null){
					haveCategories.add(category);
					// The button's categoryId tag holds its cell's id, and the label inside that
					// cell gets the type name.
					TextView categoryName=(TextView)findViewById(Integer.parseInt(currentView.getTag(R.id.categoryId).toString())).findViewById(R.id.categoryName);
					categoryName.setText(strs[2]);
					categoryName.setVisibility(View.VISIBLE);

					ImageButton imageButton=(ImageButton)currentView;
					
					int buttonId = this.getResources().getIdentifier(
							"icon_home_" + strs[1], "drawable",
							this.getPackageName());
					if(buttonId==0){
					    buttonId = this.getResources().getIdentifier(
								"icon_home_" + strs[0], "drawable",
								this.getPackageName());
					}
					// Tags are updated the same way initCategoryButton sets them at startup, so a
					// restart shows the same state.
					currentView.setTag(R.id.categoryState,Integer.parseInt(strs[1]));
					imageButton.setTag(R.id.categoryName,strs[2]);
					imageButton.setBackgroundResource(buttonId);
								
					//新增分类写入首选项
					SharedPreferences.Editor editor=sp.edit();
					// The key is the cell id as a string, the same key onCreate and
					// initCategoryButton read; commit writes synchronously.
					editor.putString(currentView.getTag(R.id.categoryId).toString(), category);
					editor.commit();
					currentView.invalidate();
				}
			}
			
		}
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touched view still handles the event itself.
		mGD.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
	    // Either event can be null, so no direction can be worked out.
	    if((e1==null)||(e2==null)){
	      return false;
	    }else{
	      //e1是按下，e2是松开。如果按下的位置在松开位置右边超过50象素，而且平均速度大于80象素/每秒
	      //意思是如果从右边向左快速滑动屏幕
	      if(e1.getX()-e2.getX()>50 && Math.abs(velocityX)>80){
	        //显示动画效果，从右边进入，左边消失
	      	viewFlipper.setInAnimation(AnimationUtils.inFromRightAnimation());
	      	viewFlipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
	    	
	    	// showNext wraps from the last child to the first, so the cap stops the flipper at
	    	// page 3 and keeps count matched to the page shown.
	    	if(count<3){
	    		viewFlipper.showNext();
		    	count++;
	        }
	      }
	      //如果松开位置的X超过按下位置的X超过50象素，而且平均速度大于80象素/每秒
	      if(e2.getX()-e1.getX()>50 && Math.abs(velocityX)>80){
	        //显示动画效果，从左边进入，右边消失
	    	viewFlipper.setInAnimation(AnimationUtils.inFromLeftAnimation());
		    viewFlipper.setOutAnimation(AnimationUtils.outToRightAnimation());
	    	
	    	// The same guard at page 1 stops showPrevious from wrapping to the last page.
	    	if(count>1){
	    		viewFlipper.showPrevious();
	    		count--;
	    	}
	      }
	      
	      // Lights the indicator for the current page; this runs on every fling, even one too
	      // short to change the page.
	      if(count==1){
	    	picImageView1.setImageResource(R.drawable.pic_on);
	    	picImageView2.setImageResource(R.drawable.pic_off);
	      	picImageView3.setImageResource(R.drawable.pic_off);
	      }else if(count==2){
	    	picImageView1.setImageResource(R.drawable.pic_off);
	      	picImageView2.setImageResource(R.drawable.pic_on);
	      	picImageView3.setImageResource(R.drawable.pic_off);
	      }else if (count==3){
	    	picImageView1.setImageResource(R.drawable.pic_off);
	      	picImageView2.setImageResource(R.drawable.pic_off);
	      	picImageView3.setImageResource(R.drawable.pic_on);
	      }
	    }
	    // Returning false leaves the fling unconsumed.
	    return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
}
