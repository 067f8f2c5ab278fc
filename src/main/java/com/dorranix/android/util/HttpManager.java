/*
 * Central network helper. Plain HTTP GETs return the raw bytes or text of a response. Remote
 * service calls go through Hessian proxies described by Request objects, made either on the
 * caller's thread or on a shared thread pool that reports back through an Android Handler. The
 * static token, mac and isCMWAP fields are read each time a proxy factory is built, so they must
 * be set before the calls that need them. In CMWAP mode each path sends the request to the gateway
 * and carries the real host in the X-Online-Host header.
 */
package com.dorranix.android.util;

import android.os.Handler;
import android.os.Message;

import com.caucho.hessian.client.HessianProxyFactory;
import com.dorranix.background.entity.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {

	public static String couponDelegate = "http://api.coupon-app.example:7070/hessian/coupon";
	public static String indexDelegate = "http://api.coupon-app.example:7070/hessian/index";
	public static String userDelegate = "http://api.coupon-app.example:7070/hessian/user";
	public static String orderDelegate = "http://api.coupon-app.example:7070/hessian/order";
	public static String shopDelegate = "http://api.coupon-app.example:7070/hessian/shop";
	public static String commentDelegate = "http://api.coupon-app.example:7070/hessian/comment";
	public static String baseDelegate = "http://api.coupon-app.example:7070/hessian/base";
	public static String typeDelegate = "http://api.coupon-app.example:7010/hessian/baseDelegate";
	public static String activityDelegate = "http://api.coupon-app.example:7070/hessian/activity";
	public static String productDelegate = "http://api.coupon-app.example:7070/hessian/product";
	public static String bookingDelegate = "http://api.coupon-app.example:7070/hessian/booking";
	public static String interactiveDelegate = "http://api.coupon-app.example:7070/hessian/interactive";
	public static String relationDelegate = "http://api.coupon-app.example:7070/hessian/relation";
	public static String pushDelegate = "http://api.coupon-app.example:7070/hessian/push";
	public static String imageUrl = "http://static.coupon-img.example/imagesV3/";
	public static String indexActUrl = "http://static.coupon-img.example/imagesV3/recommend/";
	public static String barcodeUrl = "http://api.coupon-app.example:7070/barcode?msg=";
	public static String wapUrl = "http://wap.coupon-app.example";
	public static String latlngOffset = "http://geo-offset.example/goffset/goffset1.php?lat=%s&lon=%s";
	public static String parseAddress = "http://maps.google.com/maps/api/geocode/json?sensor=%s&language=%s&latlng=%s";
	
    public static String token = null;
    public static String mac = null;
	public static boolean isCMWAP = false;
	
    private static HttpManager httpManager;
	/**
	 * The pool size is the processor count times twenty, so 4 cores give 80 threads. Tasks beyond
	 * that wait in the queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()*20);
	
	/**
	 * Each getInputStream call overwrites these two fields, so closeConnection and the finally
	 * blocks act on whichever connection was opened last.
	 */
	private HttpURLConnection conn;
	private InputStream in;

	private HttpManager(){
		
	}
	
	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static HttpManager getInstance() {
		if (httpManager == null) {
			httpManager = new HttpManager();
		}
		return httpManager;
	}

	public InputStream getInputStream(String url) throws IOException {
		String host = null;
		if(isCMWAP){
			int protocolIndex = url.indexOf("//");
			int hostIndex = url.indexOf("/", protocolIndex+2);
			host = url.substring(protocolIndex+2, hostIndex);
			// String.replace swaps every occurrence of the host text in the URL, not just the
			// first one.
			url = url.replace(host, "10.0.0.172:80");
		}
		URL mUrl = new URL(url);
		conn = (HttpURLConnection) mUrl.openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        
        if(isCMWAP){
        	conn.setRequestProperty("X-Online-Host", host);
        }

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.connect();
        
        in = conn.getInputStream();
        return in;
	}

	/**
	 * Reads the whole body into memory in chunks of 1024 bytes. Returns null on any IOException,
	 * and the finally block always disconnects conn.
	 */
	public synchronized ByteArrayOutputStream getOutputStream(String url) {
		InputStream inStream = null;
		try {
			inStream = getInputStream(url);
			byte[] bt = new byte[1024];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int len;
			while ((len = inStream.read(bt)) != -1) {
				outStream.write(bt, 0, len);
				outStream.flush();
			}

			inStream.close();
			return outStream;
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(inStream != null){
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
			if(conn != null){
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * outStream.toString() decodes the bytes with the platform's default charset. Returns null on
	 * any exception.
	 */
	public synchronized String getResponse(String url) {
		try {
			InputStream inStream = getInputStream(url);
			byte[] bt = new byte[1024];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			int len;
			while ((len = inStream.read(bt)) != -1) {
				outStream.write(bt, 0, len);
				outStream.flush();
			}
			String str = outStream.toString();
			inStream.close();
			outStream.close();
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(conn!=null){
				conn.disconnect();
			}
		}
		return null;
	}
	
	public void closeConnection(){
		if(in != null){
			try {
				in.close();
				in = null;
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		
		if(conn != null){
			conn.disconnect();
		}
	}
	
	/**
	 * A new factory is built per call so that it picks up the current static token and mac. It
	 * uses Hessian 1 replies, allows overloaded method names, sends non-chunked posts and has a
	 * 30-second read timeout.
	 */
	private HessianProxyFactory getHessianProxyFactory(){
		//构建Hessian代理工厂。
        HessianProxyFactory factory = new HessianProxyFactoryHelper(token, mac); 
		factory.setHessian2Reply(false); 
		factory.setOverloadEnabled(true); 
		factory.setChunkedPost(false); 
		factory.setReadTimeout(30000);
		
		return factory;
	}
	
	/**
	 * Returns a proxy without calling any remote method, and uses urlName exactly as given. The
	 * caller casts the proxy to api and invokes methods on it.
	 */
	public Object sendRequest(Class api, String urlName) throws MalformedURLException {
        HessianProxyFactory factory = getHessianProxyFactory(); 
		return factory.create(api, urlName);
	}
	
	
	public Object sendSyncRequest(Request request){
		
		HessianProxyFactory factory = getHessianProxyFactory(); 
		try {
			String url = request.getUrlName();
			if(isCMWAP){
				url = url.replace("api.coupon-app.example:7070", "10.0.0.172:80");
			}
			// Passing api's class loader selects the three-argument create overridden in
			// HessianProxyFactoryHelper, which adds the headers.
			Object obj = factory.create(request.getApi(), url, request.getApi().getClassLoader());
			
			// The method is resolved by name and parameter types from the Request, and the network
			// call happens inside invoke. Errors are logged and yield null, the same value a
			// remote method returning null would give.
			Method m = request.getApi().getMethod(request.getMethod(), request.getpType());
			
			obj = request.getApi().cast(obj);
			return m.invoke(obj, request.getParams());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns at once. The result arrives later on handler as a WHAT_SUCCESS message, or as
	 * WHAT_FAIL on the failures that send it.
	 */
	public void sendAsynRequest(Request request, Handler handler){
		executorService.execute(new RequestRunnable(request, handler));
	}
	
	class RequestRunnable implements Runnable{

		Request request;
		Handler handler;
		int arg;

		RequestRunnable(Request request, Handler handler){
			this.request = request;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Retry trace: an InvocationTargetException on the first try raises i to 1 and loops
			// again. A second one raises i to 2 and sends WHAT_FAIL. The other reflection
			// exceptions break out of the loop without posting any message.
			int i = 0;
			// 调用异常时重试一次
			while(i < 2){
			HessianProxyFactory factory = getHessianProxyFactory();
	        
			Object obj;
			try {
				String url = request.getUrlName();
				if(isCMWAP){
					url = url.replace("api.coupon-app.example:7070", "10.0.0.172:80");
				}
				obj = factory.create(request.getApi(), url, request.getApi().getClassLoader());

				obj = request.getApi().cast(obj);
				
				Method m = request.getApi().getMethod(request.getMethod(), request.getpType());
				Object result = m.invoke(obj, request.getParams());

				Message msg = handler.obtainMessage(CommonUtils.WHAT_SUCCESS, result);
				arg = request.getArg();
				// arg1 is set only for a positive arg, so a zero or negative arg leaves arg1 at
				// obtainMessage's default of 0.
				if(arg > 0){
					msg.arg1 = arg;
				}
				handler.sendMessage(msg);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A bad URL would fail the same way on a retry, so failure is reported straight
				// away.
				handler.sendEmptyMessage(CommonUtils.WHAT_FAIL);
				break;
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				i++;
				if(i < 2){
					continue;
				}
				handler.sendEmptyMessage(CommonUtils.WHAT_FAIL);
			}
			// Reached after a success or an exception that is not retried, and ends the loop.
			break;
		}
		}
		
	}
	
}
