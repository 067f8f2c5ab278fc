/*
 * Runs the startup screen: it gets the network, device and location ready, refreshes cached server
 * configuration, then opens the next screen. onCreate restores the stored category layout, MAC,
 * token, user and city into the static HttpManager and CommonUtils fields. onResume starts worker
 * threads for device token, registration, cities, types and top types, and sends an asynchronous
 * "start" request. Once location is settled, mRunnable posts get_location to the handler, which
 * runs init and checkLatestVersion. Each asynchronous reply comes back to the handler as
 * WHAT_SUCCESS tagged by arg1, and every success path ends in an index_request message that starts
 * the next activity.
 */
package com.dorranix.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorranix.android.ui.R;
import com.dorranix.android.util.AreaUtils;
import com.dorranix.android.util.CityUtils;
import com.dorranix.android.util.CommonUtils;
import com.dorranix.android.util.HttpManager;
import com.dorranix.android.util.LocationUtils;
import com.dorranix.android.util.TopShopUtils;
import com.dorranix.android.util.TypeUtils;
import com.dorranix.background.delegate.BaseDelegate;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.delegate.PushDelegate;
import com.dorranix.background.dto.StartbackDTO;
import com.dorranix.background.dto.StartupDTO;
import com.dorranix.background.dto.TopTypeDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.City;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.Type;
import com.dorranix.background.entity.User;
import com.dorranix.background.util.Paginated;
import com.mobclick.android.MobclickAgent;

import java.util.List;

import org.androidpn.client.ServiceManager;

public class LoadActivity extends Activity {

	/** 获得配置文件版本 */
	private static final int get_version_request = 5;
	/** 本地有缓存是执行的请求 */
	private static final int cache_type_request = 2;
	/** 获得配置文件 */
	private static final int get_config_version = 8;
	/** 请求首页数据 */
	private static final int index_request = 3;
	/** 得到坐标 */
	private static final int get_location = 6;
	/** 设置返回 */
	private static final int request_code = 9;
	/**客户端版本号*/
	private String clientVersion = null;
	/**下载地址*/
	private String apkAddr = null;
	/**客户端版本数值*/
	private String clientVersionValue = null;
	/**判断是否为从网络设置中返回*/
	private boolean isNetworkSet = false;
	/**终端MAC地址*/
	private String mac;
	/**存储有效用户ID等值*/
	private SharedPreferences customerInfo;
	/**存储应用Data数据*/
	private SharedPreferences configDataSP;
	/**
	 * Holds the category button layout, keyed by the resource id of each image button as a string.
	 */
	private SharedPreferences categoryConfigSP;
	/**
	 * Shared editor reused by the handler and checkLatestVersion; each use takes a fresh edit()
	 * first.
	 */
	private SharedPreferences.Editor editor;
	/**通知网络设置Dialog*/
	private AlertDialog setNetworkDialog;
	/**通知GPS设置Dialog*/
	private AlertDialog setGPSDialog;
	/**数组位置，用于内容是否有更新的判断*/
	private int[] codeIndex;
	/**
	 * Sum of the change flags 8, 16, 32, 64, 128 and 256, sent to getConfigdata. For example, a
	 * changed client and about-us version gives 8 + 32 = 40, and codeIndex becomes [8, 32, 0,
	 * ...].
	 */
	private int code = 0;
	
