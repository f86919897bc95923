/*
 * Animates a pooled tornado sprite that drifts across a stack of tile layers, destroys plants,
 * fences and roofs along its path, and reports a hit to the scene when it touches the character.
 * spawn either takes an idle instance from a static pool or builds one, and both paths start it
 * transparent at scale zero and attached to a parent tile. Each frame, movementHandler fades it
 * in, then picks a ground tile ahead of it and queues a hop to the matching parent tile on the
 * update thread, while rotation, scale and velocity sweep between fixed limits. A player hit or
 * running out of ground fades it out, after which it detaches and returns to the pool.
 */
package asjp.cuteworld.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.IEntity;

public class Tornado extends TMXSprite {
	
	/**
	 * Shared by every instance for direction flips and for random re-placement of destroyed
	 * objects.
	 */
	private static final Random rng = new Random();
	
	/**
	 * Idle tornadoes waiting for reuse: runnableDetach adds one after its fade-out ends, and spawn
	 * removes from the front.
	 */
	private static ArrayList<Tornado> freeSprites = new ArrayList<Tornado>();
	/**
	 * Synchronized on the class, so two spawn calls never take the same pooled instance; the
	 * returned sprite is already attached to parentTile and fading in.
	 */
	public static synchronized Tornado spawn(
			final TMXController tmxController, final GameScene scene,
			final CuteLayer groundLayer, final CuteTile groundTile,
			final CuteLayer parentLayer, final CuteTile parentTile) {
		Tornado sprite;
		if (freeSprites.size() == 0)
			sprite = new Tornado(tmxController, scene, groundLayer, groundTile, parentLayer, parentTile);
		else {
			sprite = freeSprites.remove(0);
			sprite.restart(scene, groundLayer, groundTile, parentLayer, parentTile);
		}
		return sprite;
	}
	
	public GameScene scene;
	
	/**
	 * Tile the tornado stands on; each lookup for the next ground tile starts here, and it changes
	 * only on restart or when runnableDetachMove runs.
	 */
	private CuteLayer groundLayer;
	private CuteTile groundTile;
	
	/**
	 * Target of a queued hop, written in onUpdate and copied into the current fields by
	 * runnableDetachMove; destinationGroundTile also keeps the same hop from being queued again on
	 * frames before the runnable runs.
	 */
	private CuteLayer destinationGroundLayer;
	private CuteTile destinationGroundTile;
	private CuteLayer destinationParentLayer;
	private CuteTile destinationParentTile;
	
	/**
	 * Starting horizontal velocity in units per second, inside the 35..70 band that onUpdate keeps
	 * mVelocityX in.
	 */
	private final float baseMovementSpeed = 55.0f;
	private final float movementLimitXMin = 35.0f;
	private final float movementLimitXMax = 70.0f;
	private final float movementLimitYMin = -25.0f;
	private final float movementLimitYMax = 25.0f;
	/**
	 * Per-second rates that flip sign when their value hits a limit, so each value sweeps back and
	 * forth; horizontal velocity from 55 at +10 reaches 70 after 1.5 s, then falls to 35 over 3.5
	 * s.
	 */
	private float movementSpeedX = 10.0f;
	private float movementSpeedY = 10.0f;
	private float rotationSpeed = 10.0f;
	private final float rotationLimitMin = -3.5f;
	private final float rotationLimitMax = 5.5f;
	private float scaleSpeed = 0.1f;
	private final float scaleLimitMin = 1.0f;
	private final float scaleLimitMax = 1.125f;
	
	/**
	 * Select the phase in onUpdate; while either is set there is no steering and no player
	 * collision test.
	 */
	private boolean fadeIn;
	public boolean fadeOut;
	
	/**
	 * Global tile IDs of destroyed objects; checkTile draws from these at random to place objects
	 * on empty tiles.
	 */
	private ArrayList<Integer> tilesVanished = new ArrayList<Integer>();
	
	/**
	 * Built once per instance and reused on every post: one ends a fade-out by detaching and
	 * pooling, the other completes a hop.
	 */
	private final Runnable runnableDetach;
	private final Runnable runnableDetachMove;
	
