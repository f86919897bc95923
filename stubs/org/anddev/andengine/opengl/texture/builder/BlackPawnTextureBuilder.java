/*
 * Stand-in for AndEngine's BlackPawnTextureBuilder. Instead of the real packing tree it lays the
 * regions out in rows, left to right, with the given spacing between them, and fails when the rows
 * run past the texture's height or a region is wider than the texture.
 */
package org.anddev.andengine.opengl.texture.builder;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BlackPawnTextureBuilder implements ITextureBuilder {
	private final int mTextureAtlasSourceSpacing;

	public BlackPawnTextureBuilder(final int pTextureAtlasSourceSpacing) {
		this.mTextureAtlasSourceSpacing = pTextureAtlasSourceSpacing;
	}

	public void pack(final BuildableTexture pBuildableTexture, final ArrayList<TextureRegion> pTextureRegions) throws TextureSourcePackingException {
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for(final TextureRegion textureRegion : pTextureRegions) {
			if(x > 0 && x + textureRegion.getWidth() > pBuildableTexture.getWidth()) {
				x = 0;
				y += rowHeight + this.mTextureAtlasSourceSpacing;
				rowHeight = 0;
			}
			if(x + textureRegion.getWidth() > pBuildableTexture.getWidth() || y + textureRegion.getHeight() > pBuildableTexture.getHeight()) {
				throw new TextureSourcePackingException("The regions do not fit into the texture.");
			}
			textureRegion.setTexturePosition(x, y);
			x += textureRegion.getWidth() + this.mTextureAtlasSourceSpacing;
			rowHeight = Math.max(rowHeight, textureRegion.getHeight());
		}
	}
}
