/*
 * Stand-in for the TMX tile property of the game's modified AndEngine: a property of a tileset
 * tile, built on the game's own TMXProperty.
 */
package org.anddev.andengine.entity.layer.tiled.tmx;

import asjp.cuteworld.andengine.tmx.TMXProperty;

import org.xml.sax.Attributes;

public class TMXTileProperty extends TMXProperty {
	public TMXTileProperty(final Attributes pAttributes) {
		super(pAttributes);
	}
}