	private Tornado(final TMXController tmxController, final GameScene scene,
			final CuteLayer groundLayer, final CuteTile groundTile,
			final CuteLayer parentLayer, final CuteTile parentTile) {
		super(parentLayer, parentTile,
				tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_TORNADO), tmxController.tmxMap.getSharedVertexBuffer());
		
		// Save parameters
		this.scene = scene;
		
		this.groundLayer = groundLayer;
		this.groundTile = groundTile;
		
		// Setup update handler
		this.registerUpdateHandler(this.movementHandler);
		this.fadeIn = true;
		this.fadeOut = false;
		this.runnableDetach = new Runnable() {
			@Override
			public void run() {
				Tornado.this.parentTile.detachChild(Tornado.this);
				Tornado.freeSprites.add(Tornado.this);
			}
		};
		this.runnableDetachMove = new Runnable() {
			@Override
			public void run() {
				// Attaching to the destination before detaching keeps the sprite in the scene
				// throughout; afterwards groundTile equals the destination, so no new hop is
				// queued until a different tile turns up.
				Tornado.this.destinationParentTile.attachChild(Tornado.this);
				Tornado.this.parentTile.detachChild(Tornado.this);
				
				Tornado.this.groundLayer = Tornado.this.destinationGroundLayer;
				Tornado.this.groundTile = Tornado.this.destinationGroundTile;
				Tornado.this.parentLayer = Tornado.this.destinationParentLayer;
				Tornado.this.parentTile = Tornado.this.destinationParentTile;
			}
		};
		// Alpha and scale start at zero so the fade-in grows the tornado from nothing, as on restart.
		this.setAlpha(0.0f);
		this.setScale(0.0f);
		// Vertical velocity starts at the handler's default, while horizontal starts at the middle
		// of its band.
		this.movementHandler.setVelocityX(this.baseMovementSpeed);
		// Random signs make the tornado's drift pattern differ from one tornado to the next.
		if (rng.nextBoolean()) this.movementSpeedX *= -1.0f;
		if (rng.nextBoolean()) this.movementSpeedY *= -1.0f;
		
