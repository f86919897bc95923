/*
 * Pooled butterfly sprites that grow in at a tile, drift across the tile map, hop between tiles
 * and layers as they fly, and fade away when no tile is left under them or when they overlap the
 * player character. spawn takes a butterfly from the static free list or builds one, and the
 * detach runnable puts it back once its fade-out ends. The physics handler's onUpdate runs the
 * fades, the search for the tile under the butterfly and the rotation swing. onManagedUpdate swaps
 * the wing frames, picks random velocities and tests for a hit on GameScene.character. Moving the
 * sprite to another tile entity is posted to the update thread through runnables.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;

public class Butterfly extends TMXSprite {
	private final static float STANDARD_ROTATION_SPEED = 10;
	private final static int VELOCITY_MAXIMUM_X = 90;
	private final static int VELOCITY_MAXIMUM_Y = 45;
	private final static Random rng = new Random();
	/**
	 * Butterflies that have finished fading and been detached; spawn takes from the front and
	 * runnableDetach appends, so sprites are reused rather than allocated again.
	 */
	private static ArrayList<Butterfly> freeSprites = new ArrayList<Butterfly>();

	/**
	 * The constructor and restart both attach the butterfly to parentTile themselves, so nothing
	 * needs to be returned.
	 */
	public static synchronized void spawn(TMXController tmxController, GameScene scene, CuteLayer groundLayer, CuteTile groundTile, CuteLayer parentLayer, CuteTile parentTile) {
		if (freeSprites.size() == 0)
			new Butterfly(tmxController, scene, groundLayer, groundTile, parentLayer, parentTile);
		else {
			Butterfly sprite = freeSprites.remove(0);
			sprite.restart(scene, groundLayer, groundTile, parentLayer, parentTile);
		}
	}

	private CuteLayer destinationGroundLayer, destinationParentLayer;
	private CuteTile destinationGroundTile, destinationParentTile;
	private float rotationSpeed = STANDARD_ROTATION_SPEED;
	private final float rotationLimitMin, rotationLimitMax;
	private boolean fadeIn, fadeOut;
	public boolean catchable;
	/**
	 * Both start at zero, so the first onManagedUpdate swaps the frame at once and picks the first
	 * velocity.
	 */
	private long timeWait, lastAnimation;
	private BaseTextureRegion textureRegionWingsOut, textureRegionWingsIn;

	/**
	 * Posted once alpha reaches zero; it removes the sprite from its tile and makes it available
	 * to the next spawn.
	 */
	private final Runnable runnableDetach = new Runnable() {
		public void run() {
			parentTile.detachChild(Butterfly.this);
			freeSprites.add(Butterfly.this);
		}
	};

	/**
	 * Attaches to the destination tile before detaching from the old one, then makes the
	 * destination fields current; until it runs, onUpdate compares against destinationGroundTile
	 * so the same move is not posted twice.
	 */
	private final Runnable runnableDetachMove = new Runnable() {
		public void run() {
			destinationParentTile.attachChild(Butterfly.this);
			parentTile.detachChild(Butterfly.this);
			groundLayer = destinationGroundLayer;
			groundTile = destinationGroundTile;
			parentLayer = destinationParentLayer;
			parentTile = destinationParentTile;
		}
	};

	private final PhysicsHandler movementHandler = new PhysicsHandler(this) {
		@Override
		protected void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
			super.onUpdate(pSecondsElapsed, pEntity);

			// Alpha and scale both rise by 1 per second from 0, so fade-in takes about one second,
			// and the butterfly only becomes catchable once it is complete.
			if (fadeIn) {
				if (getAlpha() < 1) {
					setAlpha(getAlpha() + 1 * pSecondsElapsed);
					setScale(getScaleX() + 1 * pSecondsElapsed);
				} else {
					setAlpha(1);
					setScale(1);
					fadeIn = false;
					catchable = true;
				}
			} else if (fadeOut) {
				// Alpha falls by 1 per second while scale keeps growing; once alpha is at or below
				// zero the detach is posted.
				if (getAlpha() > 0) {
					setAlpha(getAlpha() - 1 * pSecondsElapsed);
					setScale(getScaleX() + pSecondsElapsed);
				} else {
					GameActivity.instance.runOnUpdateThread(runnableDetach);
				}
			} else {
				// Search order for the ground: first the layer below the current ground at the
				// sprite's right edge, then the current ground layer at that edge, then
				// getTileAbove. A null or blocking tile falls through to the next try.
				CuteTile newGroundTile = getTileBelow();

				// @note : No ground tile or it's blocking? Try the tile in front.
				if (newGroundTile == null || newGroundTile.isMovementBlocker()) {
					// @note : Calculate the tile ahead, and set it as ground tile.
					final float[] coords = parentLayer.convertLocalToSceneCoordinates(getX() + getWidthScaled(), parentTile.getTileY() - parentLayer.tileOffsetY);
					newGroundTile = (CuteTile) groundLayer.getTMXTileAt(coords[0], coords[1]);

					// @note : Still no ground tile or it's blocking?
					if (newGroundTile == null || newGroundTile.isMovementBlocker()) {
						// @note : Try the layer above, in case there's a bridge or something.
						newGroundTile = getTileAbove();
					}
				}

				// @note : No valid tile ahead or right below?
				if (newGroundTile == null) {
					// No ground anywhere, so the butterfly starts fading out and can no longer be
					// caught.
					fadeOut = true;
					catchable = false;
				} else if (newGroundTile != groundTile && newGroundTile != destinationGroundTile) {
					// @note : You reached a new tile.
					if (newGroundTile.mLayerID == groundTile.mLayerID) {
						// Same layer: only the tile changes, so the parent is the tile at the same
						// column and row in the current parent layer.
						CuteTile newParentTile = (CuteTile) parentLayer.getTMXTile(newGroundTile.getTileColumn(), newGroundTile.getTileRow());
						destinationGroundLayer = groundLayer;
						destinationGroundTile = newGroundTile;
						destinationParentLayer = parentLayer;
						destinationParentTile = newParentTile;
					} else {
						// Layer change: the parent layer is the one directly above the new ground,
						// looked up in scene.tmxGroup by layer ID plus one.
						destinationGroundLayer = (CuteLayer) newGroundTile.mTMXLayer;
						destinationGroundTile = newGroundTile;
						destinationParentLayer = scene.tmxGroup.get(newGroundTile.mLayerID + 1);
						CuteTile newParentTile = (CuteTile) destinationParentLayer.getTMXTile(newGroundTile.getTileColumn(), newGroundTile.getTileRow());
						destinationParentTile = newParentTile;
					}
					// destinationGroundTile now holds the new tile, so later frames skip this
					// branch until yet another tile is reached.
					GameActivity.instance.runOnUpdateThread(runnableDetachMove);
				}

				// @note : Swing back and forth between the rotation limits.
				mRotation += rotationSpeed * pSecondsElapsed;
				// With speed 10 the angle climbs to 20, is clamped there and reverses, then falls
				// to -2.5 and reverses again.
				if (mRotation < rotationLimitMin) {
					mRotation = rotationLimitMin;
					rotationSpeed *= -1;
				} else if (mRotation > rotationLimitMax) {
					mRotation = rotationLimitMax;
					rotationSpeed *= -1;
				}
			}
		}
	};
	private CuteLayer groundLayer;
	private CuteTile groundTile;

	private GameScene scene;

	private Butterfly(TMXController tmxController, GameScene scene, CuteLayer groundLayer, CuteTile groundTile, CuteLayer parentLayer, CuteTile parentTile) {
		super(parentLayer, parentTile, tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_BUTTERFLY_WINGS_OUT), tmxController.tmxMap.getSharedVertexBuffer());

		// With the standard speed of 10 this gives a maximum of 20 degrees and a minimum of -20 /
		// 8 = -2.5.
		rotationLimitMax = STANDARD_ROTATION_SPEED * 2;
		rotationLimitMin = -rotationLimitMax / 8;
		fadeIn = true;
		fadeOut = false;
		catchable = false;

		this.scene = scene;
		this.groundLayer = groundLayer;
		this.groundTile = groundTile;

		// Alpha and scale start at zero so the fade-in grows it from nothing, as on restart.
		setAlpha(0);
		setScale(0);

		textureRegionWingsOut = mTextureRegion;
		textureRegionWingsIn = tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_BUTTERFLY_WINGS_IN);

		registerUpdateHandler(movementHandler);
		parentTile.attachChild(this);
	}

	/**
	 * Returns null on layer 0 because no layer lies below it; otherwise it looks up the point at
	 * the sprite's right edge and the ground tile's row in the next lower layer.
	 */
	private CuteTile getTileBelow() {
		CuteTile newGroundTile;

		if (groundLayer.mLayerID == 0) {
			newGroundTile = null;
		} else {
			final float[] coords = groundLayer.convertLocalToSceneCoordinates(getX() + getWidthScaled(), groundTile.getTileY() - groundLayer.tileOffsetY);
			CuteLayer newGroundLayer = scene.tmxGroup.get(groundLayer.mLayerID - 1);
			newGroundTile = (CuteTile) newGroundLayer.getTMXTileAt(coords[0], coords[1]);
		}
		return newGroundTile;
	}

	/**
	 * Returns null when the parent layer is the topmost; otherwise it builds the point from the
	 * tile one layer higher at the same column and row, and looks it up in the current parent
	 * layer, which then serves as the new ground.
	 */
	private CuteTile getTileAbove() {
		CuteTile newGroundTile;
		if (parentLayer.mLayerID == scene.tmxGroup.size() - 1) {
			newGroundTile = null;
		} else {
			CuteLayer newParentLayer = scene.tmxGroup.get(parentLayer.mLayerID + 1);
			CuteTile newParentTile = (CuteTile) newParentLayer.getTMXTile(parentTile.getTileColumn(), parentTile.getTileRow());
			final float[] coords = newParentLayer.convertLocalToSceneCoordinates(getX() + getWidthScaled(), newParentTile.getTileY() - newParentLayer.tileOffsetY);
			newGroundTile = (CuteTile) parentLayer.getTMXTileAt(coords[0], coords[1]);
		}
		return newGroundTile;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Wings-in lasts up to 249 ms and wings-out up to 999 ms. Each switch to wings-in draws a
		// new velocity of 0–89 px/s across and 0–44 px/s down. Each switch back negates the Y
		// velocity so rising and sinking alternate, and it flips the rotation direction half the
		// time.
		final long timeSpan = System.currentTimeMillis() - lastAnimation;
		if (mTextureRegion == textureRegionWingsOut) {
			if (timeSpan >= timeWait) {
				mTextureRegion = textureRegionWingsIn;
				lastAnimation = System.currentTimeMillis();
				timeWait = rng.nextInt(250);

				movementHandler.setVelocity(rng.nextInt(VELOCITY_MAXIMUM_X), rng.nextInt(VELOCITY_MAXIMUM_Y));
			}
		} else {
			if (timeSpan >= timeWait) {
				mTextureRegion = textureRegionWingsOut;
				lastAnimation = System.currentTimeMillis();
				timeWait = rng.nextInt(1000);

				movementHandler.setVelocityY(-movementHandler.getVelocityY());

				if (rng.nextBoolean())
					rotationSpeed = rotationSpeed * -1; // Turn direction
			}
		}

		// The hit test runs only while no fade is active and the tile above the character does not
		// block movement. Both boxes are trimmed by fixed insets, and the strict comparisons mean
		// boxes that only touch at an edge do not count.
		if (fadeIn == false && fadeOut == false && scene.getTileAboveCharacter().isMovementBlocker() == false) {
			final float butterflyBeginX = getX() + 8;
			final float butterflyEndX = getX() + getWidthScaled() - 17;
			final float butterflyBeginY = getY() + 18;
			final float butterflyEndY = getY() + getHeightScaled() - 76;

			final float charBeginX = GameScene.character.getX() + 19;
			final float charEndX = GameScene.character.getX() + GameScene.character.getWidthScaled() - 18;
			final float charBeginY = GameScene.character.getY() + 65;
			final float charEndY = GameScene.character.getY() + GameScene.character.getHeightScaled() - 33;

			if (butterflyBeginX < charEndX && butterflyEndX > charBeginX && butterflyBeginY < charEndY && butterflyEndY > charBeginY) {
				// Setting fadeOut also stops the test above from matching again, so one butterfly
				// reports at most one hit.
				movementHandler.setEnabled(false);
				fadeOut = true;
				scene.butterflyHit();
			}
		}
	}

	public void restart(GameScene scene, CuteLayer groundLayer, CuteTile groundTile, CuteLayer parentLayer, CuteTile parentTile) {
		this.scene = scene;
		this.groundLayer = groundLayer;
		this.groundTile = groundTile;
		// A tile reached before the butterfly was freed must not hold back its next move.
		destinationGroundTile = null;
		setPosition(parentLayer, parentTile);
		fadeIn = true;
		fadeOut = false;
		movementHandler.setEnabled(true);
		setAlpha(0);
		setScale(0);
		parentTile.attachChild(this);
	}
}
