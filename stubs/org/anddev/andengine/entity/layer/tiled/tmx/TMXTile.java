/*
 * Stand-in for the TMX tile of the game's modified AndEngine: a global tile id and its texture
 * region at a column and row of a layer.
 */
package org.anddev.andengine.entity.layer.tiled.tmx;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class TMXTile {
	protected int mGlobalTileID;
	public final TMXLayer mTMXLayer;
	public int mLayerID;
	protected final int mTileColumn;
	protected final int mTileRow;
	protected final int mTileWidth;
	protected final int mTileHeight;
	protected TextureRegion mTextureRegion;

	public TMXTile(final int pGlobalTileID, final TMXLayer pTMXLayer, final int pLayerID, final int pTileColumn, final int pTileRow, final int pTileWidth, final int pTileHeight, final TextureRegion pTextureRegion) {
		this.mGlobalTileID = pGlobalTileID;
		this.mTMXLayer = pTMXLayer;
		this.mLayerID = pLayerID;
		this.mTileColumn = pTileColumn;
		this.mTileRow = pTileRow;
		this.mTileWidth = pTileWidth;
		this.mTileHeight = pTileHeight;
		this.mTextureRegion = pTextureRegion;
	}

	public int getGlobalTileID() {
		return this.mGlobalTileID;
	}

	public void setGlobalTileID(final TMXTiledMap pTMXTiledMap, final int pGlobalTileID) {
		this.mGlobalTileID = pGlobalTileID;
		this.mTextureRegion = pTMXTiledMap.getTextureRegionFromGlobalTileID(pGlobalTileID);
	}

	public TextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}

	public int getTileColumn() {
		return this.mTileColumn;
	}

	public int getTileRow() {
		return this.mTileRow;
	}

	public int getTileWidth() {
		return this.mTileWidth;
	}

	public int getTileHeight() {
		return this.mTileHeight;
	}

	public int getTileX() {
		return this.mTileColumn * this.mTileWidth;
	}

	public int getTileY() {
		return this.mTileRow * this.mTileHeight;
	}
}
