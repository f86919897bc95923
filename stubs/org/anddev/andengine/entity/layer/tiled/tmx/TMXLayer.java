/*
 * Stand-in for the TMX layer of the game's modified AndEngine: a grid of tiles ([row][column]) the
 * size of the map's tiles, with its layer properties. Tiles parsed from a file are made through the
 * factory it is given. Drawing is left to the game's subclass.
 */
package org.anddev.andengine.entity.layer.tiled.tmx;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.xml.sax.Attributes;

public class TMXLayer extends RectangularShape implements Cloneable {
	protected final TMXTiledMap mTMXTiledMap;
	private final TMXFactory mTMXFactory;
	public final TMXTile[][] mTMXTiles;
	protected final int mTileColumns;
	protected final int mTileRows;
	public int mLayerID;
	protected final float[] mCullingVertices = new float[8];

	private final TMXProperties<TMXLayerProperty> mTMXLayerProperties = new TMXProperties<TMXLayerProperty>();
	private int mTilesAdded = 0;

	public TMXLayer(final TMXTiledMap pTMXTiledMap, final TMXFactory pTMXFactory, final Attributes pAttributes) {
		this(pTMXTiledMap, pTMXFactory, pTMXTiledMap.getTMXLayers().size(), Integer.parseInt(pAttributes.getValue("width")), Integer.parseInt(pAttributes.getValue("height")));
	}

	public TMXLayer(final TMXTiledMap pTMXTiledMap, final int pLayerIndex, final int pTileColumns, final int pTileRows) {
		this(pTMXTiledMap, null, pLayerIndex, pTileColumns, pTileRows);
	}

	public TMXLayer(final TMXTiledMap pTMXTiledMap, final TMXFactory pTMXFactory, final int pLayerIndex) {
		this(pTMXTiledMap, pTMXFactory, pLayerIndex, pTMXTiledMap.getTileColumns(), pTMXTiledMap.getTileRows());
	}

	private TMXLayer(final TMXTiledMap pTMXTiledMap, final TMXFactory pTMXFactory, final int pLayerIndex, final int pTileColumns, final int pTileRows) {
		super(0, 0, pTileColumns * pTMXTiledMap.getTileWidth(), pTileRows * pTMXTiledMap.getTileHeight(), null);
		this.mTMXTiledMap = pTMXTiledMap;
		this.mTMXFactory = pTMXFactory;
		this.mLayerID = pLayerIndex;
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
		this.mTMXTiles = new TMXTile[pTileRows][pTileColumns];
	}

	public TMXTile[][] getTMXTiles() {
		return this.mTMXTiles;
	}

	public TMXTile getTMXTile(final int pTileColumn, final int pTileRow) {
		return this.mTMXTiles[pTileRow][pTileColumn];
	}

	public void setTMXTile(final int pTileColumn, final int pTileRow, final TMXTile pTMXTile) {
		this.mTMXTiles[pTileRow][pTileColumn] = pTMXTile;
	}

	/**
	 * The tile under a point in scene coordinates, or null outside the layer.
	 */
	public TMXTile getTMXTileAt(final float pX, final float pY) {
		final int tileColumn = (int)Math.floor((pX - this.mX) / this.mTMXTiledMap.getTileWidth());
		final int tileRow = (int)Math.floor((pY - this.mY) / this.mTMXTiledMap.getTileHeight());
		if(tileColumn < 0 || tileColumn >= this.mTileColumns || tileRow < 0 || tileRow >= this.mTileRows) {
			return null;
		}
		return this.mTMXTiles[tileRow][tileColumn];
	}

	public TMXProperties<TMXLayerProperty> getTMXLayerProperties() {
		return this.mTMXLayerProperties;
	}

	void addTMXLayerProperty(final TMXLayerProperty pTMXLayerProperty) {
		this.mTMXLayerProperties.add(pTMXLayerProperty);
	}

	/**
	 * Makes the next tile of the layer, row by row, through the factory. Returns null once the
	 * layer is full.
	 */
	TMXTile addTMXTile(final int pGlobalTileID) {
		if(this.mTilesAdded >= this.mTileColumns * this.mTileRows) {
			return null;
		}
		final int tileColumn = this.mTilesAdded % this.mTileColumns;
		final int tileRow = this.mTilesAdded / this.mTileColumns;
		final TMXTile tmxTile = this.mTMXFactory.createTMXTile(pGlobalTileID, this, this.mLayerID, tileColumn, tileRow, this.mTMXTiledMap.getTileWidth(), this.mTMXTiledMap.getTileHeight(), this.mTMXTiledMap.getTextureRegionFromGlobalTileID(pGlobalTileID));
		this.mTMXTiles[tileRow][tileColumn] = tmxTile;
		this.mTilesAdded++;
		return tmxTile;
	}

	int getTilesAdded() {
		return this.mTilesAdded;
	}
}
