/*
 * Stand-in for AndEngine's Font: a typeface at a size that measures lines and strings with an
 * android.graphics.Paint. The letters it prepares are only recorded; no glyph is rendered into its
 * texture.
 */
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashSet;

import org.anddev.andengine.opengl.texture.Texture;

public class Font {
	private final Texture mTexture;
	private final Paint mPaint = new Paint();
	private final HashSet<Character> mPreparedLetters = new HashSet<Character>();

	public Font(final Texture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mTexture = pTexture;
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(pAntiAlias);
		this.mPaint.setColor(pColor);
	}

	public Texture getTexture() {
		return this.mTexture;
	}

	public int getLineHeight() {
		final Paint.FontMetrics fontMetrics = this.mPaint.getFontMetrics();
		return (int)Math.ceil(Math.max(fontMetrics.descent - fontMetrics.ascent, this.mPaint.getTextSize()));
	}

	public int getStringWidth(final String pText) {
		return (int)Math.ceil(this.mPaint.measureText(pText));
	}

	public void prepareLetters(final char ... pCharacters) {
		for(final char character : pCharacters) {
			this.mPreparedLetters.add(character);
		}
	}
}
