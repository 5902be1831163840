/*
 * Stand-in for the AdMob ad request (an ad service, not rebuilt here): it sends nothing.
 */
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addKeyword(String keyword) {
	}

	public void addTestDevice(String device) {
	}
}
