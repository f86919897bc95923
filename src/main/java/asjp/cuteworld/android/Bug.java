package asjp.cuteworld.android;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.IEntity;

public class Bug extends TMXSprite {

	/** Random number generator. **/
	private final static Random rng = new Random();

	/** Standard X velocity. **/
	private final static float STANDARD_X_VELOCITY = 15.0f;

	/** Standard rotation speed. **/
	private final static float STANDARD_ROTATION_SPEED = 5.0f;

	private GameScene scene;

	private float rotationSpeed = STANDARD_ROTATION_SPEED;
	private float rotationLimitMin = -1.0f;
	private float rotationLimitMax = 4.0f;

	/** The ground tile the bug moves on. **/
	private CuteTile groundTile;

	/** The new ground tile. Used when the bug is moving tile to tile. **/
	private CuteTile newGroundTile;

	/** The new tile. Used when the bug is moving tile to tile. **/
	private CuteTile newBugTile;

	/** The ground layer the bug moves on. **/
	private CuteLayer groundLayer;

	/** Whether the bug is fading in. **/
	private boolean fadeIn = true;

	/**
	 * If the bug is fading out it will be removed from its tile when the opacity reaches 0.
	 **/
	private boolean fadeOut = false;

	/**
	 * Bugs that have finished fading out are kept here and reused by spawn instead of being
	 * created again.
	 */
	private static ArrayList<Bug> freeBugs = new ArrayList<Bug>();
	public static synchronized void spawn(TMXController tmxController, GameScene scene,
			CuteLayer groundLayer, CuteTile groundTile, CuteLayer parentLayer, CuteTile parentTile) {
		Bug sprite;

		// An empty pool means a new sprite; otherwise the oldest freed bug is restarted in the new
		// place.
		if (freeBugs.size() == 0) {
			sprite = new Bug(tmxController, scene, groundLayer, groundTile, parentLayer, parentTile);
		} else {
			sprite = freeBugs.remove(0);
			sprite.restart(scene, groundLayer, groundTile, parentLayer, parentTile);
		}

		// The factor is 0 to 0.05 in steps of 0.005. For example, a roll of 7 gives 0.035, a
		// rotation speed of 5.175 and an X velocity of 15.525.
		float rotationFactor = rng.nextInt(11) / 2.0f / 100.0f;
		sprite.rotationSpeed = STANDARD_ROTATION_SPEED + (STANDARD_ROTATION_SPEED * rotationFactor);

		sprite.bugHandler.setVelocityX((STANDARD_X_VELOCITY * rotationFactor) + STANDARD_X_VELOCITY);
	}

	private Bug(TMXController tmxController, GameScene scene, CuteLayer groundLayer, CuteTile groundTile, CuteLayer parentLayer, CuteTile parentTile) {
		super(parentLayer, parentTile, tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_BUG), tmxController.tmxMap.getSharedVertexBuffer());
		this.scene = scene;
		this.groundLayer = groundLayer;
		this.groundTile = groundTile;

		this.bugHandler.setVelocityX(STANDARD_X_VELOCITY);

		// Alpha and scale start at zero so the fade-in grows the bug from nothing.
		this.setAlpha(0.0f);
		this.setScale(0.0f);

		registerUpdateHandler(this.bugHandler);

