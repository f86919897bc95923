/*
 * Checks what CuteTile answers from its global tile ID and how TMXController builds and shades
 * layers, on a game loaded through Player.atMenu. loadGame runs before each case and takes a new
 * digger group, which the cases change freely. The helpers set IDs through the loaded TMXTiledMap,
 * fetch its texture regions for identity checks, and gather a tile's shadow answer for each of ten
 * sides.
 */
package asjp.cuteworld.android;

import static asjp.cuteworld.android.CuteTile.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.anddev.andengine.entity.layer.tiled.tmx.TMXTiledMap;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a tile answers from its global tile ID, and how TMXController builds and shades layers.
 * They are checked on a fresh digger group of a loaded game: grass on layer 4, empty layers above,
 * and no scene using it.
 */
@RunWith(RobolectricTestRunner.class)
public class TileRulesTest {
	private TMXController controller;
	private TMXTiledMap map;
	private TMXGroup group;

	@Before
	public void loadGame() throws Exception {
		this.controller = Player.atMenu().game().tmxController;
		this.map = this.controller.tmxMap;
		// Each call builds a new group (the last case checks the layers differ), so one case's
		// changes do not reach another's.
		this.group = this.controller.getDiggerLayers();
	}

	private CuteTile tile(final int layer, final int column, final int row) {
		return (CuteTile)this.group.get(layer).getTMXTile(column, row);
	}

	/**
	 * The ID is set through the map so the tile takes its texture region from the map's tileset.
	 */
	private CuteTile tile(final int layer, final int column, final int row, final int id) {
		final CuteTile tile = this.tile(layer, column, row);
		tile.setGlobalTileID(this.map, id);
		return tile;
	}

	/**
	 * The assertSame checks rely on this giving the same region object the tile holds.
	 */
	private TextureRegion region(final int id) {
		return this.map.getTextureRegionFromGlobalTileID(id);
	}

	@Test
	public void theTileIdDecidesStandingBlockingAndStacking() {
		// Layer 5, (0, 0) sits above the grass of layer 4. For example a tall wall blocks and
		// stacks but cannot be stood on, an open door can only be stood on, and water gives false
		// for all three.
		final CuteTile tile = this.tile(5, 0, 0);
		this.assertKind(tile, GLOBAL_TILE_ID_GRASS, true, true, true);
		this.assertKind(tile, GLOBAL_TILE_ID_WALL_TALL, false, true, true);
		this.assertKind(tile, GLOBAL_TILE_ID_ROCK, true, true, false);
		this.assertKind(tile, GLOBAL_TILE_ID_SIGN, false, true, false);
		this.assertKind(tile, GLOBAL_TILE_ID_DOOR_OPEN, true, false, false);
		this.assertKind(tile, GLOBAL_TILE_ID_WATER, false, false, false);
	}

	private void assertKind(final CuteTile tile, final int id, final boolean standOn, final boolean blocks, final boolean stackable) {
		tile.setGlobalTileID(this.map, id);
		assertEquals("stand on " + id, standOn, tile.canStandOn());
		assertEquals("blocks " + id, blocks, tile.isMovementBlocker());
		assertEquals("stackable " + id, stackable, tile.isStackable());
	}

	@Test
	public void rampsAndRoofsShadeOnlyTheirLowSidesWhileBlocksShadeEverySide() {
		// Ten flags, one per shadow slot; the SHADOW_INDEX constants index into them.
		final boolean[] none = new boolean[10];
		final boolean[] all = new boolean[10];
		Arrays.fill(all, true);
		final boolean[] lowSides = new boolean[10];
		lowSides[SHADOW_INDEX_EAST] = lowSides[SHADOW_INDEX_SOUTHEAST] = lowSides[SHADOW_INDEX_SOUTH] = true;
		lowSides[SHADOW_INDEX_SOUTHWEST] = lowSides[SHADOW_INDEX_WEST] = true;

		// A ramp rising north and a roof facing south give the same five sides: east, southeast,
		// south, southwest and west.
		final CuteTile tile = this.tile(5, 3, 3, GLOBAL_TILE_ID_RAMP_UP_NORTH);
		assertArrayEquals(lowSides, this.shadowSides(tile));
		tile.setGlobalTileID(this.map, GLOBAL_TILE_ID_ROOF_SOUTH);
		assertArrayEquals(lowSides, this.shadowSides(tile));
		// A ramp rising west shades as the mirror of one rising east, side slot included.
		final boolean[] eastSides = new boolean[10];
		eastSides[SHADOW_INDEX_NORTH] = eastSides[SHADOW_INDEX_NORTHEAST] = eastSides[SHADOW_INDEX_EAST] = true;
		eastSides[SHADOW_INDEX_SOUTHEAST] = eastSides[SHADOW_INDEX_SIDE_EAST] = true;
		tile.setGlobalTileID(this.map, GLOBAL_TILE_ID_RAMP_UP_WEST);
		assertArrayEquals(eastSides, this.shadowSides(tile));
		tile.setGlobalTileID(this.map, GLOBAL_TILE_ID_STONE_SHORT);
		assertArrayEquals(all, this.shadowSides(tile));

		// An empty tile casts a shadow only when it stands on a tall tile.
		tile.clearTile();
		assertArrayEquals(none, this.shadowSides(tile));
		this.tile(4, 3, 3, GLOBAL_TILE_ID_WALL_TALL);
		assertArrayEquals(all, this.shadowSides(tile));
	}