	//缓存城市
	private Runnable getPartnerCitysRunnable = new Runnable(){
		public void run() {
			// Each of these runnables runs on its own new Thread, so Looper.prepare is called once
			// per thread and does not throw.
			Looper.prepare();
			Request request = new Request(
					BaseDelegate.class, HttpManager.baseDelegate,
					"getPartnerCitys", new Class<?>[] {}, new Object[] {}, 0);
			Object obj = HttpManager.getInstance().sendSyncRequest(request);
			// Only an Area reply is stored; a null or any other type leaves the city cache empty,
			// and onResume tries again on a later launch.
			if(obj instanceof Area){
				Area area = (Area)obj;
				CityUtils.insert(LoadActivity.this, area);
			}
		} 
		
	};
	//优惠券类型操作
	private Runnable getTypeRunnable = new Runnable(){
		public void run() {
			// Runs the type SQL before the tree query so that queryTreeType reads the populated
			// table, then publishes the tree in CommonUtils.type.
			TypeUtils.execSQL(LoadActivity.this);
			CommonUtils.type = TypeUtils.queryTreeType(LoadActivity.this);
		} 
		
	};
	//启动动画
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			try {
				// Holds the splash screen for about one second before the location step goes to
				// the handler.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//获取地理位置
			Message msg = handler.obtainMessage(CommonUtils.WHAT_SUCCESS, null);
			msg.arg1 = LoadActivity.get_location;
			handler.sendMessage(msg);
		}
	};
	
	private Runnable sendDeviceTokenRunnable = new Runnable(){

		@Override
		public void run() {
			Looper.prepare();
			Class<?> targetDelegateClass = PushDelegate.class;
			SharedPreferences settings = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
			// The username is the one stored in the "client_preferences" file, with an empty
			// string when none is stored yet.
			String xmppUserName = settings.getString("XMPP_USERNAME", "");
			
			String methodName = "sendDeviceToken";
			Request req = new Request(targetDelegateClass, HttpManager.pushDelegate, methodName,
					new Class<?>[] {String.class }, new Object[] { xmppUserName }, 0);
			HttpManager.getInstance().sendSyncRequest(req);
		}
		
	};
	
	//手机当前信息
	private Runnable sendRegisterRunnable = new Runnable() {
		public void run() {
			Looper.prepare();

			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// getIpAddress returns an int, so this is the address in its integer form as decimal
			// text, not dotted notation.
			String ip = wifiManager.getConnectionInfo().getIpAddress()
					+ "";

			String version = null;
			try {
				// If the package lookup fails, version stays null and is sent as null.
				version = getPackageManager().getPackageInfo(
						getPackageName(), PackageManager.GET_META_DATA).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String device = android.os.Build.MODEL;
			String os = android.os.Build.VERSION.RELEASE;
			
			String resolution = getScreenPixel();
			String channel_id = getString(R.string.channel_id);

			StartupDTO dto = new StartupDTO();
			dto.setChannel_id(channel_id);
			if (mac != null) {
				// The same stripping as in onCreate, so that the code sent is letters and digits
				// only even if the stored MAC has separators.
				mac = mac.replaceAll("[^a-zA-Z0-9]", "");
			}
			dto.setCode(mac);
			dto.setDevice(device);
			dto.setIp(ip);
			dto.setOs(os);
			dto.setResolution(resolution);
			dto.setVersion(version);

			// Tries the startup call at most 10 times; on success index becomes 11, which ends the
			// loop at once.
			int index = 0;
			while (index < 10) {
				Request request = new Request(
						BaseDelegate.class,
						HttpManager.baseDelegate, "startup",
						new Class<?>[] { StartupDTO.class },
						new Object[] { dto }, 0);
				Object obj = HttpManager.getInstance().sendSyncRequest(
						request);
				if (obj != null) {
					// Sets isRegister so that later onResume calls skip this registration.
					configDataSP.edit().putBoolean("isRegister", true).commit();
					StartbackDTO startbackDTO = (StartbackDTO) obj;
					String izKey = startbackDTO.getIz_key();
					// The returned key replaces the token in HttpManager, in the current user and
					// in customerInfo, so the next launch reads it in onCreate.
					HttpManager.token = izKey;
					if (CommonUtils.currentUser != null) {
						CommonUtils.currentUser.setIz_key(izKey);
					}

					customerInfo.edit().putString("token", izKey).commit();
					index = 11;
				} else {
					index++;
				}
			}
		}
	};
	
	//顶级分类，用于替换顶部分类菜单
	private Runnable getTopTypeRunnable = new Runnable() {
		public void run() {
			Looper.prepare();
			Request request = new Request(
					IndexDelegate.class, HttpManager.indexDelegate,
					"findAllTopType", new Class<?>[] {}, new Object[] {}, 0);
			Object object = HttpManager.getInstance().sendSyncRequest(
					request);
			if (object != null) {
				// The reply is taken to be a page of TopTypeDTO; a null page or null data list
				// leaves the stored top types as they are.
				@SuppressWarnings("unchecked")
				Paginated<TopTypeDTO> page = (Paginated<TopTypeDTO>) object;
				List<TopTypeDTO> topTypeList = page.getData();
				if (topTypeList != null) {
					TopShopUtils.insert(LoadActivity.this, topTypeList);
				}
			}
		}
	};
	
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CommonUtils.WHAT_SUCCESS:
				int arg = msg.arg1;
				// Final step of every success path: choose the next screen, pass the version
				// details and close this screen.
				if (arg == LoadActivity.index_request) {
					if(configDataSP == null){
						configDataSP = getSharedPreferences("configdata", MODE_PRIVATE);
					}
					int bestNew = configDataSP.getInt("isBestNew", 0);
					String updateTime = getString(R.string.updateTime);
					Intent intent = null;
					// The stored int is compared as text with the updateTime resource; any
					// mismatch, including the default 0 on a first run, shows the description
					// screen before MainActivity.
					if(!updateTime.equals(bestNew+"")){//当前版本的软件介绍未展示过
						intent = new Intent(LoadActivity.this,
								SoftwareDescriptionActivity.class);
					}else{
						intent = new Intent(LoadActivity.this,
								MainActivity.class);
					}
					Bundle bundle = new Bundle();
					// clientVersion and apkAddr come from the getConfigdata reply, and
					// clientVersionValue from the two-character client segment; a value that was
					// not fetched this run stays null.
					bundle.putString("clientVersion", clientVersion);
					bundle.putString("apkAddr", apkAddr);
					bundle.putString("clientVersionValue", clientVersionValue);
					intent.putExtras(bundle);
					LoadActivity.this.startActivity(intent);
					LoadActivity.this.finish();
				}
				if (arg == LoadActivity.cache_type_request) {
					Type category = (Type) msg.obj;
					// Stores the type tree sent in msg.obj, then moves straight on to the index
					// step.
					TypeUtils.insert(LoadActivity.this, category);
					Message m = handler.obtainMessage(CommonUtils.WHAT_SUCCESS);
					m.arg1 = index_request;
					handler.sendMessage(m);
				}
				if (arg == LoadActivity.get_config_version) {
					List<String> info = (List<String>) msg.obj;
					editor = configDataSP.edit();
					// Pairs reply value i with codeIndex[i], so the reply must list the values in
					// the same order the flags were added. The client entry has the form
					// "version|address", split on the pipe.
					for (int i = 0; i < info.size(); i++) {
						if (codeIndex[i] == get_config_version) {
							String[] vnd = info.get(i).split("\\|");
							clientVersion = vnd[0];
							apkAddr = vnd[1];
							editor.putString("clientVersionValue", clientVersion);
						}
						if (codeIndex[i] == 16) {
							//微博
							editor.putString("weiboVersionValue", info.get(i));
						}
						if (codeIndex[i] == 32) {
							//关于我们
							editor.putString("aboutUsVersionValue", info.get(i));
						}
						if (codeIndex[i] == 64) {
							//预约成功
							editor.putString("bookingSuccessVersionValue", info.get(i));
						}
						if (codeIndex[i] == 128) {
							//领券成功
							editor.putString("geCouponSuccessVersionValue", info.get(i));
						}
						if (codeIndex[i] == 256) {
							//优惠券帮助
							editor.putString("couponHelpVersionValue", info.get(i));
						}
						// Commits after each value, so values handled before any failure stay
						// saved.
						editor.commit();
					}
					Message m = handler.obtainMessage(CommonUtils.WHAT_SUCCESS);
					m.arg1 = index_request;
					handler.sendMessage(m);
				}
				if (arg == LoadActivity.get_version_request) {
					String configData = (String) msg.obj;
					// The version string is read as ten two-character segments, so it must be at
					// least 20 characters long: characters 0–1 are the type version, 6–7 the
					// client version, 18–19 the top-shop version, and so on.
					String typeVersion = configData.substring(0, 2);
					String generName = configData.substring(2, 4);
					String cityName = configData.substring(4, 6);
					String clientVersion = configData.substring(6, 8);
					String weiboVersion = configData.substring(8, 10);
					String aboutUsVersion = configData.substring(10, 12);
					String bookingSuccessVersion = configData.substring(12, 14);
					String geCouponSuccessVersion = configData.substring(14, 16);
					String couponHelpVersion = configData.substring(16, 18);
					String topShopVersion = configData.substring(18, 20);
					editor = configDataSP.edit();
					codeIndex = new int[9];
					int k = 0;
					// A changed type version is only stored; it adds no flag to code.
					if (!typeVersion.equals(configDataSP.getString("typeVersion", null))) {
						editor.putString("typeVersion", typeVersion);
					}
					// The client version is compared with the stored default "01" but is not
					// written back here; only clientVersionValue is stored, in the
					// get_config_version branch.
					if (!clientVersion.equals(configDataSP.getString("clientVersion", "01"))) {
						LoadActivity.this.code += get_config_version;
						codeIndex[k] = get_config_version;
						k++;
						clientVersionValue = clientVersion;
					}
					if (!weiboVersion.equals(configDataSP.getString("weiboVersion", null))) {
						LoadActivity.this.code += 16;
						codeIndex[k] = 16;
						k++;
						editor.putString("weiboVersion", weiboVersion);
					}
					if (!aboutUsVersion.equals(configDataSP.getString("aboutUsVersion", null))) {
						LoadActivity.this.code += 32;
						codeIndex[k] = 32;
						k++;
						editor.putString("aboutUsVersion", aboutUsVersion);
					}
					if (!bookingSuccessVersion.equals(configDataSP.getString("bookingSuccessVersion", null))) {
						LoadActivity.this.code += 64;
						codeIndex[k] = 64;
						k++;
						editor.putString("bookingSuccessVersion", bookingSuccessVersion);
					}
					if (!geCouponSuccessVersion.equals(configDataSP.getString("geCouponSuccessVersion", null))) {
						LoadActivity.this.code += 128;
						codeIndex[k] = 128;
						k++;
						editor.putString("geCouponSuccessVersion", geCouponSuccessVersion);
					}
					if (!couponHelpVersion.equals(configDataSP.getString("couponHelpVersion", null))) {
						LoadActivity.this.code += 256;
						codeIndex[k] = 256;
						k++;
						editor.putString("couponHelpVersion", couponHelpVersion);
					}
					// A changed top-shop version starts the top-type download on its own thread
					// and sends no config request.
					if (!topShopVersion.equals(configDataSP.getString("topShopVersion", null))) {
						new Thread(getTopTypeRunnable).start();
						editor.putString("topShopVersion", topShopVersion);
					}
					editor.commit();
					// Fetches only the changed values when any flag was set; otherwise goes
					// straight to the index step.
					if(LoadActivity.this.code > 0){
						Request request = new Request(
								BaseDelegate.class, HttpManager.baseDelegate,
								"getConfigdata", new Class<?>[] {
									int.class }
								, new Object[] { code }, LoadActivity.get_config_version);
						HttpManager.getInstance().sendAsynRequest(request,handler);
					}else{
						Message m = handler.obtainMessage(CommonUtils.WHAT_SUCCESS);
						m.arg1 = index_request;
						handler.sendMessage(m);
					}
				}
				if (arg == LoadActivity.get_location) {
					// Location is settled, either found or declined, so the version check can run.
					init();
				}
				break;
			case CommonUtils.WHAT_FAIL:
				// A failed request only shows a toast; the screen stays open.
				Toast.makeText(LoadActivity.this, R.string.loadFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Puts the window in full-screen mode before setting the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.load);
		// Starts the notification service with its icon before any other setup.
		ServiceManager serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.notification);
		serviceManager.startService();
		//错误反馈提交
		MobclickAgent.onError(this);
		//在线参数更新
		MobclickAgent.updateOnlineConfig(this);
		
		categoryConfigSP = getSharedPreferences("categoryConfig", MODE_PRIVATE);
		// When imageButton1 has no entry, writes the default layout. Each value has the form
		// "a|b|label", and the middle field is the type id read below.
		if(!categoryConfigSP.contains(R.id.imageButton1+"")){
			SharedPreferences.Editor editor = categoryConfigSP.edit();
			editor.putString(R.id.imageButton1+"", "49|49|美容");
			editor.putString(R.id.imageButton2+"", "8|31|KTV");
			editor.putString(R.id.imageButton3+"", "7|7|美食");
			editor.putString(R.id.imageButton6+"", "8|8|休闲娱乐");
			editor.putString(R.id.imageButton7+"", "48|48|购物");
			editor.putString(R.id.imageButton8+"", "50|50|结婚");
			editor.putString(R.id.imageButton9+"", "51|51|运动健康");
			editor.putString(R.id.imageButton10+"", "52|52|酒店");
			editor.putString(R.id.imageButton11+"", "53|53|生活服务");
			editor.commit();
			//KTV,写死的
		}else if(!categoryConfigSP.contains(R.id.imageButton2+"")){
			SharedPreferences.Editor editor = categoryConfigSP.edit();
			editor.putString(R.id.imageButton2+"", "8|31|KTV");
			editor.commit();
		}else{
			String lastSort = categoryConfigSP.getString(R.id.imageButton2+"", null);
			// Reads the type id from the middle field of the imageButton2 entry.
			int typeId = Integer.parseInt(lastSort.split("\\|")[1]);
			//KTV位置不是KTV类型时，放回KTV并把原有分类依次后移
			if(typeId != 31){
				SharedPreferences.Editor editor = categoryConfigSP.edit();
				editor.putString(R.id.imageButton2+"", "8|31|KTV");
				for(int i = 4; i < 17; i++){
					int ib = getResources().getIdentifier("imageButton"+i, "id", getPackageName());
					if(!categoryConfigSP.contains(ib+"")){
						editor.putString(ib+"", lastSort);
						break;
					}
					String next = categoryConfigSP.getString(ib+"", null);
					editor.putString(ib+"", lastSort);
					lastSort = next;
				}
				editor.commit();
			}
		}
		
		
		customerInfo = getSharedPreferences("customerInfo", MODE_PRIVATE);
		mac = customerInfo.getString("mac", null);
		// The MAC is read from the Wi-Fi service once, stripped of separators and cached, so later
		// launches reuse the stored value.
		if(mac == null){
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

			mac = wifiManager.getConnectionInfo().getMacAddress();
			if(mac != null){
				mac = mac.replaceAll("[^a-zA-Z0-9]", "");
			}
			// A null MAC is stored too, so the lookup runs again on the next launch.
			customerInfo.edit().putString("mac", mac).commit();
		}
		
		String izKey = customerInfo.getString("token", null);
		// Restores the saved token and MAC into HttpManager before any request is built.
		HttpManager.token = izKey;
		HttpManager.mac = mac;
		
		// Rebuilds the current user from customerInfo; id -1 means no user was saved.
		User user = new User();
		user.setId(customerInfo.getInt("id", -1));
		user.setGender(customerInfo.getInt("gender", 0));
		user.setMobile(customerInfo.getString("mobile", null));
		user.setNickname(customerInfo.getString("nickName", null));
		user.setPassword(customerInfo.getString("password", null));
		user.setUsername(customerInfo.getString("userName", null));
		user.setIz_key(izKey);
		CommonUtils.currentUser = user;
		
		if(configDataSP == null){
			configDataSP = getSharedPreferences("configdata", MODE_PRIVATE);
		}
		String previCity = configDataSP.getString("previCity", null);
		CommonUtils.cityName = previCity;
		
		// cityID is set only when a stored area exists; otherwise it keeps its current value.
		Area area = AreaUtils.query(this);
		if(null != area){
			CommonUtils.cityID = area.getId();
		}
	}
	
	/**
	 * Get screen pixel
	 */
	public String getScreenPixel(){
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		// Returns width then height, for example "480 x 800".
		return dm.widthPixels+" x "+dm.heightPixels;
	}

	/**
	 * 判断网络状态连接信息等
	 * 
	 * @return
	 */
	public boolean checkNetworkStatus() {
		boolean status = false;
		
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = manager.getActiveNetworkInfo();

		if (netinfo != null) {
			// With no active network, status stays false and the settings dialog is shown.
			status = netinfo.isAvailable();

			String typeName = netinfo.getTypeName();
			if ((typeName != null)
					&& (typeName.toLowerCase().equals("mobile"))) {
				String extraInfo = netinfo.getExtraInfo();
				// Sets HttpManager.isCMWAP when a mobile network reports the extra info "cmwap",
				// ignoring case; the flag is never cleared here.
				if (extraInfo != null && extraInfo.toLowerCase().equals("cmwap")) {
					HttpManager.isCMWAP = true;
				}
			}
		}
		if (!status) {
			setNetworkDialog = new AlertDialog.Builder(LoadActivity.this)
					.setTitle("网络连接设置").setMessage("当前没有可用网络，请设置您的网络！若没有网络则只能查看离线优惠券。")
					.setPositiveButton("设置", dialogListener)
					.setNegativeButton("取消", dialogListener).create();
			setNetworkDialog.show();
		}

		return status;
	}

	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// One listener serves both dialogs, told apart by checking which dialog object was
			// clicked.
			if(dialog.equals(setNetworkDialog)){
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// Request 0x11 has no branch in onActivityResult; the retry happens because
					// onResume runs again when the settings screen closes.
					startActivityForResult(intent, 0x11);
				}
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					// Declining network setup skips all loading and opens StaticCouponActivity.
					Intent intent = new Intent(LoadActivity.this, StaticCouponActivity.class);
					startActivity(intent);
					LoadActivity.this.finish();
				}
			}
			if(dialog.equals(setGPSDialog)){
				if (which == DialogInterface.BUTTON_POSITIVE) {
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, LoadActivity.request_code);
				}
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					dialog.dismiss();
					// Declining GPS setup goes on without location, after the usual one-second
					// delay.
					new Thread(mRunnable).start();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from location settings: go on if location is now on, or show the GPS dialog again.
		if(requestCode == LoadActivity.request_code){
			boolean enable = LocationUtils.isEnable(this);
			if(enable){
				new Thread(mRunnable).start();
			}else{
				setGPSDialog = new AlertDialog.Builder(LoadActivity.this)
				.setTitle("定位设置").setMessage("您的定位功能没有开启，可能会影响到您的体验，请开启手机定位功能！")
				.setPositiveButton("设置", dialogListener)
				.setNegativeButton("取消", dialogListener).create();
				setGPSDialog.show();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		boolean netWork = checkNetworkStatus();
		// isNetworkSet makes the startup work run only once per activity instance. A resume with
		// no network shows the dialog and leaves the work for a later resume.
		if(netWork && !isNetworkSet){
			isNetworkSet = true;
			new Thread(sendDeviceTokenRunnable).start();
			// configDataSP was opened in onCreate, so it is not null here.
			boolean isRegister = configDataSP.getBoolean("isRegister", false);
			if(!isRegister){
				new Thread(sendRegisterRunnable).start();
			}
			
			List<City> cityList = CityUtils.query(this);
			if(cityList == null || cityList.size() == 0){
				//缓存城市
				new Thread(getPartnerCitysRunnable).start();
			}
			
			// Uses the stored type tree when there is one; otherwise getTypeRunnable builds it on
			// a worker thread.
			Type t = TypeUtils.queryTreeType(this);
			if(t == null){
				new Thread(getTypeRunnable).start();
			}else{
				CommonUtils.type = t;
			}
			Request request = new Request(
					BaseDelegate.class, HttpManager.baseDelegate,
					"start", new Class<?>[] {}
					, new Object[] {}, 0);
			// The reply to "start" comes back to the handler with arg1 0, which matches no branch
			// there.
			HttpManager.getInstance().sendAsynRequest(request,handler);
			
			boolean enable = LocationUtils.isEnable(this);
			if(enable){
				new Thread(mRunnable).start();
			}else{
				setGPSDialog = new AlertDialog.Builder(LoadActivity.this)
				.setTitle("定位设置").setMessage("您的定位功能没有开启，可能会影响到您的体验，请开启手机定位功能！")
				.setPositiveButton("设置", dialogListener)
				.setNegativeButton("取消", dialogListener).create();
				setGPSDialog.show();
			}

		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void init() {
		boolean flag = checkLatestVersion();
		if (!flag) {
			// A version check was not due, so the handler goes straight to the index step.
			Message m = handler.obtainMessage(CommonUtils.WHAT_SUCCESS);
			m.arg1 = index_request;
			handler.sendMessage(m);
		}
	}

	/**
	 * 执行系统配置信息的查询操作,并决定是否需要重新加载系统配置更新版本号
	 * 
	 * @return true表示已发起配置版本查询，false表示未到检查时间
	 */
	public boolean checkLatestVersion() {
		long expiryTime;
		boolean flag = false;
		if(configDataSP == null){
			configDataSP = getSharedPreferences("configdata", MODE_PRIVATE);
		}
		//从SP里获取上次检查版本的时间
		long lastCheckTime = configDataSP.getLong("clientPreviCheckTime",0);
		//下次检查的时间
		expiryTime = lastCheckTime + 3 * 86400000;// 3天
		long currentTime = System.currentTimeMillis();
		if (expiryTime <= currentTime) {
			//往SP里添加现在的时间
			editor = configDataSP.edit();
			// Saves the check time before the request is sent, so a failed request still waits
			// another three days.
			editor.putLong("clientPreviCheckTime", System.currentTimeMillis());
			editor.commit();
			flag = true;
			Request request = new Request(
					BaseDelegate.class, HttpManager.baseDelegate,
					"getConfigVersion", new Class<?>[] {},
					new Object[] {}, LoadActivity.get_version_request);
			HttpManager.getInstance().sendAsynRequest(request, handler);
		}
		return flag;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			LoadActivity.this.finish();
		}
		// Consumes every key; Back also closes the screen.
		return true;
	}
}
