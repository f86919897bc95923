/*
 * Stand-in for AndEngine's SoundManager: it keeps the sounds made for it.
 */
package org.anddev.andengine.audio.sound;

import java.util.ArrayList;

public class SoundManager {
	final ArrayList<Sound> mSounds = new ArrayList<Sound>();
}