		// Display the tornado
		parentTile.attachChild(this);
	}
	
	/**
	 * Returns the tile on the layer below groundLayer at the point x plus scaled width, at the
	 * current ground tile's top, or null on layer 0; relies on tmxGroup being indexed by mLayerID.
	 */
	private CuteTile getTileBelowGround() {
		CuteTile groundTile;
		float[] sceneCoords;
		
		if (this.groundLayer.mLayerID == 0) groundTile = null;
		else {
			sceneCoords = this.groundLayer.convertLocalToSceneCoordinates(this.getX()
					+ this.getWidthScaled(), this.groundTile.getTileY() - this.groundLayer.tileOffsetY);
			CuteLayer newGroundLayer = this.scene.tmxGroup.get(this.groundLayer.mLayerID - 1);
			groundTile = (CuteTile)newGroundLayer.getTMXTileAt(
					sceneCoords[0],
					sceneCoords[1]);
		}
		
		return groundTile;
	}
	
	/**
	 * Projects the same point through the layer above parentLayer and looks it up on parentLayer
	 * itself, so the result is a tile one layer higher than the current ground; returns null on
	 * the top layer.
	 */
	private CuteTile getTileAbove() {
		CuteTile groundTile;
		float[] sceneCoords;
		
		if (this.parentLayer.mLayerID == this.scene.tmxGroup.size() - 1) groundTile = null;
		else {
			CuteLayer newParentLayer = this.scene.tmxGroup.get(this.parentLayer.mLayerID + 1);
			CuteTile newParentTile = (CuteTile)newParentLayer.getTMXTile(
					this.parentTile.getTileColumn(), this.parentTile.getTileRow());
			sceneCoords = newParentLayer.convertLocalToSceneCoordinates(this.getX()
					+ this.getWidthScaled(), newParentTile.getTileY() - newParentLayer.tileOffsetY);
			groundTile = (CuteTile)this.parentLayer.getTMXTileAt(
					sceneCoords[0],
					sceneCoords[1]);
		}
		
		return groundTile;
	}
	
	/**
	 * Tests the tornado's box against the character's, both inset (the tornado's by 60 on the
	 * left, the character's by 19, 18, 65 and 33); strict comparisons mean touching edges don't
	 * count.
	 */
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		
		if (!this.fadeIn && !this.fadeOut && !this.scene.getTileAboveCharacter().isMovementBlocker()) {
			float spriteXMin = this.getX() + 60.0f;
			float spriteXMax = this.getX() + this.getWidthScaled();
			float spriteYMin = this.getY();
			float spriteYMax = this.getY() + this.getHeightScaled();
			
			float playerXMin = GameScene.character.getX() + 19.0f;
			float playerXMax = GameScene.character.getX() + GameScene.character.getWidthScaled() - 18.0f;
			float playerYMin = GameScene.character.getY() + 65.0f;
			float playerYMax = GameScene.character.getY() + GameScene.character.getHeightScaled() - 33.0f;
			
			if (spriteXMin < playerXMax && spriteXMax > playerXMin
					&& spriteYMin < playerYMax && spriteYMax > playerYMin) {
				// Stops the drift; setting fadeOut also keeps this test from firing again on later
				// frames.
				this.movementHandler.setEnabled(false);
				this.fadeOut = true;
				this.scene.tornadoHit();
			}
		}
	}
	
	/**
	 * Readies a pooled tornado like the constructor does, but keeps velocity, rotation and the
	 * speed signs from its last life before the random flips.
	 */
	public void restart(final GameScene scene,
			final CuteLayer groundLayer, final CuteTile groundTile,
			final CuteLayer parentLayer, final CuteTile parentTile) {
		// Save parameters
		this.scene = scene;
		
		this.groundLayer = groundLayer;
		this.groundTile = groundTile;
		// A tile reached before the tornado was freed must not hold back its next move.
		this.destinationGroundTile = null;
		
		// Reset properties
		this.setPosition(parentLayer, parentTile);
		this.fadeIn = true;
		this.fadeOut = false;
		if (rng.nextBoolean()) this.movementSpeedX *= -1.0f;
		if (rng.nextBoolean()) this.movementSpeedY *= -1.0f;
		// Re-enables the handler that a player hit disabled.
		this.movementHandler.setEnabled(true);
		this.setAlpha(0.0f);
		this.setScale(0.0f);
		
		// Display the tornado
		parentTile.attachChild(this);
	}
	
	/**
	 * Runs the fade phases and, between them, steering, object destruction and the back-and-forth
	 * of rotation, scale and velocity.
	 */
	private final PhysicsHandler movementHandler = new PhysicsHandler(this) {
		@Override
		protected void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
			super.onUpdate(pSecondsElapsed, pEntity);
			
			// Check if fading in or out
			if (Tornado.this.fadeIn) {
				// Alpha and scale rise by 1 per second, so a fade-in from zero lasts about a
				// second; both are clamped to 1 because the last frame can overshoot.
				if (Tornado.this.getAlpha() < 1.0f) {
					Tornado.this.setAlpha(Tornado.this.getAlpha() + 1.0f * pSecondsElapsed);
					Tornado.this.setScale(Tornado.this.getScaleX() + 1.0f * pSecondsElapsed);
				} else {
					Tornado.this.setAlpha(1.0f);
					Tornado.this.setScale(1.0f);
					
					Tornado.this.fadeIn = false;
				}
			} else if (Tornado.this.fadeOut) {
				// Alpha falls while scale keeps growing, so the tornado swells as it vanishes.
				if (Tornado.this.getAlpha() > 0.0f) {
					Tornado.this.setAlpha(Tornado.this.getAlpha() - 1.0f * pSecondsElapsed);
					Tornado.this.setScale(Tornado.this.getScaleX() + 1.0f * pSecondsElapsed);
				} else {
					GameActivity.instance.runOnUpdateThread(Tornado.this.runnableDetach);
				}
			} else {
				// Check for destructible objects
				CuteTile groundTile = getTileBelowGround();
				// Tall objects, plants and fences on the layer below are obstacles: plants and
				// fences are destroyed, and a tall object that survives makes the tornado climb a
				// layer.
				if (groundTile != null && (groundTile.isTall() || groundTile.isPlant()
						|| groundTile.isFence())) {
					if (!this.checkTile((CuteLayer)groundTile.mTMXLayer, groundTile)) {
						if (groundTile.isTall()) groundTile = getTileAbove();
					}
				} else if (groundTile == null || groundTile.isMovementBlocker()) {
					// With no usable ground below, the same point is tried on groundLayer itself,
					// then one layer up.
					float[] sceneCoords = Tornado.this.parentLayer.convertLocalToSceneCoordinates(Tornado.this.getX()
							+ Tornado.this.getWidthScaled(),
							Tornado.this.parentTile.getTileY() - Tornado.this.parentLayer.tileOffsetY);
					groundTile = (CuteTile)Tornado.this.groundLayer.getTMXTileAt(
							sceneCoords[0],
							sceneCoords[1]);
					if (groundTile == null || groundTile.isMovementBlocker()) {
						groundTile = getTileAbove();
					}
				}
				
				// Finish off the tornado if it's out of the screen
				if (groundTile == null) {
					Tornado.this.fadeOut = true;
				} else if (groundTile != Tornado.this.groundTile && groundTile != Tornado.this.destinationGroundTile) {
					// Reached only for a tile that differs from both the current ground and the
					// pending destination.
					CuteTile parentTile;
					// On the same layer the parent tile is taken from the current parentLayer;
					// otherwise the parent layer is the one just above the new ground, so ground
					// found on layer 2 gives parent layer 3.
					if (groundTile.mLayerID == Tornado.this.groundTile.mLayerID) {
						parentTile = (CuteTile)Tornado.this.parentLayer.getTMXTile(groundTile.getTileColumn(), groundTile.getTileRow());
						Tornado.this.destinationGroundLayer = Tornado.this.groundLayer;
						Tornado.this.destinationGroundTile = groundTile;
						Tornado.this.destinationParentLayer = Tornado.this.parentLayer;
						Tornado.this.destinationParentTile = parentTile;
					} else {
						Tornado.this.destinationGroundLayer = (CuteLayer)groundTile.mTMXLayer;
						Tornado.this.destinationGroundTile = groundTile;
						Tornado.this.destinationParentLayer = Tornado.this.scene.tmxGroup.get(groundTile.mLayerID + 1);
						parentTile = (CuteTile)Tornado.this.destinationParentLayer.getTMXTile(groundTile.getTileColumn(), groundTile.getTileRow());
						Tornado.this.destinationParentTile = parentTile;
					}
					
					// Check for plants and stuff to destroy
					checkTile(Tornado.this.groundLayer, Tornado.this.groundTile);
					// Also sweeps the tile one row up on both the ground and parent layers,
					// skipped on row 0, where no row exists above.
					if (Tornado.this.groundTile.getTileRow() - 1 >= 0) {
						CuteTile aboveTile = (CuteTile)Tornado.this.groundLayer.getTMXTile(Tornado.this.groundTile.getTileColumn(), Tornado.this.groundTile.getTileRow() - 1);
						checkTile(Tornado.this.groundLayer, aboveTile);
						aboveTile = (CuteTile)Tornado.this.parentLayer.getTMXTile(Tornado.this.groundTile.getTileColumn(), Tornado.this.groundTile.getTileRow() - 1);
						checkTile(Tornado.this.parentLayer, aboveTile);
					}
					
					Log.i(this.getClass().toString(), "Tornado was at ground layer " + Tornado.this.groundLayer.mLayerID
							+ " tile type " + Tornado.this.groundTile.getGlobalTileID());
					
					// Move the tornado to its destination tile on the update thread
					GameActivity.instance.runOnUpdateThread(Tornado.this.runnableDetachMove);
				}
				
				// Make the tornado rotate
				Tornado.this.mRotation += Tornado.this.rotationSpeed * pSecondsElapsed;
				// From 0 at +10 degrees per second the rotation hits 5.5 after 0.55 s, is clamped
				// and reverses, reaching -3.5 0.9 s later.
				if (Tornado.this.mRotation < Tornado.this.rotationLimitMin) {
					Tornado.this.mRotation = Tornado.this.rotationLimitMin;
					Tornado.this.rotationSpeed *= -1.0f;
				} else if (Tornado.this.mRotation > Tornado.this.rotationLimitMax) {
					Tornado.this.mRotation = Tornado.this.rotationLimitMax;
					Tornado.this.rotationSpeed *= -1.0f;
				}
				
				// Make the tornado scale
				Tornado.this.setScale(Tornado.this.mScaleX + Tornado.this.scaleSpeed * pSecondsElapsed);
				// At 0.1 per second, scale takes 1.25 s to go from 1.0 to 1.125.
				if (Tornado.this.mScaleX < Tornado.this.scaleLimitMin) {
					Tornado.this.setScale(Tornado.this.scaleLimitMin);
					Tornado.this.scaleSpeed *= -1.0f;
				} else if (Tornado.this.mScaleX > Tornado.this.scaleLimitMax) {
					Tornado.this.setScale(Tornado.this.scaleLimitMax);
					Tornado.this.scaleSpeed *= -1.0f;
				}
				
				// Make the tornado move horizontally
				this.mVelocityX += Tornado.this.movementSpeedX * pSecondsElapsed;
				// super.onUpdate has already moved the sprite this frame, so the adjusted velocity
				// takes effect on the next one.
				if (this.mVelocityX < Tornado.this.movementLimitXMin) {
					this.mVelocityX = Tornado.this.movementLimitXMin;
					Tornado.this.movementSpeedX *= -1.0f;
				} else if (this.mVelocityX > Tornado.this.movementLimitXMax) {
					this.mVelocityX = Tornado.this.movementLimitXMax;
					Tornado.this.movementSpeedX *= -1.0f;
				}
				
				// Make the tornado move vertically
				this.mVelocityY += Tornado.this.movementSpeedY * pSecondsElapsed;
				// Vertical velocity sweeps between -25 and 25, taking 5 s each way at 10 per
				// second.
				if (this.mVelocityY < Tornado.this.movementLimitYMin) {
					this.mVelocityY = Tornado.this.movementLimitYMin;
					Tornado.this.movementSpeedY *= -1.0f;
				} else if (this.mVelocityY > Tornado.this.movementLimitYMax) {
					this.mVelocityY = Tornado.this.movementLimitYMax;
					Tornado.this.movementSpeedY *= -1.0f;
				}
			}
		}
		
		// Same column and row on the layer below, or null on layer 0.
		private CuteTile getTileBelow(final CuteTile tile) {
			return tile.mLayerID > 0 ? (CuteTile)Tornado.this.scene.tmxGroup.get(tile.mLayerID - 1)
					.getTMXTile(tile.getTileColumn(), tile.getTileRow()) : null;
		}
		
		// Destroys plants, fences and roofs and returns true; on an empty tile, with a
		// one-in-three chance, re-places a destroyed object if the tile under it is plain
		// standable ground.
		private boolean checkTile(final CuteLayer layer, final CuteTile tile) {
			boolean checked = false;
			// Check for destructible objects
			if (tile.isPlant() || tile.isFence() || tile.isRoof()) {
				this.vanishTile(layer, tile);
				checked = true;
			} else if (tile.getGlobalTileID() == 0) {
				// Randomly place things that destroyed objects were covering
				if (Tornado.this.tilesVanished.size() > 0 && rng.nextInt(3) == 0) {
					CuteTile belowTile = this.getTileBelow(tile);
					if (belowTile != null && belowTile.canStandOn()
							&& belowTile.getGlobalTileID() != CuteTile.GLOBAL_TILE_ID_ROCK
							&& belowTile.getGlobalTileID() != CuteTile.GLOBAL_TILE_ID_WATER
							&& belowTile.getGlobalTileID() != CuteTile.GLOBAL_TILE_ID_STONE_SHORT
							&& belowTile.getGlobalTileID() != CuteTile.GLOBAL_TILE_ID_STONE_TALL
							&& !belowTile.isFence() && !belowTile.isStoneRamp()) {
						// Removing the chosen ID means each destroyed object is re-placed at most
						// once.
						int replacement = Tornado.this.tilesVanished.remove(rng.nextInt(Tornado.this.tilesVanished.size()));
						tile.setGlobalTileID(Tornado.this.scene.tmxController.tmxMap, replacement);
					}
				}
			}
			// A re-placement still returns false; only destruction counts as checked.
			return checked;
		}
		
		// Shows a disappearing effect with the object's tile ID and records that ID, reading it
		// before clearTile empties the tile.
		private void vanishTile(final CuteLayer layer, final CuteTile tile) {
			Disappearing.spawn(Tornado.this.scene.tmxController, layer, tile,
					tile.getGlobalTileID());
			Tornado.this.tilesVanished.add(tile.getGlobalTileID());
			tile.clearTile();
		}
	};
}
