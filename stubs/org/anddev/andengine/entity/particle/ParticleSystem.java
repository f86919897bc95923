/*
 * Stand-in for AndEngine's ParticleSystem: while spawning is enabled it spawns between the minimum
 * and maximum rate of particles a second, never more than the maximum alive, each a sprite of the
 * region at a point of the emitter, moved by its velocity and acceleration. Initializers run once
 * on a new particle, modifiers on every update. Blending and particle pooling are left out.
 */
package org.anddev.andengine.entity.particle;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ParticleSystem extends Entity {
	private static final Random RANDOM = new Random();

	private final RectangleParticleEmitter mParticleEmitter;
	private final float mRateMinimum;
	private final float mRateMaximum;
	private final int mParticlesMaximum;
	private final TextureRegion mTextureRegion;

	private final ArrayList<IParticleInitializer> mParticleInitializers = new ArrayList<IParticleInitializer>();
	private final ArrayList<IParticleModifier> mParticleModifiers = new ArrayList<IParticleModifier>();
	private final ArrayList<Particle> mParticles = new ArrayList<Particle>();

	private boolean mParticlesSpawnEnabled = true;
	private float mParticlesDueToSpawn = 0;

	public ParticleSystem(final RectangleParticleEmitter pParticleEmitter, final float pRateMinimum, final float pRateMaximum, final int pParticlesMaximum, final TextureRegion pTextureRegion) {
		this.mParticleEmitter = pParticleEmitter;
		this.mRateMinimum = pRateMinimum;
		this.mRateMaximum = pRateMaximum;
		this.mParticlesMaximum = pParticlesMaximum;
		this.mTextureRegion = pTextureRegion;
	}

	public void setParticlesSpawnEnabled(final boolean pParticlesSpawnEnabled) {
		this.mParticlesSpawnEnabled = pParticlesSpawnEnabled;
	}

	public void addParticleInitializer(final IParticleInitializer pParticleInitializer) {
		this.mParticleInitializers.add(pParticleInitializer);
	}

	public void addParticleModifier(final IParticleModifier pParticleModifier) {
		this.mParticleModifiers.add(pParticleModifier);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		for(int i = this.mParticles.size() - 1; i >= 0; i--) {
			final Particle particle = this.mParticles.get(i);
			for(final IParticleModifier particleModifier : this.mParticleModifiers) {
				particleModifier.onUpdateParticle(particle);
			}
			if(particle.mDead) {
				this.mParticles.remove(i);
				this.detachChild(particle);
			}
		}

		if(this.mParticlesSpawnEnabled) {
			final float rate = this.mRateMinimum + RANDOM.nextFloat() * (this.mRateMaximum - this.mRateMinimum);
			this.mParticlesDueToSpawn += rate * pSecondsElapsed;
			while(this.mParticlesDueToSpawn >= 1 && this.mParticles.size() < this.mParticlesMaximum) {
				this.mParticlesDueToSpawn--;
				this.spawnParticle();
			}
			this.mParticlesDueToSpawn = Math.min(this.mParticlesDueToSpawn, 1);
		}
	}

	private void spawnParticle() {
		final float[] position = this.mParticleEmitter.getPositionOffset();
		final Particle particle = new Particle(position[0], position[1], this.mTextureRegion);
		for(final IParticleInitializer particleInitializer : this.mParticleInitializers) {
			particleInitializer.onInitializeParticle(particle);
		}
		for(final IParticleModifier particleModifier : this.mParticleModifiers) {
			particleModifier.onInitializeParticle(particle);
		}
		this.mParticles.add(particle);
		// Particles are attached as children here, so the ordinary Entity update and draw passes
		// move and draw them. AndEngine's ParticleSystem keeps its particles out of its children
		// and updates and draws them itself.
		this.attachChild(particle);
	}

	public static class Particle extends Sprite {
		public float mVelocityX;
		public float mVelocityY;
		public float mAccelerationX;
		public float mAccelerationY;
		public float mLifeTime = 0;
		public boolean mDead = false;

		public Particle(final float pX, final float pY, final TextureRegion pTextureRegion) {
			super(pX, pY, pTextureRegion);
		}

		@Override
		protected void onManagedUpdate(final float pSecondsElapsed) {
			super.onManagedUpdate(pSecondsElapsed);
			this.mLifeTime += pSecondsElapsed;
			this.mVelocityX += this.mAccelerationX * pSecondsElapsed;
			this.mVelocityY += this.mAccelerationY * pSecondsElapsed;
			this.setPosition(this.mX + this.mVelocityX * pSecondsElapsed, this.mY + this.mVelocityY * pSecondsElapsed);
		}
	}

	public static interface IParticleInitializer {
		public void onInitializeParticle(final Particle pParticle);
	}

	public static interface IParticleModifier extends IParticleInitializer {
		public void onUpdateParticle(final Particle pParticle);
	}
}
