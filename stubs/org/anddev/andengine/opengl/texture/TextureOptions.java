/*
 * Stand-in for AndEngine's TextureOptions: the four presets the game uses, as filter and
 * premultiplied-alpha settings. Wrap modes and custom options are left out.
 */
package org.anddev.andengine.opengl.texture;

import javax.microedition.khronos.opengles.GL10;

public class TextureOptions {
	public static final TextureOptions NEAREST = new TextureOptions(GL10.GL_NEAREST, false);
	public static final TextureOptions BILINEAR = new TextureOptions(GL10.GL_LINEAR, false);
	public static final TextureOptions NEAREST_PREMULTIPLYALPHA = new TextureOptions(GL10.GL_NEAREST, true);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(GL10.GL_LINEAR, true);

	public final int mFilter;
	public final boolean mPreMultipyAlpha;

	private TextureOptions(final int pFilter, final boolean pPreMultipyAlpha) {
		this.mFilter = pFilter;
		this.mPreMultipyAlpha = pPreMultipyAlpha;
	}
}
