/*
 * Runs the game through Player and checks scene rules by their effects: most cases start at the
 * menu, press into a world, place the character with setCharacterPosition or change counters
 * directly, then press UP or idle and assert on GameScene state such as the character's layer,
 * column and row, tile IDs, keys, jar butterflies and the amulet. The character is reached through
 * the static GameScene.character. The camera case needs no game, and the AdWhirl case expects the
 * start itself to fail.
 */
package asjp.cuteworld.android;

import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static asjp.cuteworld.android.CuteTile.GLOBAL_TILE_ID_CHEST_CLOSED;
import static asjp.cuteworld.android.CuteTile.GLOBAL_TILE_ID_CHEST_OPEN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The character's easing and speech, the easing camera, the crown chest and the castle door of the
 * main world, and the start of the game. The main world cases end before its storm starts (5 s).
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {
	/**
	 * Set by enter in each game case; the camera and AdWhirl cases leave both null.
	 */
	private Player player;
	private GameScene scene;

	/** From the menu start, LEFT opens the digger and UP the main world. */
	private void enter(final int keyCode) {
		this.player = Player.atMenu();
		this.player.press(keyCode);
		this.scene = this.player.game();
	}

	/**
	 * Tile at layer 3, column 8, row 5; stepping UP from (3, 8, 6) onto it puts the character one
	 * layer higher, at (4, 8, 5).
	 */
	private CuteTile chest() {
		return this.scene.getTile(3, 8, 5);
	}

	@Test
	public void theCharacterEasesOntoItsNewTileWithoutOvershooting() {
		this.enter(KEYCODE_DPAD_LEFT);
		GameScene.character.moveDirect();
		final float start = GameScene.character.getX();
		final float target = this.scene.getTile(5, 13, 15).getTileX();

		// After one press and its 0.05 s the character must have left its start yet be over 50 px
		// short of the target, so it moves over time rather than jumping; no 1/60 s step may go
		// back or pass the target.
		this.player.press(KEYCODE_DPAD_RIGHT);
		float x = GameScene.character.getX();
		assertTrue(start < x && x < target - 50);
		for(int i = 0; i < 60; i++) {
			this.player.idle(1 / 60f);
			final float next = GameScene.character.getX();
			assertTrue(x <= next && next <= target);
			x = next;
		}
		this.player.idle(2);
		assertEquals(target, GameScene.character.getX(), 0.01f);
	}

	@Test
	public void aSpeechBubbleHidesWhenItsTimeIsUp() throws Exception {
		this.enter(KEYCODE_DPAD_LEFT);
		GameScene.character.haveSay(this.scene, "Hi", 1f);
		final Field children = Entity.class.getDeclaredField("mChildren");
		children.setAccessible(true);
		// The bubble is read through Entity's private mChildren list of the map entity, which must
		// hold exactly this one child.
		final List<?> bubbles = (List<?>)children.get(this.scene.tmxMapEntity);
		assertEquals(1, bubbles.size());
		final Sprite bubble = (Sprite)bubbles.get(0);

		assertTrue(bubble.isVisible());
		// For a 1 s speech it is still shown at 0.9 s and hidden at 1.1 s; the next speech shows
		// the same sprite object again.
		this.player.idle(0.9f);
		assertTrue(bubble.isVisible());
		this.player.idle(0.2f);
		assertFalse(bubble.isVisible());
		GameScene.character.haveSay(this.scene, "Ho", 1f);
		assertTrue(bubble.isVisible());
	}

	@Test
	public void theCameraEasesToItsTargetJumpsWhenToldAndReturnsHome() {
		// A 320 by 470 camera starts centered at (160, 235); setCenter only sets the target, so
		// the center has not moved yet.
		final EasingCamera camera = new EasingCamera(0, 0, 320, 470);
		camera.setCenter(1160, 35);
		assertEquals(160, camera.getCenterX(), 0);
		assertEquals(235, camera.getCenterY(), 0);

		// Half the distance per quarter second, never past the target.
		camera.onUpdate(0.1f);
		// 0.1 s covers a fifth of each gap: x 160 + 1000 / 5 = 360, y 235 − 200 / 5 = 195; the
		// following 0.5 s lands exactly on (1160, 35) with no overshoot.
		assertEquals(360, camera.getCenterX(), 0.001f);
		assertEquals(195, camera.getCenterY(), 0.001f);
		camera.onUpdate(0.5f);
		assertEquals(1160, camera.getCenterX(), 0);
		assertEquals(35, camera.getCenterY(), 0);

		camera.setCenterDirect(-50, 60);
		camera.onUpdate(0.1f);
		assertEquals(-50, camera.getCenterX(), 0);
		assertEquals(60, camera.getCenterY(), 0);

		// home puts the center back at half the camera size at once, with no update in between.
		camera.home();
		assertEquals(160, camera.getCenterX(), 0);
		assertEquals(235, camera.getCenterY(), 0);
	}

	@Test
	public void aClosedChestIsWalkedOntoWithTheCrownOrWithoutAKey() {
		this.enter(KEYCODE_DPAD_UP);
		GameScene.character.setWearingCrown(true);
		this.scene.setCharacterPosition(3, 8, 6);
		this.player.press(KEYCODE_DPAD_UP);
		this.player.assertAt(4, 8, 5);
		assertEquals(GLOBAL_TILE_ID_CHEST_CLOSED, this.chest().getGlobalTileID());
		assertEquals(1, this.scene.keys);

		// Crown off and decreaseKeys called: the closed chest is walked onto again and stays
		// closed.
		GameScene.character.setWearingCrown(false);
		this.scene.decreaseKeys();
		this.scene.setCharacterPosition(3, 8, 6);
		this.player.press(KEYCODE_DPAD_UP);
		this.player.assertAt(4, 8, 5);
		assertEquals(GLOBAL_TILE_ID_CHEST_CLOSED, this.chest().getGlobalTileID());
		// Butterflies and tornadoes look at the tile above the character: on the chest there is one.
		assertEquals(0, this.scene.getTileAboveCharacter().getGlobalTileID());
	}

	@Test
	public void theStrangerAtTheCastleDoorTradesTheAmuletForFiveButterflies() {
		this.enter(KEYCODE_DPAD_UP);
		this.chest().setGlobalTileID(this.scene.tmxController.tmxMap, GLOBAL_TILE_ID_CHEST_OPEN);
		this.scene.setCharacterPosition(3, 8, 6);
		this.player.press(KEYCODE_DPAD_UP);
		this.player.tap(160, 235);
		// The stranger is the other Character on (3, 6, 7), just north of (3, 6, 8), where the
		// trades are tried from.
		final Character stranger = this.stranger(this.scene.getTile(3, 6, 7));

		this.scene.setCharacterPosition(3, 6, 8);
		for(int i = 0; i < 4; i++) {
			this.scene.increaseJarButterflies();
		}
		this.player.press(KEYCODE_DPAD_UP);
		this.player.assertAt(3, 6, 8);
		assertFalse(GameScene.character.isWearingAmulet());
		assertEquals(4, this.scene.jarButterflies);

		// Six butterflies: the trade takes five and leaves one, and the character still does not
		// move on that press.
		this.scene.increaseJarButterflies();
		this.scene.increaseJarButterflies();
		this.player.press(KEYCODE_DPAD_UP);
		this.player.assertAt(3, 6, 8);
		assertTrue(GameScene.character.isWearingAmulet());
		assertEquals(1, this.scene.jarButterflies);
		// The stranger has stepped aside, so the door stays open even once the amulet is lost.
		assertSame(this.scene.getTile(3, 6, 6), stranger.getParentTile());
		GameScene.character.setWearingAmulet(false);
		this.player.press(KEYCODE_DPAD_UP);
		this.player.assertAt(3, 6, 7);
	}

	/**
	 * First Character on the tile that is not the player's own; the AssertionError names the tile
	 * when none is there.
	 */
	private Character stranger(final CuteTile tile) {
		for(final TMXSprite sprite : tile.mChildren) {
			if(sprite instanceof Character && sprite != GameScene.character) {
				return (Character)sprite;
			}
		}
		throw new AssertionError("no stranger on " + tile);
	}

	@Test
	public void theGameDoesNotStartWithoutAnAdWhirlKey() {
		// With the key removed from the package's meta-data, the AdWhirlLayout stub builds its
		// AdWhirlManager with a null key.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("asjp.cuteworld").applicationInfo.metaData.remove("ADWHIRL_KEY");
		final RuntimeException e = assertThrows(RuntimeException.class, Player::new);
		// The top stack frame must be onLoadComplete, so the failure has to come from that method,
		// not from elsewhere in activity setup.
		assertEquals("onLoadComplete", e.getStackTrace()[0].getMethodName());
	}
}
