/*
 * Stand-in for AndEngine's CameraScene: a scene laid out in camera coordinates, so it is drawn and
 * touched relative to the camera and stays put while the camera moves.
 */
package org.anddev.andengine.entity.scene;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.input.touch.TouchEvent;

public class CameraScene extends Scene {
	protected Camera mCamera;

	public CameraScene() {
		this(null);
	}

	public CameraScene(final Camera pCamera) {
		this.mCamera = pCamera;
	}

	@Override
	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		if(this.mCamera == null) {
			super.onManagedDraw(pGL, pCamera);
			return;
		}
		pGL.glPushMatrix();
		this.mCamera.onApplyCameraSceneMatrix(pGL);
		pGL.glLoadIdentity();
		super.onManagedDraw(pGL, pCamera);
		this.mCamera.onApplySceneMatrix(pGL);
		pGL.glPopMatrix();
	}

	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		if(this.mCamera == null) {
			return super.onSceneTouchEvent(pSceneTouchEvent);
		}
		final float sceneX = pSceneTouchEvent.getX();
		final float sceneY = pSceneTouchEvent.getY();
		pSceneTouchEvent.set(sceneX - this.mCamera.getMinX(), sceneY - this.mCamera.getMinY());
		try {
			return super.onSceneTouchEvent(pSceneTouchEvent);
		} finally {
			pSceneTouchEvent.set(sceneX, sceneY);
		}
	}
}
