/*
 * Stand-in for AndEngine's SpriteBackground: a sprite drawn in camera coordinates behind a scene.
 */
package org.anddev.andengine.entity.scene.background;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	private final Sprite mSprite;

	public SpriteBackground(final Sprite pSprite) {
		this.mSprite = pSprite;
	}

	public void onDraw(final GL10 pGL, final Camera pCamera) {
		pGL.glPushMatrix();
		pCamera.onApplyCameraSceneMatrix(pGL);
		pGL.glLoadIdentity();
		this.mSprite.onDraw(pGL, pCamera);
		pCamera.onApplySceneMatrix(pGL);
		pGL.glPopMatrix();
	}
}
