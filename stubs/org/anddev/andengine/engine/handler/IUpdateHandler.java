/*
 * Stand-in for AndEngine's update handler: something that the engine or an entity calls once per
 * update with the seconds that passed. It leaves out reset().
 */
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(final float pSecondsElapsed);
}
