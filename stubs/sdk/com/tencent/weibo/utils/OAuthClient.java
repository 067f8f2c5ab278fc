// Stand-in for the Tencent Weibo SDK, which can't be had here: it never reaches the network;
// the tokens are derived from the consumer key, the callback and the verifier.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {
	public OAuth requestToken(OAuth oauth) throws Exception {
		if (oauth.getOauth_consumer_key() == null) {
			oauth.setStatus(1);
			return oauth;
		}
		String id = hex(oauth.getOauth_consumer_key() + "|" + oauth.getOauth_callback());
		oauth.setOauth_token("rt" + id);
		oauth.setOauth_token_secret("rs" + id);
		oauth.setStatus(0);
		return oauth;
	}

	public OAuth accessToken(OAuth oauth) throws Exception {
		if (oauth.getOauth_token() == null || oauth.getOauth_verifier() == null
				|| oauth.getOauth_verifier().length() == 0) {
			throw new Exception("no verifier");
		}
		String id = hex(oauth.getOauth_token() + "|" + oauth.getOauth_verifier());
		oauth.setOauth_token("at" + id);
		oauth.setOauth_token_secret("as" + id);
		return oauth;
	}

	private static String hex(String s) {
		return String.format("%08x", s.hashCode());
	}
}
