package com.dorranix.background.delegate;

import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.dto.TopTypeDTO;
import com.dorranix.background.entity.Act;
import com.dorranix.background.util.Paginated;

/**
 * 首页功能
 *
 */
public interface IndexDelegate {
	
	/**
	 * 获取首页活动列表<p/>
	 * @param areaId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public Paginated<Act> findActs(int areaId, int pageNum, int pageSize);
	
	/**
	 * 获取首页推荐商家列表<p/>
	 * @param areaId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public Paginated<ShopListDTO> findHomeRecommend(int areaId, int pageNum, int pageSize);
	
	/**
	 * 获取置顶商家列表<p/>
	 * @param areaId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public Paginated<ShopListDTO> findTopShops(int areaId, int pageNum, int pageSize);
	
	/**
	 * 按分类获取置顶商家列表<p/>
	 * @param areaId
	 * @param pageNum
	 * @param pageSize
	 * @param type
	 * @return
	 */
	public Paginated<ShopListDTO> findTopShopsByType(int areaId, int pageNum, int pageSize,int type);
	
	/**
	 * 获取分类列表<p/>
	 * @return
	 */
	public Paginated<TopTypeDTO> findAllTopType();
	/**
	 * The type id comes first here, but comes last in findTopShopsByType. All the arguments are
	 * int, so swapping them still compiles.
	 */
	public Paginated<ShopListDTO> findShopsByType(int _type_id,int areaId, int pageNum, int pageSize);
	
	/**
	 * Returns a single Act, not a Paginated page.
	 */
	public Act findActById(int actId);
	
	/**
	 * Uses the same areaId, pageNum, pageSize order as the other list methods.
	 */
	public Paginated<ShopListDTO> findSuperCoupons(int areaId,int pageNum, int pageSize);
}
