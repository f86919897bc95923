package asjp.cuteworld.android;

import org.anddev.andengine.engine.camera.ZoomCamera;

/**
 * Easing ZoomCamera that glides to the desired center.
 */
public class EasingCamera extends ZoomCamera {
	/**
	 * Field initializers run after the ZoomCamera constructor, so home is the center given at
	 * construction.
	 */
	private float homeCenterX = this.getCenterX();
	private float homeCenterY = this.getCenterY();
	/**
	 * Targets start at 0 until setCenter or setCenterDirect is called; onUpdate eases toward them
	 * every frame.
	 */
	private float targetCenterX;
	private float targetCenterY;

	/**
	 * Constructor.
	 */
	public EasingCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	/**
	 * Home instantly.
	 */
	public void home() {
		this.setCenterDirect(this.homeCenterX, this.homeCenterY);
	}

	/**
	 * Easing update handler.
	 */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);

		final float currentCenterX = this.getCenterX();
		final float currentCenterY = this.getCenterY();

		if(currentCenterX != this.targetCenterX || currentCenterY != this.targetCenterY){
			float dX = this.targetCenterX - currentCenterX;
			// Prevent jumping by moving only part of the remaining distance, never past the target.
			if(dX > 0){
				// The step is dX * 2 * elapsed: at 1/60 s about 3% of the gap per frame; from 0.5
				// s up the clamp lands exactly on the target.
				dX = Math.min(dX, dX / 2 * (pSecondsElapsed/.25f));
			}else{
				dX = Math.max(dX, dX / 2 * (pSecondsElapsed/.25f));
			}

			float dY = this.targetCenterY - currentCenterY;
			// Prevent jumping by moving only part of the remaining distance, never past the target.
			if(dY > 0){
				dY = Math.min(dY, dY / 2 * (pSecondsElapsed/.25f));
			}else{
				dY = Math.max(dY, dY / 2 * (pSecondsElapsed/.25f));
			}

			// Move towards target.
			super.setCenter(currentCenterX + dX, currentCenterY + dY);
		}
	}

	/**
	 * Set center but with an easing transition instead of instantly moving.
	 */
	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		this.targetCenterX = pCenterX;
		this.targetCenterY = pCenterY;
	}

	/**
	 * Set center instantly.
	 */
	public void setCenterDirect(final float pCenterX, final float pCenterY) {
		super.setCenter(pCenterX, pCenterY);
		this.targetCenterX = pCenterX;
		this.targetCenterY = pCenterY;
	}
}
