/*
 * Stand-in for AndEngine's LinearGradientFillTextureSourceDecorator: the decorated source's size,
 * the two colours and the direction. Nothing is drawn.
 */
package org.anddev.andengine.opengl.texture.source.decorator;

import org.anddev.andengine.opengl.texture.source.ITextureSource;
import org.anddev.andengine.opengl.texture.source.decorator.shape.RectangleTextureSourceDecoratorShape;

public class LinearGradientFillTextureSourceDecorator implements ITextureSource {
	private final ITextureSource mTextureSource;
	private final RectangleTextureSourceDecoratorShape mShape;
	private final int mFromColor;
	private final int mToColor;
	private final LinearGradientDirection mLinearGradientDirection;

	public LinearGradientFillTextureSourceDecorator(final ITextureSource pTextureSource, final RectangleTextureSourceDecoratorShape pShape, final int pFromColor, final int pToColor, final LinearGradientDirection pLinearGradientDirection) {
		this.mTextureSource = pTextureSource;
		this.mShape = pShape;
		this.mFromColor = pFromColor;
		this.mToColor = pToColor;
		this.mLinearGradientDirection = pLinearGradientDirection;
	}

	public int getWidth() {
		return this.mTextureSource.getWidth();
	}

	public int getHeight() {
		return this.mTextureSource.getHeight();
	}

	/**
	 * Only TOP_TO_BOTTOM exists in this stub; AndEngine's enum also has other directions, such as
	 * LEFT_TO_RIGHT and BOTTOM_TO_TOP.
	 */
	public static enum LinearGradientDirection {
		TOP_TO_BOTTOM
	}
}
