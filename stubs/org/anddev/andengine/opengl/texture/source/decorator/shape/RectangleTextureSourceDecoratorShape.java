/*
 * Stand-in for AndEngine's rectangle decorator shape: it only names the shape a decorator fills.
 */
package org.anddev.andengine.opengl.texture.source.decorator.shape;

public class RectangleTextureSourceDecoratorShape {
}
