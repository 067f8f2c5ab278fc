/*
 * Loads a paged shop list by calling findSuperCoupons with the city id, a page number and a page
 * size of 10. The same shopList feeds both a pull-to-refresh list and a gallery, and the model
 * button swaps them with a two-stage 3D flip. Requests come from onCreate, a pull refresh, the
 * footer button and a right-to-left fling. Every response goes through the handler, which appends
 * the page, shows the total in the title, toggles the footer button and sets the static isAll.
 * onDestroy nulls shopList so that responses arriving later are ignored.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.adapter.BaseListAdapter;
import com.dorranix.android.adapter.BaseListItemClickListener;
import com.dorranix.android.adapter.GalleryAdapter;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.PullToRefreshListView;
import com.dorranix.android.util.Rotate3dAnimation;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Request;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SupperCouponActivity extends Activity implements View.OnClickListener , GestureDetector.OnGestureListener , View.OnTouchListener {
	private boolean isRefresh = false ;   //标识是否是下拉刷新
	private boolean isPicModel = false ;  //记录显示模式,初始为普通显示
	/**
	 * Public and static, so it outlives the activity; set true once count * 10 reaches the total
	 * reported by the server.
	 */
	public static boolean isAll = false ; //记录店铺是否已经都出来了
	
	private ImageButton backButton ;   //返回按钮
	private ImageButton modelButton ;  //显示模式切换按钮
	private TextView titleTextView ;   //标题部分
	private RelativeLayout relativeLayout1 ;
	private RelativeLayout relativeLayout2 ;
	private View footerView ;
	private View loadProgressBarItem ;
	private Button loadItemButton ;
	private Gallery gallery ;
	private PullToRefreshListView listView ;
	private FrameLayout viewFlipper ;
	private BaseAdapter listAdapter ;  //列表显示的数据适配器
	private BaseAdapter galleryAdapter ;  //图片显示的数据适配器
	private ProgressDialog dialog ;
	/**
	 * Page requested last; the footer button and a fling add one, a refresh resets it, and a
	 * failed load-more takes it back.
	 */
	private int count = 1 ;  //请求次数,默认为1
	/**
	 * Touch events reach it only through onTouch, and of its callbacks only onFling does any work.
	 */
	private GestureDetector mGD ;
	private List<ShopListDTO> shopList ; //数据源
	private View loadDataLayout1 ;
	private View loadDataLayout2 ;
	/**
	 * Each response, success or failure, hides the loading views and dismisses any dialog. It also
	 * ends the pull refresh, so none of them stays stuck. A response that comes after onDestroy is
	 * dropped.
	 */
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message message){
			super.handleMessage(message);
			if(shopList == null)
			{
				return ;
			}
			loadDataLayout1.setVisibility(View.GONE) ;
			loadDataLayout2.setVisibility(View.GONE) ;
			if(loadProgressBarItem.isShown())
			{
				loadProgressBarItem.setVisibility(View.GONE) ;
			}
			if(null != dialog && dialog.isShowing())
			{
				dialog.dismiss() ;
			}
			listView.onRefreshComplete() ;
			switch(message.what)
			{
				case CommonUtils.WHAT_SUCCESS :
					if(null == message.obj)
					{
						Toast.makeText(SupperCouponActivity.this, "暂无数据", Toast.LENGTH_SHORT).show() ;
					}
					else
					{
						Paginated<ShopListDTO> pag = (Paginated<ShopListDTO>) message.obj ;
						List<ShopListDTO> objList = pag.getData() ;
						titleTextView.setText("超值优惠(" + pag.getCount() + ")") ;
						// Example with total 25: count 1 gives 10 < 25, so the button shows; after
						// one click, count 2 gives 20 < 25 and it shows again; count 3 gives 30 >=
						// 25, so it hides and isAll becomes true.
						if(!loadItemButton.isShown() && count * 10 < pag.getCount()) 
						{
							loadItemButton.setVisibility(View.VISIBLE) ;
							isAll = false ;
						}
						else if(count * 10 >= pag.getCount())
						{
							loadItemButton.setVisibility(View.GONE) ;
							isAll = true ;
						}
						// A refresh clears the old items only when its response succeeds, so they
						// stay on screen while it is pending and after a failure.
						if(isRefresh)
						{
							shopList.clear() ;
							isRefresh = false ;
						}
						if(objList.size() == 0)
						{
							Toast.makeText(SupperCouponActivity.this, "暂无数据", Toast.LENGTH_SHORT).show() ;
							break ;
						}
						else
						{
							shopList.addAll(objList) ;
							listAdapter.notifyDataSetChanged() ;
							galleryAdapter.notifyDataSetChanged() ;
							// Jumps to the first row of the new page; e.g. with 20 items after
							// adding 10, selection goes to position 10.
							listView.setSelection(shopList.size() - objList.size()) ;
							listView.invalidate() ;
						}
					}
					break ;
				case CommonUtils.WHAT_FAIL :
					
					// A failed load-more gives its page back, so the button can ask for it again.
					if(count > 1 && loadItemButton.getVisibility() == View.GONE)
					{
						count = count - 1 ;
						loadItemButton.setVisibility(View.VISIBLE) ;
					}
					Toast.makeText(SupperCouponActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show() ;
					break ;
			}
		}
	} ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		this.setContentView(R.layout.suppercoupon) ;
		// This constructor makes the activity itself the gesture listener.
		this.mGD = new GestureDetector(this) ;
		this.loadDataLayout1 = this.findViewById(R.id.loadDataLayout1) ;
		this.loadDataLayout2 = this.findViewById(R.id.loadDataLayout2) ;
		this.relativeLayout1 = (RelativeLayout) this.findViewById(R.id.relativeLayout1) ;
		this.relativeLayout2 = (RelativeLayout) this.findViewById(R.id.relativeLayout2) ;
		this.gallery = (Gallery) this.findViewById(R.id.gallery) ;
		this.shopList = new ArrayList<ShopListDTO>() ;
		this.galleryAdapter = new GalleryAdapter(this,shopList,this) ;
		this.gallery.setAdapter(this.galleryAdapter) ;
		this.gallery.setOnItemClickListener(new BaseListItemClickListener(this)) ;
		this.backButton = (ImageButton) this.findViewById(R.id.backButton) ;
		this.modelButton = (ImageButton) this.findViewById(R.id.modelButton) ;
		this.backButton.setOnClickListener(this) ;
		this.modelButton.setOnClickListener(this) ;
		this.viewFlipper = (FrameLayout) findViewById(R.id.viewFlipper) ;
		// Keeps the children's drawing caches after animations, which the repeated flips of this
		// container reuse.
		this.viewFlipper.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE) ;
		this.initListView() ;
		this.titleTextView = (TextView) this.findViewById(R.id.titleText) ;
		// A city id of -1 means none is chosen yet; the stored area fills it in, and if there is
		// none the request still goes out with -1.
		if(CommonUtils.cityID == -1)
		{
			Area area = AreaUtils.query(this) ;
			if(area != null)
			{
				CommonUtils.cityID = area.getId() ;
			}
		}
		// First page, 10 per page; no dialog is shown, as the loadDataLayout views cover the wait
		// until the handler hides them.
		Request request = new Request(IndexDelegate.class,HttpManager.indexDelegate,"findSuperCoupons"
				,new Class[]{int.class,int.class,int.class},
				new Object[]{CommonUtils.cityID,1,10},0) ;
		HttpManager.getInstance().sendAsynRequest(request, handler) ;
	}
	
	public void initListView()
	{
		this.listView = (PullToRefreshListView) findViewById(R.id.listView) ;
		this.footerView = LayoutInflater.from(this).inflate(R.layout.footer_layout, null) ;
		this.loadItemButton = (Button) footerView.findViewById(R.id.loadItemButton) ;
		this.loadItemButton.setOnClickListener(this) ;
		this.loadProgressBarItem = footerView.findViewById(R.id.progressBarItem) ;
		this.listView.addFooterView(this.footerView) ;
		this.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Only flags the refresh; the handler does the clearing once the response arrives.
				isRefresh = true ;  //标识是下拉刷新
				count = 1 ;
				Request request = new Request(IndexDelegate.class,HttpManager.indexDelegate,"findSuperCoupons"
						,new Class[]{int.class,int.class,int.class},
						new Object[]{CommonUtils.cityID,1,10},0) ;
				HttpManager.getInstance().sendAsynRequest(request, handler) ;
				
			}
		}) ;
		this.listAdapter = new BaseListAdapter(this,shopList) ;
		this.listView.setAdapter(this.listAdapter) ;
		this.listView.setOnItemClickListener(new BaseListItemClickListener(this)) ;
	}

	@Override
	protected void onResume() {
		super.onResume() ;
		MobclickAgent.onResume(this) ;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this) ;
	}
	
	@Override
	protected void onDestroy() {
		// Nulling the list is what the handler checks to drop late responses; clearing it first
		// also empties the list the adapters still hold.
		if(this.shopList != null)
		{
			this.shopList.clear() ;
			this.shopList = null ;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.backButton :
				
				this.finish() ;
				
				break ;
			case R.id.loadItemButton :
				
				// The button stays hidden until the response comes back; the failure branch of the
				// handler looks for this hidden state to give the page back.
				this.loadProgressBarItem.setVisibility(View.VISIBLE) ;
				this.loadItemButton.setVisibility(View.GONE) ;
				this.count = this.count + 1 ;
				Request request = new Request(IndexDelegate.class,HttpManager.indexDelegate,"findSuperCoupons",
						new Class[]{int.class,int.class,int.class},new Object[]{CommonUtils.cityID,count,10},0) ;
				HttpManager.getInstance().sendAsynRequest(request, handler) ;
				
				break ;
			case R.id.modelButton :
				
				// Going to pictures passes position 0 (0 to 90, then 90 to 180); going back passes
				// -1 (180 to 90, then 90 to 0), so each switch is two quarter turns with the swap
				// at the edge-on point.
				if(this.isPicModel)
				{
					this.applyRotation(-1,180, 90) ;   // 此处是模拟两次旋转，使切换图片显示更为自然
					this.modelButton.setImageResource(R.drawable.pic_model) ;
					this.isPicModel = false ;
				}
				else
				{
					this.applyRotation(0, 0, 90) ;
					this.modelButton.setImageResource(R.drawable.list_model) ;
					this.isPicModel = true ;
				}
				
				break ;
		}
	}
	
	private void applyRotation(int posistion , float start , float end)
	{
		// The flip pivots around the centre of the container, recomputed each time in case its
		// size has changed.
		final float centerX = viewFlipper.getWidth() / 2.0f ;
		final float centerY = viewFlipper.getHeight() / 2.0f ;
		
		Rotate3dAnimation rotation = new Rotate3dAnimation(start , end , centerX , centerY , 310.0f , true , false) ;
		rotation.setDuration(500) ;
		// Holds the edge-on 90 degree pose until SwapViews starts the second half, so the old view
		// does not flash back in between.
		rotation.setFillAfter(true) ;
		rotation.setInterpolator(new AccelerateInterpolator()) ;
		rotation.setAnimationListener(new DisplayNextView(posistion)) ;
		viewFlipper.startAnimation(rotation) ;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		mGD.onTouchEvent(event) ;
		
		// Returns false so the touched view keeps its normal handling; the detector only watches.
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
		
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Any right-to-left fling counts, whatever its speed; it requests the next page behind a
		// dialog that the handler dismisses.
		if(e1.getX() - e2.getX() > 0)  // 表示从右向左滑动
		{
			this.count = this.count + 1 ;
			this.dialog = ProgressDialog.show(this, "", "正在获取数据...") ;
			Request request = new Request(IndexDelegate.class, HttpManager.indexDelegate, "findSuperCoupons", 
					new Class[]{int.class,int.class,int.class},new Object[]{CommonUtils.cityID,count,10}
			, 0) ;
			HttpManager.getInstance().sendAsynRequest(request, handler) ;
		}
		
		return false;
	}
	
	
	@Override
	public void onShowPress(MotionEvent e) {
		
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}
	
	/**
	 * Carries the position from applyRotation to SwapViews when the first quarter turn ends.
	 */
	private final class DisplayNextView implements Animation.AnimationListener
	{
		private final int mPosition ;
		
		private DisplayNextView(int posistion)
		{
			this.mPosition = posistion ;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			// Posting runs the swap on a later pass of the UI loop, after this callback has
			// returned.
			viewFlipper.post(new SwapViews(mPosition)) ;
		}
	}
	
	private final class SwapViews implements Runnable
	{
		private final int mPosition ;
		
		
		public SwapViews(int posistion)
		{
			this.mPosition = posistion ;
		}
		
		
		@Override
		public void run() {
			
			final float centerX = viewFlipper.getWidth() / 2.0f ;
			final float centerY = viewFlipper.getHeight() / 2.0f ;
			Rotate3dAnimation rotation ;
			
			// Position 0 shows relativeLayout2 and continues 90 to 180; -1 shows relativeLayout1
			// and continues 90 to 0, finishing the turn the first half began.
			if(mPosition > -1)
			{
				relativeLayout1.setVisibility(View.GONE) ;
				relativeLayout2.setVisibility(View.VISIBLE) ;
				relativeLayout2.requestFocus() ;
				rotation = new Rotate3dAnimation(90, 180, centerX , centerY , 310.0f , false , true) ;
			}
			else
			{
				relativeLayout2.setVisibility(View.GONE) ;
				relativeLayout1.setVisibility(View.VISIBLE) ;
				relativeLayout1.requestFocus() ;
				rotation = new Rotate3dAnimation(90, 0, centerX , centerY , 310.0f , false , false) ;
			}
			rotation.setDuration(500) ;
			rotation.setFillAfter(true) ;
			rotation.setInterpolator(new DecelerateInterpolator()) ;
			viewFlipper.startAnimation(rotation) ;
		}
	}
}
