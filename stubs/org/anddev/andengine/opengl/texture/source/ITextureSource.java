package org.anddev.andengine.opengl.texture.source;

/**
 * Stand-in for AndEngine's texture source interface: only its size.
 */
public interface ITextureSource {
	public int getWidth();
	public int getHeight();
}
