package asjp.cuteworld.android;

import org.anddev.andengine.entity.text.Text;

/**
 * Sign sprite on a tile, with its text written on it.
 */
public class Sign extends TMXSprite {

	/**
	 * The text is placed at textX, textY relative to the sign sprite.
	 */
	public Sign(final TMXController tmxController, final GameScene scene,
			final CuteLayer groundLayer, final CuteTile groundTile,
			final CuteLayer parentLayer, final CuteTile parentTile,
			final float textX, final float textY, final String text) {
		super(parentLayer, parentTile, tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_SIGN), tmxController.tmxMap.getSharedVertexBuffer());

		this.attachChild(new Text(textX, textY, GameActivity.instance.fontSign, text));

		// Display the sign
		parentTile.attachChild(this);
	}
}
