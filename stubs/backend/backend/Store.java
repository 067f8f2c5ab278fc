// Stands in for the remote back end's storage, which can't be had here: its state in memory, seeded from stubs/backend/data.txt.
package backend;

import com.dorranix.background.dto.TopTypeDTO;
import com.dorranix.background.entity.Act;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Comment;
import com.dorranix.background.entity.Feedback;
import com.dorranix.background.entity.Order;
import com.dorranix.background.entity.Product;
import com.dorranix.background.entity.Shop;
import com.dorranix.background.entity.Token;
import com.dorranix.background.entity.Type;
import com.dorranix.background.entity.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Store {

	public static class ShopRow {
		public Shop shop = new Shop();
		public int typeId;
		public int chain;
		public int fans;
		public boolean image;
	}

	public static class CouponRow {
		public int id;
		public int shopId;
		public int validateType;
		public Date start;
		public Date end;
		public String name;
		public String description;
	}

	public Map<Integer, Area> cities = new LinkedHashMap<Integer, Area>();
	public Map<Integer, String> provinces = new HashMap<Integer, String>();
	public Map<Integer, Area> areas = new LinkedHashMap<Integer, Area>();
	public Map<Integer, int[]> areaPoints = new HashMap<Integer, int[]>();
	public Map<Integer, Type> types = new LinkedHashMap<Integer, Type>();
	public Type typeRoot = new Type();
	public Map<Integer, ShopRow> shops = new LinkedHashMap<Integer, ShopRow>();
	public Map<Integer, CouponRow> coupons = new LinkedHashMap<Integer, CouponRow>();
	public List<Product> products = new ArrayList<Product>();
	public Map<Integer, Act> acts = new LinkedHashMap<Integer, Act>();
	public List<TopTypeDTO> topTypes = new ArrayList<TopTypeDTO>();
	public Map<Integer, List<Integer>> topShops = new HashMap<Integer, List<Integer>>();
	/** city id to its feed: {jump type, jump id, banner id} */
	public Map<Integer, List<int[]>> feeds = new HashMap<Integer, List<int[]>>();
	public Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public Map<String, Integer> openIds = new HashMap<String, Integer>();
	public Map<String, Token> tokens = new HashMap<String, Token>();
	public List<Comment> comments = new ArrayList<Comment>();
	public List<Order> orders = new ArrayList<Order>();
	/** order id to its owner (see Services.owner) */
	public Map<Integer, String> orderOwners = new HashMap<Integer, String>();
	public List<Feedback> feedbacks = new ArrayList<Feedback>();
	/** owner (see Services.owner) to the thread of messages and answers, oldest first */
	public Map<String, List<Feedback>> threads = new HashMap<String, List<Feedback>>();
	/** owner to the shop ids that it follows, oldest first */
	public Map<String, List<Integer>> favourites = new HashMap<String, List<Integer>>();
	public Map<String, Boolean> notices = new HashMap<String, Boolean>();
	public List<String> deviceTokens = new ArrayList<String>();
	public String configVersion;
	public Map<Integer, String> config = new TreeMap<Integer, String>();
	public int nextUserId = 1;
	public int nextOrderId = 1;

	public Store(File file) throws IOException {
		typeRoot.setId(0);
		typeRoot.setName("");
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					read(line.split("\\|", -1));
				}
			}
		} finally {
			reader.close();
		}
	}

	private void read(String[] f) {
		String kind = f[0];
		if (kind.equals("city")) {
			Area city = area(num(f[1]), 0, f[2], false);
			city.setPinyin(f[3]);
			provinces.put(city.getId(), f[4]);
			cities.put(city.getId(), city);
		} else if (kind.equals("area")) {
			Area a = area(num(f[1]), num(f[2]), f[3], num(f[4]) == 1);
			if (f.length > 6) {
				areaPoints.put(a.getId(), new int[] { num(f[5]), num(f[6]) });
			}
			findArea(a.getParent_id()).getChildren().add(a);
		} else if (kind.equals("type")) {
			Type t = new Type();
			t.setId(num(f[1]));
			t.setParent_id(num(f[2]));
			t.setName(f[3]);
			Type parent = t.getParent_id() == 0 ? typeRoot : types.get(t.getParent_id());
			parent.getChildren().add(t);
			types.put(t.getId(), t);
		} else if (kind.equals("shop")) {
			ShopRow r = new ShopRow();
			Shop s = r.shop;
			s.setId(num(f[1]));
			s.setArea_id(num(f[2]));
			r.typeId = num(f[3]);
			s.setType(num(f[4]));
			r.chain = num(f[5]);
			r.fans = num(f[6]);
			s.setEnviron_count(num(f[7]));
			r.image = num(f[8]) == 1;
			s.setLatitude(num(f[9]));
			s.setLongitude(num(f[10]));
			s.setName(f[11]);
			s.setAddress(f[12]);
			s.setMobile(f[13]);
			s.setCapita(f[14]);
			s.setBusiness_time(f[15]);
			s.setBus_info(f[16]);
			s.setDescription(f[17]);
			s.setStatus(1);
			shops.put(s.getId(), r);
		} else if (kind.equals("coupon")) {
			CouponRow c = new CouponRow();
			c.id = num(f[1]);
			c.shopId = num(f[2]);
			c.validateType = num(f[3]);
			c.start = date(f[4], "yyyy-MM-dd");
			c.end = date(f[5], "yyyy-MM-dd");
			c.name = f[6];
			c.description = f[7];
			coupons.put(c.id, c);
		} else if (kind.equals("product")) {
			Product p = new Product();
			p.setId(num(f[1]));
			p.setShop_id(num(f[2]));
			p.setName(f[3]);
			products.add(p);
		} else if (kind.equals("act")) {
			Act a = new Act();
			a.setId(num(f[1]));
			a.setShop_id(num(f[2]));
			a.setStart_time(date(f[3], "yyyy-MM-dd"));
			a.setEnd_time(date(f[4], "yyyy-MM-dd"));
			a.setUrl(f[5].length() == 0 ? null : f[5]);
			a.setName(f[6]);
			a.setDescription(f[7]);
			a.setShare_content(f[8]);
			a.setStatus(Act.STATUS_NORMAL);
			a.setSeq(acts.size() + 1);
			acts.put(a.getId(), a);
		} else if (kind.equals("top")) {
			TopTypeDTO t = new TopTypeDTO();
			t.setId(num(f[1]));
			t.setName(f[2]);
			t.setSeq(topTypes.size() + 1);
			topTypes.add(t);
			List<Integer> ids = new ArrayList<Integer>();
			for (String id : f[3].split(",")) {
				ids.add(num(id));
			}
			topShops.put(t.getId(), ids);
		} else if (kind.equals("feed")) {
			int city = num(f[1]);
			int jumpId;
			if (f[3].contains(":")) {
				String[] p = f[3].split(":");
				jumpId = (num(p[0]) << 16) | num(p[1]);
			} else {
				jumpId = num(f[3]);
			}
			if (!feeds.containsKey(city)) {
				feeds.put(city, new ArrayList<int[]>());
			}
			feeds.get(city).add(new int[] { num(f[2]), jumpId, f.length > 4 ? num(f[4]) : 0 });
		} else if (kind.equals("user")) {
			User u = new User();
			u.setId(num(f[1]));
			u.setUsername(f[2]);
			u.setPassword(f[3]);
			u.setNickname(f[4]);
			u.setMobile(f[5]);
			u.setGender(num(f[6]));
			users.put(u.getId(), u);
			nextUserId = Math.max(nextUserId, u.getId() + 1);
		} else if (kind.equals("comment")) {
			Comment c = new Comment();
			c.setShop_id(num(f[1]));
			c.setUser_id(num(f[2]));
			c.setUser_name(f[3]);
			c.setPraise(num(f[4]) == 1);
			c.setCreate_time(date(f[5], "yyyy-MM-dd HH:mm"));
			c.setContent(f[6]);
			comments.add(c);
		} else if (kind.equals("version")) {
			configVersion = f[1];
		} else if (kind.equals("config")) {
			StringBuilder text = new StringBuilder(f[2]);
			for (int i = 3; i < f.length; i++) {
				text.append('|').append(f[i]);
			}
			config.put(num(f[1]), text.toString());
		}
	}

	private Area area(int id, int parentId, String name, boolean market) {
		Area a = new Area();
		a.setId(id);
		a.setParent_id(parentId);
		a.setName(name);
		a.setMarket(market);
		a.setChildren(new ArrayList<Area>());
		areas.put(id, a);
		return a;
	}

	public Area findArea(int id) {
		return areas.get(id);
	}

	/** Whether area id lies in the area ancestor or under it. */
	public boolean inArea(int id, int ancestor) {
		Area a = areas.get(id);
		while (a != null) {
			if (a.getId() == ancestor) {
				return true;
			}
			a = areas.get(a.getParent_id());
		}
		return false;
	}

	/** The city that holds area id, or null. */
	public Area cityOf(int id) {
		Area a = areas.get(id);
		while (a != null && !cities.containsKey(a.getId())) {
			a = areas.get(a.getParent_id());
		}
		return a;
	}

	/** Whether category id is ancestor or one of its sub-categories. */
	public boolean inType(int id, int ancestor) {
		Type t = types.get(id);
		while (t != null) {
			if (t.getId() == ancestor) {
				return true;
			}
			t = types.get(t.getParent_id());
		}
		return false;
	}

	private static int num(String s) {
		return Integer.parseInt(s.trim());
	}

	private static Date date(String s, String pattern) {
		if (s.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			throw new IllegalArgumentException(s);
		}
	}
}
