package asjp.cuteworld.android;

import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game as Android does, from its launcher intent, under Robolectric; lets the engine
 * run about three seconds of game time and prints what shows. Run it with
 * mvn -B test -Dtest=GameLauncher (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void start() {
		final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("asjp.cuteworld", GameActivity.class.getName());
		final GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("Scene shown: " + activity.getEngine().getScene().getClass().getSimpleName());
		if(activity.getEngine().getScene() instanceof GameScene) {
			final GameScene scene = activity.getGameScene();
			System.out.println("Character at layer " + scene.characterLayerID + ", column " + scene.characterColumnID + ", row " + scene.characterRowID);
		}
	}
}
