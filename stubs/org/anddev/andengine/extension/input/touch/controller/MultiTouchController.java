/*
 * Stand-in for AndEngine's MultiTouchController: with it the engine turns the acting pointer of a
 * motion event, not only the first, into the touch event.
 */
package org.anddev.andengine.extension.input.touch.controller;

import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;

public class MultiTouchController {
	public MultiTouchController() throws MultiTouchException {
		if(!MultiTouch.isSupportedByAndroidVersion()) {
			throw new MultiTouchException();
		}
	}
}
