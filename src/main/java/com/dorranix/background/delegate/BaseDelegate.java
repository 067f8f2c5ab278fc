/*
 * Declares the app-level backend calls: session start and close, error reporting, and the startup
 * exchange that returns a StartbackDTO. It also covers lookups of partner cities, the type and
 * area trees, location data and configuration.
 */
package com.dorranix.background.delegate;

import com.dorranix.background.dto.StartbackDTO;
import com.dorranix.background.dto.StartupDTO;
import com.dorranix.background.entity.Area;
import com.dorranix.background.entity.Type;
import com.dorranix.background.util.Result;

import java.util.List;

/**
 * 基础功能接口
 *
 */
public interface BaseDelegate {
	
	public Result start();
	public Result close();
	public Result sendError(String error);
	public StartbackDTO startup(StartupDTO startup);
	
	public Area getPartnerCitys();				//获取合作城市
	public Type findTypeRoot(String uv);		//获取分类列表
	public Area findAreaRoot(String uv);		//获取商圈列表
	
	/**
	 * 获取完整小图网(根据城市id和更新时间才获取)
	 * @param _id	城市id
	 * @param _time	最后更新时间
	 * @return
	 */
	public List<String> getRealLocation(int _id,int _time);
	
	public String getConfigVersion();
	public List<String> getConfigdata(int _type);

}
