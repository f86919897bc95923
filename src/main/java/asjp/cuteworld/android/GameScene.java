/*
 * Runs a tile-based world scene in which the character moves through a stack of map layers, where
 * its column, row and layer are kept in fields that each move updates. Direction keys and
 * invisible touch strips call moveCharacter, which works out the ground and parent tiles for the
 * step and commits it through moveEntity. moveEntity updates the position fields, recenters the
 * camera and refreshes the HUD buttons. The scene shows one of two child scenes: a plain movement
 * overlay, or a HUD with climb, swim and tile pick-up and put-down buttons; both share one set of
 * heart, key and jar sprites. Call loadResources and setCharacterPosition before zooming, because
 * runnableZoom uses the character. A periodic timer drives bug spawning, and startStorm starts a
 * storm fade whose end depends on the tornado it spawns.
 */
package asjp.cuteworld.android;

import android.util.Log;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.particle.ParticleSystem;
import org.anddev.andengine.entity.particle.emitter.RectangleParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.AccelerationInitializer;
import org.anddev.andengine.entity.particle.initializer.VelocityInitializer;
import org.anddev.andengine.entity.particle.modifier.ExpireModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class GameScene extends Scene {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int HUD_SPACING_X = 23;

	/**
	 * Direction codes taken by moveCharacter, isRampUp and isRampDown; both ramp checks throw a
	 * RuntimeException for any other value.
	 */
	public static final int MOVEMENT_NORTH = 1;
	public static final int MOVEMENT_SOUTH = 2;
	public static final int MOVEMENT_EAST = 3;
	public static final int MOVEMENT_WEST = 4;

	/**
	 * The put-down button is enabled only while characterLayerID is below this value, so tiles can
	 * be stacked no higher than this layer.
	 */
	private static final int MAXIMUM_LAYERS = 7;

	// ===========================================================
	// Fields
	// ===========================================================

	protected final Random rng = new Random();
	/**
	 * Every touch handler in this scene checks this flag before acting, and onResume sets it back
	 * to true; onKeyDown does not check it.
	 */
	public boolean interactionEnabled = true;

	/**
	 * Bounds that setZoom clamps to; for example, a request of 3.0 becomes 2.5 and a request of
	 * 0.2 becomes 0.5.
	 */
	protected float zoomMinimum = 0.5f;
	protected float zoomMaximum = 2.5f;

	/**
	 * Current scale factor; runnableZoom applies it to the map entity and to the character.
	 */
	protected float zoom = 1.0f;

	/**
	 * Both toggle buttons live on the HUD scene; green means on and red means off.
	 */
	private Rectangle climbButton;
	private Rectangle swimButton;
	private CameraScene movementScene;
	private CameraScene hudScene;

	protected final EasingCamera camera;
	/**
	 * Static, so one character is shared by every GameScene; the first setCharacterPosition call
	 * creates it, and later calls only move it.
	 */
	public static Character character;

	protected final Engine engine;
	protected TMXController tmxController;
	protected TMXGroup tmxGroup;
	protected TMXMapEntity tmxMapEntity;

	/**
	 * The character's cell: characterLayerID is the layer of its parent tile, so it stands on the
	 * tile one layer below. Most helpers here need characterLayerID to be at least 1.
	 */
	protected int characterLayerID = 0;
	protected int characterColumnID = 0;
	protected int characterRowID = 0;

	/**
	 * climb lets moveCharacter step up onto a standable blocker, and swim lets it drop into water;
	 * the HUD buttons toggle both.
	 */
	protected boolean climb = false;
	protected boolean swim = false;

	/**
	 * Whether the pick-up and put-down buttons act; refreshTileButtons and showHUD set these flags
	 * together with the button colors.
	 */
	private boolean tileUp;
	private boolean tileDown;

	private Rectangle tileUpButton;
	private Rectangle tileDownButton;
	private Sprite tileUpTile;
	private Sprite tileDownTile;
	/**
	 * Stack of picked-up global tile IDs; the last element is the next tile to put down and the
	 * one shown on the put-down preview.
	 */
	private ArrayList<Integer> tiles = new ArrayList<Integer>();

	/**
	 * Hearts are lost from heart3 down to heart1 and restored from heart1 up, so a restore undoes
	 * the most recent loss first.
	 */
	protected Sprite heart1;
	protected Sprite heart2;
	protected Sprite heart3;

	protected boolean heart1Good = true;
	protected boolean heart2Good = true;
	protected boolean heart3Good = true;

	private Sprite keySprite;
	private ChangeableText keyText;
	/**
	 * Starts at one, but the key sprite and its label are created hidden until increaseKeys shows
	 * them.
	 */
	protected int keys = 1;

	protected Sprite jarBugSprite;
	protected Sprite jarButterflySprite;
	private ChangeableText jarBugText;
	private ChangeableText jarButterflyText;
	protected int jarBugs;
	protected int jarButterflies;

	/**
	 * Candidate ground tiles for bug spawns, rebuilt by calculateBugTiles; the spawn timer picks
	 * from this list at random.
	 */
	protected ArrayList<CuteTile> bugTiles = new ArrayList<CuteTile>();

	protected TimerHandler bugSpawnHandler = null;
	protected TimerHandler butterflySpawnHandler = null;

	// ===========================================================
	// Constructors
	// ===========================================================

	public GameScene(Engine engine, EasingCamera camera, TMXController tmxController, TMXGroup tmxGroup) {
		// The storm timer ticks every 0.5 s at first, but it runs only once startStorm registers
		// it on the storm scene. Its callback changes the interval later.
		this.stormTimer = new TimerHandler(0.5f, true, this.stormTimerCallback);
		this.engine = engine;
		this.camera = camera;
		this.tmxController = tmxController;
		this.tmxGroup = tmxGroup;
		// The map entity is attached before visibility is computed, and every later tile
		// coordinate is local to this entity.
		this.tmxMapEntity = new TMXMapEntity(tmxController, tmxGroup);
		this.attachChild(tmxMapEntity);
		this.optimizeTMXTileVisibility();
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	protected CuteTile getTile(int layerID, int columnID, int rowID) {
		// No bounds check: layerID must be a valid index into tmxGroup, and the column and row
		// must lie inside the map.
		return (CuteTile)this.tmxGroup.get(layerID).getTMXTile(columnID, rowID);
	}

	protected CuteTile getTileAboveCharacter() {
		// Needs a layer above the character, that is characterLayerID + 1 < tmxGroup.size().
		return (CuteTile)this.tmxGroup.get(this.characterLayerID + 1).getTMXTile(this.characterColumnID, this.characterRowID);
	}

	protected CuteTile getTileBelowCharacter() {
		// Needs characterLayerID >= 1; this is the tile the character stands on.
		return (CuteTile)this.tmxGroup.get(this.characterLayerID - 1).getTMXTile(this.characterColumnID, this.characterRowID);
	}

	protected CuteTile getTileWithCharacter() {
		return (CuteTile)this.tmxGroup.get(this.characterLayerID).getTMXTile(this.characterColumnID, this.characterRowID);
	}

	public float getZoom() {
		return this.zoom;
	}

	/**
	 * Moving in a direction goes down a ramp when the current tile rises toward the opposite side;
	 * for example, moving north descends a tile whose ramp rises to the south.
	 */
	private boolean isRampDown(CuteTile base, int direction) {
		boolean result;

		switch (direction) {
			case MOVEMENT_NORTH:
				result = base.isRampUpSouth();
				break;
			case MOVEMENT_SOUTH:
				result = base.isRampUpNorth();
				break;
			case MOVEMENT_EAST:
				result = base.isRampUpWest();
				break;
			case MOVEMENT_WEST:
				result = base.isRampUpEast();
				break;
			default:
				throw new RuntimeException("Invalid direction code (" + direction + ")");
		}

		return result;
	}

	/**
	 * Moving in a direction goes up a ramp when the tile rises toward that same side, so
	 * MOVEMENT_EAST checks isRampUpEast.
	 */
	private boolean isRampUp(CuteTile base, int direction) {
		boolean result;

		switch (direction) {
			case MOVEMENT_NORTH:
				result = base.isRampUpNorth();
				break;
			case MOVEMENT_SOUTH:
				result = base.isRampUpSouth();
				break;
			case MOVEMENT_EAST:
				result = base.isRampUpEast();
				break;
			case MOVEMENT_WEST:
				result = base.isRampUpWest();
				break;
			default:
				throw new RuntimeException("Invalid direction code (" + direction + ")");
		}

		return result;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	public void loadResources() {
		// The movement overlay is the first child scene; it is built lazily, together with the
		// heart and key sprites.
		this.showMovement();
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void bugHit() {
		// Costs one heart and shows a speech bubble for 5 seconds.
		this.decreaseHearts();
		GameScene.character.haveSay(this, "Ouch!\nThat bug \nbumped me.", 5.0f);
	}

	public void butterflyHit() {
	}

	/**
	 * Finds bug spawn tiles row by row. For each column the topmost movement-blocking tile is
	 * taken, and a sliding window of the last two tiles (old1, old2) tracks a run on one layer. A
	 * tile is added once two more spawn-capable tiles follow it on the same layer. For example,
	 * with four such tiles in columns 0 to 3 on layer 2, the column 0 tile is added at column 2
	 * and the column 1 tile at column 3. Water resets the run. A column with no blocker at any
	 * layer leaves the window unchanged.
	 */
	protected void calculateBugTiles() {
		CuteTile tile;
		int columnID, rowID, layerID;
		CuteTile old1 = null;
		CuteTile old2 = null;

		// Cleared first so that a recalculation replaces the old list instead of adding to it.
		this.bugTiles.clear();

		// The window is reset at the start of each row, so runs never continue from the end of one
		// row to the next.
		for (rowID = 0; rowID < this.tmxGroup.tileRows; rowID++) {
			old1 = null;
			old2 = null;

			for (columnID = 0; columnID < this.tmxGroup.tileColumns; columnID++) {
				// Walks from the top layer down and stops at the first tile left non-null;
				// non-blocking tiles are set back to null so the search goes on below them.
				for (layerID = this.tmxGroup.size() - 1, tile = null; 
					 layerID >= 0 && tile == null; 
					 layerID--) {

					// The first water tile met from the top breaks the run, even if blockers lie
					// under it.
					tile = this.getTile(layerID, columnID, rowID);

					if (tile.isWater()) {
						old1 = null;
						old2 = null;
						break;
					} else if (!tile.isMovementBlocker()) {
						tile = null;
						continue;
					}

					// A new run starts at this tile when there is no run yet, the layer changed or
					// this tile cannot spawn bugs. The break ends the layer search for this
					// column.
					if (old1 == null || old1.mLayerID != tile.mLayerID || !tile.canSpawnBug()) {
						old1 = tile;
						old2 = null;
						break;
					} else if (old2 == null) {
						old2 = tile;
					} else {
						// Three tiles are now in a row on one layer; the oldest is recorded and
						// the window slides one column.
						this.bugTiles.add(old1);
						old1 = old2;
						old2 = tile;
					}
				}
			}
		}

		// The spawn handler is created once and reused on later recalculations, registered once
		// at a time. It fires every 15 s while bugTiles is non-empty and is unregistered when a
		// recalculation finds no tiles.
		if (this.bugTiles.size() > 0) {
			if (this.bugSpawnHandler == null) {
				this.bugSpawnHandler = new TimerHandler(15, true, new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						// The random index is always valid here, because the handler is registered
						// only while bugTiles is non-empty.
						CuteTile destinationGroundTile = GameScene.this.bugTiles.get(GameScene.this.rng.nextInt(GameScene.this.bugTiles.size()));

						// No bug spawns on the tile the character stands on; that tick is simply
						// skipped.
						if (destinationGroundTile != GameScene.this.getTileBelowCharacter()) {
							// The bug goes in the cell one layer above its ground tile, just as
							// the character occupies the parent tile above its ground.
							CuteLayer destinationParentLayer = GameScene.this.tmxGroup.get(destinationGroundTile.mLayerID + 1);
							CuteTile destinationParentTile = (CuteTile)destinationParentLayer.getTMXTile(
																		destinationGroundTile.getTileColumn(),
																		destinationGroundTile.getTileRow());
							Bug.spawn(GameScene.this.tmxController,
									  GameScene.this,
									  GameScene.this.tmxGroup.get(destinationGroundTile.mLayerID),
									  destinationGroundTile,
									  destinationParentLayer,
									  destinationParentTile);
						}
					}
				});
			}

			this.unregisterUpdateHandler(this.bugSpawnHandler);
			this.registerUpdateHandler(this.bugSpawnHandler);
		} else if (this.bugSpawnHandler != null) {
			this.unregisterUpdateHandler(this.bugSpawnHandler);
		}
	}

	/**
	 * Clamps at zero and hides the jar when empty; for example, 3 butterflies minus 5 gives -2,
	 * which is reset to 0 and hidden.
	 */
	protected void decreaseButterflies(int value) {
		this.jarButterflies -= value;

		// The label is updated only while the count is positive, because a count of zero hides it
		// instead.
		if (this.jarButterflies <= 0) {
			this.jarButterflySprite.setVisible(false);
			this.jarButterflyText.setVisible(false);
			this.jarButterflies = 0;
		} else {
			this.jarButterflyText.setText(this.jarButterflies + " x");
		}
	}

	/**
	 * Swaps the first still-good heart, counting from heart3, to the spent texture; when all three
	 * are already spent, nothing changes.
	 */
	protected void decreaseHearts() {
		if (this.heart3Good) {
			this.heart3Good = false;
			this.heart3.setTextureRegion(GameActivity.instance.heartOldTextureRegion);
		} else if (this.heart2Good) {
			this.heart2Good = false;
			this.heart2.setTextureRegion(GameActivity.instance.heartOldTextureRegion);
		} else if (this.heart1Good) {
			this.heart1Good = false;
			this.heart1.setTextureRegion(GameActivity.instance.heartOldTextureRegion);
		}
	}

	/**
	 * Same clamp-and-hide rule as decreaseButterflies, lowering the count by one.
	 */
	protected void decreaseKeys() {
		this.keys--;

		if (this.keys <= 0) {
			this.keySprite.setVisible(false);
			this.keyText.setVisible(false);
			this.keys = 0;
		} else {
			this.keyText.setText(this.keys + " x");
		}
	}

	/**
	 * Restores the first spent heart, counting from heart1; when all are good, nothing changes.
	 */
	protected void increaseHearts() {
		if (!this.heart1Good) {
			this.heart1Good = true;
			this.heart1.setTextureRegion(GameActivity.instance.heartTextureRegion);
		} else if (!this.heart2Good) {
			this.heart2Good = true;
			this.heart2.setTextureRegion(GameActivity.instance.heartTextureRegion);
		} else if (!this.heart3Good) {
			this.heart3Good = true;
			this.heart3.setTextureRegion(GameActivity.instance.heartTextureRegion);
		}
	}

	/**
	 * Each increase makes the jar and its label visible, because a count of zero may have hidden
	 * them.
	 */
	protected void increaseJarBugs() {
		this.jarBugs++;

		this.jarBugSprite.setVisible(true);
		this.jarBugText.setVisible(true);
		this.jarBugText.setText(this.jarBugs + " x");
	}

	protected void increaseJarButterflies() {
		this.jarButterflies++;

		this.jarButterflySprite.setVisible(true);
		this.jarButterflyText.setVisible(true);
		this.jarButterflyText.setText(this.jarButterflies + " x");
	}

	protected void increaseKeys() {
		this.keys++;

		this.keySprite.setVisible(true);
		this.keyText.setVisible(true);
		this.keyText.setText(this.keys + " x");
	}

	protected void moveCamera(CuteTile destinationTile) {
		// Aims at the horizontal center of the tile and its bottom edge, shifted by the tile
		// layer's vertical offset.
		int x = destinationTile.getTileX() + destinationTile.getTileWidth() / 2;
		// The layer index is capped at the last layer, so a tile whose mLayerID lies past the
		// group still uses a valid offset.
		float y = destinationTile.getTileY() + destinationTile.getTileHeight() +
					this.tmxGroup.get(Math.min(destinationTile.mLayerID, this.tmxGroup.size() - 1)).tileOffsetY;
		// Converts from map-local to scene coordinates so that the map entity's zoom scale is
		// included.
		float[] coordinates = this.tmxMapEntity.convertLocalToSceneCoordinates(x, y);
		this.camera.setCenter(coordinates[0], coordinates[1]);
	}

	/**
	 * Same target point as moveCamera, but placed with setCenterDirect; runnableZoom uses it after
	 * a scale change.
	 */
	protected void moveCameraDirect(CuteTile destinationTile) {
		int x = destinationTile.getTileX() + destinationTile.getTileWidth() / 2;
		float y = destinationTile.getTileY() + destinationTile.getTileHeight() +
					this.tmxGroup.get(Math.min(destinationTile.mLayerID, this.tmxGroup.size() - 1)).tileOffsetY;

		float[] coordinates = this.tmxMapEntity.convertLocalToSceneCoordinates(x, y);
		this.camera.setCenterDirect(coordinates[0], coordinates[1]);
	}

	/**
	 * Picks the ground and parent tiles for one step and hands them to moveEntity. The checks run
	 * in a fixed order: water at the character's level, a ramp up, a blocker (step up a ramp or a
	 * climb, or down a ramp), then flat ground, a drop into water or a one-layer fall. For
	 * example, with the character at layer 3 moving east into an empty cell whose layer 2 tile is
	 * empty and whose layer 1 tile is standable, it falls to ground layer 1 with parent layer 2
	 * and a bounce plays. Steps off the map are ignored silently.
	 */
	private void moveCharacter(int destinationColumnID, int destinationRowID, final int movementDirection, final boolean switchLayerAnimation) {
		boolean reverseAnimation;
		CuteLayer destinationParentLayer;

		// Some pre checks...
		if (destinationColumnID >= this.tmxGroup.tileColumns || destinationColumnID < 0 ||
			destinationRowID >= this.tmxGroup.tileRows || destinationRowID < 0) {

			return;
		}

		// The cell at the character's own layer in the target column and row; what it holds
		// decides the case below.
		CuteTile destinationParentTile = this.getTile(this.characterLayerID, destinationColumnID, destinationRowID);

		// Is it a bumbe?
		if (destinationParentTile.getGlobalTileID() == CuteTile.GLOBAL_TILE_ID_WATER) {
			// Water at the character's level: the character stays on the same layer and the
			// animation flag is true only for southward moves.
			CuteLayer destinationGroundLayer = this.tmxGroup.get(this.characterLayerID - 1);
			CuteTile destinationGroundTile = (CuteTile)destinationGroundLayer.getTMXTile(destinationColumnID, destinationRowID);
			destinationParentLayer = this.tmxGroup.get(this.characterLayerID);

			this.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, movementDirection == MOVEMENT_SOUTH);

			return;
		}

		// Is it a ramp?
		if (this.isRampUp(destinationParentTile, movementDirection)) {
			// The ramp itself becomes the ground and the character rises one layer into the cell
			// above it.
			CuteLayer destinationGroundLayer = this.tmxGroup.get(this.characterLayerID);
			CuteTile destinationGroundTile = (CuteTile)destinationGroundLayer.getTMXTile(destinationColumnID, destinationRowID);
			destinationParentLayer = this.tmxGroup.get(this.characterLayerID + 1);

			this.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, this.getTile(this.characterLayerID + 1, destinationColumnID, destinationRowID), switchLayerAnimation);

			return;
		}

		// A blocker can still be entered by moving up onto it (ramp or climb) or by walking down
		// off a ramp; any other case ends the method without moving.
		if (destinationParentTile.isMovementBlocker()) {
			// Going up needs a layer above the character and a blocker that can be stood on.
			if (this.characterLayerID + 1 < this.tmxGroup.size() && destinationParentTile.canStandOn()) {
				CuteTile destinationRealParentTile = this.getTile(this.characterLayerID + 1, destinationColumnID, destinationRowID);
				CuteTile characterParentTile = this.getTile(this.characterLayerID + 1, this.characterColumnID, this.characterRowID);

				// The character stands on a ramp rising in this direction, so it reaches the
				// blocker's top without climbing. The cell above the blocker must be free, or be
				// another ramp up.
				if (this.isRampUp(this.getTileBelowCharacter(), movementDirection)) {
					if (destinationRealParentTile.isMovementBlocker() && !this.isRampUp(destinationRealParentTile, movementDirection)) {
						return;
					}

					CuteLayer destinationGroundLayer = this.tmxGroup.get(this.characterLayerID);
					CuteTile destinationGroundTile = (CuteTile)destinationGroundLayer.getTMXTile(destinationColumnID, destinationRowID);
					destinationParentLayer = this.tmxGroup.get(this.characterLayerID + 1);

					this.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationRealParentTile, switchLayerAnimation);

					return;
				} else if (!this.getTileBelowCharacter().isRamp() && this.climb) {
					// Climbing needs a free cell above both the target and the character, and the
					// jump sound plays only if the character really moved.
					if (!destinationRealParentTile.isMovementBlocker() && !characterParentTile.isMovementBlocker()) {
						CuteLayer destinationGroundLayer = this.tmxGroup.get(this.characterLayerID);
						CuteTile destinationGroundTile = (CuteTile)destinationGroundLayer.getTMXTile(destinationColumnID, destinationRowID);
						destinationParentLayer = this.tmxGroup.get(this.characterLayerID + 1);
						if (this.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationRealParentTile, switchLayerAnimation)) {
							GameActivity.instance.jumpSound.play();
						}
	
						return;
					}
				}
			}

			// Going down a ramp needs characterLayerID - 2 >= 0, because the new ground is two
			// layers below the current parent.
			if (this.characterLayerID - 1 > 0) {
				CuteTile destinationRealGroundTile = this.getTile(this.characterLayerID - 1, destinationColumnID, destinationRowID);

				// The current ground must ramp down in this direction, and the cell one layer down
				// at the target must be free or continue the ramp downward.
				if (this.isRampDown(this.getTileBelowCharacter(), movementDirection) && 
					(!destinationRealGroundTile.isMovementBlocker() || this.isRampDown(destinationRealGroundTile, movementDirection))) {
	
					CuteLayer destinationGroundLayer = this.tmxGroup.get(this.characterLayerID - 2);
					CuteTile destinationGroundTile = (CuteTile)destinationGroundLayer.getTMXTile(destinationColumnID, destinationRowID);
					destinationParentLayer = this.tmxGroup.get(this.characterLayerID - 1);

					this.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationRealGroundTile, switchLayerAnimation);

					return;
				}
			}

			return;
		}

		// The remaining cases read the layer under the character, so a character on layer 0 cannot
		// step into an open cell.
		if (this.characterLayerID - 1 < 0) {
			return;
		}

		// The target cell is open at the character's level, so the tile one layer down decides
		// between a flat walk, a block, a swim or a fall.
		CuteTile destinationGroundTile = this.getTile(this.characterLayerID - 1, destinationColumnID, destinationRowID);

		// Flat walk: same layers as now, just another column or row.
		if (destinationGroundTile.canStandOn()) {
			CuteLayer destinationGroundLayer = this.tmxGroup.get(this.characterLayerID - 1); 
			CuteTile realDestinationGroundTile = (CuteTile)destinationGroundLayer.getTMXTile(destinationColumnID, destinationRowID);
			destinationParentLayer = this.tmxGroup.get(this.characterLayerID);

			this.moveEntity(destinationGroundLayer, realDestinationGroundTile, destinationParentLayer, destinationParentTile, switchLayerAnimation);

			return;
		} else if (destinationGroundTile.isMovementBlocker()) {
			return;
		} else if (destinationGroundTile.isWater()) {
			// Swimming drops the character one layer, with the water tile as its parent, so it needs
			// a layer under the water. East and west moves reverse the animation and delay the splash.
			if (this.swim && this.characterLayerID - 2 >= 0) {
				// The swim guard ensures there is a layer two below, and the water tile becomes
				// the character's parent tile.
				CuteLayer destinationGroundLayer = this.tmxGroup.get(this.characterLayerID - 2); 
				CuteTile realDestinationGroundTile = (CuteTile)destinationGroundLayer.getTMXTile(destinationColumnID, destinationRowID);
				destinationParentLayer = this.tmxGroup.get(this.characterLayerID - 1);

				// East and west moves are true here, which both reverses the animation and delays
				// the splash in playWaterSplash.
				reverseAnimation = movementDirection == MOVEMENT_WEST || movementDirection == MOVEMENT_EAST;

				if (this.moveEntity(destinationGroundLayer, realDestinationGroundTile, destinationParentLayer, destinationGroundTile, reverseAnimation)) {
					this.playWaterSplash(reverseAnimation);
				}
			}

			return;
		} else if (this.characterLayerID - 2 < 0) {
			return;
		} else if (!this.getTile(this.characterLayerID - 2, destinationColumnID, destinationRowID).canStandOn()) {
			return;
		}

		// Read before moving, because afterwards the character's fields point at the new cell.
		CuteTile oldTile = this.getTileBelowCharacter();
		CuteLayer destinationGroundLayer = this.tmxGroup.get(this.characterLayerID - 2);

		// Falls one layer onto a standable tile two layers down. The bounce plays only when the
		// move succeeded and the step was not a walk down a ramp.
		if (this.moveEntity(destinationGroundLayer, (CuteTile)destinationGroundLayer.getTMXTile(destinationColumnID, destinationRowID), this.tmxGroup.get(this.characterLayerID - 1), destinationGroundTile, movementDirection == MOVEMENT_NORTH) && 
			!this.isRampDown(oldTile, movementDirection)) {
			this.playBounce();
		}
	}

	/**
	 * The four wrappers differ only in their offset and direction; only the northward move passes
	 * true for the layer-switch animation.
	 */
	private void moveCharacterDown() {
		this.moveCharacter(this.characterColumnID, this.characterRowID + 1, MOVEMENT_SOUTH, false);
	}

	private void moveCharacterLeft() {
		this.moveCharacter(this.characterColumnID - 1, this.characterRowID, MOVEMENT_WEST, false);
	}

	private void moveCharacterRight() {
		this.moveCharacter(this.characterColumnID + 1, this.characterRowID, MOVEMENT_EAST, false);
	}

	private void moveCharacterUp() {
		this.moveCharacter(this.characterColumnID, this.characterRowID - 1, MOVEMENT_NORTH, true);
	}

	/**
	 * Only a move that Character.move accepts changes the scene's position fields, the camera and
	 * the HUD, and the boolean result lets callers play sounds only for real moves.
	 */
	protected boolean moveEntity(CuteLayer destinationGroundLayer, CuteTile destinationGroundTile, CuteLayer destinationParentLayer, CuteTile destinationParentTile, boolean switchLayerAnimation) {
		if (GameScene.character.move(destinationGroundLayer, 
									 destinationGroundTile, 
									 destinationParentLayer, 
									 destinationParentTile, 
									 switchLayerAnimation)) {

			// The new layer is the parent tile's layer, capped at the last layer index of the
			// group.
			this.characterLayerID = Math.min(destinationParentTile.mLayerID, this.tmxGroup.size() - 1);
			this.characterColumnID = destinationParentTile.getTileColumn();
			this.characterRowID = destinationParentTile.getTileRow();

			this.moveCamera(destinationParentTile);

			// The tile buttons exist only inside the HUD scene, so they are refreshed only while
			// it is the active child scene.
			if (this.getChildScene() == this.hudScene) {
				this.refreshTileButtons();
			}

			Log.i(this.getClass().toString(), "moving to: " + destinationParentTile);

			return true;
		}

		return false;
	}

	/**
	 * Reads the key code from the event rather than from the keyCode argument, and returns false
	 * for keys other than the four direction keys so they are handled elsewhere.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
			this.moveCharacterUp();
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			this.moveCharacterRight();
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
			this.moveCharacterDown();
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			this.moveCharacterLeft();
			return true;
		} else {
			return false;
		}
	}

	public void onPause() {
	}

	/**
	 * Re-enables the touch handlers, which every handler checks through interactionEnabled.
	 */
	public void onResume() {
		this.interactionEnabled = true;
	}

	/**
	 * Called from runnableZoom on the update thread, after the map and the character have been
	 * scaled and before the camera is recentered.
	 */
	protected void onZoom(float newZoom) {
		/*
		 * Subclasses may override this.
		 */
	}

	/**
	 * Marks the tiles as visible from the top layer down, stopping at a shadow.
	 */
	private void optimizeTMXTileVisibility() {
		CuteTile tile;
		int columnID;
		int rowID;
		int layerID;

		// Rows are scanned from the front row (the largest row index) back, and within each column
		// layers are scanned from the top down, each marked visible until the stop condition is
		// met.
		for (rowID = this.tmxGroup.tileRows - 1; rowID >= 0; rowID--) {
			for (columnID = 0; columnID < this.tmxGroup.tileColumns; columnID++) {
				for (layerID = this.tmxGroup.size() - 1; layerID >= 0; layerID--) {
					tile = this.getTile(layerID, columnID, rowID);
					tile.visible = true;

					// The stop needs a row in front, a layer index above 1 and standable tiles in
					// front on both this layer and the one below, so the last row and layers 0 and
					// 1 never stop the scan. Tiles below the stop keep their previous visible
					// flag.
					if (tile.showsShadows() && 
						rowID < this.tmxGroup.tileRows - 1 && 
						this.getTile(layerID, columnID, rowID + 1).canStandOn() && 
						layerID > 1 && 
						this.getTile(layerID - 1, columnID, rowID + 1).canStandOn()) {
						/*
						 * The tiles below a shadow are drawn by the tileset already,
						 * so they are not marked visible.
						 */
						break;
					}
				}
			}
		}
	}

	/**
	 * One-shot timer: after 0.15 s it plays the sound and then unregisters itself from this scene.
	 */
	private void playBounce() {
		final TimerHandler timer = new TimerHandler(0.15f, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				GameActivity.instance.bounceSound.play();
				GameScene.this.unregisterUpdateHandler(pTimerHandler);
			}
		});

		this.registerUpdateHandler(timer);
	}

	/**
	 * When the flag is true the splash plays 0.2 s later through a self-removing timer, otherwise
	 * it plays at once.
	 */
	private void playWaterSplash(boolean propagationDelay) {
		if (!propagationDelay) {
			GameActivity.instance.waterSplashSound.play();
		} else {
			final TimerHandler timer = new TimerHandler(0.2f, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					GameActivity.instance.waterSplashSound.play();
					GameScene.this.unregisterUpdateHandler(pTimerHandler);
				}
			});

			this.registerUpdateHandler(timer);
		}
	}

	/**
	 * Repositions the shared HUD sprites at a new height: hearts from x = 0 rightward, and the key
	 * and jar groups from the right edge leftward. For example, with a camera 800 wide, a key
	 * sprite 32 wide and a label 40 wide, the key sits at 768, its label at 728 and the butterfly
	 * jar at 728 - jarWidth - 23.
	 */
	private void refreshHearts(float positionY) {
		this.heart1.setPosition(0, positionY);
		this.heart2.setPosition(this.heart1.getWidth(), positionY);
		this.heart3.setPosition(this.heart2.getX() + this.heart2.getWidth(), positionY);

		// Each element is placed from the one to its right, so this order of calls must stay as it
		// is.
		this.keySprite.setPosition(this.camera.getWidth() - this.keySprite.getWidth(), positionY);
		this.keyText.setPosition(this.keySprite.getX() - this.keyText.getWidth(), positionY);

		this.jarButterflySprite.setPosition(this.keyText.getX() - this.jarButterflySprite.getWidth() - HUD_SPACING_X, positionY);
		this.jarButterflyText.setPosition(this.jarButterflySprite.getX() - this.jarButterflyText.getWidth(), positionY);

		this.jarBugSprite.setPosition(this.jarButterflyText.getX() - this.jarBugSprite.getWidth() - HUD_SPACING_X, positionY);
		this.jarBugText.setPosition(this.jarBugSprite.getX() - this.jarBugText.getWidth(), positionY);
	}

	/**
	 * Updates the pick-up preview and sets the enabled flag and color (green or red) of both tile
	 * buttons from the cells around the character.
	 */
	private void refreshTileButtons() {
		CuteTile tileBelowCharacter = this.getTile(this.characterLayerID - 1, this.characterColumnID, this.characterRowID);

		// The pick-up preview always shows the tile the character stands on.
		this.tileUpTile.setTextureRegion(tileBelowCharacter.getTextureRegion());

		// Pick-up is allowed only when a layer exists two below the character and the tile there
		// is moveable.
		if (this.characterLayerID > 1 && this.getTile(this.characterLayerID - 2, this.characterColumnID, this.characterRowID).isMoveable()) {
			this.tileUp = true;
			this.tileUpButton.setColor(0, 1, 0);
		} else {
			this.tileUp = false;
			this.tileUpButton.setColor(1, 0, 0);
		}

		// Put-down needs a tile on the stack, a layer below MAXIMUM_LAYERS, a stackable ground
		// tile and a cell above the character that is not moveable. The last check reads layer
		// characterLayerID + 1, so that layer must exist.
		if (this.tiles.size() > 0 && this.characterLayerID < MAXIMUM_LAYERS && tileBelowCharacter.isStackable() && !this.getTile(this.characterLayerID + 1, this.characterColumnID, this.characterRowID).isMoveable()) {
			this.tileDown = true;
			this.tileDownButton.setColor(0, 1, 0);
		} else {
			this.tileDown = false;
			this.tileDownButton.setColor(1, 0, 0);
		}
	}

	private void renderClimbButton() {
		// 100 by 100 toggle at the top-left of the HUD; each release flips climb and sets its
		// color to green (on) or red (off).
		this.climbButton = new Rectangle(5.0f, 5.0f, 100.0f, 100.0f) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (GameScene.this.interactionEnabled && pSceneTouchEvent.isActionUp()) {
					if (GameScene.this.climb) {
						GameScene.this.climb = false;
						GameScene.this.climbButton.setColor(1, 0, 0);
					} else {
						GameScene.this.climb = true;
						GameScene.this.climbButton.setColor(0, 1, 0);
					}
					return true;
				} else {
					return false;
				}
			}
		};
		this.hudScene.registerTouchArea(this.climbButton);

		// The initial color reflects climb as it stands when the HUD is first built.
		if (this.climb) {
			this.climbButton.setColor(0, 1, 0);
		} else {
			this.climbButton.setColor(1, 0, 0);
		}

		this.climbButton.setAlpha(0.6f);
		this.hudScene.attachChild(this.climbButton);
		Sprite climbSprite1 = new Sprite(4.0f, -30.0f, this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_ROCK));
		climbSprite1.setScale(0.5f);
		this.hudScene.attachChild(climbSprite1);
		Sprite climbSprite2 = new Sprite(4.0f, -50.5f, GameActivity.instance.boyTextureRegion);
		climbSprite2.setScale(0.5f);
		this.hudScene.attachChild(climbSprite2);
	}

	/**
	 * Creates the hearts, key and jars on the first call and afterwards only repositions them;
	 * either way it attaches them to the given scene. The heart row starts at x = 0, and the other
	 * group is laid out from the camera's right edge.
	 */
	private void renderHearts(Scene scene, float positionY) {
		if (this.heart1 == null) {
			this.heart1 = new Sprite(0.0f, positionY, GameActivity.instance.heartTextureRegion);
		} else {
			this.heart1.setPosition(0.0f, positionY);
		}
		scene.attachChild(this.heart1);

		if (this.heart2 == null) {
			this.heart2 = new Sprite(this.heart1.getWidth(), positionY, GameActivity.instance.heartTextureRegion);
		} else {
			this.heart2.setPosition(this.heart1.getWidth(), positionY);
		}
		scene.attachChild(this.heart2);

		if (this.heart3 == null) {
			this.heart3 = new Sprite(this.heart2.getX() + this.heart2.getWidth(), positionY, GameActivity.instance.heartTextureRegion);
		} else {
			this.heart3.setPosition(this.heart2.getX() + this.heart2.getWidth(), positionY);
		}
		scene.attachChild(this.heart3);

		// The key sprite and the other five right-hand elements are created together, so a null
		// key sprite means none of them exist yet.
		if (this.keySprite == null) {
			this.keySprite = new Sprite(this.camera.getWidth() - GameActivity.instance.keyTextureRegion.getWidth(), positionY, GameActivity.instance.keyTextureRegion);
			this.keySprite.setVisible(false);

			// The placeholder text gives the label a width before it is first positioned; the
			// label stays hidden until a count is set.
			this.keyText = new ChangeableText(0.0f, positionY, GameActivity.instance.fontSign, "99 x");
			this.keyText.setVisible(false);
			this.keyText.setPosition(this.camera.getWidth() - this.keySprite.getWidth() - this.keyText.getWidth(), positionY);

			this.jarButterflySprite = new Sprite(this.keyText.getX() - GameActivity.instance.jarButterflyTextureRegion.getWidth() - HUD_SPACING_X, positionY, GameActivity.instance.jarButterflyTextureRegion);
			this.jarButterflySprite.setVisible(false);

			this.jarButterflyText = new ChangeableText(0.0f, positionY, GameActivity.instance.fontSign, "99 x");
			this.jarButterflyText.setVisible(false);
			this.jarButterflyText.setPosition(this.jarButterflySprite.getX() - this.jarButterflyText.getWidth(), positionY);

			this.jarBugSprite = new Sprite(this.jarButterflyText.getX() - GameActivity.instance.jarBugTextureRegion.getWidth() - HUD_SPACING_X, positionY, GameActivity.instance.jarBugTextureRegion);
			this.jarBugSprite.setVisible(false);

			this.jarBugText = new ChangeableText(0.0f, positionY, GameActivity.instance.fontSign, "99 x");
			this.jarBugText.setVisible(false);
			this.jarBugText.setPosition(this.jarBugSprite.getX() - this.jarBugText.getWidth(), positionY);
		} else {
			this.keySprite.setPosition(this.camera.getWidth() - this.keySprite.getWidth(), positionY);
			this.keyText.setPosition(this.camera.getWidth() - this.keySprite.getWidth() - this.keyText.getWidth(), positionY);

			this.jarButterflySprite.setPosition(this.keyText.getX() - this.jarButterflySprite.getWidth() - HUD_SPACING_X, positionY);
			this.jarButterflyText.setPosition(this.jarButterflySprite.getX() - this.jarButterflyText.getWidth(), positionY);

			this.jarBugSprite.setPosition(this.jarButterflyText.getX() - this.jarBugSprite.getWidth() - HUD_SPACING_X, positionY);
			this.jarBugText.setPosition(this.jarBugSprite.getX() - this.jarBugText.getWidth(), positionY);
		}
		scene.attachChild(this.keySprite);
		scene.attachChild(this.keyText);
		scene.attachChild(this.jarButterflySprite);
		scene.attachChild(this.jarButterflyText);
		scene.attachChild(this.jarBugSprite);
		scene.attachChild(this.jarBugText);
	}

	private void renderMovementButtons(Scene scene, float positionY) {
		// cameraSpace is the height left below positionY. Up and down are full-width strips of a
		// quarter of that height, left and right are quarter-width strips of the full height, and
		// the center is the middle third in both directions. For example, with a HUD offset of 110
		// on a screen 800 high, cameraSpace is 690, so the up strip covers 110 to 282.5 and the
		// down strip covers 627.5 to 800.
		float cameraSpace = this.camera.getHeight() - positionY;

		// Arrow Up
		Rectangle arrowUp = new Rectangle(0, positionY, this.camera.getWidth(), cameraSpace / 4.0f) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (GameScene.this.interactionEnabled && pSceneTouchEvent.isActionUp()) {
					GameScene.this.moveCharacterUp();
					return true;
				} else {
					return false;
				}
			}
		};
		arrowUp.setVisible(false);
		scene.attachChild(arrowUp);
		scene.registerTouchArea(arrowUp);
		// ===========================================

		// Arrow Right
		Rectangle arrowRight = new Rectangle(0.75f * this.camera.getWidth(), positionY, this.camera.getWidth() / 4.0f, cameraSpace) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (GameScene.this.interactionEnabled && pSceneTouchEvent.isActionUp()) {
					GameScene.this.moveCharacterRight();
					return true;
				} else {
					return false;
				}
			}
		};
		arrowRight.setVisible(false);
		scene.attachChild(arrowRight);
		scene.registerTouchArea(arrowRight);
		// ===========================================

		// Arrow Down
		Rectangle arrowDown = new Rectangle(0, positionY + 0.75f * cameraSpace, this.camera.getWidth(), cameraSpace / 4.0f) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (GameScene.this.interactionEnabled && pSceneTouchEvent.isActionUp()) {
					GameScene.this.moveCharacterDown();
					return true;
				} else {
					return false;
				}
			}
		};
		arrowDown.setVisible(false);
		scene.attachChild(arrowDown);
		scene.registerTouchArea(arrowDown);
		// ===========================================

		// Arrow Left
		Rectangle arrowLeft = new Rectangle(0, positionY, this.camera.getWidth() / 4.0f, cameraSpace) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (GameScene.this.interactionEnabled && pSceneTouchEvent.isActionUp()) {
					GameScene.this.moveCharacterLeft();
					return true;
				} else {
					return false;
				}
			}
		};
		arrowLeft.setVisible(false);
		scene.attachChild(arrowLeft);
		scene.registerTouchArea(arrowLeft);
		// ===========================================

		// Button in the middle
		Rectangle centerButton = new Rectangle(this.camera.getWidth() / 3.0f, positionY + cameraSpace / 3.0f, this.camera.getWidth() / 3.0f, cameraSpace / 3.0f) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (GameScene.this.interactionEnabled && pSceneTouchEvent.isActionUp()) {
					// The center area logs the character's cell and position, then switches
					// between the HUD and the movement overlay.
					Log.i(this.getClass().toString(), "(" + GameScene.this.characterLayerID + "," + GameScene.this.characterColumnID + "," + GameScene.this.characterRowID + ") @ (" + GameScene.character.getX() + "," + GameScene.character.getY() + ")");

					if (GameScene.this.getChildScene() == GameScene.this.hudScene) {
						GameScene.this.showMovement();
					} else {
						GameScene.this.showHUD();
					}

					return true;
				} else {
					return false;
				}
			}
		};
		centerButton.setVisible(false);
		scene.attachChild(centerButton);
		scene.registerTouchArea(centerButton);
	}

	/**
	 * Mirrors the climb toggle at the top-right corner, 105 px in from the right edge; it compares
	 * the action with ACTION_UP instead of calling isActionUp.
	 */
	private void renderSwimButton() {
		this.swimButton = new Rectangle(this.camera.getWidth() - 105.0f, 5.0f, 100.0f, 100.0f) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if (GameScene.this.interactionEnabled && pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					if (GameScene.this.swim) {
						GameScene.this.swim = false;
						GameScene.this.swimButton.setColor(1, 0, 0);
					} else {
						GameScene.this.swim = true;
						GameScene.this.swimButton.setColor(0, 1, 0);
					}
					return true;
				} else {
					return false;
				}
			}
		};
		this.hudScene.registerTouchArea(this.swimButton);

		if (this.swim) {
			this.swimButton.setColor(0, 1, 0);
		} else {
			this.swimButton.setColor(1, 0, 0);
		}

		this.swimButton.setAlpha(0.6f);
		this.hudScene.attachChild(this.swimButton);
		Sprite swimSprite1 = new Sprite(this.camera.getWidth() - 104.0f, -45.0f, GameActivity.instance.boyTextureRegion);
		swimSprite1.setScale(0.5f);
		this.hudScene.attachChild(swimSprite1);
		Sprite swimSprite2 = new Sprite(this.camera.getWidth() - 104.0f, -45.0f, this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_WATER));
		swimSprite2.setScale(0.5f);
		this.hudScene.attachChild(swimSprite2);
	}

	/**
	 * Sets the position fields first, then either moves the existing shared character or creates
	 * it with the ground tile one layer below the start layer, which therefore must be at least 1.
	 */
	protected void setCharacterPosition(int startLayerID, int startColumnID, int startRowID) {
		this.characterLayerID = startLayerID;
		this.characterColumnID = startColumnID;
		this.characterRowID = startRowID;

		// An existing character is moved through the group-based overload and the camera follows
		// it.
		if (GameScene.character != null) {
			GameScene.character.move(this.tmxGroup, startLayerID, startColumnID, startRowID, true);

			this.moveCamera(this.getTileWithCharacter());

			// Before loadResources neither scene exists yet, so the HUD must exist to be shown.
			if (this.hudScene != null && this.getChildScene() == this.hudScene) {
				this.refreshTileButtons();
			}

			// Set every layer above the character to a certain transparency
			CuteLayer tmxLayer;
			// Layers at or below the start stay opaque, and each layer above fades by 0.0625 more;
			// for example, with the start at 2, layer 5 gets 1 - 0.0625 * 3 = 0.8125.
			for (int i = 0; i < this.tmxGroup.size(); i++) {
				tmxLayer = this.tmxGroup.get(i);

				if (i <= startLayerID) {
					tmxLayer.setAlpha(1.0f);
				} else {
					tmxLayer.setAlpha(1.0f - 0.0625f * (i - startLayerID));
				}
			}
		} else {
			// First-time creation: the character is built on the start cell and given a net, and
			// only the camera is moved.
			CuteLayer startLayer = this.tmxGroup.get(startLayerID);
			CuteTile startParentTile = (CuteTile)startLayer.getTMXTile(startColumnID, this.characterRowID);
			CuteLayer startGroundLayer = this.tmxGroup.get(startLayerID - 1);
			CuteTile startGroundTile = (CuteTile)startGroundLayer.getTMXTile(startColumnID, this.characterRowID);

			GameScene.character = new Character(this.tmxController, startGroundLayer, startGroundTile, startLayer, startParentTile, GameActivity.instance.boyTextureRegion, this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_SPEECH_BUBBLE));
			GameScene.character.setHasNet(true);

			this.moveCamera(startParentTile);
		}
	}

	/**
	 * Set the zoom factor for the camera, clamped to the allowed range.
	 */
	public void setZoom(final float zoom) {
		// Clamps the request into the allowed range; an unchanged result posts nothing.
		float newZoom = Math.max(this.zoomMinimum, Math.min(this.zoomMaximum, zoom));

		// The scale change is posted to the engine's update thread through runnableZoom instead of
		// being applied here.
		if (this.zoom != newZoom) {
			this.zoom = newZoom;
			GameActivity.instance.runOnUpdateThread(this.runnableZoom);
		}
	}

	/**
	 * Builds the HUD on the first call: a dark bar 110 high with the climb and swim toggles,
	 * pick-up and put-down buttons either side of the center, then movement areas and hearts below
	 * the bar. Later calls only refresh the buttons and move the shared hearts back to y = 110.
	 */
	protected void showHUD() {
		if (this.hudScene != null) {
			this.refreshTileButtons();
			this.refreshHearts(110.0f);
		} else {
			this.hudScene = new CameraScene(this.camera);

			Rectangle hudRectangle = new Rectangle(0.0f, 0.0f, this.camera.getWidth(), 110.0f);
			hudRectangle.setColor(0, 0, 0);
			hudRectangle.setAlpha(0.55f);
			this.hudScene.attachChild(hudRectangle);

			this.renderClimbButton();
			this.renderSwimButton();

			// Puts the pick-up button's right edge 3 px left of center, using the 100 px climb
			// button width; for example, with a camera 480 wide it spans 137 to 237, and the
			// put-down button starts at 243.
			float xOffset = this.camera.getWidth() / 2.0f - (this.climbButton.getWidth() + 3.0f);
			// ===========================================

			{
				this.tileUpButton = new Rectangle(xOffset, 5, 100, 100) {
					@Override
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
						if (GameScene.this.interactionEnabled && pSceneTouchEvent.isActionUp() && GameScene.this.tileUp) {
							// Pick-up: the ground tile's ID is pushed onto the stack, the tile is
							// cleared, and the character drops one layer into the emptied cell.
							CuteTile fromTile = GameScene.this.getTile(GameScene.this.characterLayerID - 1, GameScene.this.characterColumnID, GameScene.this.characterRowID);

							GameScene.this.tiles.add(fromTile.getGlobalTileID());

							Log.i(this.getClass().toString(), "GlobalTileID before: " + GameScene.this.tiles.get(GameScene.this.tiles.size() - 1));

							// Remove the tile.
							fromTile.clearTile();

							Log.i(this.getClass().toString(), "GlobalTileID after: " + GameScene.this.tiles.get(GameScene.this.tiles.size() - 1));

							CuteLayer fromGroundLayer = GameScene.this.tmxGroup.get(GameScene.this.characterLayerID - 2);

							// After this move succeeds, characterLayerID is one lower, so later
							// reads of characterLayerID refer to the emptied tile's layer.
							GameScene.this.moveEntity(fromGroundLayer, (CuteTile)fromGroundLayer.getTMXTile(GameScene.this.characterColumnID, GameScene.this.characterRowID), GameScene.this.tmxGroup.get(GameScene.this.characterLayerID - 1), fromTile, false);

							// Show the tile at the new character position because of the bumbe
							((CuteTile)fromGroundLayer.getTMXTile(GameScene.this.characterColumnID, GameScene.this.characterRowID)).visible = true;

							// The tile behind the new ground is also made visible, because a
							// shadow may have hidden it; row 0 has nothing behind it.
							if (GameScene.this.characterRowID > 0) {
								((CuteTile)fromGroundLayer.getTMXTile(GameScene.this.characterColumnID, GameScene.this.characterRowID - 1)).visible = true;
							}

							// If any neighbour on the emptied tile's layer (checked west, north,
							// east, then south) is water, the hole fills with water; otherwise it
							// stays empty.
							if (GameScene.this.characterColumnID > 0 && GameScene.this.getTile(GameScene.this.characterLayerID, GameScene.this.characterColumnID - 1, GameScene.this.characterRowID).getGlobalTileID() == CuteTile.GLOBAL_TILE_ID_WATER) {
								fromTile.setGlobalTileID(GameScene.this.tmxController.tmxMap, CuteTile.GLOBAL_TILE_ID_WATER);
							} else if (GameScene.this.characterRowID > 0 && GameScene.this.getTile(GameScene.this.characterLayerID, GameScene.this.characterColumnID, GameScene.this.characterRowID - 1).getGlobalTileID() == CuteTile.GLOBAL_TILE_ID_WATER) {
								fromTile.setGlobalTileID(GameScene.this.tmxController.tmxMap, CuteTile.GLOBAL_TILE_ID_WATER);
							} else if (GameScene.this.characterColumnID + 1 < GameScene.this.tmxGroup.tileColumns && GameScene.this.getTile(GameScene.this.characterLayerID, GameScene.this.characterColumnID + 1, GameScene.this.characterRowID).getGlobalTileID() == CuteTile.GLOBAL_TILE_ID_WATER) {
								fromTile.setGlobalTileID(GameScene.this.tmxController.tmxMap, CuteTile.GLOBAL_TILE_ID_WATER);
							} else if (GameScene.this.characterRowID + 1 < GameScene.this.tmxGroup.tileRows && GameScene.this.getTile(GameScene.this.characterLayerID, GameScene.this.characterColumnID, GameScene.this.characterRowID + 1).getGlobalTileID() == CuteTile.GLOBAL_TILE_ID_WATER) {
								fromTile.setGlobalTileID(GameScene.this.tmxController.tmxMap, CuteTile.GLOBAL_TILE_ID_WATER);
							}

							// Shadows are recomputed for the block around the character on both
							// the new ground layer and the emptied tile's layer.
							TMXController.calculateNewShadows(GameScene.this.tmxGroup, GameScene.this.characterLayerID - 1, GameScene.this.tmxGroup.get(GameScene.this.characterLayerID - 1), GameScene.this.characterColumnID - 1, GameScene.this.characterColumnID + 2, GameScene.this.characterRowID - 1, GameScene.this.characterRowID + 2);
							TMXController.calculateNewShadows(GameScene.this.tmxGroup, GameScene.this.characterLayerID, GameScene.this.tmxGroup.get(GameScene.this.characterLayerID), GameScene.this.characterColumnID - 1, GameScene.this.characterColumnID + 2, GameScene.this.characterRowID - 1, GameScene.this.characterRowID + 2);

							GameScene.this.refreshTileButtons();

							// The put-down preview now shows the tile just picked up, which is the
							// top of the stack.
							GameScene.this.tileDownTile.setTextureRegion(GameScene.this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(GameScene.this.tiles.get(GameScene.this.tiles.size() - 1)));

							return true;
						} else {
							return false;
						}
					}
				};
				this.hudScene.registerTouchArea(this.tileUpButton);

				// The initial pick-up state uses the same rule as refreshTileButtons.
				if (this.characterLayerID > 1 && this.getTile(this.characterLayerID - 2, this.characterColumnID, this.characterRowID).isMoveable()) {
					this.tileUp = true;
					this.tileUpButton.setColor(0, 1, 0);
				} else {
					this.tileUp = false;
					this.tileUpButton.setColor(1, 0, 0);
				}

				this.tileUpButton.setAlpha(0.6f);
				this.hudScene.attachChild(this.tileUpButton);
				// The preview sprite starts with the texture of the tile the character currently
				// stands on.
				this.tileUpTile = new Sprite(xOffset - 1, -40, this.getTile(this.characterLayerID - 1, this.characterColumnID, this.characterRowID).getTextureRegion());
				this.tileUpTile.setScale(0.5f);
				this.hudScene.attachChild(this.tileUpTile);
				Sprite tileUpArrow = new Sprite(33 + xOffset, 34, GameActivity.instance.arrowUpTextureRegion);
				this.hudScene.attachChild(tileUpArrow);
			}
			// ===========================================

			{
				// The put-down button starts 3 px right of the camera's center.
				xOffset = this.camera.getWidth() / 2.0f + 3.0f;

				this.tileDownButton = new Rectangle(xOffset, 5, 100, 100) {
					@Override
					public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
						if (GameScene.this.interactionEnabled && pSceneTouchEvent.isActionUp() && GameScene.this.tileDown) {
							Log.i(this.getClass().toString(), "characterLayerID=" + GameScene.this.characterLayerID + " tmxGroup.size()=" + GameScene.this.tmxGroup.size());

							// A new empty layer is added before the group runs out, so a layer
							// still exists above the character after it moves up.
							if (GameScene.this.characterLayerID == GameScene.this.tmxGroup.size() - 2) {
								GameScene.this.tmxController.addEmptyLayer(GameScene.this.tmxGroup);
							}

							// The top stack tile is placed into the character's own cell, which
							// becomes its new ground.
							CuteTile toTile = GameScene.this.getTileWithCharacter();

							toTile.setGlobalTileID(GameScene.this.tmxController.tmxMap, GameScene.this.tiles.remove(GameScene.this.tiles.size() - 1));

							// If the placed tile casts a shadow onto a standable, non-fence tile
							// in front, the old ground tile is hidden, following the shadow rule
							// in optimizeTMXTileVisibility.
							if (GameScene.this.characterRowID < GameScene.this.tmxGroup.tileRows - 1 && GameScene.this.getTileWithCharacter().showsShadows() && 
								!((CuteTile)GameScene.this.tmxGroup.get(GameScene.this.characterLayerID - 1).getTMXTile(GameScene.this.characterColumnID, GameScene.this.characterRowID + 1)).isFence() && 
								((CuteTile)GameScene.this.tmxGroup.get(GameScene.this.characterLayerID - 1).getTMXTile(GameScene.this.characterColumnID, GameScene.this.characterRowID + 1)).canStandOn()) {
								/*
								 * Hide the tile below the new shadow.
								 */
								GameScene.this.getTileBelowCharacter().visible = false;
							}

							// Incremented before moveEntity so that the new ground and parent
							// layers are computed from the raised position.
							GameScene.this.characterLayerID++;

							CuteLayer destinationGroundLayer = GameScene.this.tmxGroup.get(GameScene.this.characterLayerID - 1);

							GameScene.this.moveEntity(destinationGroundLayer, (CuteTile)destinationGroundLayer.getTMXTile(GameScene.this.characterColumnID, GameScene.this.characterRowID), GameScene.this.tmxGroup.get(GameScene.this.characterLayerID), GameScene.this.getTileWithCharacter(), false);

							// Shadows are recomputed on the placed tile's layer and the one below
							// it, around the character.
							TMXController.calculateNewShadows(GameScene.this.tmxGroup, GameScene.this.characterLayerID - 1, GameScene.this.tmxGroup.get(GameScene.this.characterLayerID - 1), GameScene.this.characterColumnID - 1, GameScene.this.characterColumnID + 2, GameScene.this.characterRowID - 1, GameScene.this.characterRowID + 2);
							TMXController.calculateNewShadows(GameScene.this.tmxGroup, GameScene.this.characterLayerID - 2, GameScene.this.tmxGroup.get(GameScene.this.characterLayerID - 2), GameScene.this.characterColumnID - 1, GameScene.this.characterColumnID + 2, GameScene.this.characterRowID - 1, GameScene.this.characterRowID + 2);

							GameScene.this.tileUpTile.setTextureRegion(GameScene.this.getTile(GameScene.this.characterLayerID - 1, GameScene.this.characterColumnID, GameScene.this.characterRowID).getTextureRegion());

							GameScene.this.refreshTileButtons();

							// With the stack empty, the preview falls back to the selector tile.
							if (GameScene.this.tiles.size() > 0) {
								GameScene.this.tileDownTile.setTextureRegion(GameScene.this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(GameScene.this.tiles.get(GameScene.this.tiles.size() - 1)));
							} else {
								GameScene.this.tileDownTile.setTextureRegion(GameScene.this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_SELECTOR));
							}

							return true;
						} else {
							return false;
						}
					}
				};
				this.hudScene.registerTouchArea(this.tileDownButton);

				if (this.tiles.size() > 0 && this.characterLayerID < MAXIMUM_LAYERS) {
					this.tileDownButton.setColor(0, 1, 0);
				} else {
					this.tileDownButton.setColor(1, 0, 0);
				}

				this.tileDownButton.setAlpha(0.6f);
				this.hudScene.attachChild(this.tileDownButton);
				// The put-down preview is built the same way: the top of the stack, or the
				// selector tile when the stack is empty.
				if (this.tiles.size() == 0) {
					this.tileDownTile = new Sprite(xOffset - 1, -40, this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_SELECTOR));
				} else {
					this.tileDownTile = new Sprite(xOffset - 1, -40, this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(this.tiles.get(this.tiles.size() - 1)));
				}
				this.tileDownTile.setScale(0.5f);
				this.hudScene.attachChild(this.tileDownTile);
				Sprite tileDownArrow = new Sprite(33 + xOffset, 34, GameActivity.instance.arrowDownTextureRegion);
				this.hudScene.attachChild(tileDownArrow);
			}
			// ===========================================

			this.renderMovementButtons(this.hudScene, hudRectangle.getHeight());

			this.renderHearts(this.hudScene, hudRectangle.getHeight());

			// The map stays visible behind the HUD because the child scene draws no background of
			// its own.
			this.hudScene.setBackgroundEnabled(false);
		}

		// Both the first and later calls end by making the HUD the active child scene.
		this.setChildScene(this.hudScene);
	}

	/**
	 * Builds the overlay on the first call, with movement areas over the whole screen and hearts
	 * at the top; later calls only reposition the shared hearts to y = 0.
	 */
	protected void showMovement() {
		if (this.movementScene == null) {
			this.movementScene = new CameraScene(this.camera);
			this.renderMovementButtons(this.movementScene, 0);
			this.renderHearts(this.movementScene, 0.0f);
			this.movementScene.setBackgroundEnabled(false);
		} else {
			this.refreshHearts(0.0f);
		}
		this.setChildScene(this.movementScene);
	}

	/**
	 * Runs on the update thread. It scales the map and the character, calls the subclass hook,
	 * then recenters directly on the character's tile, so the character must exist by then.
	 */
	private Runnable runnableZoom = new Runnable() {
		@Override
		public void run() {
			// Reads the zoom field when the runnable runs, so several setZoom calls posted before
			// it runs all apply the latest value.
			float newZoom = GameScene.this.zoom;
			GameScene.this.tmxMapEntity.setScale(newZoom);
			GameScene.character.setZoom(newZoom);
			GameScene.this.onZoom(newZoom);
			GameScene.this.moveCameraDirect(GameScene.this.getTileWithCharacter());
		}
	};

	/*
	 * Storm
	 */
	private final float transitionLoopSeconds = 0.05f;
	/**
	 * During a fade the timer ticks every 0.05 s and moves the filter alpha and the music volume
	 * by 0.025, so a full fade takes 40 ticks, or 2 seconds.
	 */
	private final float transitionAmount = 0.025f;
	private Tornado tornado;
	private Sprite screenFilter;
	private ParticleSystem waterDropSystem;
	/**
	 * stormStarted means rain and music have started during fade-in; stormRunning means the filter
	 * has reached full opacity; storm is the state requested by startStorm and stopStorm.
	 */
	private boolean stormStarted = false;
	private boolean stormRunning = false;
	protected boolean storm = false;
	private CameraScene stormScene;
	private TimerHandler stormTimer;
	/**
	 * One state machine on the storm timer. While storm is set it fades in quickly and then checks
	 * every 2.5 s whether the storm should end. Once storm is cleared and the tornado condition
	 * holds, it fades out quickly and then falls back to 2.5 s ticks.
	 */
	private ITimerCallback stormTimerCallback = new ITimerCallback() {
		@Override
		public void onTimePassed(final TimerHandler pTimerHandler) {
			Music stormMusic = GameActivity.instance.stormMusic;

			// Fade-in runs only until stormRunning is set; once set, later ticks only check the
			// end condition.
			if (GameScene.this.storm) {
				if (!GameScene.this.stormRunning) {
					/*
					 * Run the storm fade in.
					 */
					GameScene.this.stormTimer.setTimerSeconds(GameScene.this.transitionLoopSeconds);

					// The first fade-in tick starts the rain and the looping music at volume 0,
					// and tries to spawn a tornado.
					if (!GameScene.this.stormStarted) {
						GameScene.this.waterDropSystem.setParticlesSpawnEnabled(true);

						stormMusic.setLooping(true);
						stormMusic.setVolume(0.0f);
						stormMusic.play();

						GameScene.this.stormStarted = true;

						// The tornado spawns on a random tile of layer 2. When that tile is the
						// one under the character, no tornado is spawned on this pass and the
						// field keeps its previous value, null before the first tornado.
						CuteTile destinationGroundTile = GameScene.this.getTile(2, GameScene.this.rng.nextInt(GameScene.this.tmxGroup.tileColumns), GameScene.this.rng.nextInt(GameScene.this.tmxGroup.tileRows));

						if (destinationGroundTile != GameScene.this.getTileBelowCharacter()) {
							CuteLayer destinationParentLayer = GameScene.this.tmxGroup.get(destinationGroundTile.mLayerID + 1);
							CuteTile destinationParentTile = (CuteTile)destinationParentLayer.getTMXTile(
																		destinationGroundTile.getTileColumn(),
																		destinationGroundTile.getTileRow());
							GameScene.this.tornado = Tornado.spawn(GameScene.this.tmxController,
																   GameScene.this,
																   GameScene.this.tmxGroup.get(destinationGroundTile.mLayerID),
																   destinationGroundTile,
																   destinationParentLayer,
																   destinationParentTile);
						}
					}

					// Math.min clamps at exactly 1, which the equality test below needs after
					// repeated float additions.
					if (GameScene.this.screenFilter.getAlpha() < 1) {
						GameScene.this.screenFilter.setAlpha(Math.min(1, GameScene.this.screenFilter.getAlpha() + GameScene.this.transitionAmount));
					}

					if (stormMusic.getVolume() < 1) {
						stormMusic.setVolume(Math.min(1, stormMusic.getVolume() + GameScene.this.transitionAmount));
					}

					// Full opacity ends the fade-in and slows the timer to 2.5 s checks.
					if (GameScene.this.screenFilter.getAlpha() == 1) {
						GameScene.this.stormRunning = true;

						GameScene.this.stormTimer.setTimerSeconds(2.5f);
					}
				} else {
					// The storm ends by itself once the tornado starts fading out while it still
					// belongs to this scene, or at once when it has no tornado.
					if (GameScene.this.tornado == null || GameScene.this.tornado.fadeOut && GameScene.this.tornado.scene == GameScene.this) {
						GameScene.this.storm = false;
					}
				}
			} else {
				// Fade-out waits until the tornado is fading out in this scene, so stopStorm alone
				// does not start it. A storm without a tornado fades out at once.
				if (GameScene.this.stormRunning && (GameScene.this.tornado == null || GameScene.this.tornado.fadeOut && GameScene.this.tornado.scene == GameScene.this)) {
					// Only the first fade-out tick switches to the fast interval and stops new
					// raindrops; drops already falling expire on their own.
					if (GameScene.this.stormStarted) {
						/*
						 * Disable the storm.
						 */
						GameScene.this.stormTimer.setTimerSeconds(GameScene.this.transitionLoopSeconds);
						GameScene.this.waterDropSystem.setParticlesSpawnEnabled(false);

						GameScene.this.stormStarted = false;
					}

					if (GameScene.this.screenFilter.getAlpha() > 0) {
						GameScene.this.screenFilter.setAlpha(Math.max(0, GameScene.this.screenFilter.getAlpha() - GameScene.this.transitionAmount));
					}

					if (stormMusic.getVolume() > 0) {
						stormMusic.setVolume(Math.max(0, stormMusic.getVolume() - GameScene.this.transitionAmount));
					}

					// Math.max clamps at exactly 0, so this test fires: the music pauses and the
					// timer slows again.
					if (GameScene.this.screenFilter.getAlpha() == 0) {
						GameScene.this.stormRunning = false;
						stormMusic.pause();
	
						GameScene.this.stormTimer.setTimerSeconds(2.5f);
					}
				}
			}
		}
	};

	/**
	 * True while a storm is requested, or while a tornado exists and is not yet fading out.
	 */
	public boolean isStorm() {
		return this.storm || this.tornado != null && !this.tornado.fadeOut;
	}

	/**
	 * The storm overlay is built once and attached as a child entity, so it draws over the map
	 * while the HUD child scenes stay separate. Each call sets storm, and the timer does the rest.
	 */
	public void startStorm() {
		if (this.stormScene == null) {
			this.stormScene = new CameraScene(this.camera);
			this.stormScene.setBackgroundEnabled(false);

			// The timer runs as an update handler of the storm scene, so ticks begin only after
			// this scene is attached.
			this.stormScene.registerUpdateHandler(this.stormTimer);

			this.screenFilter = new Sprite(0, 0, this.camera.getWidth(), this.camera.getHeight(), GameActivity.instance.fogTextureRegion);
			this.screenFilter.setAlpha(0.0f);
			this.stormScene.attachChild(this.screenFilter);

			// Rain falls from a camera-sized rectangle, with between one and five drops spawned
			// per second and at most 50 alive at once.
			this.waterDropSystem = new ParticleSystem(new RectangleParticleEmitter(this.camera.getWidth() / 2.0f, this.camera.getHeight() / 4.0f, this.camera.getWidth(), this.camera.getHeight()), 1.0f, 5.0f, 50, GameActivity.instance.waterDropTextureRegion);
			this.waterDropSystem.addParticleInitializer(new VelocityInitializer(2.5f, 10.0f));
			this.waterDropSystem.addParticleInitializer(new AccelerationInitializer(0.0f, 25.0f));

			// Each drop is removed 10 seconds after it spawns.
			this.waterDropSystem.addParticleModifier(new ExpireModifier(10.0f));

			this.waterDropSystem.setParticlesSpawnEnabled(false); // will be enabled later
			this.stormScene.attachChild(this.waterDropSystem);

			// Attached only on this first build, so repeated calls add no second overlay.
			this.attachChild(this.stormScene);
		}

		// Setting the flag is enough, because the next timer tick starts or continues the fade-in.
		this.storm = true;
	}

	/**
	 * Only clears the request; the fade-out waits for the timer and the tornado condition.
	 */
	public void stopStorm() {
		this.storm = false;
	}

	/**
	 * A crown is removed first, or else an amulet; in either case a heart is lost, the player is
	 * sent home and a speech bubble shows for 5 seconds.
	 */
	public void tornadoHit() {
		if (GameScene.character.isWearingCrown()) {
			GameScene.character.setWearingCrown(false);
		} else if (GameScene.character.isWearingAmulet()) {
			GameScene.character.setWearingAmulet(false);
		}

		this.decreaseHearts();
		// goHome runs before haveSay, which passes this scene, so the bubble is tied to this
		// scene.
		GameActivity.instance.goHome();
		GameScene.character.haveSay(this, "I'm dizzy.", 5.0f);
	}
}
