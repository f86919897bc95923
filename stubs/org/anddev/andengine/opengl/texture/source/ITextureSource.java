/*
 * Stand-in for AndEngine's texture source interface: only its size.
 */
package org.anddev.andengine.opengl.texture.source;

public interface ITextureSource {
	public int getWidth();
	public int getHeight();
}
