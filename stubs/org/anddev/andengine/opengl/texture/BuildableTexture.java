/*
 * Stand-in for AndEngine's BuildableTexture: regions are collected first and get their places in
 * the texture only when build runs the given builder.
 */
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.builder.ITextureBuilder;
import org.anddev.andengine.opengl.texture.builder.ITextureBuilder.TextureSourcePackingException;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BuildableTexture extends Texture {
	private final ArrayList<TextureRegion> mTextureRegionsToPlace = new ArrayList<TextureRegion>();

	public BuildableTexture(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		super(pWidth, pHeight, pTextureOptions);
	}

	public void addTextureRegionToPlace(final TextureRegion pTextureRegion) {
		this.mTextureRegionsToPlace.add(pTextureRegion);
	}

	public void build(final ITextureBuilder pTextureBuilder) throws TextureSourcePackingException {
		pTextureBuilder.pack(this, this.mTextureRegionsToPlace);
		this.mTextureRegionsToPlace.clear();
	}
}
