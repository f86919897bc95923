package org.anddev.andengine.entity.particle.initializer;

import org.anddev.andengine.entity.particle.ParticleSystem.IParticleInitializer;
import org.anddev.andengine.entity.particle.ParticleSystem.Particle;

/**
 * Stand-in for AndEngine's AccelerationInitializer with one fixed acceleration.
 */
public class AccelerationInitializer implements IParticleInitializer {
	private final float mAccelerationX;
	private final float mAccelerationY;

	public AccelerationInitializer(final float pAccelerationX, final float pAccelerationY) {
		this.mAccelerationX = pAccelerationX;
		this.mAccelerationY = pAccelerationY;
	}

	public void onInitializeParticle(final Particle pParticle) {
		pParticle.mAccelerationX = this.mAccelerationX;
		pParticle.mAccelerationY = this.mAccelerationY;
	}
}
