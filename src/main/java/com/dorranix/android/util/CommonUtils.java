/*
 * Holds app-wide constants and a few mutable static fields shared across screens: the signed-in
 * user, the chosen type and city, request and Handler message codes, image size and path
 * fragments, and SharedPreferences file and key names. The mutable fields are plain statics with
 * no synchronization, so the last writer wins and every reader sees the same value.
 */
package com.dorranix.android.util;

import com.dorranix.background.entity.Type;
import com.dorranix.background.entity.User;

public class CommonUtils {
	
    public static User currentUser;

    public static final int REQUEST_CODE = 17;
	public static Type type;
	public static String cityName = null;
	/**
	 * A cityName of null and a cityID of -1 stand for no city having been chosen yet.
	 */
	public static int cityID = -1;
	public static final int NEARBY_COUPONS = 7;
	public static final int MIN_COUPONS = 10;
	public static final int MAX_COUPONS = 50;
	
	public static final String SP_CONFIGDATA = "configdata";
	
	//top shop tag
	public static final int bestShop_tag = -3;//最佳商家tag，下一页
	public static final int supperCoupon_tag = -2;//超级优惠tag，下一页
	
	//客户信息配置文件
	public static final String SP_CUSTOMERINFO = "customerInfo";
	//维护一个键值对的变量，用于存储token
	public static final String SP_KEY_customerToken = "token";
	
    public static final String     SP_QQ_LOGIN						= "QQLogin";
    public static final String     SP_PUSH							= "push";
    public static final String     SP_SINA_WEIBO					= "SinaWeibo";
    public static final String     SP_QQ_WEIBO						= "QQWeibo";
	
	/**
	 * These are the Message.what values that HttpManager's asynchronous runner posts to the
	 * caller's Handler. A success message carries the call result in obj.
	 */
	public final static int WHAT_SUCCESS = 1;
	public final static int WHAT_FAIL = 2;
	public static final int WHAT_INVOKE = 32;
	
	//定义图片大小
	public static final String COUPON_PIC_SIZE	= "list";								//代金券列表界面
	public static final String GALLERY_PIC_SIZE	= "vcoupon_";
	
	public static final int GET_ADDR	= 8;
		
    public static final String smalleCouponImgUri = "/dorranix/images/coupon/smalle"; //code路径code图片
	public static final String validateCodeImgUri = "/dorranix/images/coupon/validate"; //code路径code图片
    public static final String bigCouponImgUri = "/dorranix/images/coupon/big"; //code路径code图片
    
    /*sharePreference*/
	public static final String SP_VALIDATE_TIME = "validateTime";
	public static final String SP_KEY_mac = "mac";
	/**
	 * Same string as SP_KEY_customerToken, so both names address the same key within whichever
	 * preferences file they are used with.
	 */
	public static final String SP_KEY_token = "token";
	public static final String SP_KEY_tokenSecret = "tokenSecret";
	public static final String SP_KEY_aboutUsVersionValue = "aboutUsVersionValue";
	public static final String SP_KEY_couponUseHelper = "couponHelpVersionValue";
	public static final String SP_KEY_clientVersionValue = "clientVersionValue";
	public static final String SP_KEY_clientPreviCheckTime = "clientPreviCheckTime";
	public static final String SP_KEY_previCity = "previCity";//对应 城市名+$区号
	public static final String SP_KEY_validateTimes = "validateTimes";//判断验证码页面显示几次
	public static final String SP_KEY_prevTime = "prevTime";
}
