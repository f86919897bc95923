package asjp.cuteworld.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android does, from its launcher intent, under Robolectric; lets the engine
 * run about three seconds of game time and prints what shows. Run it with
 * mvn -B test -Dtest=GameLauncher (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	@Test
	public void start() {
		final Player player = new Player();
		player.idle(3f);
		System.out.println("Scene shown: " + player.scene().getClass().getSimpleName());
		if(player.scene() instanceof GameScene) {
			final int[] at = player.at();
			System.out.println("Character at layer " + at[0] + ", column " + at[1] + ", row " + at[2]);
		}
	}
}
