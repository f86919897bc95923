package org.anddev.andengine.audio.sound;

/**
 * Stand-in for AndEngine's Sound: a loaded clip. Playing it outputs no sound.
 */
public class Sound {
	public void play() {
	}
}
