/*
 * Stand-in for AndEngine's texture builder interface: places regions in a buildable texture, or
 * fails when they do not fit.
 */
package org.anddev.andengine.opengl.texture.builder;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public interface ITextureBuilder {
	public void pack(final BuildableTexture pBuildableTexture, final ArrayList<TextureRegion> pTextureRegions) throws TextureSourcePackingException;

	public static class TextureSourcePackingException extends Exception {
		private static final long serialVersionUID = 1L;

		public TextureSourcePackingException(final String pMessage) {
			super(pMessage);
		}
	}
}
