/*
 * Stand-in for AndEngine's TextureManager: it gives each texture it loads a texture name. Nothing
 * is uploaded, and unloading is left out.
 */
package org.anddev.andengine.opengl.texture;

import java.util.ArrayList;

public class TextureManager {
	private final ArrayList<Texture> mTexturesLoaded = new ArrayList<Texture>();

	public boolean loadTexture(final Texture pTexture) {
		if(this.mTexturesLoaded.contains(pTexture)) {
			return false;
		}
		this.mTexturesLoaded.add(pTexture);
		pTexture.mHardwareTextureID = this.mTexturesLoaded.size();
		return true;
	}

	public void loadTextures(final Texture ... pTextures) {
		for(final Texture texture : pTextures) {
			this.loadTexture(texture);
		}
	}
}
