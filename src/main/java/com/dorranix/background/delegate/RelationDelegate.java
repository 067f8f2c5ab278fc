/*
 * Declares shop favourites: add or cancel by shop id, each returning a Result, plus a paged list
 * of favourite shops.
 */
package com.dorranix.background.delegate;

import com.dorranix.background.dto.ShopListDTO;
import com.dorranix.background.util.Paginated;
import com.dorranix.background.util.Result;

public interface RelationDelegate {
	
	/**
	 * 收藏<p/>
	 * @param shopId
	 * @return
	 */
	public Result addFavShop(int shopId);

	public Result cancelFavShop(int shopId);

	public Paginated<ShopListDTO> myFavShops(int pageNum, int pageSize);
	
}
