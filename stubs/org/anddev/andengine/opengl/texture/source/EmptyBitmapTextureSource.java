/*
 * Stand-in for AndEngine's EmptyBitmapTextureSource: a blank source of a size. No bitmap is made.
 */
package org.anddev.andengine.opengl.texture.source;

public class EmptyBitmapTextureSource implements ITextureSource {
	private final int mWidth;
	private final int mHeight;

	public EmptyBitmapTextureSource(final int pWidth, final int pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}
}
