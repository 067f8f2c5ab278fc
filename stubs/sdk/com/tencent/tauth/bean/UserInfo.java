// Stand-in for the QQ sign-in SDK, which can't be had here: the user's profile.
package com.tencent.tauth.bean;

public class UserInfo {
	private final String nickName;

	public UserInfo(String nickName) {
		this.nickName = nickName;
	}

	public String getNickName() {
		return nickName;
	}
}
