// Stand-in for the Sina Weibo SDK, which can't be had here: an OAuth request token and the page
// that authorises it.
package weibo4android.http;

public class RequestToken {
	private final String token;
	private final String tokenSecret;

	public RequestToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getAuthorizationURL() {
		return "http://api.t.sina.example/oauth/authorize?oauth_token=" + token;
	}
}
