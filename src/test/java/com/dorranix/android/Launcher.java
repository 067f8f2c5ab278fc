/*
 * Runs the first-run flow through startApp, then prints the name of the screen it reaches and that
 * screen's visible texts, one per line.
 */
package com.dorranix.android;

import android.app.Activity;

import org.junit.Test;

/**
 * Starts the app as its host would (README: "Start the app"): the back end's replacement runs,
 * the device has a network and a GPS fix in 深圳, and LoadActivity is launched. Like a new user,
 * it taps through the intro and takes the located city, then prints the screen reached.
 */
public class Launcher extends AppTestBase {

	@Test
	public void launch() {
		Activity main = startApp();
		System.out.println("== " + main.getClass().getSimpleName());
		System.out.print(texts(main.getWindow().getDecorView()));
	}
}
