/*
 * Stand-in for AndEngine's VelocityInitializer with one fixed velocity.
 */
package org.anddev.andengine.entity.particle.initializer;

import org.anddev.andengine.entity.particle.ParticleSystem.IParticleInitializer;
import org.anddev.andengine.entity.particle.ParticleSystem.Particle;

public class VelocityInitializer implements IParticleInitializer {
	private final float mVelocityX;
	private final float mVelocityY;

	public VelocityInitializer(final float pVelocityX, final float pVelocityY) {
		this.mVelocityX = pVelocityX;
		this.mVelocityY = pVelocityY;
	}

	public void onInitializeParticle(final Particle pParticle) {
		pParticle.mVelocityX = this.mVelocityX;
		pParticle.mVelocityY = this.mVelocityY;
	}
}
