/*
 * Models one map cell that knows what its tile ID means for the game: whether it can be stood on,
 * blocks movement, casts or shows shadows, or is a ramp, roof, fence or plant. Most of these rules
 * compare mGlobalTileID against fixed ID lists. A few of them also read the tile at the same
 * column and row in the layer one index lower. The cell owns a lazy list of TMXSprite children and
 * mirrors every attach and detach into its CuteLayer, keyed by row, for draw ordering. drawTile
 * draws the base texture, an optional overlay that setGlobalTileID picks at random for dirt and
 * grass, and one quad for each shadow flag set in shadowTileIDs.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.layer.tiled.tmx.TMXLayer;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXTile;
import org.anddev.andengine.entity.layer.tiled.tmx.TMXTiledMap;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.ParameterCallable;
import org.anddev.andengine.util.SmartList;

public class CuteTile extends TMXTile
{
	/**
	 * Global tile IDs in the map's tileset. The ID predicates, setGlobalTileID and drawTile all
	 * compare mGlobalTileID against these values, so changing one changes every rule that lists
	 * it.
	 */
	public static final int GLOBAL_TILE_ID_STAR = 14;

	public static final int GLOBAL_TILE_ID_BROWN = 1;
	public static final int GLOBAL_TILE_ID_BUG = 20;
	public static final int GLOBAL_TILE_ID_BUSH = 28;
	public static final int GLOBAL_TILE_ID_BUTTERFLY_WINGS_IN = 3;
	public static final int GLOBAL_TILE_ID_BUTTERFLY_WINGS_OUT = 2;
	public static final int GLOBAL_TILE_ID_CHEST_CLOSED = 17;
	public static final int GLOBAL_TILE_ID_CHEST_LID = 18;
	public static final int GLOBAL_TILE_ID_CHEST_OPEN = 5;
	public static final int GLOBAL_TILE_ID_DIRT = 6;
	public static final int GLOBAL_TILE_ID_DIRT_CLEAN = 61;
	public static final int GLOBAL_TILE_ID_DOOR_OPEN = 7;
	public static final int GLOBAL_TILE_ID_DOOR_CLOSED = 19;
	public static final int GLOBAL_TILE_ID_FENCE_SOUTHWEST = 16;
	public static final int GLOBAL_TILE_ID_FENCE_HORIZONTAL = 15;
	public static final int GLOBAL_TILE_ID_FENCE_NORTHWEST = 67;
	public static final int GLOBAL_TILE_ID_FENCE_NORTHEAST = 68;
	public static final int GLOBAL_TILE_ID_FENCE_VERTICLE = 65;
	public static final int GLOBAL_TILE_ID_FENCE_SOUTHEAST = 66;
	public static final int GLOBAL_TILE_ID_GEM_BLUE = 8;
	public static final int GLOBAL_TILE_ID_GEM_GREEN = 21;
	public static final int GLOBAL_TILE_ID_GEM_YELLOW = 9;
	public static final int GLOBAL_TILE_ID_GRASS = 22;
	public static final int GLOBAL_TILE_ID_GRASS_CLEAN = 62;
	public static final int GLOBAL_TILE_ID_GRASS_BLADES_1 = 59;
	public static final int GLOBAL_TILE_ID_GRASS_BLADES_2 = 60;
	public static final int GLOBAL_TILE_ID_HEART = 23;
	public static final int GLOBAL_TILE_ID_KEY = 29;
	public static final int GLOBAL_TILE_ID_LAVA = 58;
	public static final int GLOBAL_TILE_ID_DIRT_ROCKS_1 = 63;
	public static final int GLOBAL_TILE_ID_DIRT_ROCKS_2 = 64;
	public static final int GLOBAL_TILE_ID_RAMP_UP_SOUTH = 31;
	public static final int GLOBAL_TILE_ID_RAMP_UP_EAST = 32;
	public static final int GLOBAL_TILE_ID_RAMP_UP_WEST = 43;
	public static final int GLOBAL_TILE_ID_RAMP_UP_NORTH = 44;
	public static final int GLOBAL_TILE_ID_ROCK = 45;
	public static final int GLOBAL_TILE_ID_ROOF_EAST = 33;
	public static final int GLOBAL_TILE_ID_ROOF_NORTHWEST = 34;
	public static final int GLOBAL_TILE_ID_ROOF_SOUTHEAST = 35;
	public static final int GLOBAL_TILE_ID_ROOF_SOUTH = 36;
	public static final int GLOBAL_TILE_ID_ROOF_NORTHEAST = 46;
	public static final int GLOBAL_TILE_ID_ROOF_NORTH = 47;
	public static final int GLOBAL_TILE_ID_ROOF_SOUTHWEST = 48;
	public static final int GLOBAL_TILE_ID_ROOF_WEST = 49;
	public static final int GLOBAL_TILE_ID_SELECTOR = 37;
	public static final int GLOBAL_TILE_ID_SIGN = 57;
	public static final int GLOBAL_TILE_ID_SPEECH_BUBBLE = 26;
	public static final int GLOBAL_TILE_ID_STONE_TALL = 39;
	public static final int GLOBAL_TILE_ID_STONE_SHORT = 27;
	public static final int GLOBAL_TILE_ID_TREE_LARGE = 40;
	public static final int GLOBAL_TILE_ID_TREE_SHORT = 52;
	public static final int GLOBAL_TILE_ID_TORNADO = 4;
	public static final int GLOBAL_TILE_ID_WALL_SHORT = 41;
	public static final int GLOBAL_TILE_ID_WALL_TALL = 53;
	public static final int GLOBAL_TILE_ID_WATER = 54;
	public static final int GLOBAL_TILE_ID_WINDOW = 42;
	public static final int GLOBAL_TILE_ID_WOOD = 55;

	/**
	 * Positions in shadowTileIDs, and the values that castsShadow accepts as shadowIndex. The
	 * order matters because drawTile walks the array from 0 to 9 and draws the flagged shadows in
	 * that order.
	 */
	public static final int SHADOW_INDEX_NORTH = 0;
	public static final int SHADOW_INDEX_NORTHEAST = 1;
	public static final int SHADOW_INDEX_EAST = 2;
	public static final int SHADOW_INDEX_SOUTHEAST = 3;
	public static final int SHADOW_INDEX_SOUTH = 4;
	public static final int SHADOW_INDEX_SOUTHWEST = 5;
	public static final int SHADOW_INDEX_WEST = 6;
	public static final int SHADOW_INDEX_NORTHWEST = 7;
	public static final int SHADOW_INDEX_SIDE_WEST = 8;
	public static final int SHADOW_INDEX_SIDE_EAST = 9;

	/**
	 * A single generator shared by every tile. It is used only to choose between two overlay
	 * variants when a tile becomes dirt or grass.
	 */
	private static final Random rng = new Random();

	/**
	 * Used by detachChild. After SmartList removes a sprite, this clears the sprite's parent and
	 * fires its onDetached, so a detached sprite keeps no link back to the tile.
	 */
	private static final ParameterCallable<TMXSprite> PARAMETERCALLABLE_DETACHCHILD =
			new ParameterCallable<TMXSprite>()
	{
		@Override
		public void call(final TMXSprite pEntity)
		{
			pEntity.setParent(null);
			pEntity.onDetached();
		}
	};

	/**
	 * Stays null until the first attachChild call. clearChildren, detachChild and onUpdate each
	 * treat null as having no children.
	 */
	protected SmartList<TMXSprite> mChildren;

	/**
	 * One flag per SHADOW_INDEX_* value, 10 in all. drawTile draws one shadow quad for each true
	 * entry. clearShadows resets every flag to false, and the code that sets the flags lives
	 * outside this class since the field is public.
	 */
	public boolean[] shadowTileIDs = new boolean[10];
	/**
	 * A second texture drawn over mTextureRegion, holding the random rocks or grass blades for
	 * dirt and grass tiles. It is null for every other ID, and clearTile also sets it to null.
	 */
	public TextureRegion compositeTextureRegion = null;
	/**
	 * Controls only whether the base and overlay textures are drawn. Shadows on non-water tiles
	 * are drawn even when this is false.
	 */
	public boolean visible = false;

	/**
	 * Passes every argument to TMXTile unchanged. The shadow flags start false, with no overlay
	 * and visible false.
	 */
	public CuteTile(final int pGlobalTileID, final TMXLayer pTMXLayer, final int pLayerID,
			final int pTileColumn, final int pTileRow,
			final int pTileWidth, final int pTileHeight,
			final TextureRegion pTextureRegion) {
		super(pGlobalTileID, pTMXLayer, pLayerID, pTileColumn, pTileRow, pTileWidth, pTileHeight,
				pTextureRegion);
	}

	private void allocateChildren()
	{
		this.mChildren = new SmartList<TMXSprite>();
	}

	/**
	 * Adds the sprite to this tile's list, fires its onAttached, then registers it with the owning
	 * layer under this tile's row. Water tiles use attachChildZMinus and all others use
	 * attachChildZPlus. The layer must be a CuteLayer, or the cast throws ClassCastException.
	 */
	public void attachChild(final TMXSprite pEntity)
	{
		if (this.mChildren == null) {
			this.allocateChildren();
		}

		this.mChildren.add(pEntity);

		pEntity.onAttached();

		if(mGlobalTileID == GLOBAL_TILE_ID_WATER) {
			((CuteLayer) mTMXLayer).attachChildZMinus(mTileRow, pEntity);
		} else {
			((CuteLayer) mTMXLayer).attachChildZPlus(mTileRow, pEntity);
		}
	}

	/**
	 * Door-open and water tiles never block. Any other tile with a texture always blocks. An empty
	 * tile blocks only when the tile at the same column and row in layers.get(i - 1) is a closed
	 * door, tall stone, window, tall wall, bush, tree or sign. For example, an empty cell above a
	 * large tree returns true. When i is 0 there is no lower layer, so an empty tile returns
	 * false.
	 */
	public boolean blocksMovement(ArrayList<TMXLayer> layers, int i) {
		if(mGlobalTileID == GLOBAL_TILE_ID_DOOR_OPEN || mGlobalTileID == GLOBAL_TILE_ID_WATER) {
			return false;
		} else if(mTextureRegion != null) {
			return true;
		}

		if(i > 0) {
			// The cast assumes the lower layer holds CuteTile instances.
			CuteTile belowTile = ((CuteTile)layers.get(i-1).getTMXTile(mTileColumn, mTileRow));
			if (belowTile.mGlobalTileID == GLOBAL_TILE_ID_DOOR_CLOSED ||
					belowTile.mGlobalTileID == GLOBAL_TILE_ID_STONE_TALL ||
					belowTile.mGlobalTileID == GLOBAL_TILE_ID_WINDOW ||
					belowTile.mGlobalTileID == GLOBAL_TILE_ID_WALL_TALL ||
					belowTile.mGlobalTileID == GLOBAL_TILE_ID_BUSH ||
					belowTile.mGlobalTileID == GLOBAL_TILE_ID_TREE_LARGE  ||
					belowTile.mGlobalTileID == GLOBAL_TILE_ID_TREE_SHORT ||
					belowTile.mGlobalTileID == GLOBAL_TILE_ID_SIGN) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only plain dirt and grass qualify. setGlobalTileID changes only the texture for these IDs,
	 * so the randomized variants still match.
	 */
	public boolean canSpawnBug()
	{
		return (mGlobalTileID == GLOBAL_TILE_ID_DIRT
				|| mGlobalTileID == GLOBAL_TILE_ID_GRASS);
	}

	/**
	 * Covers ground, chests, short stone, short wall, wood, rock, the open door, all ramps and
	 * roofs, gems and fences. The closed door, tall stone, window and tall wall are left out,
	 * though isMoveable accepts all four. ID 30 has no named constant and appears as a literal
	 * here and in several other lists.
	 */
	public boolean canStandOn()
	{
		return (mGlobalTileID == GLOBAL_TILE_ID_BROWN
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_OPEN
				|| mGlobalTileID == GLOBAL_TILE_ID_DIRT
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_GRASS
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_SHORT
				|| mGlobalTileID == 30
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_SHORT
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_DOOR_OPEN
				|| mGlobalTileID == GLOBAL_TILE_ID_ROCK
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_WOOD
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_BLUE
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_GREEN
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_YELLOW
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_HORIZONTAL
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_VERTICLE
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_NORTHEAST);
	}

	/**
	 * Ramps and roofs cast shadows only toward certain directions. A ramp shares its directions
	 * with the roof listed beside it, such as RAMP_UP_WEST with ROOF_EAST. For example, ROOF_EAST
	 * with SHADOW_INDEX_SIDE_EAST returns true, while with SHADOW_INDEX_SOUTH it returns false.
	 * Every other ID ignores shadowIndex and falls through to the two-argument overload.
	 */
	public boolean castsShadow(int shadowIndex, TMXGroup tmxGroup, int layerIndex) {
		switch(mGlobalTileID) {
			case GLOBAL_TILE_ID_ROOF_EAST:
			case GLOBAL_TILE_ID_RAMP_UP_WEST:
				switch(shadowIndex) {
					case SHADOW_INDEX_NORTH:
					case SHADOW_INDEX_NORTHEAST:
					case SHADOW_INDEX_EAST:
					case SHADOW_INDEX_SOUTHEAST:
					case SHADOW_INDEX_SIDE_EAST:
						return true;
					default:
						return false;
				}
			case GLOBAL_TILE_ID_RAMP_UP_EAST:
			case GLOBAL_TILE_ID_ROOF_WEST:
				switch(shadowIndex) {
					case SHADOW_INDEX_NORTH:
					case SHADOW_INDEX_SOUTHWEST:
					case SHADOW_INDEX_WEST:
					case SHADOW_INDEX_NORTHWEST:
					case SHADOW_INDEX_SIDE_WEST:
						return true;
					default:
						return false;
				}
			case GLOBAL_TILE_ID_ROOF_NORTHWEST:
				switch(shadowIndex) {
					case SHADOW_INDEX_NORTH:
					case SHADOW_INDEX_WEST:
					case SHADOW_INDEX_NORTHWEST:
						return true;
					default:
						return false;
				}
			case GLOBAL_TILE_ID_ROOF_SOUTHEAST:
				switch(shadowIndex) {
					case SHADOW_INDEX_EAST:
					case SHADOW_INDEX_SOUTHEAST:
						return true;
					default:
						return false;
				}
			case GLOBAL_TILE_ID_RAMP_UP_NORTH:
			case GLOBAL_TILE_ID_ROOF_SOUTH:
				switch(shadowIndex) {
					case SHADOW_INDEX_EAST:
					case SHADOW_INDEX_SOUTHEAST:
					case SHADOW_INDEX_SOUTH:
					case SHADOW_INDEX_SOUTHWEST:
					case SHADOW_INDEX_WEST:
						return true;
					default:
						return false;
				}
			case GLOBAL_TILE_ID_RAMP_UP_SOUTH:
			case GLOBAL_TILE_ID_ROOF_NORTH:
				switch(shadowIndex) {
					case SHADOW_INDEX_NORTH:
					case SHADOW_INDEX_NORTHEAST:
					case SHADOW_INDEX_EAST:
					case SHADOW_INDEX_WEST:
					case SHADOW_INDEX_NORTHWEST:
						return true;
					default:
						return false;
				}
			case GLOBAL_TILE_ID_ROOF_SOUTHWEST:
				switch(shadowIndex) {
					case SHADOW_INDEX_SOUTHWEST:
					case SHADOW_INDEX_WEST:
						return true;
					default:
						return false;
				}
			case GLOBAL_TILE_ID_ROOF_NORTHEAST:
				switch(shadowIndex) {
					case SHADOW_INDEX_NORTH:
					case SHADOW_INDEX_NORTHEAST:
					case SHADOW_INDEX_EAST:
						return true;
					default:
						return false;
				}
			default:
				// All twelve ramp and roof IDs are handled by the cases above, so only other IDs
				// reach this call.
				return castsShadow(tmxGroup, layerIndex);
		}
	}

	/**
	 * Full-block tiles such as ground, chests, stone, walls, window, closed door and wood cast
	 * shadows in every direction. Any other tile casts one only when the tile directly below it in
	 * tmxLayers.get(i - 1) is a closed door, tall stone, window or tall wall. This list is shorter
	 * than the one blocksMovement checks, since plants and signs are left out.
	 */
	private boolean castsShadow(TMXGroup tmxLayers, int i) {
		if(mGlobalTileID == GLOBAL_TILE_ID_BROWN
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_OPEN
				|| mGlobalTileID == GLOBAL_TILE_ID_DIRT
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_DOOR_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_GRASS
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_SHORT
				|| mGlobalTileID == 30
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_TALL
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_SHORT
				|| mGlobalTileID == GLOBAL_TILE_ID_WINDOW
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_TALL
				|| mGlobalTileID == GLOBAL_TILE_ID_WOOD) {
			return true;
		} else if(i > 0) {
			CuteTile belowTile = ((CuteTile)tmxLayers.get(i-1).getTMXTile(mTileColumn, mTileRow));
			if(belowTile.mGlobalTileID == GLOBAL_TILE_ID_DOOR_CLOSED
					|| belowTile.mGlobalTileID == GLOBAL_TILE_ID_STONE_TALL
					|| belowTile.mGlobalTileID == GLOBAL_TILE_ID_WINDOW
					|| belowTile.mGlobalTileID == GLOBAL_TILE_ID_WALL_TALL) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Detaches the children one at a time, always taking index 0. Each detachChild call removes
	 * that entry and shifts the list down. The count is read once beforehand, so a tile with three
	 * sprites runs three detaches and ends with an empty list.
	 */
	public void clearChildren() {
		if(this.mChildren != null) {
			final ArrayList<TMXSprite> entities =  this.mChildren;

			final int entityCount = entities.size();
			for(int i = 0; i < entityCount; i++)
			{
				this.detachChild(entities.get(0));
			}
		}
	}

	/**
	 * Resets every shadow flag. This does not touch children, textures or the ID.
	 */
	public void clearShadows() {
		Arrays.fill(shadowTileIDs, false);
	}

	/**
	 * Sets the ID to 0 and drops both textures. Children and shadow flags stay as they were. After
	 * this call showsShadows returns false, and blocksMovement falls through to its lower-layer
	 * check.
	 */
	public void clearTile() {
		mGlobalTileID = 0;
		mTextureRegion = null;
		compositeTextureRegion = null;
	}

	/**
	 * Returns false at once if no child was ever attached. Otherwise it first removes the sprite
	 * from the CuteLayer bucket for this row, matching the Z-minus or Z-plus choice attachChild
	 * made by the same water test. Then it removes the sprite from the list, and on removal the
	 * callable clears the parent and fires onDetached. If the tile's ID changes between attach and
	 * detach, the two calls go to different buckets.
	 */
	public boolean detachChild(final TMXSprite pEntity) {
		if (this.mChildren == null) {
			return false;
		}

		if(mGlobalTileID == GLOBAL_TILE_ID_WATER) {
			((CuteLayer) mTMXLayer).detachChildZMinus(mTileRow, pEntity);
		} else {
			((CuteLayer) mTMXLayer).detachChildZPlus(mTileRow, pEntity);
		}

		return this.mChildren.remove(pEntity, PARAMETERCALLABLE_DETACHCHILD);
	}

	/**
	 * Expects the caller to have set up the GL state for this cell's quad. Each onApply binds a
	 * texture region, and each glDrawArrays call draws the same four-vertex strip with that
	 * region. Water and non-water tiles take separate branches so that water draws nothing unless
	 * it is visible and has a texture.
	 */
	public void drawTile(GL10 pGL, TMXTiledMap tmxTiledMap) {
		if(this.mGlobalTileID != GLOBAL_TILE_ID_WATER)
		{
			// Base first, then the overlay on top of it. The overlay is drawn only when there is a
			// base texture.
			if(visible) {
				if(this.mTextureRegion != null) {
					this.mTextureRegion.onApply(pGL);
					pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

					if(compositeTextureRegion != null) {
						compositeTextureRegion.onApply(pGL);
						pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
					}
				}
			}

			// Draws on non-water tiles whether or not the tile is visible or has a texture. Each
			// set flag binds its own fixed shadow region from the map and draws one more quad,
			// layering shadows in index order from north to side-east.
			for(int s = 0; s < shadowTileIDs.length; s++) {
				if(shadowTileIDs[s]) {
					switch(s) {
						case SHADOW_INDEX_NORTH:
							tmxTiledMap.getTextureRegionFromGlobalTileID(11).onApply(pGL);
							break;
						case SHADOW_INDEX_NORTHEAST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(51).onApply(pGL);
							break;
						case SHADOW_INDEX_EAST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(50).onApply(pGL);
							break;
						case SHADOW_INDEX_SOUTHEAST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(12).onApply(pGL);
							break;
						case SHADOW_INDEX_SOUTH:
							tmxTiledMap.getTextureRegionFromGlobalTileID(13).onApply(pGL);
							break;
						case SHADOW_INDEX_SOUTHWEST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(25).onApply(pGL);
							break;
						case SHADOW_INDEX_WEST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(38).onApply(pGL);
							break;
						case SHADOW_INDEX_NORTHWEST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(10).onApply(pGL);
							break;
						case SHADOW_INDEX_SIDE_WEST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(24).onApply(pGL);
							break;
						case SHADOW_INDEX_SIDE_EAST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(56).onApply(pGL);
							break;
					}

					pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				}
			}
		}

		// Same sequence as the non-water branch, but the shadow quads are drawn only when the
		// water tile is visible and has a texture.
		if(visible && this.mGlobalTileID == GLOBAL_TILE_ID_WATER && this.mTextureRegion != null) {
			this.mTextureRegion.onApply(pGL);
			pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			if(compositeTextureRegion != null) {
				compositeTextureRegion.onApply(pGL);
				pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			}

			for(int s = 0; s < shadowTileIDs.length; s++) {
				if(shadowTileIDs[s]) {
					switch(s) {
						case SHADOW_INDEX_NORTH:
							tmxTiledMap.getTextureRegionFromGlobalTileID(11).onApply(pGL);
							break;
						case SHADOW_INDEX_NORTHEAST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(51).onApply(pGL);
							break;
						case SHADOW_INDEX_EAST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(50).onApply(pGL);
							break;
						case SHADOW_INDEX_SOUTHEAST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(12).onApply(pGL);
							break;
						case SHADOW_INDEX_SOUTH:
							tmxTiledMap.getTextureRegionFromGlobalTileID(13).onApply(pGL);
							break;
						case SHADOW_INDEX_SOUTHWEST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(25).onApply(pGL);
							break;
						case SHADOW_INDEX_WEST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(38).onApply(pGL);
							break;
						case SHADOW_INDEX_NORTHWEST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(10).onApply(pGL);
							break;
						case SHADOW_INDEX_SIDE_WEST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(24).onApply(pGL);
							break;
						case SHADOW_INDEX_SIDE_EAST:
							tmxTiledMap.getTextureRegionFromGlobalTileID(56).onApply(pGL);
							break;
					}

					pGL.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				}
			}
		}
	}

	/**
	 * True for the six fence pieces, whatever their orientation.
	 */
	public boolean isFence() {
		return (mGlobalTileID == GLOBAL_TILE_ID_FENCE_HORIZONTAL
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_NORTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_VERTICLE);
	}

	/**
	 * Accepts the same IDs as canStandOn minus the open door, plus the closed door, tall stone,
	 * window and tall wall.
	 */
	public boolean isMoveable() {
		return (mGlobalTileID == GLOBAL_TILE_ID_BROWN
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_OPEN
				|| mGlobalTileID == GLOBAL_TILE_ID_DIRT
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_DOOR_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_GRASS
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_SHORT
				|| mGlobalTileID == 30
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_TALL
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_SHORT
				|| mGlobalTileID == GLOBAL_TILE_ID_WINDOW
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROCK
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_TALL
				|| mGlobalTileID == GLOBAL_TILE_ID_WOOD
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_BLUE
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_GREEN
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_YELLOW
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_HORIZONTAL
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_VERTICLE
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_NORTHEAST);
	}

	/**
	 * Test if this tile is something a player can stand in front of.
	 *
	 * @return True if the tile can't be walked through, false if the player can
	 * 		stand on it.
	 */
	public boolean isMovementBlocker() {
		// Accepts every ID isMoveable accepts, plus the sign, both trees and the bush. Empty
		// cells, water, the open door and IDs outside the list all return false.
		return (mGlobalTileID == GLOBAL_TILE_ID_BROWN
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_OPEN
				|| mGlobalTileID == GLOBAL_TILE_ID_DIRT
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_DOOR_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_GRASS
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_SHORT
				|| mGlobalTileID == 30
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_TALL
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_SHORT
				|| mGlobalTileID == GLOBAL_TILE_ID_WINDOW
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROCK
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_TALL
				|| mGlobalTileID == GLOBAL_TILE_ID_WOOD
				|| mGlobalTileID == GLOBAL_TILE_ID_SIGN
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_BLUE
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_GREEN
				|| mGlobalTileID == GLOBAL_TILE_ID_GEM_YELLOW
				|| mGlobalTileID == GLOBAL_TILE_ID_TREE_LARGE
				|| mGlobalTileID == GLOBAL_TILE_ID_TREE_SHORT
				|| mGlobalTileID == GLOBAL_TILE_ID_BUSH
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_HORIZONTAL
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_VERTICLE
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_FENCE_NORTHEAST);
	}

	/**
	 * Only the bush and the two trees. These are the same IDs that showsShadows rejects as plants.
	 */
	public boolean isPlant() {
		return (mGlobalTileID == GLOBAL_TILE_ID_BUSH
				|| mGlobalTileID == GLOBAL_TILE_ID_TREE_LARGE
				|| mGlobalTileID == GLOBAL_TILE_ID_TREE_SHORT);
	}

	/**
	 * Includes the four stone ramps and the eight roof pieces. isStoneRamp and isRoof each cover
	 * one of these two groups.
	 */
	public boolean isRamp() {
		return (mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_WEST);
	}

	/**
	 * Pairs the ramp with the roof piece on the opposite side: an east ramp matches the west roof.
	 * The same pairing appears in castsShadow.
	 */
	public boolean isRampUpEast() {
		return (mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_WEST);
	}

	/**
	 * A north ramp matches the south roof.
	 */
	public boolean isRampUpNorth() {
		return (mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTH);
	}

	/**
	 * A south ramp matches the north roof.
	 */
	public boolean isRampUpSouth() {
		return (mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTH);
	}

	/**
	 * A west ramp matches the east roof.
	 */
	public boolean isRampUpWest() {
		return (mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_EAST);
	}

	/**
	 * All eight roof pieces. This is isRamp minus the four stone ramps.
	 */
	public boolean isRoof() {
		return (mGlobalTileID == GLOBAL_TILE_ID_ROOF_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTHEAST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_NORTH
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_SOUTHWEST
				|| mGlobalTileID == GLOBAL_TILE_ID_ROOF_WEST);
	}

	/**
	 * Tests if the Tile can be stacked on top of another tile, one that has the
	 * images edges raised above their base height.
	 *
	 * For example, stacking stone tiles is fine. They don't have a transparent
	 * layer above the tile to protrude above the baseline.
	 *
	 * @return True if the tile can have other tiles placed on its baseline.
	 */
	public boolean isStackable() {
		// Ground, chests, stone, walls, window, closed door, wood and ID 30. Ramps, roofs, rocks,
		// gems, plants, fences and the sign all return false.
		return (mGlobalTileID == GLOBAL_TILE_ID_BROWN
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_OPEN
				|| mGlobalTileID == GLOBAL_TILE_ID_DIRT
				|| mGlobalTileID == GLOBAL_TILE_ID_CHEST_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_DOOR_CLOSED
				|| mGlobalTileID == GLOBAL_TILE_ID_GRASS
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_SHORT
				|| mGlobalTileID == 30
				|| mGlobalTileID == GLOBAL_TILE_ID_STONE_TALL
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_SHORT
				|| mGlobalTileID == GLOBAL_TILE_ID_WINDOW
				|| mGlobalTileID == GLOBAL_TILE_ID_WALL_TALL
				|| mGlobalTileID == GLOBAL_TILE_ID_WOOD);
	}

	/**
	 * The four stone ramps only. Roof pieces, which isRamp also accepts, return false here.
	 */
	public boolean isStoneRamp() {
		return (mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_SOUTH
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_EAST
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_WEST
				|| mGlobalTileID == GLOBAL_TILE_ID_RAMP_UP_NORTH);
	}

	/**
	 * Five IDs count as tall. This list differs from the sets the lower-layer checks in
	 * blocksMovement and castsShadow use, so changing one does not change the others.
	 */
	public boolean isTall() {
		switch(mGlobalTileID) {
			case GLOBAL_TILE_ID_DOOR_CLOSED:
			case GLOBAL_TILE_ID_STONE_TALL:
			case GLOBAL_TILE_ID_WINDOW:
			case GLOBAL_TILE_ID_WALL_TALL:
			case GLOBAL_TILE_ID_SIGN:
				return true;
		}

		return false;
	}

	/**
	 * Water is the only ID that changes the draw branch and the child Z bucket in this class.
	 */
	public boolean isWater() {
		return mGlobalTileID == GLOBAL_TILE_ID_WATER;
	}

	/**
	 * Passes the elapsed time to each child in list order, reading the count once before the loop.
	 * Does nothing when no child was ever attached.
	 */
	public final void onUpdate(final float pSecondsElapsed) {
		if(this.mChildren != null) {

			final ArrayList<TMXSprite> entities = this.mChildren;

			final int entityCount = entities.size();
			for(int i = 0; i < entityCount; i++) {
				entities.get(i).onUpdate(pSecondsElapsed);
			}
		}
	}

	@Override
	public void setGlobalTileID(TMXTiledMap pTMXTiledMap, int pGlobalTileID) {
		// Relies on the superclass having stored the new ID and its texture first. Dirt and grass
		// then swap the stored texture for the clean variant and add one of two overlays.
		// nextInt(2) yields only 0 or 1, so an overlay is always chosen, and calling this again
		// may pick the other one. Any other ID clears the overlay, so no leftover rocks or blades
		// carry over from a previous ID.
		super.setGlobalTileID(pTMXTiledMap, pGlobalTileID);
		switch(this.mGlobalTileID) {
			case GLOBAL_TILE_ID_DIRT:
				this.mTextureRegion = pTMXTiledMap.getTextureRegionFromGlobalTileID(GLOBAL_TILE_ID_DIRT_CLEAN);

				switch(rng.nextInt(2)) {
					case 0:
						compositeTextureRegion = pTMXTiledMap.getTextureRegionFromGlobalTileID(GLOBAL_TILE_ID_DIRT_ROCKS_1);
						break;
					case 1:
						compositeTextureRegion = pTMXTiledMap.getTextureRegionFromGlobalTileID(GLOBAL_TILE_ID_DIRT_ROCKS_2);
						break;
				}
				break;
			case GLOBAL_TILE_ID_GRASS:
				this.mTextureRegion = pTMXTiledMap.getTextureRegionFromGlobalTileID(GLOBAL_TILE_ID_GRASS_CLEAN);

				switch(rng.nextInt(2)) {
					case 0:
						compositeTextureRegion = pTMXTiledMap.getTextureRegionFromGlobalTileID(GLOBAL_TILE_ID_GRASS_BLADES_1);
						break;
					case 1:
						compositeTextureRegion = pTMXTiledMap.getTextureRegionFromGlobalTileID(GLOBAL_TILE_ID_GRASS_BLADES_2);
						break;
				}
				break;
			default:
				compositeTextureRegion = null;
		}
	}

	/**
	 * Test if shadows can be drawn on this tile.
	 *
	 * @return True if the tile has a texture and is not a sign, plant, rock,
	 * 		gem or fence.
	 */
	public boolean showsShadows() {
		// Requires a texture, so empty or cleared cells return false. It also rejects the sign,
		// plants, rock, gems and fences even when they have a texture.
		return (mTextureRegion != null
				&& mGlobalTileID != GLOBAL_TILE_ID_SIGN
				&& mGlobalTileID != GLOBAL_TILE_ID_BUSH
				&& mGlobalTileID != GLOBAL_TILE_ID_ROCK
				&& mGlobalTileID != GLOBAL_TILE_ID_TREE_LARGE
				&& mGlobalTileID != GLOBAL_TILE_ID_TREE_SHORT
				&& mGlobalTileID != GLOBAL_TILE_ID_GEM_BLUE
				&& mGlobalTileID != GLOBAL_TILE_ID_GEM_GREEN
				&& mGlobalTileID != GLOBAL_TILE_ID_GEM_YELLOW
				&& mGlobalTileID != GLOBAL_TILE_ID_FENCE_HORIZONTAL
				&& mGlobalTileID != GLOBAL_TILE_ID_FENCE_SOUTHWEST
				&& mGlobalTileID != GLOBAL_TILE_ID_FENCE_VERTICLE
				&& mGlobalTileID != GLOBAL_TILE_ID_FENCE_SOUTHEAST
				&& mGlobalTileID != GLOBAL_TILE_ID_FENCE_NORTHWEST
				&& mGlobalTileID != GLOBAL_TILE_ID_FENCE_NORTHEAST);
	}

	@Override
	public String toString() {
		// Shows layer, column and row in parentheses, then the ID, then the superclass text. For
		// example, layer 2, column 3, row 4 with ID 22 starts as "(2,3,4)22(".
		return "(" + mLayerID + "," + this.getTileColumn() + "," + this.getTileRow() + ")"
				+ this.getGlobalTileID() + "(" + super.toString() + ")";
	}
}
