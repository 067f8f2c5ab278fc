/*
 * Exercises the local storage helpers for categories, areas, cities, saved coupons, recent shops
 * and top lists. Each test writes data, often twice to show that a repeat does not duplicate rows,
 * and then reads it back through the helper's queries. Area, city and top-list data are fetched
 * from the delegates through HttpManager's synchronous call, so storage is tested with the shapes
 * the services return.
 */
package com.dorranix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorranix.android.AppTestBase;
import com.dorranix.android.dto.LatestCoupon;
import com.dorranix.android.dto.StaticCoupon;
import com.dorranix.background.delegate.BaseDelegate;
import com.dorranix.background.delegate.IndexDelegate;
import com.dorranix.background.dto.TopTypeDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.City;
import com.dorranix.background.entity.Request;
import com.dorranix.background.entity.Type;
import com.dorranix.background.util.Paginated;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class DataLayerTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Wraps a delegate method in a Request with arg 0 and returns whatever the synchronous send
	 * yields, which is null when the call is rejected.
	 */
	private static Object call(Class<?> api, String url, String method, Class<?>[] types, Object... args) {
		return HttpManager.getInstance().sendSyncRequest(new Request(api, url, method, types, args, 0));
	}

	@Test
	public void categorySqlBuildsTheTreeUnderTheSingleRoot() {
		// Running the SQL twice must still leave exactly one child under the root, so a repeated
		// run does not duplicate categories.
		TypeUtils.execSQL(context);
		TypeUtils.execSQL(context);
		Type root = TypeUtils.queryTreeType(context);
		assertEquals(1, root.getChildren().size());
		Type all = root.getChildren().get(0);
		assertEquals(1, all.getId());
		List<Integer> ids = new ArrayList<Integer>();
		for (Type t : all.getChildren()) {
			ids.add(t.getId());
		}
		// The children of category 1 come back in ascending id order.
		assertEquals("[7, 8, 48, 49, 50, 51, 52, 53]", ids.toString());

		List<Type> tree = root.getChildren();
		// findTypeById searches below the top level: 31 sits under 8, which sits under 1, and it
		// is still found.
		assertEquals("KTV", TypeUtils.findTypeById(31, tree).getName());
		assertTrue(TypeUtils.findTypeById(8, tree).getChildren().contains(TypeUtils.findTypeById(31, tree)));
		assertEquals(8, TypeUtils.findParentByChildId(31, tree).getId());
		// For a direct child such as 8, the parent is category 1 itself, while an unknown id such
		// as 999 gives null rather than an exception.
		assertEquals(1, TypeUtils.findParentByChildId(8, tree).getId());
		assertNull(TypeUtils.findTypeById(999, tree));
	}

	@Test
	public void areaTreeComesBackWithItsBusinessAreas() {
		// The area tree for one city is fetched by its name, stored twice, and must read back as a
		// single tree.
		Area city = (Area) call(BaseDelegate.class, HttpManager.baseDelegate, "findAreaRoot",
				new Class<?>[] { String.class }, "深圳");
		AreaUtils.insert(context, city);
		AreaUtils.insert(context, city);
		Area back = AreaUtils.query(context);
		assertEquals(2, back.getId());
		assertEquals(3, back.getChildren().size());
		assertEquals("南山区", back.getChildren().get(1).getName());
		List<Integer> ids = new ArrayList<Integer>();
		// findCBDArea flattens the business areas of every district in district order: 3 + 2 + 2
		// gives the seven ids below.
		for (Area a : AreaUtils.findCBDArea(back.getChildren())) {
			ids.add(a.getId());
		}
		assertEquals("[2011, 2012, 2013, 2021, 2022, 2031, 2032]", ids.toString());
	}

	@Test
	public void citiesAreFoundByTheirInitial() {
		Area root = (Area) call(BaseDelegate.class, HttpManager.baseDelegate, "getPartnerCitys", new Class<?>[] {});
		CityUtils.insert(context, root);
		CityUtils.insert(context, root);
		// Cities are matched by the initial letter; a repeated insert must still give a single
		// match for "S".
		List<City> s = CityUtils.findCityByFirstWord(context, "S");
		assertEquals(1, s.size());
		assertEquals("深圳", s.get(0).getNameCN());
		assertEquals("广州", CityUtils.findCityByFirstWord(context, "G").get(0).getNameCN());
		// An initial with no city gives an empty list, not null.
		assertEquals(0, CityUtils.findCityByFirstWord(context, "B").size());
	}

	/**
	 * Every field is derived from the id so reads can be checked field by field: for 1003 the date
	 * is "2012-01-03", the validate type 1003 % 5 = 3 and the order id 1004.
	 */
	private static StaticCoupon coupon(int id) {
		StaticCoupon c = new StaticCoupon();
		c.setCouponId(id);
		c.setCouponName("券" + id);
		c.setShopName("店" + id);
		c.setGetDate("2012-01-0" + (id % 10));
		c.setEnable(true);
		c.setValidateType(id % 5);
		c.setOrderId(id + 1);
		return c;
	}

	@Test
	public void savedCouponsListNewestFirstAndCanBeDisabledAndDeleted() {
		StaticCouponUtils.insert(context, coupon(1001));
		StaticCouponUtils.insert(context, coupon(1002));
		StaticCouponUtils.insert(context, coupon(1003));
		// A limit of 2 returns only the two newest coupons, with the last inserted, 1003, first.
		List<StaticCoupon> list = StaticCouponUtils.query(context, 2);
		assertEquals(2, list.size());
		StaticCoupon first = list.get(0);
		assertEquals(1003, first.getCouponId());
		assertEquals("券1003", first.getCouponName());
		assertEquals("店1003", first.getShopName());
		assertEquals("2012-01-03", first.getGetDate());
		assertEquals(3, first.getValidateType());
		assertEquals(1004, first.getOrderId());
		assertTrue(first.isEnable());
		assertEquals(1002, list.get(1).getCouponId());

		// update changes only the enable flag of the coupon with that id; 1001 is left enabled.
		StaticCouponUtils.update(context, 1002, false);
		assertFalse(StaticCouponUtils.findStaticCouponById(context, 1002).isEnable());
		assertTrue(StaticCouponUtils.findStaticCouponById(context, 1001).isEnable());

		// After 1003 is deleted, 1002 becomes the newest and keeps its disabled flag.
		StaticCouponUtils.delete(context, 1003);
		list = StaticCouponUtils.query(context, 10);
		assertEquals(2, list.size());
		assertEquals(1002, list.get(0).getCouponId());
		assertFalse(list.get(0).isEnable());
	}

	private static LatestCoupon latest(int shopId, String date) {
		LatestCoupon c = new LatestCoupon();
		c.setShopId(shopId);
		c.setShopName("店" + shopId);
		c.setCouponName("券" + shopId);
		c.setShopTypeId(36);
		c.setChainCount(3);
		c.setAccessDate(date);
		return c;
	}

	@Test
	public void recentShopsListLatestVisitFirst() {
		LatestCouponUtils.insert(context, latest(101, "2012/01/01 10:00:00"));
		LatestCouponUtils.insert(context, latest(102, "2012/01/02 10:00:00"));
		LatestCouponUtils.insert(context, latest(103, "2012/01/03 10:00:00"));
		// Moving 101's access date past 103's puts it first, and the limit of 2 then leaves out
		// 102, the oldest.
		LatestCouponUtils.update(context, 101, "2012/01/04 10:00:00");
		List<LatestCoupon> list = LatestCouponUtils.query(context, 2);
		assertEquals(2, list.size());
		assertEquals(101, list.get(0).getShopId());
		assertEquals("店101", list.get(0).getShopName());
		assertEquals("券101", list.get(0).getCouponName());
		assertEquals(36, list.get(0).getShopTypeId());
		assertEquals(3, list.get(0).getChainCount());
		assertEquals(103, list.get(1).getShopId());

		LatestCoupon found = LatestCouponUtils.findLatestCouponById(context, 102);
		assertEquals("店102", found.getShopName());
		// The update on 101 left 102's access date untouched.
		assertEquals("2012/01/02 10:00:00", found.getAccessDate());
		LatestCouponUtils.delete(context, 102);
		assertNull(LatestCouponUtils.findLatestCouponById(context, 102));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void topListsReplaceTheStoredOnes() {
		List<TopTypeDTO> tops = ((Paginated<TopTypeDTO>) call(IndexDelegate.class, HttpManager.indexDelegate,
				"findAllTopType", new Class<?>[] {})).getData();
		// Inserting the same list twice still leaves twelve rows, so an insert replaces the stored
		// list instead of appending to it.
		TopShopUtils.insert(context, tops);
		TopShopUtils.insert(context, tops);
		List<TopTypeDTO> back = TopShopUtils.query(context);
		assertEquals(12, back.size());
		assertEquals(1, back.get(0).getId());
		assertEquals("关注度最高", back.get(0).getName());
		assertEquals(12, back.get(11).getSeq());

		// Inserting null clears the stored lists, leaving zero rows.
		TopShopUtils.insert(context, null);
		assertEquals(0, TopShopUtils.query(context).size());
	}
}
