// Stand-in for the Tencent Weibo SDK, which can't be had here: the OAuth state that OAuthClient
// fills in. Status 1 means the request failed.
package com.tencent.weibo.beans;

public class OAuth {
	private final String callback;
	private String oauth_consumer_key;
	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	private int status;

	public OAuth(String callback) {
		this.callback = callback;
	}

	public String getOauth_callback() {
		return callback;
	}

	public String getOauth_consumer_key() {
		return oauth_consumer_key;
	}

	public void setOauth_consumer_key(String oauth_consumer_key) {
		this.oauth_consumer_key = oauth_consumer_key;
	}

	/**
	 * The secret is dropped in this stub, whereas the SDK keeps it to sign requests.
	 */
	public void setOauth_consumer_secret(String oauth_consumer_secret) {
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_verifier() {
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier) {
		this.oauth_verifier = oauth_verifier;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
