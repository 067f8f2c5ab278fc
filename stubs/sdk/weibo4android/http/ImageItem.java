// Stand-in for the Sina Weibo SDK, which can't be had here: a picture to post with a status.
package weibo4android.http;

public class ImageItem {
	private final byte[] content;

	public ImageItem(byte[] content) {
		this.content = content;
	}
}
