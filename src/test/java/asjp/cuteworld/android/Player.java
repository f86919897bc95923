package asjp.cuteworld.android;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the game as a person does: starts it from its launcher intent, lets game time pass, presses
 * keys and touches the render view.
 */
class Player {
	final GameActivity activity;

	Player() {
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("asjp.cuteworld", GameActivity.class.getName());
		this.activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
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
}
