/*
 * Stand-in for AndEngine's GLHelper: the GL state calls the game makes, passed straight to the GL
 * it is given. Vertex buffer objects count as unsupported, so vertices come from client memory.
 */
package org.anddev.andengine.opengl.util;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLHelper {
	public static boolean EXTENSIONS_VERTEXBUFFEROBJECTS = false;

	public static void enableDither(final GL10 pGL) {
		pGL.glEnable(GL10.GL_DITHER);
	}

	public static void setColor(final GL10 pGL, final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		pGL.glColor4f(pRed, pGreen, pBlue, pAlpha);
	}

	public static void enableTextures(final GL10 pGL) {
		pGL.glEnable(GL10.GL_TEXTURE_2D);
	}

	public static void enableTexCoordArray(final GL10 pGL) {
		pGL.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public static void vertexZeroPointer(final GL11 pGL11) {
		pGL11.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
	}

	public static void vertexPointer(final GL10 pGL, final FloatBuffer pVertices) {
		pGL.glVertexPointer(2, GL10.GL_FLOAT, 0, pVertices);
	}
}
