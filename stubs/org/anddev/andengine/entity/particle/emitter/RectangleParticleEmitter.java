/*
 * Stand-in for AndEngine's RectangleParticleEmitter: a random point of a rectangle given by its
 * centre and size.
 */
package org.anddev.andengine.entity.particle.emitter;

import java.util.Random;

public class RectangleParticleEmitter {
	private static final Random RANDOM = new Random();

	private final float mCenterX;
	private final float mCenterY;
	private final float mWidth;
	private final float mHeight;

	public RectangleParticleEmitter(final float pCenterX, final float pCenterY, final float pWidth, final float pHeight) {
		this.mCenterX = pCenterX;
		this.mCenterY = pCenterY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float[] getPositionOffset() {
		return new float[] {
			this.mCenterX - this.mWidth * 0.5f + RANDOM.nextFloat() * this.mWidth,
			this.mCenterY - this.mHeight * 0.5f + RANDOM.nextFloat() * this.mHeight
		};
	}
}
