/*
 * Stand-in for AndEngine's Sound: a loaded clip. Playing it outputs no sound.
 */
package org.anddev.andengine.audio.sound;

public class Sound {
	public void play() {
	}
}
