/*
 * Stand-in for AndEngine's RatioResolutionPolicy: it only keeps the width-to-height ratio; the
 * render view is not letterboxed.
 */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		this.mRatio = pWidthRatio / pHeightRatio;
	}
}
