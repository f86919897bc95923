/*
 * Plays a short cut scene over the game scene. It shows a bright background and a stretched floor
 * strip. The player's character slides in from the left and another character slides in from the
 * right, and both bob up and down. When the other character reaches its stopping point, a mirrored
 * speech bubble with fixed text appears and all movement stops. The constructor makes this scene
 * the parent's child and keeps the earlier child, and releasing a touch puts that earlier child
 * back.
 */
package asjp.cuteworld.android;

import org.anddev.andengine.entity.scene.CameraScene;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.HorizontalAlign;

public class CutScene extends CameraScene {
	private GameScene parentScene;
	private final Sprite otherPerson;
	private final Sprite myself;
	/**
	 * Vertical bob offset. It moves between entityOffsetLimitY and 0 at entityOffsetSpeedY units
	 * per second, and the sign of the speed flips at each bound.
	 */
	private float entityOffsetY = 0;
	private float entityOffsetLimitY = -10;
	private float entityOffsetSpeedY = -37.5f;
	private final Sprite floor;
	
	private static final float SCALE = 2.5f;

	public CutScene(GameScene parentScene, Character otherCharacter) {
		super();
		
		this.parentScene = parentScene;
		this.previousChildScene = parentScene.getChildScene();
		setBackgroundEnabled(false);
		this.mCamera  = parentScene.camera;
		
		attachChild(GameActivity.instance.brightBackgroundSprite);
		
		floor = new Sprite(0, 0, parentScene.tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_STONE_SHORT));
		floor.setScaleCenter(0, 0);
		floor.setScale(mCamera.getWidth()/floor.getWidth());
		// Both characters stand with their bottoms 23 px above the camera's bottom edge. The
		// floor's top sits half its scaled height above that line.
		floor.setPosition(0, mCamera.getHeight() - (floor.getHeightScaled()/2+23));
		attachChild(floor);
		
		myself = new Sprite(0,0,GameScene.character.getTextureRegion());
		if(GameScene.character.isWearingCrown()) myself.attachChild(GameActivity.instance.getSpriteCrown());
    	if(GameScene.character.hasNet()) myself.attachChild(GameActivity.instance.getSpriteNet());
		myself.setScaleCenter(0, 0);
		myself.setScale(SCALE);
		// Starts fully off-screen to the left, one scaled width past the edge.
		myself.setPosition(-myself.getWidthScaled(), mCamera.getHeight() - (myself.getHeightScaled() + 23));
		attachChild(myself);
		
		otherPerson = new Sprite(0, 0, otherCharacter.getTextureRegion());
		if(otherCharacter.isWearingCrown()) otherPerson.attachChild(GameActivity.instance.getSpriteCrown());
    	if(otherCharacter.isWearingAmulet()) otherPerson.attachChild(GameActivity.instance.getSpriteAmulet());
		otherPerson.setScaleCenter(0, 0);
		otherPerson.setScale(SCALE);
		// Starts just beyond the right edge of the camera.
		otherPerson.setPosition(mCamera.getWidth(), mCamera.getHeight() - (otherPerson.getHeightScaled() + 23));
		attachChild(otherPerson);
		
		parentScene.setChildScene(this, true,true,true);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		float oldEntityOffsetY = entityOffsetY;
		// Worked example: at speed -37.5 and 0.1 s per frame, the offset goes 0, -3.75, -7.5,
		// -11.25. It is then clamped to -10 and the speed becomes +37.5.
		entityOffsetY += entityOffsetSpeedY*pSecondsElapsed;
		if(entityOffsetY < entityOffsetLimitY) {
			entityOffsetY = entityOffsetLimitY;
			entityOffsetSpeedY *= -1;
		}
		else if(entityOffsetY > 0) {
			entityOffsetY = 0;
			entityOffsetSpeedY *= -1;
		}
		
		// Once the bubble exists this whole block is skipped, so walking and bobbing freeze where
		// they are.
		if(speechBubble == null) {
			float newX = myself.getX();
			// Adds only this frame's change in offset, so the base y never needs to be stored.
			float newY = myself.getY() + (oldEntityOffsetY - entityOffsetY);
			
			// Walks right at 90 px per second and stops at x = -15, a little off the left edge.
			if(newX < -15) {
				newX += 90*pSecondsElapsed;
				if(newX > -15) newX = -15;
			}
			
			myself.setPosition(newX, newY);
			
			newX = otherPerson.getX();
			newY = otherPerson.getY() + (oldEntityOffsetY - entityOffsetY);
			// Stopping x, where the other character's right edge hangs 15 px past the camera's
			// right edge.
			float otherPersonTargetX = mCamera.getWidth() - otherPerson.getWidthScaled() + 15;
			
			if(newX > otherPersonTargetX) {
				newX -= 90*pSecondsElapsed;
				if(newX < otherPersonTargetX) newX = otherPersonTargetX;
			}
			
			otherPerson.setPosition(newX, newY);
			
			if(newX == otherPersonTargetX) {
				speechBubble = new Sprite(0, 0, parentScene.tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_SPEECH_BUBBLE).clone());
				
				speechBubble.getTextureRegion().setFlippedHorizontal(true);
				Text speech = new Text(10,71,GameActivity.instance.fontCutScene,"Hello!\n\nCould you catch 5 \nbutterflies for me?\nI'll give you an \namulet like mine.",HorizontalAlign.LEFT);
				speech.setScaleCenter(0, 0);
				speech.setScale(0.4f);
				speechBubble.attachChild(speech);
				speechBubble.setScaleCenter(0, 0);
				speechBubble.setScale(SCALE);
				// The bubble's right 50 scaled px overlap the other character's left edge. It is
				// raised by the bubble's scaled height divided by 1.23 above the character's top.
				speechBubble.setPosition(newX - (speechBubble.getWidthScaled() - 50), newY - speechBubble.getHeightScaled() / 1.23f);
				attachChild(speechBubble);
			}
		}
	}

	private final Scene previousChildScene;
	/**
	 * Null until the other character arrives. Once set, it also serves as the flag that stops the
	 * animation.
	 */
	private Sprite speechBubble;
	
	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		if(pSceneTouchEvent.isActionUp()) {
			
			// A release anywhere ends the cut scene. Returning true consumes every touch event,
			// including down and move events.
			parentScene.setChildScene(previousChildScene, false, false,false);
		}
		return true;
	}
}
