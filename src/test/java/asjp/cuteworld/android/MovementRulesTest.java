package asjp.cuteworld.android;

import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static asjp.cuteworld.android.CuteTile.*;
import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a D-pad press moves the character (GameScene.moveCharacter), zoom, hearts and the bug spawn
 * tiles. Most cases play in the digger: flat grass on layer 4 under the character at (5,12,15),
 * empty layers above, climb on, swim off and no creatures.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementRulesTest {
	private Player player;
	private GameScene scene;

	private void enterDigger() {
		this.player = Player.atMenu();
		this.player.press(KEYCODE_DPAD_LEFT);
		this.scene = this.player.game();
		assertTrue(this.scene instanceof DiggerScene);
		this.player.assertAt(5, 12, 15);
	}

	private void set(final int layer, final int column, final int row, final int id) {
		this.scene.getTile(layer, column, row).setGlobalTileID(this.scene.tmxController.tmxMap, id);
	}

	private void clear(final int layer, final int column, final int row) {
		this.scene.getTile(layer, column, row).clearTile();
	}

	private void press(final int keyCode) {
		this.player.press(keyCode);
	}

	@Test
	public void noMoveLeadsOffTheMap() {
		this.enterDigger();
		this.scene.setCharacterPosition(5, 0, 0);
		this.press(KEYCODE_DPAD_LEFT);
		this.press(KEYCODE_DPAD_UP);
		this.player.assertAt(5, 0, 0);
		this.scene.setCharacterPosition(5, 19, 19);
		this.press(KEYCODE_DPAD_RIGHT);
		this.press(KEYCODE_DPAD_DOWN);
		this.player.assertAt(5, 19, 19);
	}

	@Test
	public void climbsUpALevelOnlyWithClimbOnAndStepsDownALevel() {
		this.enterDigger();
		this.set(5, 13, 15, GLOBAL_TILE_ID_STONE_SHORT);
		this.scene.climb = false;
		this.press(KEYCODE_DPAD_RIGHT);
		this.player.assertAt(5, 12, 15);

		this.scene.climb = true;
		this.set(6, 13, 15, GLOBAL_TILE_ID_SIGN);
		this.press(KEYCODE_DPAD_RIGHT);
		this.player.assertAt(5, 12, 15);
		this.clear(6, 13, 15);
		this.press(KEYCODE_DPAD_RIGHT);
		this.player.assertAt(6, 13, 15);

		// Off the stone, east is a hole two levels deep, west is the grass one level lower.
		this.clear(4, 14, 15);
		this.press(KEYCODE_DPAD_RIGHT);
		this.player.assertAt(6, 13, 15);
		this.press(KEYCODE_DPAD_LEFT);
		this.player.assertAt(5, 12, 15);
	}

	@Test
	public void rampsLeadUpAndDownALevel() throws Exception {
		this.enterDigger();
		this.set(5, 12, 14, GLOBAL_TILE_ID_RAMP_UP_NORTH);
		this.press(KEYCODE_DPAD_UP);
		this.player.assertAt(6, 12, 14);

		// From the top of the ramp, a block ahead is stepped onto even with climb off.
		this.scene.climb = false;
		this.set(6, 12, 13, GLOBAL_TILE_ID_STONE_SHORT);
		this.press(KEYCODE_DPAD_UP);
		this.player.assertAt(7, 12, 13);

		// Walking down the ramp passes below a blocker at the character's level.
		this.scene.setCharacterPosition(6, 12, 14);
		this.set(6, 12, 15, GLOBAL_TILE_ID_SIGN);
		this.press(KEYCODE_DPAD_DOWN);
		this.player.assertAt(5, 12, 15);

		for(final String name : new String[] {"isRampUp", "isRampDown"}) {
			final Method method = GameScene.class.getDeclaredMethod(name, CuteTile.class, int.class);
			method.setAccessible(true);
			try {
				method.invoke(this.scene, this.scene.getTile(5, 12, 14), 0);
				fail(name + " took direction 0");
			} catch(final InvocationTargetException e) {
				assertEquals(RuntimeException.class, e.getCause().getClass());
			}
		}
	}

	@Test
	public void waterTakesTheCharacterALevelDownOnlyWhenSwimIsOn() {
		this.enterDigger();
		this.set(4, 13, 15, GLOBAL_TILE_ID_WATER);
		this.set(4, 14, 15, GLOBAL_TILE_ID_WATER);
		this.press(KEYCODE_DPAD_RIGHT);
		this.player.assertAt(5, 12, 15);

		this.scene.swim = true;
		this.press(KEYCODE_DPAD_RIGHT);
		this.player.assertAt(4, 13, 15);
		// From water into water the character stays at its level, even with nothing under the water.
		this.clear(3, 14, 15);
		this.press(KEYCODE_DPAD_RIGHT);
		this.player.assertAt(4, 14, 15);

		// On layer 1 the water of layer 0 has no layer under it to swim down to.
		this.scene.setCharacterPosition(1, 12, 15);
		this.clear(1, 13, 15);
		this.set(0, 13, 15, GLOBAL_TILE_ID_WATER);
		this.press(KEYCODE_DPAD_RIGHT);
		this.player.assertAt(1, 12, 15);
	}

	@Test
	public void zoomIsClampedToTheSceneRangeAndReachesTheMapOnTheNextTick() {
		this.player = Player.atMenu();
		final GameScene menu = this.player.game();
		menu.setZoom(0.1f);
		assertEquals(0.5f, menu.getZoom(), 0);
		this.player.idle(0.05f);
		assertEquals(0.5f, menu.tmxMapEntity.getScaleX(), 0);

		this.player.press(KEYCODE_DPAD_LEFT);
		final GameScene digger = this.player.game();
		digger.setZoom(0.6f);
		assertEquals(0.75f, digger.getZoom(), 0);
		assertEquals(1f, digger.tmxMapEntity.getScaleX(), 0);
		this.player.idle(0.05f);
		assertEquals(0.75f, digger.tmxMapEntity.getScaleX(), 0);
	}

	@Test
	public void heartsAreLostFromTheLastAndComeBackFromTheFirst() {
		final GameScene menu = Player.atMenu().game();
		menu.decreaseHearts();
		this.assertHearts(menu, true, true, false);
		menu.decreaseHearts();
		this.assertHearts(menu, true, false, false);
		menu.decreaseHearts();
		menu.decreaseHearts();
		this.assertHearts(menu, false, false, false);

		menu.increaseHearts();
		this.assertHearts(menu, true, false, false);
		menu.increaseHearts();
		menu.increaseHearts();
		menu.increaseHearts();
		this.assertHearts(menu, true, true, true);
	}

	private void assertHearts(final GameScene scene, final boolean... good) {
		final boolean[] flags = {scene.heart1Good, scene.heart2Good, scene.heart3Good};
		final Sprite[] hearts = {scene.heart1, scene.heart2, scene.heart3};
		for(int i = 0; i < 3; i++) {
			assertEquals("heart" + (i + 1), good[i], flags[i]);
			assertSame(good[i] ? GameActivity.instance.heartTextureRegion : GameActivity.instance.heartOldTextureRegion, hearts[i].getTextureRegion());
		}
	}

	@Test
	public void bugTilesLeaveOutTheLastTwoTilesOfARunAndWaterEndsARun() {
		this.enterDigger();
		// Row 2: grass in columns 0 to 4, water above column 5, grass in 6 to 9, signs above the rest.
		this.set(5, 5, 2, GLOBAL_TILE_ID_WATER);
		for(int column = 10; column < 20; column++) {
			this.set(5, column, 2, GLOBAL_TILE_ID_SIGN);
		}
		this.scene.calculateBugTiles();

		final List<Integer> columns = new ArrayList<Integer>();
		for(final CuteTile tile : this.scene.bugTiles) {
			if(tile.getTileRow() == 2) {
				assertEquals(4, tile.mLayerID);
				columns.add(tile.getTileColumn());
			}
		}
		assertEquals(Arrays.asList(0, 1, 2, 6, 7), columns);

		// Calculated again, the tiles keep one spawn timer: one bug every 15 s. The character
		// stands at a run's end, where no bug spawns.
		this.scene.calculateBugTiles();
		this.scene.setCharacterPosition(5, 19, 15);
		this.player.idle(15.05f);
		assertEquals(1, this.player.sprites(Bug.class).size());
	}
}
