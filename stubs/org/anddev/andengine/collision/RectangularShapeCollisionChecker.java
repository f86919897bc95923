/*
 * Stand-in for AndEngine's RectangularShapeCollisionChecker: only fillVertices, the four corners of
 * a shape (top-left, top-right, bottom-right, bottom-left) in scene coordinates.
 */
package org.anddev.andengine.collision;

import org.anddev.andengine.entity.shape.RectangularShape;

public class RectangularShapeCollisionChecker {
	public static void fillVertices(final RectangularShape pShape, final float[] pVertices) {
		final float[][] corners = {{0, 0}, {pShape.getWidth(), 0}, {pShape.getWidth(), pShape.getHeight()}, {0, pShape.getHeight()}};
		for(int i = 0; i < 4; i++) {
			final float[] scene = pShape.convertLocalToSceneCoordinates(corners[i][0], corners[i][1]);
			pVertices[2 * i] = scene[0];
			pVertices[2 * i + 1] = scene[1];
		}
	}
}
