package com.dorranix.background.delegate;

import com.dorranix.background.util.Result;

/**
 * 推送
 *
 */
public interface PushDelegate {
	/**
	 * 设置开关<p/>
	 * @param key
	 * @param value
	 * @return
	 */
	public Result setNotice(String key, boolean value);
	
	/**
	 * 上传设备标识<p/>
	 * @param didToken
	 * @return
	 */
	public Result sendDeviceToken(String didToken);

	/**
	 * Takes a plain Object, so its shape has no compile-time check.
	 */
	public Result pushDynamicNotice(Object b);
}
