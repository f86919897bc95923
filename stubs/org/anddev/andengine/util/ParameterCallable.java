/*
 * Stand-in for AndEngine's ParameterCallable.
 */
package org.anddev.andengine.util;

public interface ParameterCallable<T> {
	public void call(final T pParameter);
}
