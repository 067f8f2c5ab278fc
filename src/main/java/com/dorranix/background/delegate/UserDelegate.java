/*
 * Declares account calls. One login overload takes phone and password, the other a uid, token and
 * phone user, and a third path logs in by an open id and source.
 */
package com.dorranix.background.delegate;

import com.dorranix.background.entity.User;
import com.dorranix.background.util.Result;

/**
 * 用户功能
 *
 */
public interface UserDelegate {

	public Result login(String _phone,String _pwd);	//登录接口
	
	public Result login(String uid, String utoken,String _phoneUser);
	
	public Result thirdPartLogin(String openId, String thirdSource);
	
	public Result logout(String token);	//登出接口
	
	public Result register(User user);	//注册
	
	public Result updateInfo(User user);	//修改用户信息
}
