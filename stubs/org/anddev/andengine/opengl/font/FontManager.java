/*
 * Stand-in for AndEngine's FontManager: it keeps the fonts it is given. Glyph uploading is left
 * out.
 */
package org.anddev.andengine.opengl.font;

import java.util.ArrayList;

public class FontManager {
	private final ArrayList<Font> mFontsManaged = new ArrayList<Font>();

	public void loadFonts(final Font ... pFonts) {
		for(final Font font : pFonts) {
			if(!this.mFontsManaged.contains(font)) {
				this.mFontsManaged.add(font);
			}
		}
	}
}
