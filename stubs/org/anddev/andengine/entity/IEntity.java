/*
 * Stand-in for AndEngine's entity interface: the members that entities call on each other (their
 * children and parents). It leaves out everything else of the real interface.
 */
package org.anddev.andengine.entity;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;

public interface IEntity {
	public float getX();
	public float getY();
	public void setPosition(final float pX, final float pY);

	public int getZIndex();

	public IEntity getParent();
	public void setParent(final IEntity pEntity);
	public void onAttached();
	public void onDetached();

	public float[] convertLocalToSceneCoordinates(final float pX, final float pY);

	public void onUpdate(final float pSecondsElapsed);
	public void onDraw(final GL10 pGL, final Camera pCamera);
}
