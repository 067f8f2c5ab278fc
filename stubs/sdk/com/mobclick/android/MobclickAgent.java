// Stand-in for the analytics SDK, which can't be had here: every call is a no-op.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * Does nothing in this stub, while Umeng's agent starts and reports a session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
