// Stand-in for the QQ sign-in SDK, which can't be had here: it never reaches the network and
// answers at once on the calling thread; the open id is derived from the token and the nickname
// from the open id. An empty token or open id fails.
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {
	public static void openid(String accessToken, Callback callback) {
		if (accessToken == null || accessToken.length() == 0) {
			callback.onFail(-1, "access_token 无效");
			return;
		}
		callback.onSuccess(new OpenId(String.format("%08X", accessToken.hashCode())));
	}

	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		if (accessToken == null || accessToken.length() == 0 || openId == null || openId.length() == 0) {
			callback.onFail(-1, "openid 无效");
			return;
		}
		callback.onSuccess(new UserInfo("QQ用户" + openId));
	}
}
