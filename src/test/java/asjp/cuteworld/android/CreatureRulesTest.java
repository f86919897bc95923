package asjp.cuteworld.android;

import static asjp.cuteworld.android.CuteTile.GLOBAL_TILE_ID_BUSH;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bugs, butterflies and tornadoes in the main world, spawned where a test needs them. The character
 * starts at (2,29,16) with the net; catching with it is played in JobsTest. MainScene brings a storm and random butterflies after 5 s of
 * play, so every case here but the storm's is over before that.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatureRulesTest {
	private Player player;
	private GameScene scene;

	@Before
	public void enterMainScene() {
		this.player = Player.atMenu();
		this.player.press(KeyEvent.KEYCODE_DPAD_UP);
		this.scene = this.player.game();
		assertTrue(this.scene instanceof MainScene);
	}

	private CuteTile tile(final int layer, final int column, final int row) {
		return this.scene.getTile(layer, column, row);
	}

	/** On the grass of layer 1, as the bug spawner of the scene does. */
	private void spawnBug(final int column, final int row) {
		Bug.spawn(this.scene.tmxController, this.scene, this.scene.tmxGroup.get(1), this.tile(1, column, row), this.scene.tmxGroup.get(2), this.tile(2, column, row));
	}

	private void spawnTornado(final int groundLayer, final int column, final int row) {
		Tornado.spawn(this.scene.tmxController, this.scene, this.scene.tmxGroup.get(groundLayer), this.tile(groundLayer, column, row), this.scene.tmxGroup.get(groundLayer + 1), this.tile(groundLayer + 1, column, row));
	}

	private void waitFor(final String what, final BooleanSupplier condition, final float seconds) {
		for(float time = 0; time < seconds && !condition.getAsBoolean(); time += 0.02f) {
			this.player.idle(0.02f);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	@Test
	public void aBugReachingTheCharacterWithoutTheNetTakesTheCrownOrCostsAHeart() {
		GameScene.character.setHasNet(false);
		GameScene.character.setWearingCrown(true);
		this.spawnBug(28, 16);
		this.waitFor("crown taken", () -> !GameScene.character.isWearingCrown(), 2.5f);
		assertEquals(0, this.scene.jarBugs);
		assertTrue(this.scene.heart3Good);
		this.player.assertAt(2, 29, 16);

		this.spawnBug(28, 16);
		this.waitFor("heart lost", () -> !this.scene.heart3Good, 2.5f);
		this.player.assertAt(2, 30, 15);
	}

	@Test
	public void aBugWalkingIntoABushFadesOutAndIsReusedByALaterSpawn() {
		final CuteTile start = this.tile(2, 13, 4);
		final CuteTile bush = this.tile(2, 14, 4);
		this.spawnBug(13, 4);
		final TMXSprite bug = start.mChildren.get(0);
		this.waitFor("bug gone", () -> !start.mChildren.contains(bug), 3f);
		assertTrue(bug.getAlpha() <= 0);
		assertTrue(bush.mChildren == null || !bush.mChildren.contains(bug));

		// Bugs freed by earlier tests come out of the shared pool first.
		for(int i = 0; i < 20 && !start.mChildren.contains(bug); i++) {
			this.spawnBug(13, 4);
		}
		assertTrue(start.mChildren.contains(bug));
	}

	@Test
	public void aStormWhoseTornadoWouldSpawnUnderTheCharacterEndsAfterItsFadeIn() {
		// The storm draws its tornado tile from the scene's random numbers; the character stands
		// on the tile it will draw, so this first storm gets no tornado.
		this.scene.rng.setSeed(1);
		final Random same = new Random(1);
		this.scene.setCharacterPosition(3, same.nextInt(this.scene.tmxGroup.tileColumns), same.nextInt(this.scene.tmxGroup.tileRows));
		this.scene.startStorm();
		this.waitFor("storm over", () -> !this.scene.isStorm(), 5.5f);
		assertTrue(this.player.sprites(Tornado.class).isEmpty());
		this.waitFor("storm faded", () -> !this.player.activity.stormMusic.isPlaying(), 5f);
	}

	@Test
	public void aTornadoClearsTheBushInItsWay() {
		final CuteTile bush = this.tile(2, 14, 4);
		assertEquals(GLOBAL_TILE_ID_BUSH, bush.getGlobalTileID());
		this.spawnTornado(2, 12, 4);
		this.waitFor("bush cleared", () -> bush.getGlobalTileID() == 0, 4.5f);
		assertNull(bush.getTextureRegion());
	}

	@Test
	public void aTornadoHitTakesTheCrownThenTheAmuletCostsAHeartAndSendsTheCharacterHome() throws Exception {
		GameScene.character.setWearingCrown(true);
		GameScene.character.setWearingAmulet(true);
		// A new tornado, not one from the pool, fades in for a second before it can hit.
		final Field pool = Tornado.class.getDeclaredField("freeSprites");
		pool.setAccessible(true);
		((List<?>)pool.get(null)).clear();
		this.spawnTornado(1, 28, 16);
		this.player.idle(0.5f);
		assertTrue(GameScene.character.isWearingCrown());
		this.waitFor("crown taken", () -> !GameScene.character.isWearingCrown(), 2.5f);
		assertTrue(GameScene.character.isWearingAmulet());
		assertFalse(this.scene.heart3Good);
		this.player.assertAt(2, 30, 15);

		this.spawnTornado(1, 29, 15);
		this.waitFor("amulet taken", () -> !GameScene.character.isWearingAmulet(), 2.5f);
		assertFalse(this.scene.heart2Good);
		assertTrue(this.scene.heart1Good);
		this.player.assertAt(2, 30, 15);
	}
}
