/*
 * Stand-in for AndEngine's MusicManager: it keeps the music made for it.
 */
package org.anddev.andengine.audio.music;

import java.util.ArrayList;

public class MusicManager {
	final ArrayList<Music> mMusics = new ArrayList<Music>();
}
