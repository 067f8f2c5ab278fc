/*
 * Builds bitmaps and manages coupon image files on external storage. The static methods draw in
 * memory: a mirrored, fading reflection under an image, and a number badge either over a base icon
 * or on its own. The instance methods, reached through getInstance, map an id to a .png in a fixed
 * folder under the external storage root. The download methods create that folder and an empty
 * file, then hand the URL and file to a DownloadImgRunnable on a new thread; reading and deleting
 * use the same folder rules. Every file method does nothing, or returns null, unless external
 * storage is mounted.
 */
package com.dorranix.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dorranix.android.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {
	/**
	 * Created by getInstance on its first call and returned on every later call; the class keeps
	 * no other state.
	 */
	private static ImageUtils instance;
	
	
	private ImageUtils(){
		
	}
	
	public static ImageUtils getInstance(){
		if(instance == null){
			instance = new ImageUtils();
		}
		return instance;
	}
	
	/**
	 * 图片的倒影
	 * @param originalImage
	 * @return
	 */
	public static Bitmap createReflectedImages(Bitmap originalImage) {
		final int reflectionGap = 4;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		// Flipping vertically and taking only the lower half of the source means the reflection
		// starts with the rows nearest the image's bottom edge.
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);

		// Only height/7 rows are added below the original, so most of the flipped half is cut off;
		// e.g. height 700 gives an 800-row canvas, with the reflection drawn from row 704 and 96
		// of its 350 rows visible.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				(height + height / 7), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);

		// A default Paint draws opaque black, so the 4-row gap is filled and then faded by the
		// same mask as the reflection.
		Paint deafaultPaint = new Paint();
		deafaultPaint.setAntiAlias(true);
		canvas.drawRect(0, height, width, height + reflectionGap,
				deafaultPaint);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The gradient runs from partly opaque at the image's bottom edge to fully transparent
		// past the canvas end. DST_IN keeps what is already drawn, scaled by that alpha, so the
		// gap and the reflection fade out while the original above is not touched.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
				bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff,
				0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight()
				+ reflectionGap, paint);
		return bitmapWithReflection;
	}
	
	/**
	 * 下载图片到sdcard
	 * @param shopId
	 * @param imgSize
	 * @param couponId
	 */
	public void downloadCouponImg2sdcard(int shopId,String imgSize,int couponId){
		//判断内存卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// Only "list" and "vcoupon_" choose a folder and a URL. The large-image URL has
			// couponId appended right after the prefix, while the list URL ends at imgSize.
			String imgNetUrl = null;
			String parentFileUrl = null;
			//小优惠券下载地址
			if(imgSize.equals("list")){
				parentFileUrl = "/dorranix/images/coupon/smalle";
				imgNetUrl = HttpManager.imageUrl+"shop/"+shopId+"/"+imgSize;
			}
			
			//大优惠券下载地址
			if(imgSize.equals("vcoupon_")){
				imgNetUrl = HttpManager.imageUrl+"shop/"+shopId+"/"+imgSize+couponId;
				parentFileUrl = "/dorranix/images/coupon/big";
			}
			
			// parentFileUrl begins with a slash, so it joins the storage root without an added
			// separator.
			String imgFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+parentFileUrl;
			File imgFileDir = new File(imgFileUrl);
			try {
				if(!imgFileDir.exists()){
					imgFileDir.mkdirs();
				}
				// The file is named after shopId. createNewFile leaves an empty file in place
				// before the thread starts, and the download later overwrites it.
				File imgFile = new File(imgFileDir, shopId+".png");
				if(!imgFile.exists()){
				    imgFile.createNewFile();
				}
			    // Returns at once; the download runs on its own thread with no handler, so the
			    // caller gets no notice of success or failure.
			    new Thread(new DownloadImgRunnable(imgNetUrl, imgFile)).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从sdcard取出图片，如果找不到，返回null
	 * @param couponId
	 * @param imgSize
	 */
	public Bitmap getCouponImgFromsdcard(int couponId,String imgSize){
		Bitmap bitmap = null;
		//判断内存卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String parentFileUrl = null;
			if(imgSize.equals("list")){
				parentFileUrl = "/dorranix/images/coupon/smalle";
			}
			if(imgSize.equals("vcoupon_")){
				parentFileUrl = "/dorranix/images/coupon/big";
			}
			// Builds the same folder path as the download for this size and names the file after
			// couponId. BitmapFactory.decodeFile returns null when the file is missing or cannot
			// be decoded, so the caller gets null then as well as when storage is not mounted.
			String imgFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+parentFileUrl+"/"+couponId+".png";
			bitmap = BitmapFactory.decodeFile(imgFileUrl);
		}
		return bitmap;
	}
	
	/**
	 * 下载二维码
	 * @param validateCode
	 * @param couponId
	 */
	public void downloadValidateCode2sdcard(String validateCode,int couponId){
		// Same download with a null Handler, so no result message is sent.
		downloadValidateCode2sdcard(validateCode, couponId, null);
	}
	
	/**
	 * 下载二维码
	 * @param validateCode
	 * @param couponId
	 */
	public void downloadValidateCode2sdcard(String validateCode,int couponId,Handler handler){
		//判断内存卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String parentFileUrl = "/dorranix/images/coupon/validate";
			String imgFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+parentFileUrl;
			File imgFileDir = new File(imgFileUrl);
			try {
				if(!imgFileDir.exists()){
					imgFileDir.mkdirs();
				}
				File imgFile = new File(imgFileDir, couponId+".png");
				if(!imgFile.exists()){
				    imgFile.createNewFile();
				}
				// The code is appended to barcodeUrl as given, and the file is named after
				// couponId in the validate folder.
				String imgNetUrl = HttpManager.barcodeUrl+validateCode;
			    // The handler, when given, receives WHAT_SUCCESS or WHAT_FAIL from the download
			    // thread, not from the caller's thread.
			    new Thread(new DownloadImgRunnable(imgNetUrl, imgFile,handler)).start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除图片
	 * @param filePath
	 * @param couponId
	 */
	public void deleteImg(String filePath,int couponId){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			// filePath is relative to external storage and must begin with "/", e.g.
			// "/dorranix/images/coupon/big".
			String imgFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+filePath+"/"+couponId+".png";
			// A missing file is skipped, and the boolean result of delete is ignored.
			File imgFile = new File(imgFileUrl);
			if(imgFile.exists()){
				imgFile.delete();
			}
		}
	}
	
	/**
	 * 删除某一层目录下的所有文件
	 * @param filePath
	 */
	public void deleteAllImg(String filePath){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String imgFileUrl = Environment.getExternalStorageDirectory().getAbsolutePath()+filePath;
			File imgFile = new File(imgFileUrl);
			if(imgFile.exists()){
				// listFiles returns null when the path is not a directory or cannot be read. Only
				// direct entries are removed, and File.delete leaves non-empty subfolders in
				// place.
				File[] imgFiles = imgFile.listFiles();
				if(imgFiles != null){
					for(int i=0;i<imgFiles.length;i++){
						imgFiles[i].delete();
					}
				}
			}
		}
	}
	
	/**
	 * Downloads imgUrl into file on whichever thread runs it and reports to handler when one is
	 * set. Each download gets its own instance; imgUrl may be rewritten in run.
	 */
	class DownloadImgRunnable implements Runnable{
		File file ;
		String imgUrl;
		Handler handler;
		
		DownloadImgRunnable(String imgUrl,File file,Handler handler){
			this.file = file;
			this.imgUrl = imgUrl;
			this.handler = handler;
		}
		
		DownloadImgRunnable(String imgUrl,File file){
			this(imgUrl,file,null);
		}
		
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream inStream = null;
			ByteArrayOutputStream outStream = null;
			FileOutputStream fos = null;
			try {
				
				String host = null;
				// CMWAP接入时通过代理访问，原主机放在X-Online-Host头中
				if(HttpManager.isCMWAP){
					int protocolIndex = imgUrl.indexOf("//");
					int hostIndex = imgUrl.indexOf("/", protocolIndex + 2);
					host = imgUrl.substring(protocolIndex + 2, hostIndex);
					imgUrl = imgUrl.replace(host, "10.0.0.172:80");
				}
				URL url = new URL(imgUrl);
				conn = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set; reads use the connection's default.
				conn.setConnectTimeout(30000);
				if(HttpManager.isCMWAP){
					conn.setRequestProperty("X-Online-Host", host);
				}
			    conn.setDoInput(true);
			    conn.setDoOutput(true);
			    //连接  
			    conn.connect();
			    inStream = conn.getInputStream();
			    if(inStream == null){
			    	System.out.println("inStream is null");
			    }
			    
			    byte[] buffer = new byte[1024];
				int len = 0;
				 
				// The whole body is buffered in memory before the file is opened, so a failed read
				// leaves the file as it was.
				outStream = new ByteArrayOutputStream();
				  
				//Read bytes to the Buffer until there is nothing more to read(-1).  
				 while ((len = inStream.read(buffer)) != -1) {
					     outStream.write(buffer, 0, len);
				         outStream.flush();
				 }
				 
				 inStream.close();
				 
				 // FileOutputStream truncates the file, so any earlier image is replaced.
				 fos = new FileOutputStream(file);
				 outStream.writeTo(fos);
				 outStream.flush();
				 
				 fos.flush();
				 if(handler != null){
					// Success is posted only after the bytes reach the file, with arg1 set to 19
					// for the receiver.
					Message msg = handler.obtainMessage(CommonUtils.WHAT_SUCCESS);
					msg.arg1 = 19;
					handler.sendMessage(msg);
				}
			} catch (MalformedURLException e) {
				// Both failure paths post a bare WHAT_FAIL with no details.
				if(handler != null){
					handler.sendEmptyMessage(CommonUtils.WHAT_FAIL);
				}
				e.printStackTrace();
			} catch (IOException e) {
				if(handler != null){
					handler.sendEmptyMessage(CommonUtils.WHAT_FAIL);
				}
				e.printStackTrace();
			}finally{
				// Closes whatever was opened, in a fixed order; an IOException here is ignored.
				try {
					if(inStream != null){
						inStream.close();
					}
					if(outStream != null){
						outStream.close();
					}
					if(fos != null){
						fos.close();
					}
					if(conn != null){
						conn.disconnect();
					}
				} catch (IOException e) {
				}
				
			}
		}
	}
	
	/**
	 * Copies baseBitmap into a new ARGB_8888 bitmap of the same size. When num is positive, it
	 * draws the badge resource scaled to 38x31 with its left edge at two thirds of the width and
	 * its top at 0, then centres the number on it in bold white 12-px text using halved integer
	 * sizes. For width 90 and text bounds 14x9, x = 60 + 19 - 7 = 72 and the baseline y = 15 + 4 -
	 * 2 = 17. A num of zero or less returns a plain copy.
	 */
	public static Bitmap buildBitmap(int num,Bitmap baseBitmap,Resources resources){
		int width = baseBitmap.getWidth();
		int height = baseBitmap.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		canvas.drawBitmap(baseBitmap, matrix, paint);
		if(num > 0){
			String number = num+"";
			Bitmap badgeBitmap = BitmapFactory.decodeResource(resources, R.drawable.badge);
			badgeBitmap = Bitmap.createScaledBitmap(badgeBitmap, 38, 31, true);
			int badgeBitmapW = badgeBitmap.getWidth(); 
			int badgeBitmapH = badgeBitmap.getHeight();
			canvas.drawBitmap(badgeBitmap, width/3f*2f, 0f, new Paint());
			Typeface typeface = Typeface.create("Verdana", Typeface.BOLD);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(typeface);
			paint.setTextSize(12);
			paint.setARGB(255, 255, 255, 255);
			Rect rect = new Rect();
			paint.getTextBounds(number, 0, number.length(), rect);
			int numberW = rect.width();
			int numberH = rect.height();
			numberW = numberW / 2;
			numberH = numberH / 2;
			badgeBitmapW = badgeBitmapW / 2;
			badgeBitmapH = badgeBitmapH / 2;
			canvas.drawText(number, width/3f*2f + badgeBitmapW - numberW, badgeBitmapH + numberH - 2, paint);
		}
		
		return bitmap;
	}
	
	/**
	 * Returns null when num is not positive. The canvas takes the unscaled resource size, while
	 * the badge is drawn scaled to 38x31 at the origin, so canvas area the badge does not cover
	 * stays transparent and any badge area past the canvas is clipped. The number is centred the
	 * same way as in buildBitmap, at x = 19 - textWidth/2.
	 */
	public static Bitmap buildPopupBitmap(int num,Resources resources){
		Bitmap bitmap = null;
		if(num > 0){
			String number = num + "";
			Bitmap currentBitmap = BitmapFactory.decodeResource(resources, R.drawable.badge);
			bitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			currentBitmap = Bitmap.createScaledBitmap(currentBitmap, 38, 31, true);
			int badgeBitmapW = currentBitmap.getWidth(); 
			int badgeBitmapH = currentBitmap.getHeight(); 
			canvas.drawBitmap(currentBitmap, 0, 0, new Paint());
			Typeface typeface = Typeface.create("Verdana", Typeface.BOLD);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(typeface);
			paint.setTextSize(12);
			paint.setARGB(255, 255, 255, 255);
			Rect rect = new Rect();
			paint.getTextBounds(number, 0, number.length(), rect);
			int numberW = rect.width();
			int numberH = rect.height();
			numberW = numberW / 2;
			numberH = numberH / 2;
			badgeBitmapW = badgeBitmapW / 2;
			badgeBitmapH = badgeBitmapH / 2;
			canvas.drawText(number, badgeBitmapW - numberW, badgeBitmapH + numberH - 2, paint);
		}
		return bitmap;
	}
	
	
}
