/*
 * Declares order calls. Orders are fetched, validated and deleted by a long id, while getOrder
 * takes an int coupon id. validate returns nothing, unlike validateByShop.
 */
package com.dorranix.background.delegate;

import com.dorranix.background.entity.Order;
import com.dorranix.background.util.Paginated;
import com.dorranix.background.util.Result;

/**
 * 购买功能
 *
 */
public interface OrderDelegate {

	public Result getOrder(int couponId);	//获取验证码
	
	public Result getOrderDetail(int id);
	
	public Order findOrderById(long id);	//根据订单ID获得对应订单
	
	public void validate(long orderId);	//顾客验证
	
	public Result validateByShop(String code);	//商家验证
	
	public Result delOrder(long orderId);	//删除一条订单

	public Paginated<Order> myOrder(int pageNum, int pageSize);
	
}
