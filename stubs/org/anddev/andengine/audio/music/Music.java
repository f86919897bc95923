/*
 * Stand-in for AndEngine's Music: playing, looping and volume state, with no sound output.
 */
package org.anddev.andengine.audio.music;

public class Music {
	private boolean mPlaying = false;
	private boolean mLooping = false;
	private float mVolume = 1.0f;

	public void play() {
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}

	public float getVolume() {
		return this.mVolume;
	}

	public void setVolume(final float pVolume) {
		this.mVolume = pVolume;
	}
}
