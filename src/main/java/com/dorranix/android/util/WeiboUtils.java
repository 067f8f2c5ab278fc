/*
 * Posts a message with a shop's list image to one of two microblog services. Each method downloads
 * the image bytes from HttpManager.imageUrl + "shop/" + shopId + "/list", so shop 42 gives
 * imageUrl + "shop/42/list". It then wraps the bytes in the client library's ImageItem and uploads
 * them with the text. Both methods return true once the upload call returns without an exception
 * and false after a caught one; the service response is not inspected.
 */
package com.dorranix.android.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.ImageItem;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.Utils;

import java.io.ByteArrayOutputStream;

import weibo4android.Weibo;
import weibo4android.WeiboException;

public class WeiboUtils {
	/**
	 * 转发腾讯微博
	 */
	public static boolean sendQQweibo(Context context, int shopId, 
			OAuth oauth, String msg){
		// The device's Wi-Fi IP address is read before the oauth check and passed to add_pic as
		// the client IP.
		WifiManager wm = (WifiManager)context.
        getSystemService(Context.WIFI_SERVICE);    
		WifiInfo info = wm.getConnectionInfo();    
		String ip = Utils.intToIp(info.getIpAddress()); 
		if(oauth!=null){
			T_API t_api = new T_API();
			try {
				String url = HttpManager.imageUrl+"shop/"+shopId+"/list";
				ByteArrayOutputStream os = HttpManager.getInstance().getOutputStream(url);
				byte[] b = os.toByteArray();
				os.flush();
				os.close();
				ImageItem picItem = new ImageItem(b);
				t_api.add_pic(oauth, "json", msg, ip, "", "", picItem);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public static boolean sendSINAweibo(int shopId, String token, String tokenSecret, String text){
		String url = HttpManager.imageUrl+"shop/"+shopId+"/list";
		// The download runs outside the try, so an exception from it reaches the caller instead of
		// returning false.
		ByteArrayOutputStream os = HttpManager.getInstance().getOutputStream(url);
		try{
			byte[] b = os.toByteArray();
			os.flush();
			os.close();
			Weibo weibo = new Weibo();
			weibo.setToken(token, tokenSecret); 
			weibo.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET"); 
			// The authenticated user is fetched first, so a failure there skips the upload and
			// returns false.
			weibo.getAuthenticatedUser();
			weibo4android.http.ImageItem picture = new weibo4android.http.ImageItem(b); 
			weibo.uploadStatus(text, picture);
			return true;
		} catch (WeiboException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
