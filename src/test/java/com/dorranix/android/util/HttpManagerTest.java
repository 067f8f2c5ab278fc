/*
 * Tests HttpManager's asynchronous and synchronous delegate calls, its single retry after a
 * failure, and the plain URL reads. Asynchronous replies are collected by a main-looper Handler.
 * sendAndFinish reads HttpManager's private worker pool by reflection so it can wait for the task
 * to finish before the replies are read. A local HttpServer is used where the exact timing or
 * failure of a reply matters.
 */
package com.dorranix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorranix.android.AppTestBase;
import com.dorranix.background.delegate.BaseDelegate;
import com.dorranix.background.delegate.OrderDelegate;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Request;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpManagerTest extends AppTestBase {

	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a Message after handleMessage returns, so a copy is kept instead
			// of the message itself.
			Message copy = new Message();
			copy.copyFrom(msg);
			replies.add(copy);
		}
	};

	/** Sends the request asynchronously and waits until HttpManager's worker has finished with it. */
	private void sendAndFinish(Request request) throws Exception {
		Field field = HttpManager.class.getDeclaredField("executorService");
		field.setAccessible(true);
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(HttpManager.getInstance());
		// The count of finished tasks is taken before sending; once it grows, the worker has
		// handled this request and has posted its reply.
		final long done = pool.getCompletedTaskCount();
		HttpManager.getInstance().sendAsynRequest(request, handler);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getCompletedTaskCount() > done;
			}
		});
		// The reply was posted to the main looper, and it reaches handleMessage only when the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void successCarriesTheResultAndTheRequestsArg() throws Exception {
		// The request's last argument, 7, must come back as the reply's arg1.
		sendAndFinish(new Request(BaseDelegate.class, HttpManager.baseDelegate, "findAreaRoot",
				new Class<?>[] { String.class }, new Object[] { "深圳" }, 7));
		assertEquals(1, replies.size());
		assertEquals(CommonUtils.WHAT_SUCCESS, replies.get(0).what);
		assertEquals(7, replies.get(0).arg1);
		assertEquals("深圳", ((Area) replies.get(0).obj).getName());
	}

	@Test
	public void aRejectedCallFailsOnceAfterItsSingleRetry() throws Exception {
		sendAndFinish(new Request(OrderDelegate.class, HttpManager.orderDelegate, "validate",
				new Class<?>[] { long.class }, new Object[] { 999L }, 7));
		// Validating 999 is rejected both times, yet only one WHAT_FAIL reply is sent, so the
		// first failure is not reported.
		assertEquals(1, replies.size());
		assertEquals(CommonUtils.WHAT_FAIL, replies.get(0).what);
	}

	@Test
	public void aCallThatFailsOnceAndThenAnswersGetsOnlyTheAnswer() throws Exception {
		final int[] calls = new int[1];
		// The first call fails, the retry gets a Hessian 1 reply of null.
		HttpServer flaky = nullBackEnd("/", 1, calls);
		try {
			sendAndFinish(new Request(BaseDelegate.class, HttpManager.baseDelegate, "findAreaRoot",
					new Class<?>[] { String.class }, new Object[] { "深圳" }, 7));
		} finally {
			stop(flaky);
		}
		// Two calls mean the failed first call plus the retry, and only the retry's reply, a
		// success with arg1 7, reaches the handler.
		assertEquals(2, calls[0]);
		assertEquals(1, replies.size());
		assertEquals(CommonUtils.WHAT_SUCCESS, replies.get(0).what);
		assertEquals(7, replies.get(0).arg1);
	}

	@Test
	public void aPageReadWhileAnotherDownloadIsOutComesWhole() throws Exception {
		final CountDownLatch downloadOut = new CountDownLatch(1), pageOut = new CountDownLatch(1),
				downloadDone = new CountDownLatch(1);
		// The download is answered once the page's request is out (or after two seconds), the page
		// once the download has finished.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				try {
					if (path.equals("/download")) {
						downloadOut.countDown();
						// The two-second wait keeps the download from hanging if the page request
						// cannot go out while the download is still open.
						pageOut.await(2, TimeUnit.SECONDS);
					} else {
						pageOut.countDown();
						downloadDone.await(10, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				// Each body is its path without the leading slash, so the page answers with
				// "page".
				byte[] body = path.substring(1).getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		final String[] page = new String[1];
		Thread download = new Thread() {
			public void run() {
				HttpManager.getInstance().getOutputStream(base + "/download");
			}
		};
		Thread reader = new Thread() {
			public void run() {
				page[0] = HttpManager.getInstance().getResponse(base + "/page");
			}
		};
		try {
			download.start();
			// The reader starts only once the download has reached the server, so the page is read
			// while the download is still out.
			downloadOut.await(10, TimeUnit.SECONDS);
			reader.start();
			download.join();
			// The page is answered only after the download has finished, so the two replies never
			// overlap in time.
			downloadDone.countDown();
			reader.join();
		} finally {
			server.stop(0);
		}
		// The page must come back whole as "page", neither mixed with the download's body nor
		// lost.
		assertEquals("page", page[0]);
	}

	@Test
	public void syncRequestReturnsTheResultOrNullWhenRejected() {
		Area root = (Area) HttpManager.getInstance().sendSyncRequest(new Request(BaseDelegate.class,
				HttpManager.baseDelegate, "getPartnerCitys", new Class<?>[] {}, new Object[] {}, 0));
		// The synchronous call returns the delegate's result directly: a root with two cities, the
		// first of them Shenzhen.
		assertEquals(2, root.getChildren().size());
		assertEquals("深圳", root.getChildren().get(0).getName());
		// For a city it has no data for, the synchronous call returns null instead of throwing.
		assertNull(HttpManager.getInstance().sendSyncRequest(new Request(BaseDelegate.class,
				HttpManager.baseDelegate, "findAreaRoot", new Class<?>[] { String.class }, new Object[] { "北京" }, 0)));
	}
}
