/*
 * Loads TMX maps through an AndEngine loader whose factory builds CuteLayer and CuteTile objects,
 * and sorts the layers into named TMXGroup stacks where a layer's index is its height. Each added
 * layer gets a layer ID equal to that index, a vertical tile offset proportional to it, and
 * triggers a shadow pass on the layer below, which looks at the new layer above it. The
 * constructor loads the first map, and loadAdditional may then merge more files into a group. One
 * of the two finish methods then puts a blank top layer on every group, sets the shared vertex
 * buffer unmanaged and drops the loader, so loadAdditional must come before finishing. Shadow
 * flags are computed by static methods that any group can use, including the generated Digger
 * group.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXFactory;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXLayer;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXLoader;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXProperties;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXTile;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXTileProperty;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXTiledMap;
import org.anddev.andengine.entity.layer.tiled.tmx.util.exception.TMXLoadException;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.xml.sax.Attributes;

public class TMXController {

	/**
	 * Keys of the groups map; loadTMX matches Maze, Main and Menu against each layer's Group
	 * property.
	 */
	public static final String LAYER_GROUP_MAZE = "Maze";
	public static final String LAYER_GROUP_FORREST = "Forrest";
	public static final String LAYER_GROUP_MAIN = "Main";
	public static final String LAYER_GROUP_MENU = "Menu";
	
	/**
	 * Layer N is shifted N times this amount, e.g. layer 3 gets a tileOffsetY of -123.
	 */
	public static final int TILE_OFFSET_Y_PER_LAYER = -41;

	/**
	 * Property read from each TMX layer to choose its group.
	 */
	private static final String LAYER_PROPERTY_KEY_GROUP = "Group";
	public static final int RENDER_OFFSET_Y = -50;

	
	/**
	 * Clears and recomputes shadows for the surface layer's tiles in the half-open window [start,
	 * end) on each axis. It returns without changes when the surface is the group's top layer.
	 * Columns and rows outside the group grid are skipped, so a window may spill over the edge: i
	 * from -1 to 2 around column 0 visits only columns 0 and 1.
	 */
	public static void calculateNewShadows(TMXGroup tmxLayerGroup, int surfaceLayerID, CuteLayer affectedlayer, int tileStartIndexX, int tileEndIndexX, int tileStartIndexY, int tileEndIndexY) {
		// shadow layer is the one (!!!) layer above
		int shadowLayerID = surfaceLayerID + 1;
		if (shadowLayerID >= tmxLayerGroup.size()) {
			// stop drawing shadows on highest layer
			return;
		}
		
		// clear the shadows of each tile, then calculate its new shadows
		for (int i = tileStartIndexX; i < tileEndIndexX; i++) {
			if (i < 0 || i >= tmxLayerGroup.tileColumns) {
				continue;
			}
			for (int j = tileStartIndexY; j < tileEndIndexY; j++) {
				if (j < 0 || j >= tmxLayerGroup.tileRows) {
					continue;
				}
				// The tile comes from affectedlayer, while neighbour lookups in calculateShadows
				// go through tmxLayerGroup.get(surfaceLayerID), so the two are expected to be the
				// same layer.
				CuteTile surfaceTile = (CuteTile)affectedlayer.getTMXTile(i, j);
				// Clearing comes first because calculateShadows only ever sets flags to true;
				// without it a shadow from a removed neighbour would remain.
				surfaceTile.clearShadows();
				calculateShadows(tmxLayerGroup, shadowLayerID, affectedlayer, surfaceTile, surfaceLayerID, i, j);
			}
		}
	}

	/**
	 * Sets flags in surfaceTile.shadowTileIDs from the tiles around (i, j) in the layer above
	 * (shadowLayerID), plus one west side flag from the surface layer itself. A neighbour index of
	 * -1 means the neighbour is off the grid: topY and leftX reach -1 naturally at row or column
	 * 0, and rightX and bottomY are forced to -1 at the far edge.
	 */
	public static void calculateShadows(TMXGroup tmxLayerGroup, int shadowLayerID, CuteLayer affectedlayer, CuteTile surfaceTile, int surfaceLayerID, int i, int j) {
		// Tiles that show shadows get the full eight-direction pass; other tiles can only receive
		// a south shadow.
		if (surfaceTile.showsShadows()) {
			// calculate shadows for target top
			int topY = j - 1;
			int rightX = i + 1;
			int bottomY = j + 1;
			int leftX = i - 1;
			// With 20 columns, i = 19 gives rightX = 20, which becomes -1 so every east lookup is
			// skipped, just as the west lookups are at i = 0.
			if (rightX == tmxLayerGroup.tileColumns) {
				rightX = -1;
			}
			if (bottomY == tmxLayerGroup.tileRows) {
				bottomY = -1;
			}
			// The side west shadow comes from the surface layer's own lower-left tile. It is not
			// set when the tile directly south shows shadows, and is set only on flat tiles or
			// ramps that go up to the south.
			if (leftX != -1 && bottomY != -1) {
				CuteTile lowerLeftTile = (CuteTile)tmxLayerGroup.get(surfaceLayerID).getTMXTile(leftX, bottomY);
				if (lowerLeftTile.castsShadow(CuteTile.SHADOW_INDEX_SIDE_WEST, tmxLayerGroup, surfaceLayerID)) {
					// surfaceTile does shadow here instead of shadowTile
					if (((CuteTile)tmxLayerGroup.get(surfaceLayerID).getTMXTile(i, bottomY)).showsShadows()) {
						// but only if it will not be cast
					} else {
						if(!surfaceTile.isRamp() || surfaceTile.isRampUpSouth()) {
							surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_SIDE_WEST] = true;
						}
					}
				}
			}

			// A shadow-showing tile directly above (i, j) covers the surface, so no shadow from
			// the layer above is set.
			if (((CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(i, j)).showsShadows()) {
				// there is a tile to the front
				// ==> don't cast shadows to the front
			} else {
				// cast shadows only when the left tile is in line with this tile
				if (bottomY != -1 && rightX != -1) {
					// The southeast corner counts only if the east neighbour above is free. The
					// northeast and northwest corners further down require both of their adjacent
					// edge neighbours to be free.
					if (!((CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(rightX, j)).showsShadows()) {
						CuteTile lowerRightTile = (CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(rightX, bottomY);
						if (lowerRightTile.castsShadow(CuteTile.SHADOW_INDEX_SOUTHEAST, tmxLayerGroup, shadowLayerID)) {
							surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_SOUTHEAST] = true;
						}
					}
				}
				if (bottomY != -1) {
					CuteTile lowerTile = (CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(i, bottomY);
					if (lowerTile.castsShadow(CuteTile.SHADOW_INDEX_SOUTH, tmxLayerGroup, shadowLayerID)) {
						surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_SOUTH] = true;
					}
				}
				if (leftX != -1 && bottomY != -1) {
					if (!((CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(leftX, j)).showsShadows()) {
						CuteTile lowerLeftTile = (CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(leftX, bottomY);
						if (lowerLeftTile.castsShadow(CuteTile.SHADOW_INDEX_SOUTHWEST, tmxLayerGroup, shadowLayerID)) {
							// surfaceTile does shadow here instead of shadowTile
							surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_SOUTHWEST] = true;
						}
					}
				}
				if (rightX != -1) {
					CuteTile rightTile = (CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(rightX, j);
					if (rightTile.castsShadow(CuteTile.SHADOW_INDEX_EAST, tmxLayerGroup, shadowLayerID)) {
						// Tall tiles take no east or west shadow; ramps going up north also get
						// the matching side flag.
						if (!surfaceTile.isTall()) {
							surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_EAST] = true;
							if (surfaceTile.isRampUpNorth()) {
								surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_SIDE_EAST] = true;
							}
						}
					}
				}
				if (leftX != -1) {
					CuteTile leftTile = (CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(leftX, j);
					if (leftTile.castsShadow(CuteTile.SHADOW_INDEX_WEST, tmxLayerGroup, shadowLayerID)) {
						if (!surfaceTile.isTall()) {
							surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_WEST] = true;
							if (surfaceTile.isRampUpNorth()) {
								surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_SIDE_WEST] = true;
							}
						}
					}
				}
				if (topY != -1 && rightX != -1) {
					if (!((CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(i, topY)).showsShadows()) {
						if (!((CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(rightX, j)).showsShadows()) {
							CuteTile topRightTile = (CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(rightX, topY);
							if (topRightTile.castsShadow(CuteTile.SHADOW_INDEX_NORTHEAST, tmxLayerGroup, shadowLayerID)) {
								surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_NORTHEAST] = true;
							}
						}
					}
				}
				if (topY != -1) {
					CuteTile topTile = (CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(i, topY);
					if (topTile.castsShadow(CuteTile.SHADOW_INDEX_NORTH, tmxLayerGroup, shadowLayerID)) {
						surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_NORTH] = true;
					}
				}
				if (leftX != -1 && topY != -1) {
					if (!((CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(leftX, j)).showsShadows()) {
						if (!((CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(i, topY)).showsShadows()) {
							CuteTile topLeftTile = (CuteTile)tmxLayerGroup.get(shadowLayerID).getTMXTile(leftX, topY);
							if (topLeftTile.castsShadow(CuteTile.SHADOW_INDEX_NORTHWEST, tmxLayerGroup, shadowLayerID)) {
								surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_NORTHWEST] = true;
							}
						}
					}
				}
			}
		} else {
			// cast shadows only when the bottom tile is in line with this tile
			if (shadowLayerID < tmxLayerGroup.size()) {
				// Only the tile one row south in the layer above can shade a tile that doesn't
				// show shadows.
				int bottomY = j + 1;
				if (bottomY != tmxLayerGroup.tileRows) {
					CuteTile lowerTile = (CuteTile)tmxLayerGroup.get(surfaceLayerID + 1).getTMXTile(i, bottomY);
					if (lowerTile.castsShadow(CuteTile.SHADOW_INDEX_SOUTH, tmxLayerGroup, surfaceLayerID + 1)) {
						surfaceTile.shadowTileIDs[CuteTile.SHADOW_INDEX_SOUTH] = true;
					}
				}
			}
		}
		
	}
	
	/**
	 * Same walk as calculateNewShadows but without clearing, so it only adds flags; callers use it
	 * on layers whose shadows are being computed for the first time or only gaining cover.
	 */
	public static void calculateShadows(TMXGroup tmxLayerGroup, int surfaceLayerID, CuteLayer affectedlayer, int tileStartIndexX, int tileEndIndexX, int tileStartIndexY, int tileEndIndexY) {
		// shadow layer is the one (!!!) layer above
		int shadowLayerID = surfaceLayerID + 1;
		if (shadowLayerID >= tmxLayerGroup.size()) {
			// stop drawing shadows on highest layer
			return;
		}
		for (int i = tileStartIndexX; i < tileEndIndexX; i++) {
			if (i < 0 || i >= tmxLayerGroup.tileColumns) {
				continue;
			}
			for (int j = tileStartIndexY; j < tileEndIndexY; j++) {
				if (j < 0 || j >= tmxLayerGroup.tileRows) {
					continue;
				}
				CuteTile surfaceTile = (CuteTile)affectedlayer.getTMXTile(i, j);
				calculateShadows(tmxLayerGroup, shadowLayerID, affectedlayer, surfaceTile, surfaceLayerID, i, j);
			}
		}
	}
	
	/**
	 * One map object is reused for every file; clearTMXLayers empties its own layer list before
	 * each reload while the groups keep their references.
	 */
	protected TMXTiledMap tmxMap;
	
	/**
	 * Group name to layers ordered bottom to top.
	 */
	private final HashMap<String, TMXGroup> groups = new HashMap<String, TMXGroup>();
	
	/**
	 * Created once in loadTMX and set to null by both finish methods.
	 */
	private TMXLoader tmxLoader;
	private final Random rng = new Random();

	/**
	 * Largest grid size seen over all loaded files, raised by loadAdditional.
	 */
	private int tileMaximumColumns = 0;
	private int tileMaximumRows = 0;

	/**
	 * Loads the first file and takes its grid size as the starting maxima.
	 */
	public TMXController(Engine engine, String tmxFilePath) throws TMXLoadException, CloneNotSupportedException {
		loadTMX(engine, tmxFilePath);
		tmxMap.getSharedVertexBuffer().update(tmxMap.getTileWidth(), 171.0f);
		tileMaximumColumns = tmxMap.getTileColumns();
		tileMaximumRows = tmxMap.getTileRows();
	}
	
	/**
	 * Puts a blank layer of tiles with global ID 0 and no texture on top of the group, then
	 * recomputes the old top layer's shadows. The group must not be empty, since layerID - 1 would
	 * be -1 and get(-1) would throw.
	 */
	public void addEmptyLayer(TMXGroup tmxLayerGroup) {
		int layerID = tmxLayerGroup.size();
    	final CuteLayer layer = new CuteLayer(this.tmxMap, layerID, tmxLayerGroup.tileColumns, tmxLayerGroup.tileRows);
    	for(int y = 0; y < tmxLayerGroup.tileRows; y++) {
			for(int x = 0; x < tmxLayerGroup.tileColumns; x++) {
    			final CuteTile tmxTile = new CuteTile(0, layer, layerID, x, y, this.tmxMap.getTileWidth(), this.tmxMap.getTileHeight(), null);
    			layer.setTMXTile(x, y, tmxTile);
			}
		}
		tmxLayerGroup.add(layer);
		layer.renderOffsetY = RENDER_OFFSET_Y;
		layer.tileOffsetY = layerID * TILE_OFFSET_Y_PER_LAYER;
		// This must run after add: before it, shadowLayerID would equal size() and
		// calculateShadows would return at once.
		calculateShadows(tmxLayerGroup, layerID - 1, tmxLayerGroup.get(layerID - 1), 0, tmxLayerGroup.tileColumns, 0, tmxLayerGroup.tileRows);
	}

	@Override
	protected void finalize() throws Throwable {
		// Puts the shared vertex buffer back into managed mode when this controller is collected.
		tmxMap.getSharedVertexBuffer().setManaged(true); //set vertexBuffer in manage mode
		super.finalize();
	}
	
	/**
	 * Does what addEmptyLayer does for every group, in the HashMap's unspecified order, which is
	 * harmless because groups don't share layers here.
	 */
	public void finishLoading() throws CloneNotSupportedException {
		
		tmxMap.clearTMXLayers();
		
		Iterator<TMXGroup> iterator = groups.values().iterator();
		while(iterator.hasNext()) {
			
			TMXGroup tmxLayerGroup = iterator.next();
			
			int layerID = tmxLayerGroup.size();
    		final CuteLayer layer = new CuteLayer(this.tmxMap, layerID, tmxLayerGroup.tileColumns, tmxLayerGroup.tileRows);
    		for(int y = 0; y < tmxLayerGroup.tileRows; y++) {
				for(int x = 0; x < tmxLayerGroup.tileColumns; x++) {
    				final CuteTile tmxTile = new CuteTile(0, layer, layerID, x, y, this.tmxMap.getTileWidth(), this.tmxMap.getTileHeight(), null);
    				layer.setTMXTile(x, y, tmxTile);
				}
			}
			tmxLayerGroup.add(layer);
			layer.renderOffsetY = RENDER_OFFSET_Y;
			layer.tileOffsetY = layerID * TILE_OFFSET_Y_PER_LAYER;
	
			calculateShadows(tmxLayerGroup, layerID - 1, tmxLayerGroup.get(layerID - 1), 0, tmxLayerGroup.tileColumns, 0, tmxLayerGroup.tileRows);
			
		}

		// loading is complete, set the vertex buffer back to unmanaged
		tmxMap.getSharedVertexBuffer().setManaged(false);

        // After this, loadAdditional would hit a null loader.
        tmxLoader = null;
    }

	/**
	 * Like finishLoading, but groups with the same grid size share one blank layer built once and
	 * then cloned. For example, Main and Maze at 20×15 give one new layer plus one clone, while a
	 * 10×8 Menu group forces a fresh layer.
	 */
	public void finishLoadingWithCommonTopLayer() throws CloneNotSupportedException {
		
		tmxMap.clearTMXLayers();
		
		CuteLayer layer = null;
		
		Iterator<TMXGroup> iterator = groups.values().iterator();
		while(iterator.hasNext()) {
			
			TMXGroup tmxLayerGroup = iterator.next();
			
			int layerID = tmxLayerGroup.size();
			CuteLayer groupLayer;
    		// getTMXTiles() is indexed [row][column], so its length is compared with rows and its
    		// first row's length with columns.
    		if (layer == null || layer.getTMXTiles().length != tmxLayerGroup.tileRows || layer.getTMXTiles()[0].length != tmxLayerGroup.tileColumns) {
    			layer = new CuteLayer(this.tmxMap, layerID, tmxLayerGroup.tileColumns, tmxLayerGroup.tileRows);
    			for(int y = 0; y < tmxLayerGroup.tileRows; y++) {
    				for(int x = 0; x < tmxLayerGroup.tileColumns; x++) {
    					// The shared blank tiles are built with layer ID 999; a clone gets its
    					// per-group ID only on the layer, through mLayerID.
    					final CuteTile tmxTile = new CuteTile(0, layer, 999, x, y, this.tmxMap.getTileWidth(), this.tmxMap.getTileHeight(), null);
    					layer.setTMXTile(x, y, tmxTile);
    				}
    			}
    			groupLayer = layer;
			} else {
				// clone the common empty layer
				groupLayer = (CuteLayer)layer.clone();
				groupLayer.mLayerID = layerID;
			}
			tmxLayerGroup.add(groupLayer);
			groupLayer.renderOffsetY = RENDER_OFFSET_Y;
			groupLayer.tileOffsetY = layerID * TILE_OFFSET_Y_PER_LAYER;

			calculateShadows(tmxLayerGroup, layerID - 1, tmxLayerGroup.get(layerID - 1), 0, tmxLayerGroup.tileColumns, 0, tmxLayerGroup.tileRows);
			
		}

		// loading is complete, set the vertex buffer back to unmanaged
		tmxMap.getSharedVertexBuffer().setManaged(false);

        tmxLoader = null;
    }
	
	/**
	 * Builds a new 20×20 group of 10 layers each call; it is not stored in groups. Layer 0 is
	 * dirt, layer 4 grass, and layers 5 to 9 stay at global ID 0. Layers 1 to 3 draw
	 * rng.nextInt(20): 0, 1 and 2 give blue, green and yellow gems, each one time in 20, and the
	 * other 17 values give dirt.
	 */
	public TMXGroup getDiggerLayers() throws CloneNotSupportedException {
		
		final TMXGroup tmxLayerGroup = new TMXGroup("Digger", 20, 20);
		
		for (int layerID = 0; layerID < 10; layerID++) {
			
			final CuteLayer layer = new CuteLayer(this.tmxMap, layerID, tmxLayerGroup.tileColumns, tmxLayerGroup.tileRows);
			tmxLayerGroup.add(layer);
			layer.renderOffsetY = RENDER_OFFSET_Y;
			layer.tileOffsetY = layerID * TILE_OFFSET_Y_PER_LAYER;
			
			for(int y = 0; y < tmxLayerGroup.tileRows; y++) {
				for(int x = 0; x < tmxLayerGroup.tileColumns; x++) {
					final CuteTile tmxTile = new CuteTile(0, layer, layerID, x, y, this.tmxMap.getTileWidth(), this.tmxMap.getTileHeight(), null);
					layer.setTMXTile(x, y, tmxTile);
					
					if (layerID == 0) {
						// bottom
						tmxTile.setGlobalTileID(this.tmxMap, CuteTile.GLOBAL_TILE_ID_DIRT);
					} else if (layerID == 4) {
						tmxTile.setGlobalTileID(this.tmxMap, CuteTile.GLOBAL_TILE_ID_GRASS);
					} else if (layerID < 5) {
						// random tiles for layers 1 to 3
						switch(rng.nextInt(20)) {
							case 1:
								tmxTile.setGlobalTileID(this.tmxMap, CuteTile.GLOBAL_TILE_ID_GEM_GREEN);
								break;
							case 2:
								tmxTile.setGlobalTileID(this.tmxMap, CuteTile.GLOBAL_TILE_ID_GEM_YELLOW);
								break;
							case 0:
								tmxTile.setGlobalTileID(this.tmxMap, CuteTile.GLOBAL_TILE_ID_GEM_BLUE);
								break;
							default:
								tmxTile.setGlobalTileID(this.tmxMap, CuteTile.GLOBAL_TILE_ID_DIRT);
						}
					}
				}
			}
			
			// This runs after the layer has been filled, because castsShadow reads the tiles of
			// the layer above.
			if (layerID > 0 && layerID < 5) {
				// shadows on the layer below, only up to layer 3
				calculateShadows(tmxLayerGroup, layerID - 1, tmxLayerGroup.get(layerID - 1), 0, tmxLayerGroup.tileColumns, 0, tmxLayerGroup.tileRows);
			}
			
		}
		
		return tmxLayerGroup;
	}
	
	/**
	 * These lookups return null when no layer of that group has been loaded.
	 */
	public TMXGroup getMainLayers() {
		return groups.get(LAYER_GROUP_MAIN);
	}
	
	public TMXGroup getMazeLayers() {
		return groups.get(LAYER_GROUP_MAZE);
	}
	
	public TMXGroup getMenuLayers() {
		return groups.get(LAYER_GROUP_MENU);
	}
	
	public TMXGroup getTMXGroup(String name) {
		return groups.get(name);
	}
	
	/**
	 * Loads another file into the same map and appends all of its layers to drawGroupName,
	 * whatever their Group property. A new group takes this file's grid size. The loader must
	 * still exist, so this must be called before either finish method.
	 */
	public void loadAdditional(String drawGroupName, String tmxFilePath) throws TMXLoadException, CloneNotSupportedException {
        tmxMap.clearTMXLayers();
		tmxLoader.loadFromAsset(tmxMap, GameActivity.instance, tmxFilePath);

		tileMaximumColumns = Math.max(tileMaximumColumns, tmxMap.getTileColumns());
		tileMaximumRows = Math.max(tileMaximumRows, tmxMap.getTileRows());

		ArrayList<TMXLayer> newTMXLayerList = this.tmxMap.getTMXLayers();
		for (int i = 0; i < newTMXLayerList.size(); i++) {
			final CuteLayer layer = (CuteLayer)newTMXLayerList.get(i);
			TMXGroup tmxLayerGroup = groups.get(drawGroupName);
			if (tmxLayerGroup == null) {
				tmxLayerGroup = new TMXGroup(drawGroupName, tmxMap.getTileColumns(), tmxMap.getTileRows());
				groups.put(drawGroupName, tmxLayerGroup);
			}
			if (tmxLayerGroup != null) {
				// set layerID's
				int layerID = tmxLayerGroup.size();
				setLayerID(tmxLayerGroup, layer, layerID);
				tmxLayerGroup.add(layer);
				layer.renderOffsetY = RENDER_OFFSET_Y;
				layer.tileOffsetY = layerID * TILE_OFFSET_Y_PER_LAYER;

				// The first layer of a group has nothing below it to shade.
				if (layerID > 0) {
					calculateShadows(tmxLayerGroup, layerID - 1, tmxLayerGroup.get(layerID - 1), 0, tmxLayerGroup.tileColumns, 0, tmxLayerGroup.tileRows);
				}
			}
		}
	}

	/**
	 * The loader is built on the first call only. Its tile properties listener does nothing, and
	 * its factory makes the map consist of CuteLayer and CuteTile objects, which the casts here
	 * and elsewhere depend on.
	 */
	private void loadTMX(Engine engine, String tmxFilePath) throws TMXLoadException, CloneNotSupportedException {
		if (tmxLoader == null) {
			this.tmxLoader = new TMXLoader(GameActivity.instance, engine.getTextureManager(), TextureOptions.BILINEAR, new TMXLoader.ITMXTilePropertiesListener() {
    	        @Override
				public void onTMXTileWithPropertiesCreated(TMXTiledMap pTMXTiledMap, TMXLayer pTMXLayer, TMXTile pTMXTile, TMXProperties<TMXTileProperty> pTMXTileProperties) {
	            }
	        });
    		this.tmxLoader.setTMXFactory(new TMXFactory() {
                @Override
    			public TMXLayer createTMXLayer(final TMXTiledMap pTMXTiledMap, final Attributes pAttributes) {
                    return new CuteLayer(pTMXTiledMap, this, pAttributes);
                }

                @Override
    			public TMXTile createTMXTile(final int pGlobalTileID, final TMXLayer pTMXLayer, final int pLayerID, final int pTileColumn, final int pTileRow, final int pTileWidth, final int pTileHeight, final TextureRegion pTextureRegion) {
                    return new CuteTile(pGlobalTileID, pTMXLayer, pLayerID, pTileColumn, pTileRow, pTileWidth, pTileHeight, pTextureRegion);
                }
            });					
		}

        this.tmxMap = this.tmxLoader.loadFromAsset(GameActivity.instance, tmxFilePath);
		ArrayList<TMXLayer> newTMXLayerList = this.tmxMap.getTMXLayers();
		for (int i = 0; i < newTMXLayerList.size(); i++) {
			final CuteLayer layer = (CuteLayer)newTMXLayerList.get(i);
			// Layers whose Group value matches none of the three names are put in no group.
			String group = layer.getTMXLayerProperties().getTMXPropertyValue(LAYER_PROPERTY_KEY_GROUP);
			TMXGroup tmxLayerGroup = null;
			if (group.equals(LAYER_GROUP_MAZE)) {
				tmxLayerGroup = groups.get(LAYER_GROUP_MAZE);
				if (tmxLayerGroup == null) {
					tmxLayerGroup = new TMXGroup(LAYER_GROUP_MAZE, tmxMap.getTileColumns(), tmxMap.getTileRows());
					groups.put(LAYER_GROUP_MAZE, tmxLayerGroup);
				}
			} else if (group.equals(LAYER_GROUP_MAIN)) {
				tmxLayerGroup = groups.get(LAYER_GROUP_MAIN);
				if (tmxLayerGroup == null) {
					tmxLayerGroup = new TMXGroup(LAYER_GROUP_MAIN, tmxMap.getTileColumns(), tmxMap.getTileRows());
					groups.put(LAYER_GROUP_MAIN, tmxLayerGroup);
				}
			} else if (group.equals(LAYER_GROUP_MENU)) {
				tmxLayerGroup = groups.get(LAYER_GROUP_MENU);
				if (tmxLayerGroup == null) {
					tmxLayerGroup = new TMXGroup(LAYER_GROUP_MENU, tmxMap.getTileColumns(), tmxMap.getTileRows());
					groups.put(LAYER_GROUP_MENU, tmxLayerGroup);
				}
			}
			if (tmxLayerGroup != null) {
				// calculate layer id
				int layerID = tmxLayerGroup.size();
				setLayerID(tmxLayerGroup, layer, layerID);
				tmxLayerGroup.add(layer);
				layer.renderOffsetY = RENDER_OFFSET_Y;
				layer.tileOffsetY = layerID * TILE_OFFSET_Y_PER_LAYER;

				if (layerID > 0) {
					calculateShadows(tmxLayerGroup, layerID - 1, tmxLayerGroup.get(layerID - 1), 0, tmxLayerGroup.tileColumns, 0, tmxLayerGroup.tileRows);
				}
			}
		}
	}

	/**
	 * Overwrites the layer's ID and every tile's ID with the layer's height in its group,
	 * replacing the ID from its position in the TMX file; the loop covers the group's grid.
	 */
	private void setLayerID(TMXGroup tmxLayerGroup, TMXLayer layer, int layerID) {
		layer.mLayerID = layerID;
		for (int y = 0; y < tmxLayerGroup.tileRows; y++) {
			for (int x = 0; x < tmxLayerGroup.tileColumns; x++) {
	    		layer.getTMXTile(x, y).mLayerID = layerID;
			}
		}
	}

}
