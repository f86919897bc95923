package asjp.cuteworld.android;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game as a person does: starts it from its launcher intent, lets game time pass, presses
 * keys and touches the render view.
 */
class Player {
	final ActivityController<GameActivity> controller;
	final GameActivity activity;

	Player() {
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("asjp.cuteworld", GameActivity.class.getName());
		this.controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		this.activity = this.controller.get();
	}

	/** Starts the game and waits until the menu shows. */
	static Player atMenu() {
		final Player player = new Player();
		player.idle(0.5f);
		return player;
	}

	void idle(final float pSeconds) {
		ShadowLooper.idleMainLooper((long)(pSeconds * 1000), TimeUnit.MILLISECONDS);
	}

	Object scene() {
		return this.activity.getEngine().getScene();
	}

	GameScene game() {
		return this.activity.getGameScene();
	}

	/** Presses and releases a key, then lets a few frames pass. */
	void press(final int pKeyCode) {
		this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pKeyCode));
		this.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, pKeyCode));
		this.idle(0.05f);
	}

	void press(final int pKeyCode, final int pTimes) {
		for(int i = 0; i < pTimes; i++) {
			this.press(pKeyCode);
		}
	}

	View view() {
		return this.activity.findViewById(asjp.cuteworld.R.id.rendersurfaceview);
	}

	/** A one-finger tap at a point of the render view. */
	void tap(final float pX, final float pY) {
		final long now = SystemClock.uptimeMillis();
		this.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pX, pY, 0));
		this.touch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pX, pY, 0));
		this.idle(0.05f);
	}

	void touch(final MotionEvent pMotionEvent) {
		this.view().dispatchTouchEvent(pMotionEvent);
	}

	/** Where the character stands: layer, column, row. */
	int[] at() {
		final GameScene scene = this.game();
		return new int[] {scene.characterLayerID, scene.characterColumnID, scene.characterRowID};
	}

	void assertAt(final int pLayer, final int pColumn, final int pRow) {
		Assert.assertArrayEquals(new int[] {pLayer, pColumn, pRow}, this.at());
	}

	/** The sprites of a kind that stand on the tiles of the current scene's world. */
	<T extends TMXSprite> List<T> sprites(final Class<T> pType) {
		final List<T> sprites = new ArrayList<T>();
		for(final CuteLayer layer : this.game().tmxGroup) {
			for(int row = 0; row < this.game().tmxGroup.tileRows; row++) {
				for(int column = 0; column < this.game().tmxGroup.tileColumns; column++) {
					final CuteTile tile = (CuteTile)layer.getTMXTile(column, row);
					if(tile.mChildren != null) {
						for(final TMXSprite sprite : tile.mChildren) {
							if(pType.isInstance(sprite)) {
								sprites.add(pType.cast(sprite));
							}
						}
					}
				}
			}
		}
		return sprites;
	}

	/** Two fingers, the second going down at pFrom pixels below the first and moving to pTo. */
	void pinch(final float pX, final float pY, final float pFrom, final float pTo) {
		final long now = SystemClock.uptimeMillis();
		final MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		final MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = pX;
		coords[0].y = pY;
		coords[1].x = pX;
		coords[1].y = pY + pFrom;
		final int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		this.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		this.touch(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | second, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		coords[1].y = pY + pTo;
		this.touch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		this.touch(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_POINTER_UP | second, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		this.touch(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		this.idle(0.05f);
	}
}
