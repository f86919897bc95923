/*
 * Stand-in for the TMX layer property of the game's modified AndEngine: a property of a layer,
 * built on the game's own TMXProperty.
 */
package org.anddev.andengine.entity.layer.tiled.tmx;

import asjp.cuteworld.andengine.tmx.TMXProperty;

import org.xml.sax.Attributes;

public class TMXLayerProperty extends TMXProperty {
	public TMXLayerProperty(final Attributes pAttributes) {
		super(pAttributes);
	}
}
