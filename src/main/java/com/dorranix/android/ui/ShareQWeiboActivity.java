/*
 * Reuses the whole share screen of ShareWeiboActivity and changes only the sending step. send
 * builds an OAuth bean from the token pair read by the parent's onCreate and posts through
 * WeiboUtils.sendQQweibo. It runs on the parent's worker thread.
 */
package com.dorranix.android.ui;

import com.dorranix.android.util.WeiboUtils;
import com.tencent.weibo.beans.OAuth;

/**
 * 分享到腾讯微博
 */
public class ShareQWeiboActivity extends ShareWeiboActivity {

	@Override
	protected boolean send(String text) {
		OAuth oauth = new OAuth("zhiyo://success");
		oauth.setOauth_consumer_key("YOUR_QQ_WEIBO_CONSUMER_KEY");
		oauth.setOauth_consumer_secret("YOUR_QQ_WEIBO_CONSUMER_SECRET");
		oauth.setOauth_token(token);
		oauth.setOauth_token_secret(tokenSecret);
		// The boolean returned here becomes the success or failure message that the parent's
		// handler reports.
		return WeiboUtils.sendQQweibo(this, shopId, oauth, text);
	}
}
