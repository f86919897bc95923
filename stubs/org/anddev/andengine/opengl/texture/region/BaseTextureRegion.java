/*
 * Stand-in for AndEngine's BaseTextureRegion: a rectangle of a texture. Applying it binds the
 * texture and points the GL at the region's texture coordinates.
 */
package org.anddev.andengine.opengl.texture.region;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.opengl.texture.Texture;

public abstract class BaseTextureRegion {
	protected final Texture mTexture;
	protected int mTexturePositionX;
	protected int mTexturePositionY;
	protected final int mWidth;
	protected final int mHeight;
	protected boolean mFlippedHorizontal = false;

	private final FloatBuffer mTextureCoordinates = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

	public BaseTextureRegion(final Texture pTexture, final int pTexturePositionX, final int pTexturePositionY, final int pWidth, final int pHeight) {
		this.mTexture = pTexture;
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}

	public Texture getTexture() {
		return this.mTexture;
	}

	public void setTexturePosition(final int pTexturePositionX, final int pTexturePositionY) {
		this.mTexturePositionX = pTexturePositionX;
		this.mTexturePositionY = pTexturePositionY;
	}

	/**
	 * Texture coordinates are always sent from client memory here; AndEngine's BaseTextureRegion
	 * uses a hardware buffer for them when vertex buffer objects are supported.
	 */
	public void onApply(final GL10 pGL) {
		final float textureWidth = this.mTexture.getWidth();
		final float textureHeight = this.mTexture.getHeight();
		float left = this.mTexturePositionX / textureWidth;
		float right = (this.mTexturePositionX + this.mWidth) / textureWidth;
		final float top = this.mTexturePositionY / textureHeight;
		final float bottom = (this.mTexturePositionY + this.mHeight) / textureHeight;
		if(this.mFlippedHorizontal) {
			final float swap = left;
			left = right;
			right = swap;
		}
		this.mTextureCoordinates.position(0);
		this.mTextureCoordinates.put(new float[] {left, top, left, bottom, right, top, right, bottom});
		this.mTextureCoordinates.position(0);

		// Binds on every call, while AndEngine's GLHelper.bindTexture skips the bind when that
		// texture name is already the bound one.
		pGL.glBindTexture(GL10.GL_TEXTURE_2D, this.mTexture.getHardwareTextureID());
		pGL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.mTextureCoordinates);
	}
}
