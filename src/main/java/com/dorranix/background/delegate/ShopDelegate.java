package com.dorranix.background.delegate;

import com.dorranix.background.dto.ShopDetailDTO;
import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.entity.Activity;
import com.dorranix.background.entity.Channel;
import com.dorranix.background.entity.Coupon;
import com.dorranix.background.entity.Product;
import com.dorranix.background.util.Paginated;

/**
 * 商家功能
 *
 */
public interface ShopDelegate {
	
	/**
	 * Returns one coupon directly, with no paging.
	 */
	public Coupon findCouponById(int couponId);
	
	/**
	 * Gives the full ShopDetailDTO with counts, coupons and latest comment. List methods return
	 * the shorter ShopListDTO.
	 */
	public ShopDetailDTO findShopById(int shopId);
	
	/**
	 * Paged by shop id with pageNum and pageSize, like the other per-shop lists. findNearByShops
	 * takes longitude before latitude.
	 */
	public Paginated<Channel> findChannelsByShopId(int shopId, int pageNum, int pageSize);
	
	/**
	 * 商家名下产品列表
	 * @param shopId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public Paginated<Product> findProdsByShop(int shopId, int pageNum, int pageSize);
	
	/**
	 * 根据商家ID查询商家名下活动列表
	 * @param shopId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public Paginated<Activity> findActsByShopId(int shopId, int pageNum, int pageSize);

	/**
	 * 商家名下分店列表
	 * @param shopId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public Paginated<ShopListDTO> findChainsByShopId(int shopId, int pageNum, int pageSize);

	/**
	 * 搜索商家列表
	 * @param areaId	区域
	 * @param typeId	类别
	 * @param sort
	 * @param keywords	关键字
	 * @param pageNum	页码
	 * @param pageSize	每页记录数
	 * @return
	 */
	public Paginated<ShopListDTO> searchShops(int areaId, int typeId,
			int sort, String keywords, int pageNum, int pageSize);
	
	/**
	 * 本地查找商家
	 * @param areaId
	 * @param typeId	
	 * @param sortType	距离范围
	 * @param sort
	 * @param llong		经度
	 * @param llat		纬度
	 * @param pageNum			页码
	 * @param pageSize			每页记录数
	 * @return
	 */
	public Paginated<ShopListDTO> findNearByShops(int areaId, int typeId, int sortType,int sort,
			int llong, int llat, int pageNum, int pageSize);

}
