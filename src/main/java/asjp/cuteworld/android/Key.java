/*
 * Pooled key pickup drawn with the map's key tile. spawn either restarts a pooled instance or
 * builds a new one, and both paths attach the sprite to its parent tile. When collidesWith is
 * called with any shape other than itself, the key plays a sound, raises the scene's key count,
 * has the character speak, and queues a detach on the update thread that puts the sprite back into
 * the pool for the next spawn.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;

import org.anddev.andengine.entity.shape.IShape;

/**
 * Spawnable key that collects itself when touching the player.
 */
public class Key extends TMXSprite {
	/**
	 * Pool of detached keys, filled by runnableDetach and drained from the front by spawn.
	 */
	private static ArrayList<Key> freeSprites = new ArrayList<Key>();

	private GameScene scene;

	private final Runnable runnableDetach = new Runnable() {
		@Override
		public void run() {
			Key.this.parentTile.detachChild(Key.this);
			Key.freeSprites.add(Key.this);
		}
	};

	/**
	 * Spawn this object.
	 * (Chooses from free sprites if available,
	 * if no free sprites are available, create a new one.)
	 */
	public static synchronized void spawn(final TMXController tmxController, final GameScene scene, final CuteLayer parentLayer, final CuteTile parentTile){
		if(freeSprites.size() == 0){
			new Key(tmxController, scene, parentLayer, parentTile);
		}else{
			final Key sprite = freeSprites.remove(0);
			sprite.restart(scene, parentLayer, parentTile);
		}
	}

	/**
	 * Constructor.
	 */
	private Key(final TMXController tmxController, final GameScene scene, final CuteLayer parentLayer, final CuteTile parentTile) {
		super(parentLayer, parentTile, tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_KEY), tmxController.tmxMap.getSharedVertexBuffer());
		this.scene = scene;
		parentTile.attachChild(this);
	}

	public void recycle(){
		GameActivity.instance.runOnUpdateThread(this.runnableDetach);
	}

	@Override
	public boolean collidesWith(IShape pOtherShape) {
		// The key count is raised before it is read, so the first find sees 1 and gets the first
		// message; any later find gets the second.
		if(this != pOtherShape){
			GameActivity.instance.yeahSound.play();
			this.scene.increaseKeys();
			if(this.scene.keys == 1){
				GameScene.character.haveSay(this.scene, "Found a key!", 5f);
			}else{
				GameScene.character.haveSay(this.scene, "Found another \nkey!", 5f);
			}
			this.recycle();
		}

		return super.collidesWith(pOtherShape);
	}

	/**
	 * Reset sprite for reuse.
	 */
	public void restart(final GameScene scene, final CuteLayer parentLayer, final CuteTile parentTile) {
		this.scene = scene;
		this.setPosition(parentLayer, parentTile);
		parentTile.attachChild(this);
	}
}
