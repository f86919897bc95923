/*
 * Stand-in for AndEngine's RectangularShape (GLES1 branch): a width and height, scaled and rotated
 * around its centre by default, drawn as one four-vertex strip from its vertex buffer (which may be
 * null). Touch and collision tests use its bounding box in scene coordinates.
 */
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.collision.RectangularShapeCollisionChecker;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public abstract class RectangularShape extends Shape {
	protected float mWidth;
	protected float mHeight;
	protected final RectangleVertexBuffer mVertexBuffer;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight, final RectangleVertexBuffer pVertexBuffer) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mVertexBuffer = pVertexBuffer;
		this.mScaleCenterX = pWidth * 0.5f;
		this.mScaleCenterY = pHeight * 0.5f;
		this.mRotationCenterX = this.mScaleCenterX;
		this.mRotationCenterY = this.mScaleCenterY;
		this.onUpdateVertexBuffer();
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public float getWidthScaled() {
		return this.mWidth * this.mScaleX;
	}

	public float getHeightScaled() {
		return this.mHeight * this.mScaleY;
	}

	@Override
	protected void onUpdateVertexBuffer() {
		if(this.mVertexBuffer != null) {
			this.mVertexBuffer.update(this.mWidth, this.mHeight);
		}
	}

	@Override
	protected void onApplyVertices(final GL10 pGL) {
		if(this.mVertexBuffer != null) {
			GLHelper.vertexPointer(pGL, this.mVertexBuffer.getFloatBuffer());
		}
	}

	@Override
	protected void drawVertices(final GL10 pGL, final Camera pCamera) {
		pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	/**
	 * A point counts as inside when it falls anywhere in the axis-aligned box. AndEngine's
	 * RectangularShape tests the point against the rotated corners themselves, so for a rotated
	 * shape the stub accepts points that the real one rejects.
	 */
	public boolean contains(final float pX, final float pY) {
		final float[] box = this.getSceneBounds();
		return pX >= box[0] && pX <= box[2] && pY >= box[1] && pY <= box[3];
	}

	/**
	 * Only box overlap is tested here, and any shape that is not a RectangularShape gives false.
	 * AndEngine checks the rotated outlines of the two shapes against each other and also handles
	 * collisions with a Line.
	 */
	public boolean collidesWith(final IShape pOtherShape) {
		if(!(pOtherShape instanceof RectangularShape)) {
			return false;
		}
		final float[] box = this.getSceneBounds();
		final float[] other = ((RectangularShape)pOtherShape).getSceneBounds();
		return box[0] < other[2] && other[0] < box[2] && box[1] < other[3] && other[1] < box[3];
	}

	/**
	 * minX, minY, maxX, maxY of the four corners in scene coordinates.
	 */
	private float[] getSceneBounds() {
		final float[] vertices = new float[8];
		RectangularShapeCollisionChecker.fillVertices(this, vertices);
		final float[] box = {vertices[0], vertices[1], vertices[0], vertices[1]};
		for(int i = 2; i < 8; i += 2) {
			box[0] = Math.min(box[0], vertices[i]);
			box[1] = Math.min(box[1], vertices[i + 1]);
			box[2] = Math.max(box[2], vertices[i]);
			box[3] = Math.max(box[3], vertices[i + 1]);
		}
		return box;
	}
}
