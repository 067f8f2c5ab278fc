// Stand-in for the QQ sign-in SDK, which can't be had here: the answer to an API call.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);
}
