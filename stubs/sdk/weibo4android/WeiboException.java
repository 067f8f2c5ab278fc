// Stand-in for the Sina Weibo SDK, which can't be had here: the error its calls throw.
package weibo4android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
