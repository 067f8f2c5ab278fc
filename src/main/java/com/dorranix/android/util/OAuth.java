/*
 * Runs the two-step OAuth sign-in against Weibo through the weibo4android client. getRequestToken
 * fetches a request token and opens its authorisation page in the given WebView. getAccessToken
 * later trades the returned verifier for the user's token and secret. The request token is kept in
 * a field between the two calls, so both must go to the same instance, in that order. Each call
 * builds its own client set up with the consumer key and secret.
 */
package com.dorranix.android.util;

import android.webkit.WebView;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * Sina Weibo sign-in in two steps: getRequestToken opens the authorisation page, which returns to
 * CALLBACK with a verifier; getAccessToken trades that verifier for the user's token.
 */
public class OAuth {
	private static final String CALLBACK = "zhiyo://success";

	private String consumerKey;
	private String consumerSecret;
	private RequestToken requestToken;

	public OAuth(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/**
	 * May run off the UI thread; the page is loaded on the WebView's own thread.
	 */
	public void getRequestToken(final WebView webView) {
		try {
			// If this throws, no page is loaded and the field keeps whatever token it held before.
			requestToken = newWeibo().getOAuthRequestToken(CALLBACK);
		} catch (WeiboException e) {
			e.printStackTrace();
			return;
		}
		final String url = requestToken.getAuthorizationURL();
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * Returns {token, tokenSecret}, or null when there is no request token or the exchange fails.
	 */
	public String[] getAccessToken(String verifier) {
		if (requestToken == null) {
			return null;
		}
		try {
			AccessToken accessToken = newWeibo().getOAuthAccessToken(requestToken.getToken(),
					requestToken.getTokenSecret(), verifier);
			return new String[] { accessToken.getToken(), accessToken.getTokenSecret() };
		} catch (WeiboException e) {
			e.printStackTrace();
			return null;
		}
	}

	private Weibo newWeibo() {
		Weibo weibo = new Weibo();
		weibo.setOAuthConsumer(consumerKey, consumerSecret);
		return weibo;
	}
}
