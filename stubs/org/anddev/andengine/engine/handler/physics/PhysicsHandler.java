/*
 * Stand-in for AndEngine's PhysicsHandler: while enabled it moves its entity by its velocity times
 * the seconds passed. The protected onUpdate runs on every update, enabled or not, so a subclass
 * can go on working while the movement is off. Acceleration and angular velocity are left out.
 */
package org.anddev.andengine.engine.handler.physics;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;

public class PhysicsHandler implements IUpdateHandler {
	private final IEntity mEntity;
	private boolean mEnabled = true;
	protected float mVelocityX = 0;
	protected float mVelocityY = 0;

	public PhysicsHandler(final IEntity pEntity) {
		this.mEntity = pEntity;
	}

	public void setEnabled(final boolean pEnabled) {
		this.mEnabled = pEnabled;
	}

	public float getVelocityY() {
		return this.mVelocityY;
	}

	public void setVelocityX(final float pVelocityX) {
		this.mVelocityX = pVelocityX;
	}

	public void setVelocityY(final float pVelocityY) {
		this.mVelocityY = pVelocityY;
	}

	public void setVelocity(final float pVelocityX, final float pVelocityY) {
		this.mVelocityX = pVelocityX;
		this.mVelocityY = pVelocityY;
	}

	public final void onUpdate(final float pSecondsElapsed) {
		this.onUpdate(pSecondsElapsed, this.mEntity);
	}

	protected void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		if(this.mEnabled && (this.mVelocityX != 0 || this.mVelocityY != 0)) {
			pEntity.setPosition(pEntity.getX() + this.mVelocityX * pSecondsElapsed, pEntity.getY() + this.mVelocityY * pSecondsElapsed);
		}
	}
}
