/*
 * Game scene variant that enables climbing, sets a 0.75 zoom minimum, and puts the character at
 * layer 5, column 12, row 15 after a bug hit and on each resume.
 */
package asjp.cuteworld.android;

import org.anddev.andengine.engine.Engine;

public class DiggerScene extends GameScene {

	public DiggerScene(final Engine engine, final EasingCamera camera, final TMXController tmxController, final TMXGroup tmxGroup) {
		super(engine, camera, tmxController, tmxGroup);

		this.zoomMinimum = 0.75f;

		// Set character controls:
		this.climb = true;
	}

	@Override
	public void bugHit() {
		super.bugHit();
		this.setCharacterPosition(5, 12, 15);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.setCharacterPosition(5, 12, 15);
		this.moveCameraDirect(this.getTileWithCharacter());
	}
}
