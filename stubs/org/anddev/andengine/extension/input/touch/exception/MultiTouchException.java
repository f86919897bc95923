/*
 * Stand-in for AndEngine's MultiTouchException: multi-touch is not available.
 */
package org.anddev.andengine.extension.input.touch.exception;

public class MultiTouchException extends Exception {
	private static final long serialVersionUID = 1L;

	public MultiTouchException() {
		super("Multi-touch is not supported on this Android version.");
	}
}
