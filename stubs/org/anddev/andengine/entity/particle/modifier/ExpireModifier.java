/*
 * Stand-in for AndEngine's ExpireModifier with one fixed life time: a particle that has lived that
 * long is removed.
 */
package org.anddev.andengine.entity.particle.modifier;

import org.anddev.andengine.entity.particle.ParticleSystem.IParticleModifier;
import org.anddev.andengine.entity.particle.ParticleSystem.Particle;

public class ExpireModifier implements IParticleModifier {
	private final float mLifeTime;

	public ExpireModifier(final float pLifeTime) {
		this.mLifeTime = pLifeTime;
	}

	public void onInitializeParticle(final Particle pParticle) {
	}

	public void onUpdateParticle(final Particle pParticle) {
		if(pParticle.mLifeTime >= this.mLifeTime) {
			pParticle.mDead = true;
		}
	}
}
