/*
 * Pooled chest-lid sprites that rise from a tile while fading and growing, then detach and return
 * to the free list. spawnChestLid reuses or builds a lid and sets its upward velocity. The handler
 * lowers alpha by 0.4 and raises scale by 0.25 each second, so a lid at full alpha lasts 2.5 s and
 * ends near scale 1.6.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.IEntity;

public class ChestLid extends TMXSprite {

	/**
	 * The negative value makes the lid rise at 42 px per second, since screen Y grows downward in
	 * AndEngine.
	 */
	private final static float STANDARD_Y_VELOCITY = -42;
	private static ArrayList<ChestLid> freeChestLids = new ArrayList<ChestLid>();

	public static synchronized void spawnChestLid(TMXController tmxController, CuteLayer lidLayer, CuteTile lidTile) {
		ChestLid chestLid;
		if (freeChestLids.size() == 0)
			chestLid = new ChestLid(tmxController, lidLayer, lidTile);
		else {
			chestLid = freeChestLids.remove(0);
			chestLid.restart(lidLayer, lidTile);
		}
		chestLid.chestHandler.setVelocityY(STANDARD_Y_VELOCITY);
	}

	private final Runnable runnableDetach = new Runnable() {
		public void run() {
			parentTile.detachChild(ChestLid.this);
			freeChestLids.add(ChestLid.this);
		}
	};

	private final PhysicsHandler chestHandler = new PhysicsHandler(this) {
		@Override
		protected void onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
			super.onUpdate(pSecondsElapsed, pEntity);
			if (getAlpha() > 0) {
				setAlpha(getAlpha() - 0.4f * pSecondsElapsed);
				setScale(getScaleX() + 0.25f * pSecondsElapsed);
			} else
				GameActivity.instance.runOnUpdateThread(runnableDetach);
		}
	};

	private ChestLid(TMXController tmxController, CuteLayer parentLayer, CuteTile parentTile) {
		super(parentLayer, parentTile, tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_CHEST_LID), tmxController.tmxMap.getSharedVertexBuffer());
		chestHandler.setVelocityY(STANDARD_Y_VELOCITY);
		registerUpdateHandler(chestHandler);
		parentTile.attachChild(this);
	}

	/**
	 * Resets fade and size for reuse and reattaches the lid; spawnChestLid sets the velocity again
	 * afterwards.
	 */
	public void restart(CuteLayer parentLayer, CuteTile parentTile) {
		setPosition(parentLayer, parentTile);
		setAlpha(1);
		setScale(1);
		parentTile.attachChild(this);
	}
}
