/*
 * Stand-in for AndEngine's PinchZoomDetector, read from the motion event behind each touch: a
 * second pointer going down starts a pinch at the two pointers' distance, each move with two
 * pointers reports the current distance over that start distance, and a pointer going up finishes
 * the pinch with the last factor.
 */
package org.anddev.andengine.extension.input.touch.detector;

import android.view.MotionEvent;

import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;

public class PinchZoomDetector {
	private final IPinchZoomDetectorListener mPinchZoomDetectorListener;
	private float mInitialDistance;
	private float mCurrentDistance;
	private boolean mZooming = false;

	public PinchZoomDetector(final IPinchZoomDetectorListener pPinchZoomDetectorListener) throws MultiTouchException {
		if(!MultiTouch.isSupportedByAndroidVersion()) {
			throw new MultiTouchException();
		}
		this.mPinchZoomDetectorListener = pPinchZoomDetectorListener;
	}

	public boolean isZooming() {
		return this.mZooming;
	}

	public boolean onTouchEvent(final TouchEvent pSceneTouchEvent) {
		final MotionEvent motionEvent = pSceneTouchEvent.getMotionEvent();
		switch(motionEvent.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if(!this.mZooming && motionEvent.getPointerCount() == 2) {
					this.mInitialDistance = distance(motionEvent);
					this.mCurrentDistance = this.mInitialDistance;
					// Any positive distance starts a pinch here. AndEngine's detector only starts
					// once the pointers are a minimum distance apart, and it checks that distance
					// again on each move before reporting a zoom.
					if(this.mInitialDistance > 0) {
						this.mZooming = true;
						this.mPinchZoomDetectorListener.onPinchZoomStarted(this, pSceneTouchEvent);
					}
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if(this.mZooming && motionEvent.getPointerCount() >= 2) {
					this.mCurrentDistance = distance(motionEvent);
					this.mPinchZoomDetectorListener.onPinchZoom(this, pSceneTouchEvent, this.getZoomFactor());
				}
				return true;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(this.mZooming) {
					this.mZooming = false;
					this.mPinchZoomDetectorListener.onPinchZoomFinished(this, pSceneTouchEvent, this.getZoomFactor());
				}
				return true;
			default:
				return false;
		}
	}

	private float getZoomFactor() {
		return this.mCurrentDistance / this.mInitialDistance;
	}

	private static float distance(final MotionEvent pMotionEvent) {
		final float dX = pMotionEvent.getX(0) - pMotionEvent.getX(1);
		final float dY = pMotionEvent.getY(0) - pMotionEvent.getY(1);
		return (float)Math.sqrt(dX * dX + dY * dY);
	}

	public static interface IPinchZoomDetectorListener {
		public void onPinchZoomStarted(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pSceneTouchEvent);
		public void onPinchZoom(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent, final float pZoomFactor);
		public void onPinchZoomFinished(final PinchZoomDetector pPinchZoomDetector, final TouchEvent pTouchEvent, final float pZoomFactor);
	}
}
