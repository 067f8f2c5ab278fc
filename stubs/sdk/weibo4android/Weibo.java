// Stand-in for the Sina Weibo SDK, which can't be had here: it never reaches the network. Tokens
// and the user's name are derived from the inputs, and each posted status text is kept in POSTED.
package weibo4android;

import weibo4android.http.AccessToken;
import weibo4android.http.ImageItem;
import weibo4android.http.RequestToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Weibo {
	public static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());
	private String consumerKey;
	private String token;

	/**
	 * tokenSecret is ignored in this stub, whereas weibo4android keeps it to sign each call.
	 */
	public void setToken(String token, String tokenSecret) {
		this.token = token;
	}

	/**
	 * consumerSecret is ignored in this stub too, though the SDK signs requests with it.
	 */
	public void setOAuthConsumer(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
	}

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		if (consumerKey == null) {
			throw new WeiboException("no consumer key");
		}
		String id = hex(consumerKey + "|" + callbackUrl);
		return new RequestToken("rt" + id, "rs" + id);
	}

	public AccessToken getOAuthAccessToken(String token, String tokenSecret, String verifier)
			throws WeiboException {
		if (token == null || verifier == null || verifier.length() == 0) {
			throw new WeiboException("no verifier");
		}
		String id = hex(token + "|" + verifier);
		return new AccessToken("at" + id, "as" + id);
	}

	public User getAuthenticatedUser() throws WeiboException {
		checkSignedIn();
		return new User("微博用户" + hex(token).substring(0, 4));
	}

	public void uploadStatus(String status, ImageItem item) throws WeiboException {
		checkSignedIn();
		POSTED.add(status);
	}

	private void checkSignedIn() throws WeiboException {
		if (consumerKey == null || token == null || token.length() == 0) {
			throw new WeiboException("not signed in");
		}
	}

	private static String hex(String s) {
		return String.format("%08x", s.hashCode());
	}
}
