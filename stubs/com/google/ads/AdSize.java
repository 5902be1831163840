/*
 * Stand-in for the AdMob banner sizes (an ad service, not rebuilt here).
 */
package com.google.ads;

public enum AdSize {
	SMART_BANNER
}
