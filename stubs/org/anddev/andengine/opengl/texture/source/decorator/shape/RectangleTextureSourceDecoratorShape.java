package org.anddev.andengine.opengl.texture.source.decorator.shape;

/**
 * Stand-in for AndEngine's rectangle decorator shape: it only names the shape a decorator fills.
 */
public class RectangleTextureSourceDecoratorShape {
}
