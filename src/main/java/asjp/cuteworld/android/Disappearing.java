package asjp.cuteworld.android;

import java.util.ArrayList;

/**
 * Spawnable disappearing effect.
 * This object is a TMXSprite that will cease existing quickly.
 */
public class Disappearing extends TMXSprite {
	/**
	 * Sprites that finished fading and were detached; spawn reuses them before creating new ones.
	 */
	private static ArrayList<Disappearing> freeSprites = new ArrayList<Disappearing>();

	/**
	 * Spawn this object.
	 * (Chooses from free sprites if available,
	 * if no free sprites are available, create a new one.)
	 */
	public static synchronized void spawn(final TMXController tmxController, final CuteLayer parentLayer, final CuteTile parentTile, final int globalTileID){
		if(freeSprites.size() == 0){
			new Disappearing(tmxController, parentLayer, parentTile, globalTileID);
		}else{
			final Disappearing sprite = freeSprites.remove(0);
			sprite.restart(tmxController, parentLayer, parentTile, globalTileID);
		}
	}

	/**
	 * Constructor.
	 */
	private Disappearing(final TMXController tmxController, final CuteLayer parentLayer, final CuteTile parentTile, final int globalTileID) {
		super(parentLayer, parentTile, tmxController.tmxMap.getTextureRegionFromGlobalTileID(globalTileID), tmxController.tmxMap.getSharedVertexBuffer());
		parentTile.attachChild(this);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		if(this.getAlpha() > 0){
			// Fade out and grow.
			this.setAlpha(this.getAlpha() - 1f * pSecondsElapsed);
			this.setScale(this.getScaleX() + 1f * pSecondsElapsed);
		}else{
			// Detaching and pooling run on the update thread, not inside this update pass.
			GameActivity.instance.runOnUpdateThread(this.runnableDetach);
		}
	}

	private final Runnable runnableDetach = new Runnable() {
		@Override
		public void run() {
			Disappearing.this.parentTile.detachChild(Disappearing.this);
			freeSprites.add(Disappearing.this);
		}
	};

	/**
	 * Reset sprite for reuse.
	 */
	public void restart(final TMXController tmxController, final CuteLayer parentLayer, final CuteTile parentTile, final int globalTileID) {
		// Alpha and scale are reset below; a reused sprite still has alpha at or below 0 and would
		// be detached again on its first update.
		this.mTextureRegion = tmxController.tmxMap.getTextureRegionFromGlobalTileID(globalTileID);
		this.setPosition(parentLayer, parentTile);

		// Reset.
		this.setAlpha(1f);
		this.setScale(1f);

		parentTile.attachChild(this);
	}
}
