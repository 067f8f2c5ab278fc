// Stand-in for the Tencent Weibo SDK, which can't be had here: the address helper.
package com.tencent.weibo.utils;

public class Utils {
	public static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
	}
}
