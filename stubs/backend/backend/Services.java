// Stands in for the remote back end's delegate implementations, which can't be had here. It answers from Backend.store.
package backend;

import com.dorranix.background.delegate.BaseDelegate;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.delegate.InteractiveDelegate;
import com.dorranix.background.delegate.OrderDelegate;
import com.dorranix.background.delegate.PushDelegate;
import com.dorranix.background.delegate.RelationDelegate;
import com.dorranix.background.delegate.ShopDelegate;
import com.dorranix.background.delegate.UserDelegate;
import com.dorranix.background.dto.CouponListDTO;
import com.dorranix.background.dto.JumpDTO;
import com.dorranix.background.dto.ShopDetailDTO;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.dto.StartbackDTO;
import com.dorranix.background.dto.StartupDTO;
import com.dorranix.background.dto.TopTypeDTO;
import com.dorranix.background.entity.Act;
import com.dorranix.background.entity.Activity;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Channel;
import com.dorranix.background.entity.Comment;
import com.dorranix.background.entity.Coupon;
import com.dorranix.background.entity.Feedback;
import com.dorranix.background.entity.Order;
import com.dorranix.background.entity.Product;
import com.dorranix.background.entity.Shop;
import com.dorranix.background.entity.Token;
import com.dorranix.background.entity.Type;
import com.dorranix.background.entity.User;
import com.dorranix.background.util.Paginated;
import com.dorranix.background.util.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Services implements BaseDelegate, IndexDelegate, ShopDelegate, UserDelegate, OrderDelegate,
		InteractiveDelegate, RelationDelegate, PushDelegate {

	private Store store() {
		return Backend.store;
	}

	/** The asking device or user: "u" and the user id once logged in, else "t" and the token. */
	private String owner() {
		Token t = store().tokens.get(Backend.token());
		return t != null && t.getUser_id() > 0 ? "u" + t.getUser_id() : "t" + Backend.token();
	}

	private User user() {
		Token t = store().tokens.get(Backend.token());
		return t == null ? null : store().users.get(t.getUser_id());
	}

	private String issueToken(int userId) {
		Token t = new Token();
		t.setToken(UUID.randomUUID().toString().replace("-", ""));
		t.setUser_id(userId);
		t.setLogin(userId > 0);
		store().tokens.put(t.getToken(), t);
		return t.getToken();
	}

	private static <T> Paginated<T> page(List<T> all, int pageNum, int pageSize) {
		int from = Math.max(pageNum - 1, 0) * pageSize;
		int to = pageSize <= 0 ? all.size() : Math.min(from + pageSize, all.size());
		Paginated<T> p = new Paginated<T>();
		p.setData(new ArrayList<T>(from < to ? all.subList(from, to) : Collections.<T>emptyList()));
		p.setCount(all.size());
		return p;
	}

	private static Result result(int code, String msg) {
		Result r = new Result();
		r.setCode(code);
		r.setMsg(msg);
		return r;
	}

	// ---- shops

	private List<Store.CouponRow> couponsOf(int shopId) {
		List<Store.CouponRow> list = new ArrayList<Store.CouponRow>();
		for (Store.CouponRow c : store().coupons.values()) {
			if (c.shopId == shopId) {
				list.add(c);
			}
		}
		return list;
	}

	private List<Store.ShopRow> chainOf(Store.ShopRow r) {
		List<Store.ShopRow> list = new ArrayList<Store.ShopRow>();
		if (r.chain > 0) {
			for (Store.ShopRow s : store().shops.values()) {
				if (s.chain == r.chain) {
					list.add(s);
				}
			}
		}
		return list;
	}

	private long followers(int shopId) {
		long n = store().shops.get(shopId).fans;
		for (List<Integer> ids : store().favourites.values()) {
			if (ids.contains(shopId)) {
				n++;
			}
		}
		return n;
	}

	private boolean follows(int shopId) {
		List<Integer> ids = store().favourites.get(owner());
		return ids != null && ids.contains(shopId);
	}

	private Store.ShopRow shopRow(int shopId) {
		Store.ShopRow r = store().shops.get(shopId);
		if (r == null) {
			throw new IllegalArgumentException("商家不存在：" + shopId);
		}
		return r;
	}

	private ShopListDTO listDTO(Store.ShopRow r) {
		Shop s = r.shop;
		ShopListDTO d = new ShopListDTO();
		d.setId(s.getId());
		d.setName(s.getName());
		List<Store.CouponRow> coupons = couponsOf(s.getId());
		if (coupons.size() > 0) {
			d.setLatest_coupon_id(coupons.get(0).id);
			d.setLatest_coupon_name(coupons.get(0).name);
		}
		d.setCapita(s.getCapita());
		d.setType_id(r.typeId);
		d.setType_name(store().types.get(r.typeId).getName());
		d.setAddress(s.getAddress());
		d.setType(s.getType());
		d.setLongitude(s.getLongitude());
		d.setLatitude(s.getLatitude());
		d.setImage(r.image);
		d.setChain_count(chainOf(r).size());
		d.setFollow(follows(s.getId()));
		d.setFollowers(followers(s.getId()));
		JumpDTO j = new JumpDTO();
		j.setJump_type(JumpDTO.JUMP_TYPE_NONE);
		j.setJump_id(s.getId());
		d.setJumpDTO(j);
		return d;
	}

	private List<ShopListDTO> listDTOs(List<Store.ShopRow> rows) {
		List<ShopListDTO> list = new ArrayList<ShopListDTO>();
		for (Store.ShopRow r : rows) {
			list.add(listDTO(r));
		}
		return list;
	}

	/** The shop's page; its coupons start with firstCoupon when the shop has it. */
	private ShopDetailDTO detailDTO(Store.ShopRow r, int firstCoupon) {
		Shop s = r.shop;
		ShopDetailDTO d = new ShopDetailDTO();
		d.setId(s.getId());
		d.setName(s.getName());
		d.setCapita(s.getCapita());
		d.setType_id(r.typeId);
		d.setType_name(store().types.get(r.typeId).getName());
		d.setAddress(s.getAddress());
		d.setMobile(s.getMobile());
		d.setDescription(s.getDescription());
		d.setBusiness_time(s.getBusiness_time());
		d.setBus_info(s.getBus_info());
		d.setType(s.getType());
		d.setLongitude(s.getLongitude());
		d.setLatitude(s.getLatitude());
		d.setImage(r.image);
		d.setEnviron_count(s.getEnviron_count());
		d.setProducts_count(productsOf(s.getId()).size());
		int acts = 0;
		for (Act a : store().acts.values()) {
			if (a.getShop_id() == s.getId()) {
				acts++;
			}
		}
		d.setActs_count(acts);
		List<Store.CouponRow> coupons = couponsOf(s.getId());
		d.setChannel_count(coupons.size());
		d.setChain_count(chainOf(r).size());
		List<Comment> comments = commentsOf(s.getId());
		long praise = 0;
		for (Comment c : comments) {
			if (c.isPraise()) {
				praise++;
			}
		}
		d.setComment_count(comments.size());
		d.setPraise_count(praise);
		d.setLatest_comment(comments.size() > 0 ? comments.get(0) : null);
		d.setFollowers(followers(s.getId()));
		d.setFollow(follows(s.getId()));
		List<CouponListDTO> list = new ArrayList<CouponListDTO>();
		for (Store.CouponRow c : coupons) {
			CouponListDTO cd = new CouponListDTO();
			cd.setId(c.id);
			cd.setName(c.name);
			cd.setStart_time(c.start);
			cd.setEnd_time(c.end);
			if (c.id == firstCoupon) {
				list.add(0, cd);
			} else {
				list.add(cd);
			}
		}
		d.setCoupons(list);
		return d;
	}

	/** Shops in area (-1 any) and category (-1 any) of kind (0 any), with keywords in the name or address. */
	private List<Store.ShopRow> shopsWhere(int areaId, int typeId, int kind, String keywords) {
		String key = keywords == null ? "" : keywords.trim().toLowerCase();
		List<Store.ShopRow> list = new ArrayList<Store.ShopRow>();
		for (Store.ShopRow r : store().shops.values()) {
			Shop s = r.shop;
			if ((areaId == -1 || store().inArea(s.getArea_id(), areaId))
					&& (typeId <= 0 || store().inType(r.typeId, typeId))
					&& (kind == 0 || s.getType() == kind)
					&& (key.length() == 0 || s.getName().toLowerCase().contains(key)
							|| s.getAddress().toLowerCase().contains(key))) {
				list.add(r);
			}
		}
		return list;
	}

	/** Metres between two points given in millionths of a degree. */
	static double distance(int lat1, int lng1, int lat2, int lng2) {
		double p1 = Math.toRadians(lat1 / 1E6), p2 = Math.toRadians(lat2 / 1E6);
		double dp = p2 - p1, dl = Math.toRadians((lng2 - lng1) / 1E6);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	public ShopDetailDTO findShopById(int shopId) {
		return detailDTO(shopRow(shopId), 0);
	}

	public Paginated<Channel> findChannelsByShopId(int shopId, int pageNum, int pageSize) {
		List<Channel> list = new ArrayList<Channel>();
		for (Store.CouponRow c : couponsOf(shopId)) {
			Channel ch = new Channel();
			ch.setName(c.name);
			ch.setDescription(c.description);
			ch.setStart_time(c.start);
			ch.setEnd_time(c.end);
			list.add(ch);
		}
		return page(list, pageNum, pageSize);
	}

	private List<Product> productsOf(int shopId) {
		List<Product> list = new ArrayList<Product>();
		for (Product p : store().products) {
			if (p.getShop_id() == shopId) {
				list.add(p);
			}
		}
		return list;
	}

	public Paginated<Product> findProdsByShop(int shopId, int pageNum, int pageSize) {
		return page(productsOf(shopId), pageNum, pageSize);
	}

	/** All the shops of the chain, each with chain_count 0 so that a tap opens its own page. */
	public Paginated<ShopListDTO> findChainsByShopId(int shopId, int pageNum, int pageSize) {
		List<ShopListDTO> list = listDTOs(chainOf(shopRow(shopId)));
		for (ShopListDTO d : list) {
			d.setChain_count(0);
		}
		return page(list, pageNum, pageSize);
	}

	public Paginated<ShopListDTO> searchShops(int areaId, int typeId, int sort, String keywords, int pageNum,
			int pageSize) {
		return page(listDTOs(shopsWhere(areaId, typeId, sort, keywords)), pageNum, pageSize);
	}

	public Paginated<ShopListDTO> findNearByShops(int areaId, int typeId, int sortType, int sort, final int llong,
			final int llat, int pageNum, int pageSize) {
		List<Store.ShopRow> rows = new ArrayList<Store.ShopRow>();
		for (Store.ShopRow r : shopsWhere(areaId, typeId, sort, null)) {
			if (sortType <= 0 || distance(llat, llong, r.shop.getLatitude(), r.shop.getLongitude()) <= sortType) {
				rows.add(r);
			}
		}
		Collections.sort(rows, new java.util.Comparator<Store.ShopRow>() {
			public int compare(Store.ShopRow a, Store.ShopRow b) {
				return Double.compare(distance(llat, llong, a.shop.getLatitude(), a.shop.getLongitude()),
						distance(llat, llong, b.shop.getLatitude(), b.shop.getLongitude()));
			}
		});
		return page(listDTOs(rows), pageNum, pageSize);
	}

	public Coupon findCouponById(int couponId) {
		throw new UnsupportedOperationException();
	}

	public Paginated<Activity> findActsByShopId(int shopId, int pageNum, int pageSize) {
		throw new UnsupportedOperationException();
	}

	// ---- base

	public Result start() {
		return result(0, null);
	}

	public Result close() {
		return result(0, null);
	}

	public Result sendError(String error) {
		throw new UnsupportedOperationException();
	}

	public StartbackDTO startup(StartupDTO startup) {
		StartbackDTO dto = new StartbackDTO();
		dto.setIz_key(issueToken(0));
		return dto;
	}

	public Area getPartnerCitys() {
		Area root = new Area();
		root.setName("全国");
		root.setChildren(new ArrayList<Area>());
		for (Area city : store().cities.values()) {
			Area a = new Area();
			a.setId(city.getId());
			a.setName(city.getName());
			a.setPinyin(city.getPinyin());
			a.setChildren(new ArrayList<Area>());
			root.getChildren().add(a);
		}
		return root;
	}

	public Type findTypeRoot(String uv) {
		return store().typeRoot;
	}

	public Area findAreaRoot(String uv) {
		for (Area city : store().cities.values()) {
			if (city.getName().equals(uv) || (city.getName() + "市").equals(uv)) {
				return city;
			}
		}
		throw new IllegalArgumentException("城市暂未开通：" + uv);
	}

	public List<String> getRealLocation(int _id, int _time) {
		throw new UnsupportedOperationException();
	}

	public String getConfigVersion() {
		return store().configVersion;
	}

	public List<String> getConfigdata(int _type) {
		List<String> list = new ArrayList<String>();
		for (Integer code : store().config.keySet()) {
			if ((_type & code) != 0) {
				list.add(store().config.get(code));
			}
		}
		return list;
	}

	// ---- index

	private Act actOf(Act a) {
		a.setChain_count(chainOf(store().shops.get(a.getShop_id())).size());
		return a;
	}

	public Paginated<Act> findActs(int areaId, int pageNum, int pageSize) {
		List<Act> list = new ArrayList<Act>();
		for (Act a : store().acts.values()) {
			if (areaId == -1 || store().inArea(store().shops.get(a.getShop_id()).shop.getArea_id(), areaId)) {
				list.add(actOf(a));
			}
		}
		return page(list, pageNum, pageSize);
	}

	public Act findActById(int actId) {
		Act a = store().acts.get(actId);
		if (a == null) {
			throw new IllegalArgumentException("活动不存在：" + actId);
		}
		return actOf(a);
	}

	public Paginated<ShopListDTO> findHomeRecommend(int areaId, int pageNum, int pageSize) {
		Area city = store().cityOf(areaId);
		List<int[]> feed = store().feeds.get(city == null ? 2 : city.getId());
		List<ShopListDTO> list = new ArrayList<ShopListDTO>();
		if (feed != null) {
			for (int[] e : feed) {
				ShopListDTO d;
				if (e[0] == JumpDTO.JUMP_TYPE_NONE) {
					d = listDTO(store().shops.get(e[1]));
				} else {
					d = new ShopListDTO();
					d.setId(e[2]);
					JumpDTO j = new JumpDTO();
					j.setId(e[2]);
					j.setJump_type(e[0]);
					j.setJump_id(e[1]);
					d.setJumpDTO(j);
				}
				list.add(d);
			}
		}
		return page(list, pageNum, pageSize);
	}

	public Paginated<ShopListDTO> findTopShops(int areaId, int pageNum, int pageSize) {
		throw new UnsupportedOperationException();
	}

	public Paginated<ShopListDTO> findTopShopsByType(int areaId, int pageNum, int pageSize, int type) {
		List<Store.ShopRow> rows = new ArrayList<Store.ShopRow>();
		List<Integer> ids = store().topShops.get(type);
		if (ids != null) {
			for (Integer id : ids) {
				Store.ShopRow r = store().shops.get(id);
				if (areaId == -1 || store().inArea(r.shop.getArea_id(), areaId)) {
					rows.add(r);
				}
			}
		}
		return page(listDTOs(rows), pageNum, pageSize);
	}

	public Paginated<TopTypeDTO> findAllTopType() {
		return page(store().topTypes, 1, 0);
	}

	public Paginated<ShopListDTO> findShopsByType(int _type_id, int areaId, int pageNum, int pageSize) {
		return page(listDTOs(shopsWhere(areaId, _type_id, 0, null)), pageNum, pageSize);
	}

	public Paginated<ShopListDTO> findSuperCoupons(int areaId, int pageNum, int pageSize) {
		return page(listDTOs(shopsWhere(areaId, -1, 2, null)), pageNum, pageSize);
	}

	// ---- user

	private Result userResult(User u, String token) {
		User copy = new User();
		copy.setId(u.getId());
		copy.setUsername(u.getUsername());
		copy.setPassword(u.getPassword());
		copy.setNickname(u.getNickname());
		copy.setMobile(u.getMobile());
		copy.setGender(u.getGender());
		copy.setArea_id(u.getArea_id());
		copy.setIz_key(token);
		Result r = result(0, null);
		r.setAttribute("user", copy);
		return r;
	}

	public Result login(String _phone, String _pwd) {
		for (User u : store().users.values()) {
			if (_phone != null && (_phone.equals(u.getUsername()) || _phone.equals(u.getMobile()))) {
				if (!u.getPassword().equals(_pwd)) {
					return result(2, "密码错误，请重新输入");
				}
				return userResult(u, issueToken(u.getId()));
			}
		}
		return result(1, "该账号不存在");
	}

	public Result login(String uid, String utoken, String _phoneUser) {
		throw new UnsupportedOperationException();
	}

	public Result thirdPartLogin(String openId, String thirdSource) {
		Integer id = store().openIds.get(openId);
		User u;
		if (id == null) {
			u = new User();
			u.setId(store().nextUserId++);
			store().users.put(u.getId(), u);
			store().openIds.put(openId, u.getId());
		} else {
			u = store().users.get(id);
		}
		u.setNickname(thirdSource);
		return userResult(u, issueToken(u.getId()));
	}

	public Result logout(String token) {
		throw new UnsupportedOperationException();
	}

	public Result register(User user) {
		if (user.getUsername() == null || user.getUsername().trim().length() == 0) {
			return result(1, "用户名不能为空");
		}
		for (User u : store().users.values()) {
			if (user.getUsername().equals(u.getUsername())) {
				return result(1, "该邮箱已被注册");
			}
		}
		User u = new User();
		u.setId(store().nextUserId++);
		u.setUsername(user.getUsername());
		u.setPassword(user.getPassword());
		u.setNickname(user.getNickname());
		u.setMobile(user.getMobile());
		u.setGender(user.getGender());
		u.setArea_id(user.getArea_id());
		store().users.put(u.getId(), u);
		return userResult(u, issueToken(u.getId()));
	}

	public Result updateInfo(User user) {
		User u = user();
		if (u == null) {
			return result(1, "请先登录");
		}
		u.setNickname(user.getNickname());
		u.setMobile(user.getMobile());
		u.setGender(user.getGender());
		if (user.getPassword() != null) {
			u.setPassword(user.getPassword());
		}
		return userResult(u, Backend.token());
	}

	// ---- order

	private Store.CouponRow coupon(int couponId) {
		Store.CouponRow c = store().coupons.get(couponId);
		if (c == null) {
			throw new IllegalArgumentException("优惠券不存在：" + couponId);
		}
		return c;
	}

	private Order order(long id) {
		for (Order o : store().orders) {
			if (o.getId() == id) {
				return o;
			}
		}
		return null;
	}

	public Result getOrder(int couponId) {
		Store.CouponRow c = coupon(couponId);
		Result r = result(0, null);
		r.setAttribute("description", c.description);
		String owner = owner();
		for (Order held : store().orders) {
			if (held.getCoupon_id() == couponId && held.getStatus() == Order.STATUS_NOT_USE
					&& owner.equals(store().orderOwners.get(held.getId()))) {
				r.setAttribute("order", held);
				return r;
			}
		}
		User u = user();
		Order o = new Order();
		o.setId(store().nextOrderId++);
		o.setCoupon_id(couponId);
		o.setUser_id(u == null ? 0 : u.getId());
		o.setCode(String.format("%d%06d", couponId, o.getId()));
		o.setStatus(Order.STATUS_NOT_USE);
		o.setGet_time(new Date());
		o.setValidate_type(c.validateType);
		store().orders.add(o);
		store().orderOwners.put(o.getId(), owner);
		r.setAttribute("order", o);
		return r;
	}

	public Result getOrderDetail(int id) {
		Store.CouponRow c = coupon(id);
		Order o = new Order();
		o.setCoupon_id(c.id);
		o.setValidate_type(c.validateType);
		Result r = result(0, null);
		r.setAttribute("order", o);
		r.setAttribute("shopDetail", detailDTO(shopRow(c.shopId), c.id));
		return r;
	}

	public Order findOrderById(long id) {
		throw new UnsupportedOperationException();
	}

	public void validate(long orderId) {
		Order o = order(orderId);
		if (o == null) {
			throw new IllegalArgumentException("订单不存在：" + orderId);
		}
		o.setStatus(Order.STATUS_HAS_USED);
		o.setUse_time(new Date());
	}

	public Result validateByShop(String code) {
		throw new UnsupportedOperationException();
	}

	public Result delOrder(long orderId) {
		Order o = order(orderId);
		if (o == null) {
			return result(1, "订单不存在");
		}
		store().orders.remove(o);
		return result(0, "删除成功");
	}

	public Paginated<Order> myOrder(int pageNum, int pageSize) {
		throw new UnsupportedOperationException();
	}

	// ---- interactive

	private List<Comment> commentsOf(int shopId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : store().comments) {
			if (c.getShop_id() == shopId) {
				list.add(c);
			}
		}
		Collections.sort(list, new java.util.Comparator<Comment>() {
			public int compare(Comment a, Comment b) {
				return b.getCreate_time().compareTo(a.getCreate_time());
			}
		});
		return list;
	}

	public Result makeComment(Comment comment) {
		User u = user();
		comment.setUser_id(u == null ? 0 : u.getId());
		comment.setUser_name(u == null ? "游客" : u.getNickname() != null ? u.getNickname() : u.getUsername());
		comment.setCreate_time(new Date());
		store().comments.add(comment);
		Result r = result(0, "评论成功");
		r.setAttribute("comment", comment);
		return r;
	}

	public Paginated<Comment> findCommsByShop(int shopId, int pageNum, int pageSize) {
		return page(commentsOf(shopId), pageNum, pageSize);
	}

	private Result feedback(Feedback feedback, int type) {
		User u = user();
		if (u != null) {
			feedback.setUser_id(u.getId());
		}
		feedback.setType(type);
		feedback.setTime(new Date());
		store().feedbacks.add(feedback);
		return result(0, "提交成功，谢谢！");
	}

	public Result makeError(Feedback feedback) {
		return feedback(feedback, Feedback.TYPE_CLIENT_REPORT_ERROR);
	}

	public Result makeInterest(Feedback interest) {
		return feedback(interest, Feedback.TYPE_CLIENT_INTEREST);
	}

	/** Stores the message and answers it; a message that names a shop gets an answer that leads to it. */
	public Result makeInteractive(Feedback interactive) {
		List<Feedback> thread = store().threads.get(owner());
		if (thread == null) {
			thread = new ArrayList<Feedback>();
			store().threads.put(owner(), thread);
		}
		User u = user();
		long last = thread.isEmpty() ? 0 : thread.get(thread.size() - 1).getTime().getTime();
		Date now = new Date(Math.max(System.currentTimeMillis(), last + 1));
		interactive.setType(Feedback.TYPE_CLIENT_INTERAC_SEND);
		interactive.setUser_id(u == null ? 0 : u.getId());
		interactive.setTime(now);
		thread.add(interactive);
		Feedback answer = new Feedback();
		answer.setType(Feedback.TYPE_CLIENT_INTERAC_RECV);
		answer.setUser_id(interactive.getUser_id());
		answer.setTime(new Date(now.getTime() + 1));
		answer.setContent("您好，小U已收到您的留言，我们会尽快回复您！");
		String text = interactive.getContent() == null ? "" : interactive.getContent();
		for (Store.ShopRow r : store().shops.values()) {
			String name = r.shop.getName().replaceAll("\\(.*\\)", "");
			if (text.contains(name)) {
				answer.setContent("小U为您找到了" + r.shop.getName() + "，点击查看。");
				answer.setJump_type(Feedback.JUMP_TYPE_SHOP);
				answer.setJump_id(r.shop.getId());
				break;
			}
		}
		thread.add(answer);
		return result(0, answer.getContent());
	}

	public Paginated<Feedback> findMyInteractives(int pageNum, int pageSize) {
		List<Feedback> list = new ArrayList<Feedback>();
		List<Feedback> thread = store().threads.get(owner());
		if (thread != null) {
			list.addAll(thread);
			Collections.reverse(list);
		}
		return page(list, pageNum, pageSize);
	}

	// ---- relation

	public Result addFavShop(int shopId) {
		shopRow(shopId);
		List<Integer> ids = store().favourites.get(owner());
		if (ids == null) {
			ids = new ArrayList<Integer>();
			store().favourites.put(owner(), ids);
		}
		if (ids.contains(shopId)) {
			return result(0, "已关注");
		}
		ids.add(shopId);
		return result(0, "关注成功");
	}

	public Result cancelFavShop(int shopId) {
		List<Integer> ids = store().favourites.get(owner());
		if (ids == null || !ids.remove(Integer.valueOf(shopId))) {
			return result(1, "没有关注该商家");
		}
		return result(0, "已取消关注");
	}

	public Paginated<ShopListDTO> myFavShops(int pageNum, int pageSize) {
		List<Store.ShopRow> rows = new ArrayList<Store.ShopRow>();
		List<Integer> ids = store().favourites.get(owner());
		if (ids != null) {
			for (int i = ids.size() - 1; i >= 0; i--) {
				rows.add(store().shops.get(ids.get(i)));
			}
		}
		return page(listDTOs(rows), pageNum, pageSize);
	}

	// ---- push

	public Result setNotice(String key, boolean value) {
		store().notices.put(key, value);
		return result(0, null);
	}

	public Result sendDeviceToken(String didToken) {
		store().deviceTokens.add(didToken);
		return result(0, null);
	}

	public Result pushDynamicNotice(Object b) {
		throw new UnsupportedOperationException();
	}
}
