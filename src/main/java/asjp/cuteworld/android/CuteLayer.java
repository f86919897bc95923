/*
 * Draws a TMX tile layer, limited to the rows and columns the camera can see, shifted vertically
 * by tileOffsetY and renderOffsetY. It mixes per-row sprite lists into the drawing: for each row,
 * childrenZMinus sprites are drawn before that row's tiles and childrenZPlus sprites after them,
 * so sprites can stand between rows. Row lists are created on first attach. Tile lookups add the
 * same tileOffsetY. Each update advances every tile of the layer, visible or not. Drawing and
 * updating cast every tile to CuteTile, so any other tile type throws ClassCastException.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.collision.RectangularShapeCollisionChecker;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXFactory;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXLayer;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXTile;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXTiledMap;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.SmartList;
import org.xml.sax.Attributes;

public class CuteLayer extends TMXLayer implements Cloneable {
	
	public int renderFirstRow;
	public int renderLastRow;

	public float renderOffsetY = 0;
	public float tileOffsetY = 0;
	
	/**
	 * Field initializers run after the superclass constructor, so the arrays get the row count it
	 * stored. Each entry stays null until a sprite is attached to that row, and a row index out of
	 * range throws.
	 */
	public SmartList<TMXSprite>[] childrenZMinus = new SmartList[mTileRows];
	public SmartList<TMXSprite>[] childrenZPlus = new SmartList[mTileRows];
	
	public CuteLayer(TMXTiledMap pTMXTiledMap, int pLayerIndex, int pTileColumns,
			int pTileRows) {
		super(pTMXTiledMap, pLayerIndex, pTileColumns, pTileRows);
	}

	public CuteLayer(TMXTiledMap pTMXTiledMap, TMXFactory pTMXLayerParsedData,
			Attributes pAtts) {
		super(pTMXTiledMap, pTMXLayerParsedData, pAtts);
	}
	
	private CuteLayer(final TMXTiledMap pTMXTiledMap, final TMXFactory pTMXLayerParsedData,
			final int pLayerIndex) {
		super(pTMXTiledMap, pTMXLayerParsedData, pLayerIndex);
	}

	private void allocateChildrenZMinus(int row) {
		childrenZMinus[row] = new SmartList<TMXSprite>();
	}
	
	private void allocateChildrenZPlus(int row) {
		childrenZPlus[row] = new SmartList<TMXSprite>();
	}
	
	/**
	 * Allocates the row's list on first use. The list allows duplicates, so attaching the same
	 * sprite twice draws it twice.
	 */
	public void attachChildZMinus(int row, final TMXSprite pEntity) {
		if(this.childrenZMinus[row] == null) {
			this.allocateChildrenZMinus(row);
		}

		this.childrenZMinus[row].add(pEntity);
	}
	
	public void attachChildZPlus(int row, final TMXSprite pEntity) {
		if(this.childrenZPlus[row] == null) {
			this.allocateChildrenZPlus(row);
		}

		this.childrenZPlus[row].add(pEntity);
	}
	
	/**
	 * Returns false for a row that never had a sprite attached. Otherwise it removes only the
	 * first matching entry and leaves the list allocated even when empty.
	 */
	public boolean detachChildZMinus(int row, final TMXSprite pEntity) {
		return (this.childrenZMinus[row] == null) ? false : this.childrenZMinus[row].remove(pEntity);
	}
	
	public boolean detachChildZPlus(int row, final TMXSprite pEntity) {
		return (this.childrenZPlus[row] == null) ? false : this.childrenZPlus[row].remove(pEntity);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	@Override
	protected void drawVertices(final GL10 pGL, final Camera pCamera) {
		final TMXTile[][] tmxTiles = this.mTMXTiles;
		final int tileColumns = this.mTileColumns;
		final int tileRows = this.mTileRows;

		final int tileWidth = this.mTMXTiledMap.getTileWidth();
		final int tileHeight = this.mTMXTiledMap.getTileHeight();

		final float scaledTileWidth = tileWidth * this.mScaleX;
		final float scaledTileHeight = tileHeight * this.mScaleY;

		final float[] cullingVertices = this.mCullingVertices;
		RectangularShapeCollisionChecker.fillVertices(this, cullingVertices);
		/* The first vertex holds the layer's top-left corner. */
		final float layerMinX = cullingVertices[0];
		final float layerMinY = cullingVertices[1];

		final float cameraMinX = pCamera.getMinX();
		// Shifts the top of the culling window by the difference of the two offsets, scaled. This
		// makes the visible row range follow the rows as they are drawn.
		final float cameraMinY = pCamera.getMinY()-(tileOffsetY-renderOffsetY)*mScaleY;
		final float cameraWidth = pCamera.getWidth();
		final float cameraHeight = pCamera.getHeight()-renderOffsetY;

		/* Calculate the area to be drawn. */
		final float firstColumnRaw = (cameraMinX - layerMinX) / (scaledTileWidth);
		// Example: scaled tile width 32, camera min x 100, layer at x 0 gives raw 3.125 and first
		// column 3. A camera width of 480 gives ceil(18.125) = 19, clamped to tileColumns - 1.
		final int firstColumn = MathUtils.bringToBounds(0, tileColumns - 1, (int)Math.floor(firstColumnRaw));
		final int lastColumn = MathUtils.bringToBounds(0, tileColumns - 1, (int)Math.ceil(firstColumnRaw + cameraWidth / (scaledTileWidth)));
		final float firstRowRaw = (cameraMinY - layerMinY) / (scaledTileHeight);
		final int firstRow = MathUtils.bringToBounds(0, tileRows - 1, (int)Math.floor(firstRowRaw));
		// Unlike the columns, the last row uses floor, not ceil.
		final int lastRow = MathUtils.bringToBounds(0, tileRows - 1, (int)Math.floor(firstRowRaw + cameraHeight / (scaledTileHeight)));

		final int columnOffset = lastColumn - firstColumn + 1;
		final int visibleTilesTotalWidth = columnOffset * tileWidth;
		
		pGL.glTranslatef(firstColumn * tileWidth, firstRow * tileHeight, 0);
		for(int row = firstRow; row <= lastRow; row++) {
			TMXTile[] tmxTileRow = tmxTiles[row];
			
			pGL.glTranslatef(0, renderOffsetY + tileOffsetY, 0);
		
			
			if(childrenZMinus[row] != null) {
				/* Draw first entities with z minus */
				ArrayList<TMXSprite> entities = childrenZMinus[row];
				int entityCount = entities.size();
				for(int i = 0; i < entityCount; i++) {
					TMXSprite tmxSprite = entities.get(i);
					// Each sprite gets the x of the row's first visible tile before it is drawn at
					// the current translation.
					tmxSprite.offsetX = tmxTileRow[firstColumn].getTileX();
					tmxSprite.onDraw(pGL, null);
				}
			}
			
			for(int column = firstColumn; column <= lastColumn; column++) {
				final CuteTile tmxTile = (CuteTile) tmxTileRow[column];
				
				tmxTile.drawTile(pGL, mTMXTiledMap);
				
				pGL.glTranslatef(tileWidth, 0, 0);
			}
			
			pGL.glTranslatef(-visibleTilesTotalWidth, 0, 0);
			
			if(childrenZPlus[row] != null) {
				/* Draw second entities with z > 0 */
				ArrayList<TMXSprite> entities = childrenZPlus[row];
				int entityCount = entities.size();
				for(int i = 0; i < entityCount; i++) {
					TMXSprite tmxSprite = entities.get(i);
					tmxSprite.offsetX = tmxTileRow[firstColumn].getTileX();
					tmxSprite.onDraw(pGL, null);
				}
			}
			
			pGL.glTranslatef(0, -(renderOffsetY + tileOffsetY), 0);
			
			pGL.glTranslatef(0, tileHeight, 0);
			
		}
		// Resets the current matrix once all row translations are done.
		pGL.glLoadIdentity();
	}
	
	@Override
	public TMXTile getTMXTileAt(final float pX, final float pY) {
		// Adds tileOffsetY so lookups hit the shifted rows. renderOffsetY is not applied here.
		return super.getTMXTileAt(pX,tileOffsetY+pY);
	}
	
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// Walks all rows and columns, not only the visible range that drawVertices uses.
		for(int row = 0; row < mTileRows; row++) {
			final TMXTile[] tmxTileRow = this.mTMXTiles[row];
			
			for(int column = 0; column < mTileColumns; column++) {
				final CuteTile tmxTile = (CuteTile) tmxTileRow[column];
				tmxTile.onUpdate(pSecondsElapsed);
			}
		}
	}
}
