/*
 * Draws a tiled map group for the part the camera can see, and updates its layers. drawVertices
 * works out one visible column range and a visible row range for each layer, and stores those rows
 * on the layers. It then walks row offsets and, within each, every layer in group order, so one
 * row of all layers is drawn before the next row. For each row it draws the sprites listed before
 * the row, then the tiles, then the sprites listed after it, and undoes every GL translation so
 * the matrix ends where it started. Tile geometry comes from the map's shared vertex buffer.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.collision.RectangularShapeCollisionChecker;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXTile;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.util.MathUtils;

public class TMXMapEntity extends RectangularShape {
	
	private TMXController tmxController;
	private TMXGroup tmxGroup;
	/**
	 * Scratch array refilled with the shape's corner coordinates on each draw; only the first
	 * corner's x and y are read.
	 */
	private final float[] mCullingVertices = new float[8];
	

	public TMXMapEntity(TMXController pTMXController, TMXGroup pGroup) {
		// Zero size and no vertex buffer of its own; vertices come from the map's shared buffer in
		// onApplyVertices.
		super(0, 0f, 0, 0, null);
		this.tmxController = pTMXController;
		this.tmxGroup = pGroup;
	}
	
	@Override
	protected void drawVertices(final GL10 pGL, final Camera pCamera) {
		final int tileColumns = this.tmxGroup.tileColumns;
		final int tileRows = this.tmxGroup.tileRows;

		final int tileWidth = this.tmxController.tmxMap.getTileWidth();
		final int tileHeight = this.tmxController.tmxMap.getTileHeight();

		final float scaledTileWidth = tileWidth * mScaleX;
		final float scaledTileHeight = tileHeight * mScaleY;

		final float[] cullingVertices = mCullingVertices;

		RectangularShapeCollisionChecker.fillVertices(this, cullingVertices);
		final float left = cullingVertices[0];
		final float top = cullingVertices[1];

		final float cameraMinX = pCamera.getMinX();
		final float cameraMinY = pCamera.getMinY();
		final float cameraWidth = pCamera.getWidth();

		// Camera left edge measured in scaled tiles from the map's left edge; e.g. cameraMinX 100,
		// left 0 and scaled width 32 give 3.125, so firstColumn is 3, and a camera width of 320
		// gives lastColumn ceil(13.125) = 14, both clamped to the map.
		final float leftRaw = (cameraMinX - left) / scaledTileWidth;
		final int firstColumn = MathUtils.bringToBounds(0, tileColumns - 1, (int) Math.floor(leftRaw));
		final int lastColumn = MathUtils.bringToBounds(0, tileColumns - 1, (int) Math.ceil((cameraWidth / scaledTileWidth) + leftRaw));

		// Unscaled width of all drawn columns, used to undo the per-tile steps after each row.
		final int tileDiffX = ((lastColumn - firstColumn + 1) * tileWidth);
		
		int maxRowSpan = 0;
		/* First find the first and last row to render */
		for(int i=0; i<tmxGroup.size(); i++) {
			final CuteLayer layer = this.tmxGroup.get(i);
			// Visible height shrinks by the layer's vertical offset, so a layer shifted down shows
			// fewer rows.
			final float cameraSizeY = pCamera.getHeight() - (layer.tileOffsetY + layer.renderOffsetY) * mScaleY;

			final float topRaw = (cameraMinY - top) / scaledTileHeight;
			final int firstRow = MathUtils.bringToBounds(0, tileRows - 1, (int) Math.floor(topRaw));
			final int lastRow = MathUtils.bringToBounds(0, tileRows - 1, (int) Math.floor((cameraSizeY / scaledTileHeight) + topRaw));
	
			layer.renderFirstRow = firstRow;
			layer.renderLastRow = lastRow;
			
			// The longest row range sets how many row offsets the drawing loop walks.
			maxRowSpan = Math.max(maxRowSpan, lastRow-firstRow);
		}
		
		// Row j of every layer is drawn before row j+1 of any layer, so later rows cover earlier
		// ones across all layers.
		for(int j = 0; j <= maxRowSpan; j++) {
			for(int i=0; i<tmxGroup.size(); i++) {
				final CuteLayer layer = this.tmxGroup.get(i);
				final int tileRowIndex = layer.renderFirstRow+j;
				// A layer with a shorter range is skipped once its rows run out.
				if(tileRowIndex <= layer.renderLastRow) {
					final TMXTile[] tmxTileRow = layer.mTMXTiles[tileRowIndex];
					
					final int tileMapTranslationX = firstColumn*tileWidth;
					final int tileMapTranslationY = tileRowIndex*tileHeight;
					final float tileMapOffsetY = (layer.tileOffsetY + layer.renderOffsetY);

					pGL.glTranslatef(tileMapTranslationX, tileMapTranslationY, 0);
					pGL.glTranslatef(0, tileMapOffsetY, 0);
					
					//CHILDREN DRAWN BEFORE THE TILE ROW
					if(layer.childrenZMinus[tileRowIndex] != null) {
						ArrayList<TMXSprite> children = layer.childrenZMinus[tileRowIndex];
						final int childCount = children.size();
						for (int child = 0; child < childCount; child++) {
							TMXSprite tmxSprite = children.get(child);
							// Sprites subtract this from their x, because the matrix is already
							// moved to the first drawn column.
							tmxSprite.offsetX = tmxTileRow[firstColumn].getTileX();

							tmxSprite.onDraw(pGL, null);
						}
					}
					
					//DRAW MAP
					for(int tileColumnIndex = firstColumn; tileColumnIndex <= lastColumn; tileColumnIndex += 1) {
						final CuteTile tmxTile = (CuteTile) tmxTileRow[tileColumnIndex];
						tmxTile.drawTile(pGL, this.tmxController.tmxMap);
						pGL.glTranslatef(tileWidth, 0, 0);
					}
					// Undoes the per-tile steps: (lastColumn - firstColumn + 1) tiles of tileWidth
					// each.
					pGL.glTranslatef(-tileDiffX, 0, 0);			
					
					//CHILDREN DRAWN AFTER THE TILE ROW
					if(layer.childrenZPlus[tileRowIndex] != null) {
						ArrayList<TMXSprite> children = layer.childrenZPlus[tileRowIndex];
						final int childCount = children.size();
						for (int child = 0; child < childCount; child++) {
							TMXSprite tmxSprite = children.get(child);
							tmxSprite.offsetX = tmxTileRow[firstColumn].getTileX();
							tmxSprite.onDraw(pGL, null);
						}
					}	
					
					// Undone in reverse order so the next layer or row starts from the entity's
					// own matrix.
					pGL.glTranslatef(0, -tileMapOffsetY, 0);
					pGL.glTranslatef(-tileMapTranslationX, -tileMapTranslationY, 0);					
				}
			}
		}
	}	
	
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		// Layers are updated here instead of children.
		for(int i=0; i<tmxGroup.size(); i++) {
			tmxGroup.get(i).onUpdate(pSecondsElapsed);
		}
	}

	
	
	@Override
	protected void onUpdateVertexBuffer() {
		/* Nothing. */
	}	
	
	
	@Override
	protected void onApplyVertices(final GL10 pGL) {
		// With VBO support the shared buffer is bound on hardware and the pointer starts at offset
		// zero; otherwise its float buffer is passed as a client array.
		if (GLHelper.EXTENSIONS_VERTEXBUFFEROBJECTS) {
			final GL11 gl11 = (GL11)pGL;

			this.tmxController.tmxMap.getSharedVertexBuffer().selectOnHardware(gl11);
			GLHelper.vertexZeroPointer(gl11);
		} else {
			GLHelper.vertexPointer(pGL, this.tmxController.tmxMap.getSharedVertexBuffer().getFloatBuffer());
		}
	}	
	
	@Override
	protected void onInitDraw(final GL10 pGL) {
		super.onInitDraw(pGL);
		GLHelper.enableTextures(pGL);
		GLHelper.enableTexCoordArray(pGL);
	}
	
	
}
