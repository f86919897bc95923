package asjp.cuteworld.android;

import org.anddev.andengine.engine.Engine;

/**
 * Menu Scene: walking onto a signed place opens the main world, the digger world or the credits.
 */
public class MenuScene extends GameScene {
	/**
	 * Locations are given as column, row and layer; a layer's ground is the layer with index one
	 * lower. Each sign stands beside its place.
	 */
	private static final int LOCATION_START_COLUMN = 4;
	private static final int LOCATION_START_ROW = 4;
	private static final int LOCATION_START_LAYER = 1;

	private static final int LOCATION_PLAY_COLUMN = 4;
	private static final int LOCATION_PLAY_ROW = 3;
	private static final int LOCATION_PLAY_LAYER = 1;

	private static final int LOCATION_SIGN_PLAY_COLUMN = 4;
	private static final int LOCATION_SIGN_PLAY_ROW = 2;
	private static final int LOCATION_SIGN_PLAY_LAYER = 1;

	private static final int LOCATION_DIGGER_COLUMN = 3;
	private static final int LOCATION_DIGGER_ROW = 4;
	private static final int LOCATION_DIGGER_LAYER = 1;

	private static final int LOCATION_SIGN_DIGGER_COLUMN = 2;
	private static final int LOCATION_SIGN_DIGGER_ROW = 4;
	private static final int LOCATION_SIGN_DIGGER_LAYER = 1;

	private static final int LOCATION_CREDITS_COLUMN = 5;
	private static final int LOCATION_CREDITS_ROW = 4;
	private static final int LOCATION_CREDITS_LAYER = 1;

	private static final int LOCATION_SIGN_CREDITS_COLUMN = 6;
	private static final int LOCATION_SIGN_CREDITS_ROW = 4;
	private static final int LOCATION_SIGN_CREDITS_LAYER = 1;

	public MenuScene(final Engine engine, final EasingCamera camera, final TMXController tmxController, final TMXGroup tmxGroup) {
		super(engine, camera, tmxController, tmxGroup);

		// Character start position; the first call creates the shared character.
		this.setCharacterPosition(LOCATION_START_LAYER, LOCATION_START_COLUMN, LOCATION_START_ROW);

		// Add the signs of the places:
		this.addSign(LOCATION_SIGN_PLAY_LAYER, LOCATION_SIGN_PLAY_COLUMN, LOCATION_SIGN_PLAY_ROW, "Play");
		this.addSign(LOCATION_SIGN_DIGGER_LAYER, LOCATION_SIGN_DIGGER_COLUMN, LOCATION_SIGN_DIGGER_ROW, "Digger");
		this.addSign(LOCATION_SIGN_CREDITS_LAYER, LOCATION_SIGN_CREDITS_COLUMN, LOCATION_SIGN_CREDITS_ROW, "Credits");
	}

	private void addSign(final int layerID, final int columnID, final int rowID, final String text) {
		final CuteLayer groundLayer = this.tmxGroup.get(layerID - 1);
		final CuteTile groundTile = (CuteTile) groundLayer.getTMXTile(columnID, rowID);
		final CuteLayer parentLayer = this.tmxGroup.get(layerID);
		final CuteTile parentTile = (CuteTile) parentLayer.getTMXTile(columnID, rowID);
		new Sign(this.tmxController, this, groundLayer, groundTile, parentLayer, parentTile, 10f, 51f, text);
	}

	/**
	 * onResume handler.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Back on the menu the character stands on its start again, so no place opens by itself.
		this.setCharacterPosition(LOCATION_START_LAYER, LOCATION_START_COLUMN, LOCATION_START_ROW);
		GameScene.character.moveDirect();
		this.moveCameraDirect(this.getTileWithCharacter());
	}

	/**
	 * Game Resources:
	 */
	@Override
	public void loadResources() {
		super.loadResources();

		// Background color:
		this.setBackground(GameActivity.instance.brightBackground);
	}

	/**
	 * Add logic:
	 * When moving onto a place, the move happens, then its scene is shown.
	 */
	@Override
	protected boolean moveEntity(final CuteLayer destinationGroundLayer, final CuteTile destinationGroundTile, final CuteLayer destinationParentLayer, final CuteTile destinationParentTile, final boolean transitionTileLater) {
		final boolean result = super.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, transitionTileLater);

		if(destinationParentTile == getTile(LOCATION_PLAY_LAYER, LOCATION_PLAY_COLUMN, LOCATION_PLAY_ROW)){
			GameActivity.instance.showMainScene();
		}else if(destinationParentTile == getTile(LOCATION_DIGGER_LAYER, LOCATION_DIGGER_COLUMN, LOCATION_DIGGER_ROW)){
			GameActivity.instance.showDiggerScene();
		}else if(destinationParentTile == getTile(LOCATION_CREDITS_LAYER, LOCATION_CREDITS_COLUMN, LOCATION_CREDITS_ROW)){
			GameActivity.instance.showCreditScene();
		}

		return result;
	}
}
