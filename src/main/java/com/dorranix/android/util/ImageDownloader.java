/*
 * download shows the placeholder at once, records which url the view now wants, and queues the
 * fetch on a five-thread pool. A worker reads the whole response, decodes it, optionally adds the
 * reflection, and posts the result to the main looper. There the bitmap is set only if the view
 * still wants that url, so a recycled list cell never shows the picture of an earlier row. Nothing
 * is cached, so each call downloads again.
 */
package com.dorranix.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads network images into ImageViews. The view shows the default bitmap until its picture
 * arrives; a picture that fails to load, or that the view no longer wants, is dropped.
 */
public class ImageDownloader {
	private static ImageDownloader instance;

	/**
	 * At most five downloads run at once; further ones wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/** The url each view wants now. Only touched on the UI thread. */
	private Map<ImageView, String> wantedUrls = new WeakHashMap<ImageView, String>();

	private ImageDownloader() {
	}

	public static synchronized ImageDownloader getInstance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	/**
	 * @param isReflected adds ImageUtils' reflection below the picture
	 */
	public void download(final String url, final ImageView imageView, final boolean isReflected,
			Bitmap defaultBitmap) {
		imageView.setImageBitmap(defaultBitmap);
		// This overwrites any earlier url for the view. Suppose a cell asked for product_3 and
		// then for product_8: if product_3 arrives first, it is ignored.
		wantedUrls.put(imageView, url);
		// Bound to the main looper explicitly, so results land on the UI thread whichever thread
		// builds the handler.
		final Handler handler = new Handler(Looper.getMainLooper());
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				if (isReflected) {
					bitmap = ImageUtils.createReflectedImages(bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(wantedUrls.get(imageView))) {
							// The entry is removed once the picture is set, so a later result for
							// the same view must match a new request.
							wantedUrls.remove(imageView);
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as a failure, and the view keeps the placeholder.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			byte[] data = out.toByteArray();
			// decodeByteArray gives null for bytes it cannot decode, which download treats the
			// same as a failed request.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			// Any I/O error also yields null; the finally block still closes the stream and
			// disconnects.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
