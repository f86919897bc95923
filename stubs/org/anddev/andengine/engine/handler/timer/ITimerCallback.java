package org.anddev.andengine.engine.handler.timer;

/**
 * Stand-in for AndEngine's timer callback.
 */
public interface ITimerCallback {
	public void onTimePassed(final TimerHandler pTimerHandler);
}
