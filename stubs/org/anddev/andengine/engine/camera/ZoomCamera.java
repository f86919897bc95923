/*
 * Stand-in for AndEngine's ZoomCamera. The game zooms by scaling its map, never the camera, so the
 * zoom factor stays 1 and is left out.
 */
package org.anddev.andengine.engine.camera;

public class ZoomCamera extends Camera {
	public ZoomCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}
}