		parentTile.attachChild(this);
	}

	private final PhysicsHandler bugHandler = new PhysicsHandler(this) {

		@Override
        protected void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
            super.onUpdate(pSecondsElapsed, pEntity);

            // Fading in raises alpha and scale by 1 per second, so it takes about one second and
            // then clamps both to exactly 1.
            if (fadeIn) {
    			if (getAlpha() < 1.0f) {
    				setAlpha(getAlpha() + (1.0f * pSecondsElapsed));
    				setScale(getScaleX() + (1.0f * pSecondsElapsed));
    			} else {
    				setAlpha(1.0f);
    				setScale(1.0f);
    				fadeIn = false;
    			}
            } else if (fadeOut) {
                // While fading out, the bug keeps growing as it turns transparent.
                if (getAlpha() > 0.0f) {
                    setAlpha(getAlpha() - (1.0f * pSecondsElapsed));
                    setScale(getScaleX() + (1.0f * pSecondsElapsed));
                } else {
                	// Detaching is posted to the update thread rather than done here, in the
                	// middle of this entity's own update.
                	GameActivity.instance.runOnUpdateThread(runnableDetach);
                }
            } else {
				// Convert the TMXSprite's local coordinates to scene coordinates.
				float[] centerInSceneCoords = parentLayer.convertLocalToSceneCoordinates(
						getX()+getWidthScaled(),
						parentTile.getTileY()-parentLayer.tileOffsetY);

				// Obtain the ground tile under the front edge of the TMXSprite.
	            CuteTile newFloorTile =
	            	(CuteTile)groundLayer.getTMXTileAt(centerInSceneCoords[0], centerInSceneCoords[1]);
	            // Walking off the map, onto a tile that cannot be stood on, or into water ends the
	            // bug.
	            if (newFloorTile == null
	            		|| !newFloorTile.canStandOn()
	            		|| newFloorTile.isWater()) {
	                fadeOut = true;
	                mRotation = 0.0f;
	            } else if (newFloorTile != groundTile && newFloorTile != newGroundTile) {
	            	/*
	            	 * A bug that walks into a tile with a movement blocker fades out,
	            	 * otherwise it moves over to the new tile.
	            	 */
                    CuteTile newParentTile = (CuteTile)parentLayer.getTMXTile(newFloorTile.getTileColumn(), newFloorTile.getTileRow());
                    if (newParentTile.isMovementBlocker()) {
                    	fadeOut = true;
    	                mRotation = 0.0f;
                    } else {
                        newGroundTile = newFloorTile;
                        newBugTile = newParentTile;

                        GameActivity.instance.runOnUpdateThread(runnableDetachMove);
                    }
	            }

	            // Bounce the rotation between its limits.
				mRotation += rotationSpeed * pSecondsElapsed;
				// Reversing the speed at either limit rocks the bug between -1 and 4.
				if (mRotation < rotationLimitMin) {
					mRotation = rotationLimitMin;
					rotationSpeed *= -1.0f;
				} else if (mRotation > rotationLimitMax) {
					mRotation = rotationLimitMax;
					rotationSpeed *= -1.0f;
				}
            }
        }
    };

	private final Runnable runnableDetach = new Runnable() {
		@Override
		public void run() {
			parentTile.detachChild(Bug.this);
			freeBugs.add(Bug.this);
		}
	};
	/**
	 * groundTile and parentTile change only here, on the update thread, after the bug is detached
	 * from the old tile.
	 */
	private final Runnable runnableDetachMove = new Runnable() {
		@Override
		public void run() {
			parentTile.detachChild(Bug.this);

            groundTile = newGroundTile;
            parentTile = newBugTile;
            parentTile.attachChild(Bug.this);
		}
	};

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
	    super.onManagedUpdate(pSecondsElapsed);

	    // Do a hit check but only if not fading and on the same layer and row of the character.
	    if (parentLayer == GameScene.character.parentLayer
	    		&& parentTile.getTileRow() == GameScene.character.parentTile.getTileRow()
	    		&& !fadeOut && !fadeIn) {
	    	// These pixel insets shrink each sprite to its visible body before the overlap test.
	    	int offPixelL = 3;
	    	int offPixelR = 3;
	    	int offPixelT = 79;
	    	int offPixelB = 29;
            float bugBeginL = mX + offPixelL;
            float bugEndR = mX + getWidthScaled() - offPixelR;
            float bugBeginT = mY + offPixelT;
            float bugEndB = mY + getHeightScaled() - offPixelB;

            int offPixelL2 = 19;
            int offPixelR2 = 18;
            int offPixelT2 = 65;
            int offPixelB2 = 33;
            float charBeginL = GameScene.character.getX() + offPixelL2;
            float charEndR = GameScene.character.getX() + GameScene.character.getWidthScaled() - offPixelR2;
            float charBeginT = GameScene.character.getY() + offPixelT2;
            float charEndB = GameScene.character.getY() + GameScene.character.getHeightScaled() - offPixelB2;

            if (bugBeginL < charEndR && bugEndR > charBeginL && bugBeginT < charEndB && bugEndB > charBeginT) {
    			bugHandler.setEnabled(false);
                // Setting fadeOut excludes this bug from later checks, so bugHit fires once per
                // bug.
                fadeOut = true;
                mRotation = 0.0f;
                scene.bugHit();
            }
	    }
	}

	/**
	 * This resets the spawn state. spawn then sets the rotation speed and the velocity.
	 */
	public void restart(GameScene scene, CuteLayer groundLayer, CuteTile groundTile, CuteLayer parentLayer, CuteTile parentTile) {
		this.scene = scene;
		this.groundLayer = groundLayer;
		this.groundTile = groundTile;
		// A tile reached before the bug was freed must not hold back its next move.
		newGroundTile = null;
		setPosition(parentLayer, parentTile);
		fadeIn = true;
		fadeOut = false;
		bugHandler.setEnabled(true);
		setAlpha(0.0f);
		setScale(0.0f);
		parentTile.attachChild(this);
	}
}
