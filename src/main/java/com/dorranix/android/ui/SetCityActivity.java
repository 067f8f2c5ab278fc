/*
 * Lets the user pick a city, either from an alphabetical list or from the located city shown in a
 * header row, and then loads that city's root area before moving on. onCreate builds the list as
 * letter groups from A to Z, floats a letter overlay that onScroll shows while scrolling, and
 * starts a location worker thread when no location is stored yet. Picking the current city when an
 * area is already stored finishes at once. Any other pick saves the name and asks the server for
 * the area asynchronously. The shared handler takes both the location result and the server reply,
 * and on success stores the area and sets the current city ID.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorranix.android.adapter.CityListAdapter;
import com.dorranix.android.adapter.MyLocationListener;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CityUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.LocationUtils;
import com.dorranix.background.delegate.BaseDelegate;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.City;
import com.dorranix.background.entity.LocationInfo;
import com.dorranix.background.entity.Request;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SetCityActivity extends Activity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView partnerCitysListView;
	/** 分组集合 */
	private List<City> tags;
	/** 城市集合 */
	private List<City> cityList;

	private TextView gpsCityTextView;
	private LinearLayout gpsLinearLayout;

	private LinearLayout linearLayout;

	/**
	 * Extras from the launching intent; when non-null they are passed on to MainActivity after a
	 * city is chosen, otherwise the screen just finishes.
	 */
	private Bundle bundle;
	private SharedPreferences configDataSP;

	/**
	 * Letter overlay added straight to the window manager; it stays INVISIBLE until a scroll
	 * reaches a new letter.
	 */
	private TextView mDialogText;
	private WindowManager mWindowManager;
	/**
	 * mShowing tracks whether the overlay is visible; mReady turns true only once the overlay has
	 * been added to the window, and guards both onScroll and the removeView in onDestroy.
	 */
	private boolean mShowing;
	private boolean mReady;
	/**
	 * Posted with a one second delay to hide the overlay; each scroll cancels and reposts it, so
	 * the overlay stays up until scrolling pauses for a second.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();

	Handler mHandler = new Handler();

	private ProgressDialog pDialog;

	private Thread locationThread;

	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

	/**
	 * Letter of the first visible row at the last scroll; it starts empty so the first scroll
	 * shows the overlay.
	 */
	private String mPrevLetter = "";

	/**
	 * cache_area_request is msg.what for every message handled here and also arg1 of a server area
	 * reply; get_location is arg1 of a location result.
	 */
	private static final int cache_area_request = 1;
	private static final int get_location = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.citylist);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		gpsLinearLayout = (LinearLayout) findViewById(R.id.gpsLinearLayout);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		linearLayout.setOnClickListener(this);
		gpsCityTextView = (TextView) findViewById(R.id.gpsCity);
		partnerCitysListView = (ListView) this.findViewById(R.id.cityListView);

		// Holds the last chosen city under previCity.
		configDataSP = this.getSharedPreferences("configdata", MODE_PRIVATE);

		bundle = getIntent().getExtras();

		tags = new ArrayList<City>();
		cityList = new ArrayList<City>();

		// Character codes 65 to 90 are A to Z. Each letter with cities adds a header City whose
		// name and first word are the letter, then those cities, so cities under B and S give B,
		// the B cities, S, the S cities.
		for (int i = 65; i <= 90; i++) {
			String tag = String.valueOf((char) i);
			List<City> cities = CityUtils.findCityByFirstWord(this, tag);
			if (cities != null && cities.size() > 0) {
				City c = new City(tag, tag);
				tags.add(c);
				cityList.add(c);
				cityList.addAll(cities);
				cities.clear();
			}
		}

		// With no cities found, a single S group holding one fixed city keeps both lists
		// non-empty.
		if (cityList.size() == 0) {
			City c = new City("S", "S");
			tags.add(c);
			cityList.add(c);
			cityList.add(new City("深圳", "S"));
		}

		partnerCitysListView.setAdapter(new CityListAdapter(this, tags,
				cityList));
		partnerCitysListView.setOnScrollListener(this);
		partnerCitysListView.setOnItemClickListener(this);

		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// Adding the overlay is posted, so it runs on the main thread after onCreate returns;
		// mReady is set in the same runnable.
		mHandler.post(new Runnable() {
			public void run() {
				mReady = true;
				// Not touchable and not focusable, so the overlay never takes touches or key focus
				// from the list beneath.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});

		// A location kept from an earlier lookup is shown at once and makes the header row
		// clickable. Otherwise a worker thread keeps asking until it gets one or the screen is
		// destroyed.
		LocationInfo info = LocationUtils.getCurrentLocation();
		if (info != null && info.getLocality() != null
				&& !"".equals(info.getLocality())) {
			String currentCityName = info.getLocality();
			gpsLinearLayout.setVisibility(View.GONE);
			gpsCityTextView.setText(currentCityName);
			gpsCityTextView.setVisibility(View.VISIBLE);
			linearLayout.setClickable(true);// 可单击可回首页
		} else {
			locationThread = new Thread(mRunnable);
			locationThread.start();
		}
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
		super.onDestroy();
		// The overlay is removed only if it was added, since removeView throws for a view the
		// window manager does not hold.
		if (mReady) {
			mWindowManager.removeView(mDialogText);
		}
		if (locationThread != null) {
			// Interrupting ends the worker loop at its next check of the interrupted flag.
			locationThread.interrupt();
		}
	}

	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mReady) {
			// Header rows carry their letter as first word, so any visible row yields its group
			// letter.
			String firstLetter = cityList.get(firstVisibleItem)
					.getFirstWord();
			// The overlay is made visible only when the letter differs from the last one; the text
			// and the hide timer are refreshed on every scroll.
			if (!mShowing && !firstLetter.equals(mPrevLetter)) {
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
			}
			mDialogText.setText(firstLetter);
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 1000);
			mPrevLetter = firstLetter;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row view is read as text; an empty name falls back to the fixed default
		// city.
		TextView cityNameText = (TextView) view;
		String name = cityNameText.getText().toString();
		if (name == null || "".equals(name)) {
			name = "深圳";
		}
		Area area = AreaUtils.query(this);
		// Same city as the current one with an area already stored, so no request is sent.
		if (CommonUtils.cityName != null && name.equals(CommonUtils.cityName)
				&& area != null) {
			if (bundle != null) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtras(bundle);
				this.startActivity(intent);
			}
			this.finish();
		} else {
			// The name becomes the current city and is saved before the request, so it stays set
			// even if the load fails.
			CommonUtils.cityName = name;
			configDataSP.edit()
					.putString("previCity", CommonUtils.cityName)
					.commit();
			pDialog = ProgressDialog.show(this, "", "正在加载数据...");
			// Calls findAreaRoot on the base delegate with the city name; the reply goes to
			// handler, which dismisses the progress dialog.
			Request cacheListRequest = new Request(BaseDelegate.class,
					HttpManager.baseDelegate, "findAreaRoot", new Class[] {
							String.class }, new Object[] { CommonUtils.cityName },
					cache_area_request);
			HttpManager.getInstance().sendAsynRequest(cacheListRequest, handler);
		}

	}

	/**
	 * 处理服务器返回的数据
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case cache_area_request:
				int arg1 = msg.arg1;
				Object obj = msg.obj;
				// A location result from the worker: null shows the failure text and leaves the
				// header row unclickable, otherwise the locality is shown and the row becomes
				// clickable.
				if (arg1 == get_location) {
					gpsCityTextView.setVisibility(View.VISIBLE);
					gpsLinearLayout.setVisibility(View.GONE);
					if (obj == null) {
						gpsCityTextView.setText("定位失败");
					} else {
						LocationInfo info = (LocationInfo) obj;
						gpsCityTextView.setText(info.getLocality());
						linearLayout.setClickable(true);// 可单击可回首页
					}
				}

				// 定位结束
				if (arg1 == cache_area_request) {
					// A null Area means the server has none for cityName, so it ends the load as
					// a failure (what 2).
					if (obj == null) {
						handler.sendEmptyMessage(CommonUtils.WHAT_FAIL);
						return;
					}
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					// The area is stored locally and its ID becomes the current city ID before
					// leaving.
					Area area = (Area) obj;
					AreaUtils.insert(SetCityActivity.this, area);
					CommonUtils.cityID = area.getId();
					if (bundle != null) {
						Intent intent = new Intent(SetCityActivity.this,
								MainActivity.class);
						intent.putExtras(bundle);
						SetCityActivity.this.startActivity(intent);
					}
					SetCityActivity.this.finish();
				}
				break;

			// Dismisses the progress dialog if it is showing and shows the load failure toast; the
			// screen stays open for another pick.
			case CommonUtils.WHAT_FAIL:// error
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Toast.makeText(SetCityActivity.this, R.string.loadFail,
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	/**
	 * Loops until LocationUtils.getAddress returns a location, then stores it and hands it to
	 * handler with arg1 get_location. onDestroy interrupts it, which ends the loop. Looper.prepare
	 * may be called only once per thread; a second call throws.
	 */
	private Runnable mRunnable = new Runnable() {
		@SuppressWarnings("static-access")
		public void run() {
			Looper.prepare();
			boolean isSuccess = false;
			while (!isSuccess && !Thread.currentThread().isInterrupted()) {
				LocationInfo info = LocationUtils.getAddress(
						SetCityActivity.this,
						MyLocationListener.getInstance(), false);
				if (info != null) {
					LocationUtils.setCurrentLocation(info);
					isSuccess = true;
					// what is cache_area_request and arg1 get_location, so handleMessage takes the
					// location branch on the main thread.
					Message msg = handler.obtainMessage(cache_area_request,
							info);
					msg.arg1 = get_location;
					handler.sendMessage(msg);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout:
			// The header row uses the name shown in gpsCityTextView and looks it up among the
			// known cities.
			String currentCityName = gpsCityTextView.getText().toString();
			List<City> cities = CityUtils
					.findCityByName(this, currentCityName);
			// A known city follows the same flow as onItemClick; an unknown one gets an alert
			// asking the user to pick an available city.
			if (cities != null && cities.size() > 0) {
				if (CommonUtils.cityName != null
						&& currentCityName.equals(CommonUtils.cityName)
						&& AreaUtils.query(this) != null) {
					if (bundle != null) {
						Intent intent = new Intent(this, MainActivity.class);
						intent.putExtras(bundle);
						this.startActivity(intent);
					}
					this.finish();
				} else {
					CommonUtils.cityName = currentCityName;
					configDataSP
							.edit()
							.putString("previCity",
									CommonUtils.cityName).commit();
					pDialog = ProgressDialog.show(this, "", "正在加载数据...");
					Request cacheListRequest = new Request(BaseDelegate.class,
							HttpManager.baseDelegate, "findAreaRoot",
							new Class[] { String.class },
							new Object[] { CommonUtils.cityName },
							cache_area_request);
					HttpManager.getInstance().sendAsynRequest(cacheListRequest,
							handler);
				}

			} else {
				new AlertDialog.Builder(this).setMessage(
						"亲，您当前定位到的城市暂未开通，请选择已开通的城市！").setPositiveButton("确定",
						null).create().show();
			}
			break;
		}
	}
}
