/*
 * Stand-in for AndEngine's RectangleVertexBuffer: the four corners of a rectangle of the last size
 * given, as a triangle strip in a direct float buffer. Nothing is uploaded; selectOnHardware only
 * binds a buffer name on the GL it is given.
 */
package org.anddev.andengine.opengl.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

public class RectangleVertexBuffer {
	private final FloatBuffer mFloatBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	private boolean mManaged = false;

	public synchronized void update(final float pWidth, final float pHeight) {
		this.mFloatBuffer.position(0);
		this.mFloatBuffer.put(new float[] {0, 0, 0, pHeight, pWidth, 0, pWidth, pHeight});
		this.mFloatBuffer.position(0);
	}

	public FloatBuffer getFloatBuffer() {
		return this.mFloatBuffer;
	}

	public void setManaged(final boolean pManaged) {
		this.mManaged = pManaged;
	}

	public void selectOnHardware(final GL11 pGL11) {
		pGL11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 1);
	}
}
