// Stand-in for the Tencent Weibo SDK, which can't be had here: it never reaches the network;
// each posted message text is kept in POSTED.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.ImageItem;
import com.tencent.weibo.beans.OAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class T_API {
	public static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

	public String add_pic(OAuth oauth, String format, String content, String clientip,
			String jing, String wei, ImageItem pic) throws Exception {
		if (oauth.getOauth_token() == null) {
			throw new Exception("not signed in");
		}
		POSTED.add(content);
		// A fixed success answer in this stub, whereas the SDK returns the server's own reply.
		return "{\"ret\":0}";
	}
}
