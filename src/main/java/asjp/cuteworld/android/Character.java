/*
 * Player sprite that eases toward a target tile position, moves itself between tile entities, and
 * adds two vertical offsets when drawn: a ramp lift and a small idle bob. move records the new
 * ground and parent tiles and computes the target. It calls collidesWith on the entities of the
 * destination tile, then reparents at once or, with transitionTileLater, once onManagedUpdate
 * finds the sprite within 14.5 pixels of the target. onManagedUpdate also eases the offsets and
 * counts down the speech bubble from haveSay, whose position follows the sprite. The accessory
 * setters attach or detach shared sprites held by GameActivity.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class Character extends TMXSprite {
	private final static float MOVEMENT_DIFFERENCE_DIVIDER = 2;
	private final static float RAMP_OFFSET_Y = 20;

	private CuteTile destinationRenderTile;
	private CuteLayer destinationRenderLayer;
	private float offsetY;
	/**
	 * With this value and the divider of 2, each step is diff × elapsed × 4. For example, 100 px
	 * away at 1/60 s moves about 6.7 px, and any frame of 0.25 s or longer lands exactly on the
	 * target.
	 */
	protected float movementElapsedDivider = 0.125f;

	private GameScene speechScene = null;
	private Sprite speechBubble = null;
	private ChangeableText speech = null;
	private float speechSeconds = 0;

	/**
	 * The bob runs between -4 and 0 at 15 px per second, so each direction takes about 0.27 s.
	 */
	public float entityOffsetY = 0, entityOffsetLimitY = -4, entityOffsetSpeedY = -15;

	/**
	 * Attaches to the destination before detaching from the old tile, then makes the destination
	 * the current render tile.
	 */
	private final Runnable runnableCharacterDetachMove = new Runnable() {
		public void run() {
			destinationRenderTile.attachChild(Character.this);
			renderTile.detachChild(Character.this);
			renderLayer = destinationRenderLayer;
			renderTile = destinationRenderTile;
		}
	};

	private float zoom = 1;
	private boolean transitionTileLater = false;
	/**
	 * False only while a deferred reparent from move is still waiting for the sprite to get close
	 * enough.
	 */
	protected boolean transitionComplete = true;

	private boolean wearingCrown = false, wearingAntenna = false, wearingAmulet = false, hasNet = false;
	/**
	 * Starting equal to the position means no easing happens until move sets a target.
	 */
	protected float targetX = mX, targetY = mY;
	private TextureRegion speechBubbleTextureRegion;
	private CuteTile groundTile;
	private CuteLayer groundLayer;

	public Character(TMXController tmxController, CuteLayer groundLayer, CuteTile groundTile, CuteLayer parentLayer, CuteTile parentTile, TextureRegion pTextureRegion, TextureRegion speechBubbleTextureRegion) {
		super(parentLayer, parentTile, pTextureRegion, tmxController.tmxMap.getSharedVertexBuffer());
		this.speechBubbleTextureRegion = speechBubbleTextureRegion;

		this.groundLayer = groundLayer;
		this.groundTile = groundTile;

		// @note : The vertical offset depends on whether the ground tile is a ramp.
		calculateOffsetY();

		renderLayer = parentLayer;
		renderTile = parentTile;
		renderTile.attachChild(this);
	}

	/**
	 * Sets the offset outright at construction; later ramp changes are eased in onManagedUpdate
	 * instead.
	 */
	private void calculateOffsetY() {
		if (groundTile.isRamp()) {
			offsetY = RAMP_OFFSET_Y;
		} else {
			offsetY = 0;
		}
	}

	@Override
	protected void calculateTranslation() {
		super.calculateTranslation();

		// Both offsets are added to the inherited vertical translation and never to mY or targetY,
		// so they do not disturb the easing toward the target.
		translationDiffY += entityOffsetY + offsetY;
	}

	public boolean hasNet() {
		return hasNet;
	}

	public void haveSay(GameScene scene, String speechText, float seconds) {
		// A bubble already on another scene's map entity is moved onto this scene's map entity.
		if (speechScene != null && scene != speechScene) {
			speechScene.tmxMapEntity.detachChild(speechBubble);
			scene.tmxMapEntity.attachChild(speechBubble);
		}
		speechScene = scene;

		// The bubble is built on first use, and its text has a fixed capacity of 30 characters;
		// later calls only change the text and show it again.
		if (speechBubble == null) {
			float[] coordinates = speechCoordinates();
			speechBubble = new Sprite(coordinates[0], coordinates[1], speechBubbleTextureRegion) {
				@Override
				protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
					super.onManagedDraw(pGL, pCamera);
				}
			};
			speechBubble.setScaleCenter(0, 0);
			speechScene.tmxMapEntity.attachChild(speechBubble);
			speech = new ChangeableText(10, 71, GameActivity.instance.fontSpeech, speechText, HorizontalAlign.LEFT, 30);
			speech.setScaleCenter(0, 0);
			speechBubble.attachChild(speech);
		} else {
			speech.setText(speechText);
			speechBubble.setVisible(true);
		}
		// A value of zero or less leaves the bubble shown, because the countdown only runs while
		// it is above zero.
		speechSeconds = seconds;

	}

	public boolean isWearingAmulet() {
		return wearingAmulet;
	}

	public boolean isWearingAntenna() {
		return wearingAntenna;
	}

	public boolean isWearingCrown() {
		return wearingCrown;
	}

	public boolean move(CuteLayer destinationGroundLayer, CuteTile destinationGroundTile, CuteLayer destinationParentLayer, CuteTile destinationParentTile, boolean transitionTileLater) {
		this.groundLayer = destinationGroundLayer;
		this.groundTile = destinationGroundTile;

		this.parentLayer = destinationParentLayer;
		this.parentTile = destinationParentTile;

		destinationRenderLayer = destinationParentLayer;
		destinationRenderTile = destinationParentTile;

		this.transitionTileLater = transitionTileLater;
		targetX = parentTile.getTileX();
		// The target is the parent tile's corner, shifted by the parent layer's render and tile
		// offsets.
		targetY = parentTile.getTileY() + parentLayer.renderOffsetY + parentLayer.tileOffsetY;

		if (transitionTileLater) {
			transitionComplete = false;
		} else {
			GameActivity.instance.runOnUpdateThread(runnableCharacterDetachMove);
		}
		// Every entity already on the destination tile gets collidesWith; both branches return
		// true.
		if (destinationParentTile.mChildren != null) {
			final ArrayList<TMXSprite> entities = destinationParentTile.mChildren;
			final int entityCount = entities.size();
			for (int i = 0; i < entityCount; i++)
				entities.get(i).collidesWith(this);
			return true;
		} else
			return true;
	}

	/**
	 * The ground is taken from the layer directly below characterLayerID at the same column and
	 * row, so characterLayerID must be at least 1.
	 */
	public boolean move(TMXGroup tmxLayers, int characterLayerID, int characterColumnID, int characterRowID, boolean transitionTileLater) {
		CuteLayer destinationGroundLayer = tmxLayers.get(characterLayerID - 1);
		CuteTile destinationGroundTile = (CuteTile) destinationGroundLayer.getTMXTile(characterColumnID, characterRowID);

		CuteLayer destinationParentLayer = tmxLayers.get(characterLayerID);
		CuteTile destinationParentTile = (CuteTile) destinationParentLayer.getTMXTile(characterColumnID, characterRowID);

		return move(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, transitionTileLater);
	}

	/**
	 * Jumps straight to the target instead of easing and posts the reparent itself.
	 */
	public void moveDirect() {
		if (mX != targetX || mY != targetY) {
			GameActivity.instance.runOnUpdateThread(runnableCharacterDetachMove);
			setPosition(targetX, targetY);
			if (speechBubble != null) {
				float[] coordinates = speechCoordinates();
				speechBubble.setPosition(coordinates[0], coordinates[1]);
			}
		}
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		if (mX != targetX || mY != targetY) {
			float dX, dY;
			// Each axis moves half the remaining distance scaled by elapsed / 0.125, capped by min
			// or max at the full distance so it never overshoots.
			final float diffX = targetX - mX;
			if (diffX > 0)
				dX = Math.min(diffX, (diffX / MOVEMENT_DIFFERENCE_DIVIDER) * (pSecondsElapsed / movementElapsedDivider));
			else
				dX = Math.max(diffX, (diffX / MOVEMENT_DIFFERENCE_DIVIDER) * (pSecondsElapsed / movementElapsedDivider));

			final float diffY = targetY - mY;
			if (diffY > 0)
				dY = Math.min(diffY, (diffY / MOVEMENT_DIFFERENCE_DIVIDER) * (pSecondsElapsed / movementElapsedDivider));
			else
				dY = Math.max(diffY, (diffY / MOVEMENT_DIFFERENCE_DIVIDER) * (pSecondsElapsed / movementElapsedDivider));

			// @note : Send to ground when player get half way ;;
			if (transitionTileLater && transitionComplete == false && Math.abs(diffX) < 14.5f && Math.abs(diffY) < 14.5f) {
				transitionComplete = true;
				GameActivity.instance.runOnUpdateThread(runnableCharacterDetachMove);
			}
			setPosition(mX + dX, mY + dY);
			if (speechBubble != null) {
				float[] coordinates = speechCoordinates();
				speechBubble.setPosition(coordinates[0], coordinates[1]);
			}
		}

		// @note : Ramp Calculation
		if (groundTile.isRamp()) {
			if (offsetY != RAMP_OFFSET_Y) {
				float diff = RAMP_OFFSET_Y - offsetY;
				offsetY += Math.min(diff, (diff / MOVEMENT_DIFFERENCE_DIVIDER) * (pSecondsElapsed / 0.25f));
			}
		} else {
			if (offsetY != 0) {
				offsetY += Math.max(-offsetY, (-offsetY / MOVEMENT_DIFFERENCE_DIVIDER) * (pSecondsElapsed / 0.25f));
			}
		}

		// @note : Entity Animation
		entityOffsetY += entityOffsetSpeedY * pSecondsElapsed;
		// The offset bounces between the limit and zero, reversing speed at each end.
		if (entityOffsetY < entityOffsetLimitY) {
			entityOffsetY = entityOffsetLimitY;
			entityOffsetSpeedY *= -1;
		} else if (entityOffsetY > 0) {
			entityOffsetY = 0;
			entityOffsetSpeedY *= -1;
		}

		if (speechSeconds > 0) {
			speechSeconds -= pSecondsElapsed;
			if (speechSeconds <= 0)
				speechBubble.setVisible(false);
		}
	}

	public void setHasNet(boolean hasNet) {
		this.hasNet = hasNet;
		if (hasNet)
			attachChild(GameActivity.instance.getSpriteNet());
		else
			detachChild(GameActivity.instance.getSpriteNet());
	}

	public void setWearingAmulet(boolean wearingAmulet) {
		this.wearingAmulet = wearingAmulet;
		if (wearingAmulet)
			attachChild(GameActivity.instance.getSpriteAmulet());
		else
			detachChild(GameActivity.instance.getSpriteAmulet());
	}

	public void setWearingAntenna(boolean wearingAntenna) {
		this.wearingAntenna = wearingAntenna;
		if (wearingAntenna)
			attachChild(GameActivity.instance.getSpriteAntenna());
		else
			detachChild(GameActivity.instance.getSpriteAntenna());
	}

	public void setWearingCrown(boolean wearingCrown) {
		this.wearingCrown = wearingCrown;
		if (wearingCrown) {
			attachChild(GameActivity.instance.getSpriteCrown());
			// Sorting after the attach keeps the crown in Z order among the other children.
			sortChildren();
		} else
			detachChild(GameActivity.instance.getSpriteCrown());
	}

	/**
	 * Only the bubble position is refreshed here; speechCoordinates uses getX and getY, not zoom.
	 */
	public void setZoom(float zoom) {
		this.zoom = zoom;
		if (speechBubble != null) {
			float[] coordinates = speechCoordinates();
			speechBubble.setPosition(coordinates[0], coordinates[1]);
		}
	}

	private final float[] speechCoordinates() {
		// The bubble sits 92 px right of and 72 px above the sprite's position.
		return new float[] { (getX() + 46 + 46), (getY() - 36 - 36) };
	}
}
