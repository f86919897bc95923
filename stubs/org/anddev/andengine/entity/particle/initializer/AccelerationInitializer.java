/*
 * Stand-in for AndEngine's AccelerationInitializer with one fixed acceleration.
 */
package org.anddev.andengine.entity.particle.initializer;

import org.anddev.andengine.entity.particle.ParticleSystem.IParticleInitializer;
import org.anddev.andengine.entity.particle.ParticleSystem.Particle;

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
