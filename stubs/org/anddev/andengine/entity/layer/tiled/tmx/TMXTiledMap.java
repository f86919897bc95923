/*
 * Stand-in for the TMX map of the game's modified AndEngine: the size of the map and its tiles, its
 * layers, its tilesets cut into texture regions by global tile id, and one vertex buffer that all
 * tiles share. Map properties and object groups are left out.
 */
package org.anddev.andengine.entity.layer.tiled.tmx;

import java.util.ArrayList;
import java.util.HashMap;

import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public class TMXTiledMap {
	private int mTileColumns;
	private int mTileRows;
	private final int mTileWidth;
	private final int mTileHeight;

	private final ArrayList<TMXLayer> mTMXLayers = new ArrayList<TMXLayer>();
	private final ArrayList<TileSet> mTileSets = new ArrayList<TileSet>();
	private final HashMap<Integer, TextureRegion> mTextureRegionCache = new HashMap<Integer, TextureRegion>();
	private final RectangleVertexBuffer mSharedVertexBuffer = new RectangleVertexBuffer();

	TMXTiledMap(final int pTileColumns, final int pTileRows, final int pTileWidth, final int pTileHeight) {
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
		this.mTileWidth = pTileWidth;
		this.mTileHeight = pTileHeight;
	}

	public int getTileColumns() {
		return this.mTileColumns;
	}

	public int getTileRows() {
		return this.mTileRows;
	}

	void setTileColumnsAndRows(final int pTileColumns, final int pTileRows) {
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
	}

	public int getTileWidth() {
		return this.mTileWidth;
	}

	public int getTileHeight() {
		return this.mTileHeight;
	}

	public ArrayList<TMXLayer> getTMXLayers() {
		return this.mTMXLayers;
	}

	public void clearTMXLayers() {
		this.mTMXLayers.clear();
	}

	public RectangleVertexBuffer getSharedVertexBuffer() {
		return this.mSharedVertexBuffer;
	}

	/**
	 * A tileset whose first global id is known already is the same tileset again, declared by a
	 * further file, and is not added twice.
	 */
	void addTileSet(final int pFirstGlobalTileID, final int pTileWidth, final int pTileHeight, final Texture pTexture) {
		for(final TileSet tileSet : this.mTileSets) {
			if(tileSet.mFirstGlobalTileID == pFirstGlobalTileID) {
				return;
			}
		}
		this.mTileSets.add(new TileSet(pFirstGlobalTileID, pTileWidth, pTileHeight, pTexture));
	}

	/**
	 * The region of the tileset holding that id, cut from its grid row by row; null for 0 or an id
	 * no tileset holds.
	 */
	public TextureRegion getTextureRegionFromGlobalTileID(final int pGlobalTileID) {
		if(pGlobalTileID <= 0) {
			return null;
		}
		TextureRegion textureRegion = this.mTextureRegionCache.get(pGlobalTileID);
		if(textureRegion == null) {
			TileSet owner = null;
			for(final TileSet tileSet : this.mTileSets) {
				if(tileSet.mFirstGlobalTileID <= pGlobalTileID && (owner == null || tileSet.mFirstGlobalTileID > owner.mFirstGlobalTileID)) {
					owner = tileSet;
				}
			}
			if(owner == null) {
				return null;
			}
			final int index = pGlobalTileID - owner.mFirstGlobalTileID;
			final int tilesPerRow = owner.mTexture.getWidth() / owner.mTileWidth;
			final int tileX = (index % tilesPerRow) * owner.mTileWidth;
			final int tileY = (index / tilesPerRow) * owner.mTileHeight;
			if(tileY + owner.mTileHeight > owner.mTexture.getHeight()) {
				return null;
			}
			textureRegion = new TextureRegion(owner.mTexture, tileX, tileY, owner.mTileWidth, owner.mTileHeight);
			this.mTextureRegionCache.put(pGlobalTileID, textureRegion);
		}
		return textureRegion;
	}

	private static class TileSet {
		final int mFirstGlobalTileID;
		final int mTileWidth;
		final int mTileHeight;
		final Texture mTexture;

		TileSet(final int pFirstGlobalTileID, final int pTileWidth, final int pTileHeight, final Texture pTexture) {
			this.mFirstGlobalTileID = pFirstGlobalTileID;
			this.mTileWidth = pTileWidth;
			this.mTileHeight = pTileHeight;
			this.mTexture = pTexture;
		}
	}
}
