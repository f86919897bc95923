/*
 * Stand-in for AndEngine's Camera: the rectangle of the scene that is shown. Applying it sets an
 * orthographic projection of that rectangle on the GL. Chasing an entity, bounds and the HUD are
 * left out.
 */
package org.anddev.andengine.engine.camera;

import javax.microedition.khronos.opengles.GL10;

public class Camera {
	private float mMinX;
	private float mMaxX;
	private float mMinY;
	private float mMaxY;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mMinX = pX;
		this.mMaxX = pX + pWidth;
		this.mMinY = pY;
		this.mMaxY = pY + pHeight;
	}

	public float getMinX() {
		return this.mMinX;
	}

	public float getMaxX() {
		return this.mMaxX;
	}

	public float getMinY() {
		return this.mMinY;
	}

	public float getMaxY() {
		return this.mMaxY;
	}

	public float getWidth() {
		return this.mMaxX - this.mMinX;
	}

	public float getHeight() {
		return this.mMaxY - this.mMinY;
	}

	public float getCenterX() {
		return (this.mMinX + this.mMaxX) * 0.5f;
	}

	public float getCenterY() {
		return (this.mMinY + this.mMaxY) * 0.5f;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		final float dX = pCenterX - this.getCenterX();
		final float dY = pCenterY - this.getCenterY();
		this.mMinX += dX;
		this.mMaxX += dX;
		this.mMinY += dY;
		this.mMaxY += dY;
	}

	/**
	 * Does nothing in this stub; AndEngine's Camera updates its HUD and the chased entity here.
	 */
	public void onUpdate(final float pSecondsElapsed) {
	}

	public void onApplySceneMatrix(final GL10 pGL) {
		pGL.glMatrixMode(GL10.GL_PROJECTION);
		pGL.glLoadIdentity();
		pGL.glOrthof(this.getMinX(), this.getMaxX(), this.getMaxY(), this.getMinY(), -1, 1);
		pGL.glMatrixMode(GL10.GL_MODELVIEW);
		pGL.glLoadIdentity();
	}

	public void onApplyCameraSceneMatrix(final GL10 pGL) {
		pGL.glMatrixMode(GL10.GL_PROJECTION);
		pGL.glLoadIdentity();
		pGL.glOrthof(0, this.getWidth(), this.getHeight(), 0, -1, 1);
		pGL.glMatrixMode(GL10.GL_MODELVIEW);
	}
}
