/*
 * Stand-in for AndEngine's Texture: a size and options, and the name the TextureManager gives it
 * when it is loaded. No pixels are kept or uploaded.
 */
package org.anddev.andengine.opengl.texture;

public class Texture {
	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	int mHardwareTextureID = -1;

	public Texture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureOptions = pTextureOptions;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public int getHardwareTextureID() {
		return this.mHardwareTextureID;
	}
}
