/*
 * Stand-in for the AdWhirl SDK's manager: it only keeps the ad account key, null when none is set.
 */
package com.adwhirl;

public class AdWhirlManager {
	public final String keyAdWhirl;

	public AdWhirlManager(final String keyAdWhirl) {
		this.keyAdWhirl = keyAdWhirl;
	}
}
