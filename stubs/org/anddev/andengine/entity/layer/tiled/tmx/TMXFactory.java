/*
 * Stand-in for the factory of the game's modified AndEngine TMX loader: every layer and tile the
 * loader makes comes from it.
 */
package org.anddev.andengine.entity.layer.tiled.tmx;

import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.xml.sax.Attributes;

public interface TMXFactory {
	public TMXLayer createTMXLayer(final TMXTiledMap pTMXTiledMap, final Attributes pAttributes);

	public TMXTile createTMXTile(final int pGlobalTileID, final TMXLayer pTMXLayer, final int pLayerID, final int pTileColumn, final int pTileRow, final int pTileWidth, final int pTileHeight, final TextureRegion pTextureRegion);
}