	/**
	 * Asks castsShadow for each slot with the group and the tile's own layer ID.
	 */
	private boolean[] shadowSides(final CuteTile tile) {
		final boolean[] sides = new boolean[10];
		for(int side = 0; side < sides.length; side++) {
			sides[side] = tile.castsShadow(side, this.group, tile.mLayerID);
		}
		return sides;
	}

	@Test
	public void dirtAndGrassGetACleanBaseUnderOneOfTwoOverlaysThatOtherIdsDrop() {
		final CuteTile tile = this.tile(5, 0, 0);
		this.assertOverlays(tile, GLOBAL_TILE_ID_DIRT, GLOBAL_TILE_ID_DIRT_CLEAN, GLOBAL_TILE_ID_DIRT_ROCKS_1, GLOBAL_TILE_ID_DIRT_ROCKS_2);
		this.assertOverlays(tile, GLOBAL_TILE_ID_GRASS, GLOBAL_TILE_ID_GRASS_CLEAN, GLOBAL_TILE_ID_GRASS_BLADES_1, GLOBAL_TILE_ID_GRASS_BLADES_2);

		// Any other ID keeps its own region and sets no composite overlay.
		tile.setGlobalTileID(this.map, GLOBAL_TILE_ID_STONE_SHORT);
		assertSame(this.region(GLOBAL_TILE_ID_STONE_SHORT), tile.getTextureRegion());
		assertNull(tile.compositeTextureRegion);
	}

	/** Forty rolls show both overlays (all but surely) and nothing else. */
	private void assertOverlays(final CuteTile tile, final int id, final int base, final int overlay1, final int overlay2) {
		final Set<TextureRegion> overlays = new HashSet<TextureRegion>();
		for(int i = 0; i < 40; i++) {
			// Each set rolls again; the ID read back stays the plain dirt or grass ID while the
			// drawn region is the clean base.
			tile.setGlobalTileID(this.map, id);
			assertEquals(id, tile.getGlobalTileID());
			assertSame(this.region(base), tile.getTextureRegion());
			overlays.add(tile.compositeTextureRegion);
		}
		// Exactly the two overlay regions must appear: a null composite or a third region fails
		// the set comparison.
		assertEquals(new HashSet<TextureRegion>(Arrays.asList(this.region(overlay1), this.region(overlay2))), overlays);
	}

	@Test
	public void waterKeepsItsSpritesBehindItsRowAndOtherTilesInFront() {
		final CuteLayer layer = this.group.get(5);
		// Both tiles are in row 7, so the per-row lists at index 7 tell which sprite is drawn
		// behind and which in front.
		final CuteTile water = this.tile(5, 3, 7, GLOBAL_TILE_ID_WATER);
		final CuteTile stone = this.tile(5, 4, 7, GLOBAL_TILE_ID_STONE_SHORT);
		final TMXSprite swimmer = this.sprite(layer, water);
		final TMXSprite walker = this.sprite(layer, stone);
		water.attachChild(swimmer);
		stone.attachChild(walker);
		assertEquals(Arrays.asList(swimmer), layer.childrenZMinus[7]);
		assertEquals(Arrays.asList(walker), layer.childrenZPlus[7]);

		// Detaching a sprite from a tile it is not on returns false and leaves the layer's lists
		// as they were.
		assertFalse(water.detachChild(walker));
		assertEquals(Arrays.asList(walker), layer.childrenZPlus[7]);
		assertTrue(water.detachChild(swimmer));
		assertTrue(water.mChildren.isEmpty());
		assertTrue(layer.childrenZMinus[7].isEmpty());
		assertTrue(stone.detachChild(walker));
		assertTrue(layer.childrenZPlus[7].isEmpty());
	}

	/**
	 * The empty body makes an anonymous subclass; the bug region is only a picture for it.
	 */
	private TMXSprite sprite(final CuteLayer layer, final CuteTile tile) {
		return new TMXSprite(layer, tile, this.region(GLOBAL_TILE_ID_BUG), this.map.getSharedVertexBuffer()) {};
	}

