/*
 * Builds the forest scene: places the player, adds two signs, computes bug tiles, and registers
 * two repeating 5-second timers. One timer spawns butterflies on random layer-2 tiles, and the
 * other starts a storm whenever none is running. Moves pass through moveEntity, which intercepts
 * three tiles. The maze tile switches to the maze scene. The castle entrance is blocked by an
 * amulet NPC until five butterflies are traded. The crown chest goes from closed to open, which
 * costs a key and spawns crown and lid, and then to emptied, which grants the crown and brings in
 * the NPC. Bug and butterfly hits are settled in priority order (net, then amulet, then crown). On
 * resume without the crown, a chest that is not closed is closed again and a new key is spawned.
 */
package asjp.cuteworld.android;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Default Scene.
 */
public class MainScene extends GameScene {
	/**
	 * Positions are column, row and layer. For each sign, the ground tile is taken from LAYER - 1
	 * and the sign tile from LAYER, at the same column and row.
	 */
	private static final int LOCATION_SIGN_WELCOME_COLUMN = 28;
	private static final int LOCATION_SIGN_WELCOME_ROW = 15;
	private static final int LOCATION_SIGN_WELCOME_LAYER = 2;

	private static final int LOCATION_SIGN_MAZE_COLUMN = 21;
	private static final int LOCATION_SIGN_MAZE_ROW = 17;
	private static final int LOCATION_SIGN_MAZE_LAYER = 2;

	/**
	 * Compared against the destination parent tile of a move, not its ground tile.
	 */
	private static final int LOCATION_MAZE_COLUMN = 19;
	private static final int LOCATION_MAZE_ROW = 18;
	private static final int LOCATION_MAZE_LAYER = 1;

	/**
	 * Unlike the maze, the chest is matched against the destination ground tile of a move.
	 */
	private static final int LOCATION_CHEST_CROWN_COLUMN = 8;
	private static final int LOCATION_CHEST_CROWN_ROW = 5;
	private static final int LOCATION_CHEST_CROWN_LAYER = 3;

	private static final int LOCATION_CASTLE_ENTRANCE_COLUMN = 6;
	private static final int LOCATION_CASTLE_ENTRANCE_ROW = 7;
	private static final int LOCATION_CASTLE_ENTRANCE_LAYER = 3;

	/**
	 * Target of home(), used when an unprotected bug hit sends the player back.
	 */
	private static final int LOCATION_HOME_COLUMN = 30;
	private static final int LOCATION_HOME_ROW = 15;
	private static final int LOCATION_HOME_LAYER = 2;

	/**
	 * Created the first time the crown is taken from the chest and null until then, so each use
	 * checks for null.
	 */
	private Character amuletCharacter;

