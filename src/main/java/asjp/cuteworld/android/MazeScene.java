package asjp.cuteworld.android;

import org.anddev.andengine.engine.Engine;

/**
 * Maze Scene: the character starts at the maze's start, and its exit leads home.
 */
public class MazeScene extends GameScene {
	/**
	 * Locations are given as column, row and layer; a layer's ground is the layer with index one
	 * lower.
	 */
	private static final int LOCATION_START_COLUMN = 1;
	private static final int LOCATION_START_ROW = 1;
	private static final int LOCATION_START_LAYER = 1;

	private static final int LOCATION_EXIT_COLUMN = 10;
	private static final int LOCATION_EXIT_ROW = 10;
	private static final int LOCATION_EXIT_LAYER = 1;

	/**
	 * Climbing stays off, so the walls of the maze hold.
	 */
	public MazeScene(final Engine engine, final EasingCamera camera, final TMXController tmxController) {
		super(engine, camera, tmxController, tmxController.getMazeLayers());
	}

	/**
	 * onResume handler.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Every visit starts at the maze's start, with the camera straight on it.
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
	 * When moving onto the exit, the move happens, then the character goes home.
	 */
	@Override
	protected boolean moveEntity(final CuteLayer destinationGroundLayer, final CuteTile destinationGroundTile, final CuteLayer destinationParentLayer, final CuteTile destinationParentTile, final boolean transitionTileLater) {
		final boolean result = super.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, transitionTileLater);

		if(destinationParentTile == getTile(LOCATION_EXIT_LAYER, LOCATION_EXIT_COLUMN, LOCATION_EXIT_ROW)){
			GameActivity.instance.goHome();
		}

		return result;
	}
}
