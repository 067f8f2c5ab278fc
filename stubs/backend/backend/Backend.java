// Stands in for the remote back end, which can't be had here: an HTTP server on 127.0.0.1 that the JVM's proxy settings point the app at.
package backend;

import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.server.HessianSkeleton;
import com.dorranix.background.delegate.BaseDelegate;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.delegate.InteractiveDelegate;
import com.dorranix.background.delegate.OrderDelegate;
import com.dorranix.background.delegate.PushDelegate;
import com.dorranix.background.delegate.RelationDelegate;
import com.dorranix.background.delegate.ShopDelegate;
import com.dorranix.background.delegate.UserDelegate;
import com.dorranix.background.entity.Area;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class Backend {

	/** The state that the delegates answer from; tests may read it. */
	public static Store store;

	private static final Object LOCK = new Object();
	private static final ThreadLocal<String> TOKEN = new ThreadLocal<String>();
	private static HttpServer server;
	private static ExecutorService executor;
	private static volatile CountDownLatch gate;

	/** Seeds the state, serves on an ephemeral port of 127.0.0.1, points the JVM's http proxy at it and returns the port. */
	public static synchronized int start() {
		reset();
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", new Handler());
			executor = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}
			});
			server.setExecutor(executor);
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** Holds every Hessian reply until release(), so that a test can act while a request is out. */
	public static void hold() {
		gate = new CountDownLatch(1);
	}

	public static void release() {
		CountDownLatch g = gate;
		gate = null;
		if (g != null) {
			g.countDown();
		}
	}

	/** Puts the state back to the seed. */
	public static void reset() {
		release();
		try {
			Store s = new Store(new File("stubs/backend/data.txt"));
			synchronized (LOCK) {
				store = s;
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The token (header DORRANIX_2) of the request being answered. */
	static String token() {
		return TOKEN.get();
	}

	static class Handler implements HttpHandler {
		private final Map<String, HessianSkeleton> skeletons = new HashMap<String, HessianSkeleton>();

		Handler() {
			Services services = new Services();
			skeletons.put("/hessian/base", new HessianSkeleton(services, BaseDelegate.class));
			skeletons.put("/hessian/index", new HessianSkeleton(services, IndexDelegate.class));
			skeletons.put("/hessian/shop", new HessianSkeleton(services, ShopDelegate.class));
			skeletons.put("/hessian/user", new HessianSkeleton(services, UserDelegate.class));
			skeletons.put("/hessian/order", new HessianSkeleton(services, OrderDelegate.class));
			skeletons.put("/hessian/interactive", new HessianSkeleton(services, InteractiveDelegate.class));
			skeletons.put("/hessian/relation", new HessianSkeleton(services, RelationDelegate.class));
			skeletons.put("/hessian/push", new HessianSkeleton(services, PushDelegate.class));
		}

		public void handle(HttpExchange ex) throws IOException {
			try {
				Thread.currentThread().setContextClassLoader(Backend.class.getClassLoader());
				String path = ex.getRequestURI().getPath();
				HessianSkeleton skeleton = skeletons.get(path);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				String contentType;
				if (skeleton != null && "POST".equals(ex.getRequestMethod())) {
					contentType = "application/x-hessian";
					TOKEN.set(ex.getRequestHeaders().getFirst("DORRANIX_2"));
					CountDownLatch g = gate;
					if (g != null) {
						g.await();
					}
					synchronized (LOCK) {
						skeleton.invoke(new HessianInput(ex.getRequestBody()), new HessianOutput(body));
					}
				} else if (path.equals("/barcode") && query(ex, "msg") != null) {
					contentType = "image/png";
					MatrixToImageWriter.writeToStream(
							new MultiFormatWriter().encode(query(ex, "msg"), BarcodeFormat.CODE_128, 300, 100), "PNG", body);
				} else if (path.matches("/imagesV3/shop/\\d+/list")) {
					// Every shop's list picture, which Weibo posts carry; other pictures answer 404.
					contentType = "image/png";
					BufferedImage picture = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
					java.awt.Graphics graphics = picture.getGraphics();
					graphics.setColor(new java.awt.Color(0xE0, 0x8A, 0x3C));
					graphics.fillRect(0, 0, 80, 60);
					ImageIO.write(picture, "PNG", body);
				} else if (path.equals("/maps/api/geocode/json")) {
					contentType = "application/json; charset=UTF-8";
					String json;
					synchronized (LOCK) {
						json = geocode(query(ex, "latlng"));
					}
					body.write(json.getBytes("UTF-8"));
				} else {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				ex.getResponseHeaders().set("Content-Type", contentType);
				ex.sendResponseHeaders(200, body.size());
				OutputStream out = ex.getResponseBody();
				body.writeTo(out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				TOKEN.remove();
				ex.close();
			}
		}
	}

	private static String query(HttpExchange ex, String name) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	/** Reverse geocoding in the shape of Google's geocode JSON: the nearest business area, in its district and city. */
	private static String geocode(String latlng) {
		// Google's reverse geocoding answers with a list of results, from the street address up to
		// the country, and with ZERO_RESULTS where it finds no address. This stub always answers
		// with exactly one result and status OK: the business area nearest to the point, however
		// far away that area is.
		String[] p = latlng == null ? new String[0] : latlng.split(",");
		if (p.length != 2) {
			return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
		}
		int lat = (int) (Double.parseDouble(p[0].trim()) * 1E6);
		int lng = (int) (Double.parseDouble(p[1].trim()) * 1E6);
		Integer nearest = null;
		double best = Double.MAX_VALUE;
		for (Map.Entry<Integer, int[]> e : store.areaPoints.entrySet()) {
			double d = Services.distance(lat, lng, e.getValue()[0], e.getValue()[1]);
			if (d < best) {
				best = d;
				nearest = e.getKey();
			}
		}
		Area market = store.findArea(nearest);
		Area district = store.findArea(market.getParent_id());
		Area city = store.cityOf(market.getId());
		String province = store.provinces.get(city.getId());
		// Google gives each result's geometry the location of the place it found. This stub echoes
		// the asked point back exactly as it was typed.
		return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\""
				+ json(province + city.getName() + "市" + district.getName() + market.getName()) + "\","
				+ "\"address_components\":["
				+ component(market.getName(), "\"sublocality_level_2\",\"sublocality\",\"political\"") + ","
				+ component(district.getName(), "\"sublocality_level_1\",\"sublocality\",\"political\"") + ","
				+ component(city.getName(), "\"locality\",\"political\"") + ","
				+ component(province, "\"administrative_area_level_1\",\"political\"") + ","
				+ component("中国", "\"country\",\"political\"") + "],"
				+ "\"geometry\":{\"location\":{\"lat\":" + p[0].trim() + ",\"lng\":" + p[1].trim() + "}},"
				+ "\"types\":[\"sublocality\",\"political\"]}]}";
	}

	private static String component(String name, String types) {
		return "{\"long_name\":\"" + json(name) + "\",\"short_name\":\"" + json(name) + "\",\"types\":[" + types + "]}";
	}

	/** Non-ASCII as \\u escapes, so the reply reads the same in any default charset. */
	private static String json(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}
