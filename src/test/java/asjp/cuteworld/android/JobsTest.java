/*
 * Plays each game job end to end under Robolectric through a Player that drives the activity with
 * key presses, taps, touches, pinches and idle game time. After each action a test checks the
 * shown scene, the character's layer-column-row position and scene state. Most tests start from
 * Player.atMenu and reach the main world through toMainScene. Private fields such as the credit
 * scene, an entity's child list and the screen filter are read by reflection. Each test builds its
 * own Player.
 */
package asjp.cuteworld.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test a job of the game, each played from GameActivity as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	/**
	 * Android key codes given to Player.press. BACK leaves a scene, and on the menu itself it
	 * finishes the activity.
	 */
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP;
	private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
	private static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
	private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
	private static final int BACK = KeyEvent.KEYCODE_BACK;

	/** Menu to the main world: the character stands on its start (2,29,16). */
	private static MainScene toMainScene(final Player pPlayer) {
		// UP from the menu start (1,4,4) steps onto the play place at (1,4,3), which MenuScene
		// turns into showMainScene.
		pPlayer.press(UP);
		// game() returns the current GameScene; the cast fails if the step did not open the main
		// world.
		return (MainScene)pPlayer.game();
	}

	private static Scene creditScene(final Player pPlayer) throws Exception {
		// creditScene is a private field of GameActivity, read by reflection so tests can compare
		// it with the shown scene.
		final Field field = GameActivity.class.getDeclaredField("creditScene");
		field.setAccessible(true);
		return (Scene)field.get(pPlayer.activity);
	}

	@Test
	public void startShowsTheLoadingSceneThenTheMenu() {
		final Player player = new Player();
		// Right after launch the loading scene shows, and it is not a GameScene.
		assertFalse(player.scene() instanceof GameScene);

		// Half a second of game time lets loading hand over to the menu, whose constructor adds
		// the three signs Play, Digger and Credits.
		player.idle(0.5f);
		assertTrue(player.scene() instanceof MenuScene);
		player.assertAt(1, 4, 4);
		assertEquals(3, player.sprites(Sign.class).size());
	}

	@Test
	public void menuOpensTheMainWorldTheDiggerWorldAndTheCredits() throws Exception {
		final Player player = Player.atMenu();
		final Object menu = player.scene();

		player.press(UP);
		assertTrue(player.scene() instanceof MainScene);
		// BACK returns to the same menu object, and MenuScene.onResume puts the character back on
		// its start so the play place does not open again.
		player.press(BACK);
		assertSame(menu, player.scene());
		player.assertAt(1, 4, 4);

		// LEFT from (1,4,4) steps onto the digger place at (1,3,4). RIGHT steps onto the credits
		// place at (1,5,4).
		player.press(LEFT);
		assertTrue(player.scene() instanceof DiggerScene);
		player.press(BACK);

		player.press(RIGHT);
		assertSame(creditScene(player), player.scene());
		player.press(BACK);
		assertSame(menu, player.scene());

		// BACK on the menu itself ends the activity.
		player.press(BACK);
		assertTrue(player.activity.isFinishing());
	}

	@Test
	public void creditsStackTheirLinesAndReturnToTheMenu() throws Exception {
		final Player player = Player.atMenu();
		final Object menu = player.scene();
		player.press(RIGHT);

		// AndEngine's Entity keeps its children in the non-public mChildren, so reflection reads
		// the credit lines as the scene's child list.
		final Field children = org.anddev.andengine.entity.Entity.class.getDeclaredField("mChildren");
		children.setAccessible(true);
		@SuppressWarnings("unchecked")
		final List<IEntity> lines = (List<IEntity>)children.get(creditScene(player));
		// The credits hold six Text lines, each 16 pixels below the bottom of the one above; a
		// line at y 40 with height 20 puts the next at y 76.
		assertEquals(6, lines.size());
		for(int i = 1; i < lines.size(); i++) {
			final Text above = (Text)lines.get(i - 1);
			assertEquals(above.getY() + above.getHeight() + 16, lines.get(i).getY(), 0.001f);
		}

		final long now = SystemClock.uptimeMillis();
		// A single touch-down at (160,235) leaves the credits for the menu.
		player.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 235, 0));
		assertSame(menu, player.scene());

		// BACK is a second way out of the credits.
		player.press(RIGHT);
		player.press(BACK);
		assertSame(menu, player.scene());
	}

	@Test
	public void walkingFollowsKeysAndTouchBandsAndStopsAtBlockers() {
		final Player player = Player.atMenu();
		final MainScene scene = toMainScene(player);

		// LEFT moves one column, from (2,29,16) to (2,28,16).
		player.press(LEFT);
		player.assertAt(2, 28, 16);
		// Taps act by screen band: y 450 near the bottom steps south one row, and y 20 near the
		// top steps north.
		player.tap(160, 450);
		player.assertAt(2, 28, 17);
		player.tap(160, 20);
		player.tap(160, 20);
		// The sign at (2,28,15) blocks the second step north.
		player.assertAt(2, 28, 16);

		// Four seconds let the camera easing and the move animation settle. The camera then
		// centres on the tile's middle within one pixel, and the sprite's x lies on the tile's
		// left edge.
		player.idle(4);
		final CuteTile tile = scene.getTileWithCharacter();
		assertEquals(tile.getTileX() + tile.getTileWidth() / 2, player.activity.camera.getCenterX(), 1);
		assertEquals(tile.getTileX(), GameScene.character.getX(), 0.5f);
	}

	@Test
	public void hudTogglesClimbAndLiftsTheTileUnderfootAndPutsItBack() {
		final Player player = Player.atMenu();
		final MainScene scene = toMainScene(player);
		final Scene movement = scene.getChildScene();

		// A centre tap swaps the movement child scene for the HUD; the last centre tap swaps it
		// back.
		player.tap(160, 235);
		assertNotSame(movement, scene.getChildScene());
		// The HUD button at (30,50) toggles climb. The main world starts with climb on, so two
		// taps turn it off and then on again.
		player.tap(30, 50);
		assertFalse(scene.climb);
		player.tap(30, 50);
		assertTrue(scene.climb);

		final CuteTile floor = scene.getTile(0, 29, 16);
		// The button at (130,50) lifts the tile underfoot: layer 1's tile is emptied and the
		// character drops to layer 1.
		player.tap(130, 50);
		player.assertAt(1, 29, 16);
		assertEquals(0, scene.getTile(1, 29, 16).getGlobalTileID());
		// The floor now lies open to the grass around it, which shades it from every side.
		assertTrue(floor.shadowTileIDs[0] && floor.shadowTileIDs[2] && floor.shadowTileIDs[4] && floor.shadowTileIDs[6]);

		// The button at (190,50) puts grass back and raises the character to layer 2, and shadows
		// 0, 2, 4 and 6 all clear.
		player.tap(190, 50);
		player.assertAt(2, 29, 16);
		assertEquals(CuteTile.GLOBAL_TILE_ID_GRASS, scene.getTile(1, 29, 16).getGlobalTileID());
		assertFalse(floor.shadowTileIDs[0] || floor.shadowTileIDs[2] || floor.shadowTileIDs[4] || floor.shadowTileIDs[6]);

		player.tap(160, 235);
		assertSame(movement, scene.getChildScene());
	}

	@Test
	public void creaturesSpawnAndTheNetCatchesThemIntoJars() {
		final Player player = Player.atMenu();
		final MainScene scene = toMainScene(player);

		// A bug spawns one column west of the character and a butterfly spawns on its tile. The
		// character holds the net here, so the bug ends in a jar.
		Bug.spawn(scene.tmxController, scene, scene.tmxGroup.get(1), scene.getTile(1, 28, 16), scene.tmxGroup.get(2), scene.getTile(2, 28, 16));
		Butterfly.spawn(scene.tmxController, scene, scene.tmxGroup.get(1), scene.getTile(1, 29, 16), scene.tmxGroup.get(2), scene.getTile(2, 29, 16));
		player.idle(1.5f);
		// Butterflies wander, so each is moved onto the character to be caught within the next 2.5
		// s.
		for(final Butterfly butterfly : player.sprites(Butterfly.class)) {
			butterfly.setPosition(GameScene.character.getX(), GameScene.character.getY());
		}
		player.idle(2.5f);
		assertEquals(1, scene.jarBugs);
		assertEquals(1, scene.jarButterflies);

		// Butterflies spawn every 5 s and bugs every 15 s, at random places of the world.
		player.idle(1.2f);
		assertFalse(player.sprites(Butterfly.class).isEmpty());
		player.idle(10);
		assertFalse(player.sprites(Bug.class).isEmpty());
	}

	@Test
	public void stormFadesInSendsATornadoAndFadesWhenTheTornadoEnds() throws Exception {
		final Player player = Player.atMenu();
		final MainScene scene = toMainScene(player);
		// screenFilter is private in GameScene; its alpha shows how far the storm's fog has faded
		// in.
		final Field fog = GameScene.class.getDeclaredField("screenFilter");
		fog.setAccessible(true);

		// The storm starts after 5 s; its tornado comes with the first step of the fade-in.
		player.idle(5.6f);
		assertTrue(scene.isStorm());
		assertFalse(player.sprites(Tornado.class).isEmpty());
		// After 2.5 s more, the fade-in has reached full music volume and full fog alpha.
		player.idle(2.5f);
		assertTrue(player.activity.stormMusic.isPlaying());
		assertEquals(1f, player.activity.stormMusic.getVolume(), 0);
		assertEquals(1f, ((Sprite)fog.get(scene)).getAlpha(), 0);

		// A second tornado one tile west, on layer 2, hits within 1.5 s. It costs the last heart
		// and sends the character to (2,30,15).
		Tornado.spawn(scene.tmxController, scene, scene.tmxGroup.get(2), scene.getTile(2, 28, 16), scene.tmxGroup.get(3), scene.getTile(3, 28, 16));
		player.idle(1.5f);
		assertFalse(scene.heart3Good);
		player.assertAt(2, 30, 15);

		// The storm's own tornado ends when it leaves the map or hits the character.
		for(int i = 0; i < 180 && player.activity.stormMusic.isPlaying(); i++) {
			player.idle(0.5f);
		}
		assertFalse(player.activity.stormMusic.isPlaying());
		assertEquals(0f, player.activity.stormMusic.getVolume(), 0);
		assertEquals(0f, ((Sprite)fog.get(scene)).getAlpha(), 0);
	}

	@Test
	public void chestQuestGivesTheCrownThenTheAmuletAndKeysRespawn() {
		final Player player = Player.atMenu();
		final MainScene scene = toMainScene(player);
		final CuteTile chest = scene.getTile(3, 8, 5);

		// From (2,29,16), ten steps north and 21 west end at (3,8,6), one level up, just south of
		// the chest.
		player.press(UP, 10);
		player.press(LEFT, 21);
		player.assertAt(3, 8, 6);
		// Stepping north into the chest opens it. Afterwards keys is 0, and one lid and one
		// WearingSprite show.
		player.press(UP);
		assertEquals(CuteTile.GLOBAL_TILE_ID_CHEST_OPEN, chest.getGlobalTileID());
		assertEquals(0, scene.keys);
		assertEquals(1, player.sprites(ChestLid.class).size());
		assertEquals(1, player.sprites(WearingSprite.class).size());

		// Taking the item puts on the crown and starts a cut scene, which a centre tap after 3 s
		// closes.
		player.press(UP);
		assertTrue(GameScene.character.isWearingCrown());
		assertTrue(scene.getChildScene() instanceof CutScene);
		player.idle(3);
		player.tap(160, 235);
		assertFalse(scene.getChildScene() instanceof CutScene);

		// Five jarred butterflies are given, and all of them are spent when the amulet is taken.
		for(int i = 0; i < 5; i++) {
			scene.increaseJarButterflies();
		}
		player.press(DOWN, 2);
		player.press(LEFT, 2);
		player.press(UP);
		assertTrue(GameScene.character.isWearingAmulet());
		assertEquals(0, scene.jarButterflies);

		// Without the crown the chest closes again and a key lies on the world to be found.
		GameScene.character.setWearingCrown(false);
		player.press(BACK);
		player.press(UP);
		assertEquals(CuteTile.GLOBAL_TILE_ID_CHEST_CLOSED, chest.getGlobalTileID());
		final List<Key> keys = player.sprites(Key.class);
		assertEquals(1, keys.size());
		final CuteTile keyTile = keys.get(0).getParentTile();
		// Moving the character onto the key's tile picks the key up.
		scene.setCharacterPosition(keyTile.mLayerID, keyTile.getTileColumn(), keyTile.getTileRow());
		assertEquals(1, scene.keys);
	}

	@Test
	public void mazeEntranceOpensTheMazeAndItsExitLeadsHome() {
		final Player player = Player.atMenu();
		toMainScene(player);

		// Two steps south and ten west from (2,29,16) reach the maze entrance. MazeScene.onResume
		// then places the character at the maze start (1,1,1).
		player.press(DOWN, 2);
		player.press(LEFT, 10);
		assertTrue(player.scene() instanceof MazeScene);
		player.assertAt(1, 1, 1);

		// The columns go 1+2+2+2+2+1 = 10 and the rows 1+4+4−4−2+7 = 10, ending on the exit
		// (1,10,10). There MazeScene sends the character home to (2,30,15).
		final int[] path = {DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, RIGHT, RIGHT, UP, UP, UP, UP, RIGHT, RIGHT, UP, UP, RIGHT, RIGHT, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, RIGHT};
		for(final int key : path) {
			player.press(key);
		}
		assertTrue(player.scene() instanceof MainScene);
		player.assertAt(2, 30, 15);
	}

	@Test
	public void diggerLiftsADugTile() {
		final Player player = Player.atMenu();
		// LEFT from the menu opens the digger, with the character at (5,12,15).
		player.press(LEFT);
		final GameScene scene = player.game();
		player.assertAt(5, 12, 15);

		// A centre tap opens the HUD, then its lift button digs out the tile underfoot and drops
		// the character one layer.
		player.tap(160, 235);
		player.tap(130, 50);
		player.assertAt(4, 12, 15);
		assertEquals(0, scene.getTile(4, 12, 15).getGlobalTileID());
	}

	@Test
	public void pinchZoomsWithinBoundsAndItsTouchesMoveNothing() {
		final Player player = Player.atMenu();
		final MainScene scene = toMainScene(player);

		// The first pinch sets the zoom to 2, and the map entity's scale follows. The second pinch
		// ends at 2.5.
		player.pinch(160, 20, 50, 100);
		assertEquals(2f, scene.getZoom(), 0.001f);
		assertEquals(2f, scene.tmxMapEntity.getScaleX(), 0.001f);
		player.pinch(160, 20, 50, 200);
		assertEquals(2.5f, scene.getZoom(), 0.001f);
		// Pinch touches are not taken as taps, so the character stays at its start.
		player.assertAt(2, 29, 16);
	}

	@Test
	public void backOpensTheMenuAndPausingPausesTheStormMusic() {
		final Player player = Player.atMenu();
		toMainScene(player);
		// Eight seconds pass the storm's start at 5 s, so its music plays.
		player.idle(8);
		assertTrue(player.activity.stormMusic.isPlaying());

		// The MENU key shows the menu and pauses the storm music; UP back into the main world
		// resumes it.
		player.press(KeyEvent.KEYCODE_MENU);
		assertTrue(player.scene() instanceof MenuScene);
		assertFalse(player.activity.stormMusic.isPlaying());
		player.press(UP);
		assertTrue(player.activity.stormMusic.isPlaying());

		// Pausing the controller pauses the storm music as well.
		player.controller.pause();
		assertFalse(player.activity.stormMusic.isPlaying());
	}
}
