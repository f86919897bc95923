/*
 * Stand-in for AndEngine's MathUtils: only bringToBounds.
 */
package org.anddev.andengine.util;

public class MathUtils {
	public static int bringToBounds(final int pMinValue, final int pMaxValue, final int pValue) {
		return Math.max(pMinValue, Math.min(pMaxValue, pValue));
	}
}
