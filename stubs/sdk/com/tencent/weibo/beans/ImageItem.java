// Stand-in for the Tencent Weibo SDK, which can't be had here: a picture to post with a message.
package com.tencent.weibo.beans;

public class ImageItem {
	private final byte[] content;

	public ImageItem(byte[] content) {
		this.content = content;
	}
}
