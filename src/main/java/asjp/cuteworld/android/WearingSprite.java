/*
 * Shows a pooled sprite with a caller-chosen texture on a parent tile. spawnWearing reuses an idle
 * instance from a static pool, swapping in the new texture and position, or builds one; either way
 * the sprite ends up attached to parentTile. runnableDetach detaches it and puts it back in the
 * pool for the next spawn.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class WearingSprite extends TMXSprite {
	
	/**
	 * Idle sprites, which runnableDetach adds and spawnWearing takes from the front.
	 */
	private static ArrayList<WearingSprite> freeSprites = new ArrayList<WearingSprite>();
	/**
	 * Synchronized on the class, so two calls never reuse the same pooled instance.
	 */
	public static synchronized void spawnWearing(
			final TMXController tmxController, final GameScene scene,
			final CuteLayer groundLayer, final CuteTile groundTile,
			final CuteLayer parentLayer, final CuteTile parentTile,
			final TextureRegion textureRegion) {
		if (freeSprites.size() == 0)
			new WearingSprite(tmxController, scene, groundLayer, groundTile, parentLayer, parentTile, textureRegion);
		else {
			WearingSprite sprite = freeSprites.remove(0);
			sprite.restart(scene, groundLayer, groundTile, parentLayer, parentTile, textureRegion);
		}
	}
	
	private GameScene scene;
	
	private CuteLayer groundLayer;
	private CuteTile groundTile;
	
	private final Runnable runnableDetach = new Runnable() {
		@Override
		public void run() {
			WearingSprite.this.parentTile.detachChild(WearingSprite.this);
			freeSprites.add(WearingSprite.this);
		}
	};
	
	private WearingSprite(final TMXController tmxController, final GameScene scene,
			final CuteLayer groundLayer, final CuteTile groundTile,
			final CuteLayer parentLayer, final CuteTile parentTile,
			final TextureRegion textureRegion) {
		super(parentLayer, parentTile,
				textureRegion, tmxController.tmxMap.getSharedVertexBuffer());
		
		// Save parameters
		this.scene = scene;
		
		this.groundLayer = groundLayer;
		this.groundTile = groundTile;
		
		// Display the sprite
		parentTile.attachChild(this);
	}
	
	public void restart(final GameScene scene,
			final CuteLayer groundLayer, final CuteTile groundTile,
			final CuteLayer parentLayer, final CuteTile parentTile,
			final TextureRegion textureRegion) {
		// Save parameters
		this.scene = scene;
		
		this.groundLayer = groundLayer;
		this.groundTile = groundTile;
		
		// Reset properties
		this.setPosition(parentLayer, parentTile);
		// A reused sprite takes on the new texture, so one pool serves every texture.
		this.mTextureRegion = textureRegion;
		
		// Display the sprite
		parentTile.attachChild(this);
	}
}
