/*
 * Stand-in for AndEngine's Shape (GLES1 branch): the draw steps a shape goes through (colour,
 * vertices, the draw call) on the GL it is given, and the touch-area default of taking no touch.
 * Blend functions and culling are left out.
 */
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.util.GLHelper;

public abstract class Shape extends Entity implements IShape {
	public Shape(final float pX, final float pY) {
		super(pX, pY);
	}

	@Override
	protected void doDraw(final GL10 pGL, final Camera pCamera) {
		this.onInitDraw(pGL);
		this.onApplyVertices(pGL);
		this.drawVertices(pGL, pCamera);
	}

	protected void onInitDraw(final GL10 pGL) {
		GLHelper.setColor(pGL, this.mRed, this.mGreen, this.mBlue, this.mAlpha);
	}

	protected abstract void onApplyVertices(final GL10 pGL);

	protected abstract void drawVertices(final GL10 pGL, final Camera pCamera);

	protected abstract void onUpdateVertexBuffer();

	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
