package org.anddev.andengine.util;

/**
 * Stand-in for AndEngine's ParameterCallable.
 */
public interface ParameterCallable<T> {
	public void call(final T pParameter);
}