	@Test
	public void shadowsFallFromTheLayerAboveAndOnlyCalculateNewShadowsDropsOldOnes() {
		final CuteLayer surface = this.group.get(4);
		final CuteTile grass = this.tile(4, 10, 10);
		final CuteTile southOfIt = this.tile(5, 10, 11, GLOBAL_TILE_ID_STONE_SHORT);
		final boolean[] none = new boolean[10];
		final boolean[] south = new boolean[10];
		south[SHADOW_INDEX_SOUTH] = true;

		// The stone is one layer up and one row south of the grass at (10, 10), which marks the
		// grass's south slot.
		TMXController.calculateShadows(this.group, 4, surface, 10, 11, 10, 11);
		assertArrayEquals(south, grass.shadowTileIDs);

		southOfIt.clearTile();
		// calculateShadows keeps the south flag after the stone is gone; only calculateNewShadows
		// drops it.
		TMXController.calculateShadows(this.group, 4, surface, 10, 11, 10, 11);
		assertArrayEquals(south, grass.shadowTileIDs);
		TMXController.calculateNewShadows(this.group, 4, surface, 10, 11, 10, 11);
		assertArrayEquals(none, grass.shadowTileIDs);

		// A tile right on top of the grass keeps the shadows off it.
		southOfIt.setGlobalTileID(this.map, GLOBAL_TILE_ID_STONE_SHORT);
		// With the stone back south, a second stone right on top still leaves the grass without
		// shadows.
		this.tile(5, 10, 10, GLOBAL_TILE_ID_STONE_SHORT);
		TMXController.calculateNewShadows(this.group, 4, surface, 10, 11, 10, 11);
		assertArrayEquals(none, grass.shadowTileIDs);
	}

	@Test
	public void layersAreGroupedByTheirFileNumberedUpwardsAndAddedEmpty() throws Exception {
		// Primary.tmx holds the two layers of group Maze; loading puts an empty layer on top.
		final TMXGroup maze = this.controller.getMazeLayers();
		// Two layers from the file plus the empty one added on loading make three.
		assertEquals(3, maze.size());
		assertNull(this.controller.getMainLayers());
		assertEquals(GLOBAL_TILE_ID_STONE_SHORT, maze.get(0).getTMXTile(0, 0).getGlobalTileID());
		assertEquals(GLOBAL_TILE_ID_BUSH, maze.get(1).getTMXTile(0, 0).getGlobalTileID());
		this.assertLayer(maze.get(2), 2, 12, 12);
		assertEquals(0, maze.get(2).getTMXTile(0, 0).getGlobalTileID());

		// A digger group: 20 x 20, dirt at the bottom, random dirt and gems, grass, then empty layers.
		assertEquals(10, this.group.size());
		for(int layer = 0; layer < 10; layer++) {
			this.assertLayer(this.group.get(layer), layer, 20, 20);
			for(int row = 0; row < 20; row++) {
				for(int column = 0; column < 20; column++) {
					final int id = this.tile(layer, column, row).getGlobalTileID();
					if(layer == 0) {
						assertEquals(GLOBAL_TILE_ID_DIRT, id);
					} else if(layer < 4) {
						assertTrue(Arrays.asList(GLOBAL_TILE_ID_DIRT, GLOBAL_TILE_ID_GEM_BLUE, GLOBAL_TILE_ID_GEM_GREEN, GLOBAL_TILE_ID_GEM_YELLOW).contains(id));
					} else {
						assertEquals(layer == 4 ? GLOBAL_TILE_ID_GRASS : 0, id);
					}
				}
			}
		}
		// A second call gives different layer objects, so the group is built anew each time.
		assertNotSame(this.group.get(0), this.controller.getDiggerLayers().get(0));

		// The new layer gets the next index, 10, and the group's 20 by 20 size, all tiles at ID 0.
		this.controller.addEmptyLayer(this.group);
		assertEquals(11, this.group.size());
		this.assertLayer(this.group.get(10), 10, 20, 20);
		for(int row = 0; row < 20; row++) {
			for(int column = 0; column < 20; column++) {
				assertEquals(0, this.tile(10, column, row).getGlobalTileID());
			}
		}
	}

	/** The layer and its tiles carry its index in the group, and it is drawn 41 px higher per index. */
	private void assertLayer(final CuteLayer layer, final int index, final int columns, final int rows) {
		assertEquals(index, layer.mLayerID);
		// For example index 4 gives an offset of −164 px.
		assertEquals(index * -41, layer.tileOffsetY, 0);
		assertEquals(rows, layer.getTMXTiles().length);
		// The tile array is indexed by row first, so its length is the row count and each row's
		// length the column count.
		assertEquals(columns, layer.getTMXTiles()[0].length);
		assertEquals(index, layer.getTMXTile(columns - 1, rows - 1).mLayerID);
	}
}
