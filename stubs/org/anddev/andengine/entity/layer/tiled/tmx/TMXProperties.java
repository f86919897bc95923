/*
 * Stand-in for AndEngine's TMXProperties: a list of properties that looks a value up by name.
 */
package org.anddev.andengine.entity.layer.tiled.tmx;

import asjp.cuteworld.andengine.tmx.TMXProperty;

import java.util.ArrayList;

public class TMXProperties<T extends TMXProperty> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * The value of the first property of that name, or null when there is none.
	 */
	public String getTMXPropertyValue(final String pName) {
		for(final T property : this) {
			if(pName.equals(property.getName())) {
				return property.getValue();
			}
		}
		return null;
	}
}
