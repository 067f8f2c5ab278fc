// Stand-in for the push client SDK, which can't be had here: it starts no service and opens no
// connection; it only records whether the push service was last started or stopped.
package org.androidpn.client;

import android.content.Context;

public class ServiceManager {
	private static volatile boolean running;

	public ServiceManager(Context context) {
	}

	/**
	 * Ignored in this stub, while the androidpn client saves the icon for its notifications.
	 */
	public void setNotificationIcon(int iconId) {
	}

	public void startService() {
		running = true;
	}

	public void stopService() {
		running = false;
	}

	public static boolean isRunning() {
		return running;
	}
}