	public MainScene(final Engine engine, final EasingCamera camera, final TMXController tmxController) {
		super(engine, camera, tmxController, tmxController.getTMXGroup(TMXController.LAYER_GROUP_FORREST));

		// Set character controls:
		this.climb = true;
		this.swim = true;

		// Character start position:
		this.setCharacterPosition(2, 29, 16);

		// Add sign for the maze:
		final CuteLayer groundLayerSignMaze = this.tmxGroup.get(LOCATION_SIGN_MAZE_LAYER - 1);
		// Pairs the layer-1 ground tile with the layer-2 tile above it at column 21, row 17; 35f
		// and 51f are passed to Sign unchanged.
		final CuteTile groundTileSignMaze = (CuteTile) groundLayerSignMaze.getTMXTile(LOCATION_SIGN_MAZE_COLUMN, LOCATION_SIGN_MAZE_ROW);
		final CuteLayer tmxLayerSignMaze = this.tmxGroup.get(LOCATION_SIGN_MAZE_LAYER);
		final CuteTile tileSignMaze = (CuteTile) tmxLayerSignMaze.getTMXTile(LOCATION_SIGN_MAZE_COLUMN, LOCATION_SIGN_MAZE_ROW);
		new Sign(tmxController, this, groundLayerSignMaze, groundTileSignMaze, tmxLayerSignMaze, tileSignMaze, 35f, 51f, "Maze");
		// Add sign for a welcoming message:
		final CuteLayer groundLayerSignWelcome = this.tmxGroup.get(LOCATION_SIGN_WELCOME_LAYER - 1);
		final CuteTile groundTileSignWelcome = (CuteTile) groundLayerSignWelcome.getTMXTile(LOCATION_SIGN_WELCOME_COLUMN, LOCATION_SIGN_WELCOME_ROW);
		final CuteLayer tmxLayerSignWelcome = this.tmxGroup.get(LOCATION_SIGN_WELCOME_LAYER);
		final CuteTile tileSignWelcome = (CuteTile) tmxLayerSignWelcome.getTMXTile(LOCATION_SIGN_WELCOME_COLUMN, LOCATION_SIGN_WELCOME_ROW);
		new Sign(tmxController, this, groundLayerSignWelcome, groundTileSignWelcome, tmxLayerSignWelcome, tileSignWelcome, 8f, 35f, "Welcome to\nCute World");

		this.calculateBugTiles();

		// Initialize and register the current scene butterfly handler:
		if(butterflySpawnHandler == null){
			// Built only while the field is still null; its callback refers to MainScene.this, the
			// scene that built it.
			butterflySpawnHandler = new TimerHandler(5, true, new ITimerCallback() {
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					if(!MainScene.this.storm){
						// Outside a storm, draws a random column and row on layer 2. If that is
						// the tile under the character, nothing spawns this tick; otherwise the
						// butterfly's parent is the tile one layer up at the same column and row.
						final CuteTile groundTile = MainScene.this.getTile(2, MainScene.this.rng.nextInt(MainScene.this.tmxGroup.tileColumns), MainScene.this.rng.nextInt(MainScene.this.tmxGroup.tileRows));
						if(groundTile != MainScene.this.getTileBelowCharacter()){
							final CuteLayer parentLayer = tmxGroup.get(groundTile.mLayerID + 1);
							final CuteTile parentTile = (CuteTile) parentLayer.getTMXTile(groundTile.getTileColumn(), groundTile.getTileRow());
							Butterfly.spawn(tmxController, MainScene.this, tmxGroup.get(groundTile.mLayerID), groundTile, parentLayer, parentTile);
						}
					}
				}
			});
		}
		this.registerUpdateHandler(butterflySpawnHandler);
		// Separate 5-second timer: each tick with no storm running calls startStorm, so a storm
		// begins again within about one tick of ending.
		this.registerUpdateHandler(new TimerHandler(5, true, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				if(!MainScene.this.storm){
					MainScene.this.startStorm();
				}
			}
		}));

		character.haveSay(this, "Hello!", 15f);
	}

	@Override
	public void bugHit() {
		// Order matters: with a net the bug is caught and nothing is lost. Otherwise the amulet
		// goes before the crown. Only with none of the three does the base handler run and the
		// player get sent home.
		if(character.hasNet()){
			GameActivity.instance.yeahSound.play();
			this.increaseJarBugs();
			// Read after the increment, so the first catch gives 1.
			if(jarBugs == 1){
				character.haveSay(MainScene.this, "Got one!", 5f);
			}else{
				character.haveSay(MainScene.this, "Got another \none!", 5f);
			}
		}else if(character.isWearingAmulet()){
			character.setWearingAmulet(false);
			character.haveSay(MainScene.this, "That bug \ntook my \namulet.", 5f);
		}else if(character.isWearingCrown()){
			character.setWearingCrown(false);
			character.haveSay(MainScene.this, "That bug \ntook my \ncrown.", 5f);
		}else{
			super.bugHit();
			this.home();
		}
	}

	@Override
	public void butterflyHit() {
		// Unlike bugHit there is no amulet branch and no fallback, so without net or crown a
		// butterfly hit does nothing.
		if(character.hasNet()){
			GameActivity.instance.yeahSound.play();
			this.increaseJarButterflies();
			if(jarButterflies == 1){
				character.haveSay(MainScene.this, "Got one!", 5f);
			}else{
				character.haveSay(MainScene.this, "Got another \none!", 5f);
			}
		}else if(character.isWearingCrown()){
			character.setWearingCrown(false);
			character.haveSay(MainScene.this, "That butterfly \ntook my \ncrown.", 5f);
		}
	}

	/**
	 * Return a random character texture that differs from the player's.
	 */
	private TextureRegion getRandomCharacterTexture(){
		TextureRegion textureRegion = null;

		// Each pass picks one of 12 textures with equal chance. A pick equal to the player's
		// texture is rejected and the loop draws again, so the result is uniform over the other
		// textures.
		while(textureRegion == null){
			switch(rng.nextInt(12)){
				case 0:
					if(character.getTextureRegion() != GameActivity.instance.boyTextureRegion){
						textureRegion = GameActivity.instance.boyTextureRegion;
					}
					break;
				case 1:
					if(character.getTextureRegion() != GameActivity.instance.boy2TextureRegion){
						textureRegion = GameActivity.instance.boy2TextureRegion;
					}
					break;
				case 2:
					if(character.getTextureRegion() != GameActivity.instance.girlBlondTextureRegion){
						textureRegion = GameActivity.instance.girlBlondTextureRegion;
					}
					break;
				case 3:
					if(character.getTextureRegion() != GameActivity.instance.girlBlond2TextureRegion){
						textureRegion = GameActivity.instance.girlBlond2TextureRegion;
					}
					break;
				case 4:
					if(character.getTextureRegion() != GameActivity.instance.girlBlueTextureRegion){
						textureRegion = GameActivity.instance.girlBlueTextureRegion;
					}
					break;
				case 5:
					if(character.getTextureRegion() != GameActivity.instance.girlBlue2TextureRegion){
						textureRegion = GameActivity.instance.girlBlue2TextureRegion;
					}
					break;
				case 6:
					if(character.getTextureRegion() != GameActivity.instance.girlBrownTextureRegion){
						textureRegion = GameActivity.instance.girlBrownTextureRegion;
					}
					break;
				case 7:
					if(character.getTextureRegion() != GameActivity.instance.girlBrown2TextureRegion){
						textureRegion = GameActivity.instance.girlBrown2TextureRegion;
					}
					break;
				case 8:
					if(character.getTextureRegion() != GameActivity.instance.girlPinkTextureRegion){
						textureRegion = GameActivity.instance.girlPinkTextureRegion;
					}
					break;
				case 9:
					if(character.getTextureRegion() != GameActivity.instance.girlPink2TextureRegion){
						textureRegion = GameActivity.instance.girlPink2TextureRegion;
					}
					break;
				case 10:
					if(character.getTextureRegion() != GameActivity.instance.girlPlatinumTextureRegion){
						textureRegion = GameActivity.instance.girlPlatinumTextureRegion;
					}
					break;
				case 11:
					if(character.getTextureRegion() != GameActivity.instance.girlPlatinum2TextureRegion){
						textureRegion = GameActivity.instance.girlPlatinum2TextureRegion;
					}
					break;
			}
		}

		return textureRegion;
	}

	/**
	 * Chestbox with a crown in it.
	 */
	private final CuteTile getTMXTileChestCrown(){
		return getTile(LOCATION_CHEST_CROWN_LAYER, LOCATION_CHEST_CROWN_COLUMN, LOCATION_CHEST_CROWN_ROW);
	}

	/**
	 * onPause handler.
	 */
	@Override
	public void onPause() {
		// Only the storm music is paused here, and only if it was playing; onResume decides
		// separately from isStorm whether to play it again.
		super.onPause();

		// Pause storm sound if playing.
		if(GameActivity.instance.stormMusic.isPlaying()){
			GameActivity.instance.stormMusic.pause();
		}
	}

	/**
	 * onResume handler.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Conditionally start storm sound:
		if(this.isStorm()){
			GameActivity.instance.stormMusic.play();
		}

		// Re-applies the stored layer, column and row before the character and the camera are
		// placed from them.
		this.setCharacterPosition(this.characterLayerID, this.characterColumnID, this.characterRowID);
		this.character.moveDirect();
		this.moveCameraDirect(this.getTileWithCharacter());

		// Runs only while the crown is not worn. A chest tile with any id other than closed (open
		// or emptied) is set to closed, and a key is spawned so the chest can be opened again.
		if(!this.character.isWearingCrown()){
			// Close the chest lid (if not closed) and spawn a key:
			final CuteTile tmxTileChestCrown = getTMXTileChestCrown();
			if(tmxTileChestCrown.getGlobalTileID() != CuteTile.GLOBAL_TILE_ID_CHEST_CLOSED){
				tmxTileChestCrown.setGlobalTileID(this.tmxController.tmxMap, CuteTile.GLOBAL_TILE_ID_CHEST_CLOSED);

				// bugTiles must not be empty, since nextInt(0) throws IllegalArgumentException. If
				// the drawn tile is the one under the character, the chest is still closed but no
				// key is spawned on this resume.
				final CuteTile groundTile = this.bugTiles.get(this.rng.nextInt(this.bugTiles.size()));
				if(groundTile != this.getTileBelowCharacter()){
					// The key goes on the layer above the chosen ground tile, at the same column
					// and row.
					final CuteLayer parentLayer = tmxGroup.get(groundTile.mLayerID + 1);
					final CuteTile parentTile = (CuteTile) parentLayer.getTMXTile(groundTile.getTileColumn(), groundTile.getTileRow());
					Key.spawn(this.tmxController, this, parentLayer, parentTile);
				}
			}
		}
	}

	/**
	 * Move directly to the home location.
	 */
	public void home() {
		// Layer 2, column 30, row 15, with zoom reset to 1f; bugHit calls this after
		// super.bugHit().
		this.setCharacterPosition(LOCATION_HOME_LAYER, LOCATION_HOME_COLUMN, LOCATION_HOME_ROW);
		this.setZoom(1f);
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
	 * When moving into the maze.
	 * When moving into the castle entrance.
	 * When moving into the crown chest.
	 */
	@Override
	protected boolean moveEntity(final CuteLayer destinationGroundLayer, final CuteTile destinationGroundTile, final CuteLayer destinationParentLayer, final CuteTile destinationParentTile, final boolean transitionTileLater) {
		boolean result;

		final CuteTile tmxTileChestCrown = getTMXTileChestCrown();
		final CuteTile tmxCastleEntrance = getTile(LOCATION_CASTLE_ENTRANCE_LAYER, LOCATION_CASTLE_ENTRANCE_COLUMN, LOCATION_CASTLE_ENTRANCE_ROW);

		// The base move still runs first so the character reaches the maze tile, then the maze
		// scene is shown; the result is true whatever super returned.
		if(destinationParentTile == getTile(LOCATION_MAZE_LAYER, LOCATION_MAZE_COLUMN, LOCATION_MAZE_ROW)){
			super.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, transitionTileLater);
			GameActivity.instance.showMazeScene();
			result = true;
		}else if(destinationParentTile == tmxCastleEntrance){
			// Amulet NPC blocks the castle entrance:
			if(!character.isWearingAmulet() && amuletCharacter != null && amuletCharacter.parentTile.getTileRow() == LOCATION_CASTLE_ENTRANCE_ROW){
				// Trade butterflies for amulet:
				if(this.jarButterflies >= 5){
					// Costs exactly 5. For example, with 7 butterflies, 2 remain. With fewer than
					// 5, nothing is traded, and the move is still refused below.
					this.decreaseButterflies(5);

					character.setWearingAmulet(true);

					// Stop storm if necessary:
					if(this.storm){
						this.stopStorm();
					}

					GameActivity.instance.yeahSound.play();
					amuletCharacter.haveSay(MainScene.this, "Yeah!\nHere you go.", 1f);
					amuletCharacter.movementElapsedDivider = .5f;
					// Moving the NPC to the row above the entrance makes the row check fail, which
					// unblocks the entrance for later moves.
					amuletCharacter.move(this.tmxGroup, LOCATION_CASTLE_ENTRANCE_LAYER, LOCATION_CASTLE_ENTRANCE_COLUMN, LOCATION_CASTLE_ENTRANCE_ROW - 1, true);
				}
				// Refused even right after a trade, so the player has to step in again once the
				// NPC has moved off.
				result = false;
			}else{
				// Reached when the amulet is worn, the NPC does not exist yet, or the NPC has left
				// the entrance row.
				result = super.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, transitionTileLater);
			}
		}else if(destinationGroundTile == tmxTileChestCrown){
			// With the crown already worn, the chest tile is moved into like any other tile.
			if(character.isWearingCrown()){
				result = super.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, transitionTileLater);
			}else{
				// Chest lid (if closed, open):
				switch(tmxTileChestCrown.getGlobalTileID()){
					// Second step of the chest: the player takes the crown, the tile is emptied,
					// any storm ends, and if the amulet is not worn the NPC appears asking for 5
					// butterflies. The move itself is refused.
					case CuteTile.GLOBAL_TILE_ID_CHEST_OPEN:
						// Open chest.
						character.setWearingCrown(true);

						// Child removal is queued on the update thread, as Key and Disappearing do
						// with their own detaches, while clearTile runs at once.
						GameActivity.instance.runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								tmxTileChestCrown.clearChildren();
							}
						});
						tmxTileChestCrown.clearTile();

						// Stop storm if necessary:
						if(this.storm){
							this.stopStorm();
						}

						GameActivity.instance.yeahSound.play();

						// Create NPC.
						if(!character.isWearingAmulet()){
							final CuteLayer amuletGroundLayer = this.tmxGroup.get(LOCATION_CASTLE_ENTRANCE_LAYER - 1);
							final CuteTile amuletGroundTile = (CuteTile) amuletGroundLayer.getTMXTile(LOCATION_CASTLE_ENTRANCE_COLUMN, LOCATION_CASTLE_ENTRANCE_ROW);
							final CuteLayer amuletLayer = (CuteLayer) tmxCastleEntrance.mTMXLayer;
							// On the first visit, creates the NPC with a texture that differs from
							// the player's, raises it 50 units, and gives it crown and amulet. On
							// later visits, the existing NPC is moved back onto the entrance tile.
							if(amuletCharacter == null){
								amuletCharacter = new Character(this.tmxController, amuletGroundLayer, amuletGroundTile, amuletLayer, tmxCastleEntrance, this.getRandomCharacterTexture(), this.tmxController.tmxMap.getTextureRegionFromGlobalTileID(CuteTile.GLOBAL_TILE_ID_SPEECH_BUBBLE));
								amuletCharacter.setZoom(this.zoom);
								amuletCharacter.setPosition(amuletCharacter.getX(), amuletCharacter.getY() - 50f);
								amuletCharacter.setWearingCrown(true);
								amuletCharacter.setWearingAmulet(true);
								amuletCharacter.entityOffsetLimitY = -1.5f;
								amuletCharacter.entityOffsetSpeedY = -4;
							}else{
								amuletCharacter.move(amuletGroundLayer, amuletGroundTile, amuletLayer, tmxCastleEntrance, true);
								amuletCharacter.moveDirect();
							}
							new CutScene(this, amuletCharacter);
							amuletCharacter.haveSay(MainScene.this, "I would like \n5 butterflies.", 500f);
						}

						// Disallow movement.
						result = false;
						break;
					// First step of the chest: with at least one key, spends one, spawns the crown
					// and lid sprites, switches the tile id to open, and refuses the move.
					case CuteTile.GLOBAL_TILE_ID_CHEST_CLOSED:
						// Spawn crown:
						if(this.keys > 0){
							final CuteLayer wearingGroundLayer = tmxGroup.get(LOCATION_CHEST_CROWN_LAYER - 1);
							final CuteTile wearingGroundTile = (CuteTile) wearingGroundLayer.getTMXTile(LOCATION_CHEST_CROWN_COLUMN, LOCATION_CHEST_CROWN_ROW);
							WearingSprite.spawnWearing(tmxController, this, wearingGroundLayer, wearingGroundTile, (CuteLayer) tmxTileChestCrown.mTMXLayer, tmxTileChestCrown, GameActivity.instance.crownTextureRegion);
							ChestLid.spawnChestLid(tmxController, (CuteLayer) tmxTileChestCrown.mTMXLayer, tmxTileChestCrown);
							// Key:
							this.decreaseKeys();
							// Open chest:
							tmxTileChestCrown.setGlobalTileID(this.tmxController.tmxMap, CuteTile.GLOBAL_TILE_ID_CHEST_OPEN);
							// Disallow movement.
							result = false;
							break;
						}
					// Also reached by fall-through from the closed case when keys is 0, and for
					// any other tile id, so such a chest is moved into like an ordinary tile.
					default:
						result = super.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, transitionTileLater);
						break;
				}
			}
		}else{
			result = super.moveEntity(destinationGroundLayer, destinationGroundTile, destinationParentLayer, destinationParentTile, transitionTileLater);
		}

		return result;
	}

	/**
	 * onZoom handler.
	 */
	@Override
	protected void onZoom(final float zoom) {
		// Only the NPC is rescaled here, and it stays null until the crown is first taken.
		if(this.amuletCharacter != null){
			this.amuletCharacter.setZoom(zoom);
		}
	}
}
