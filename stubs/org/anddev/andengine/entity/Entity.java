/*
 * Stand-in for AndEngine's Entity (GLES1 branch): position, scale, rotation, colour, visibility,
 * z-index, a parent, children and update handlers, with the update and draw passes. Drawing issues
 * matrix calls on the GL it is given and nothing else; coordinates are converted through position
 * and scale, not rotation. Entity modifiers, tags and culling are left out.
 */
package org.anddev.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;

public class Entity implements IEntity {
	// ===========================================================
	// Fields
	// ===========================================================

	protected float mX;
	protected float mY;

	protected float mRotation = 0;
	protected float mRotationCenterX = 0;
	protected float mRotationCenterY = 0;

	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX = 0;
	protected float mScaleCenterY = 0;

	protected float mRed = 1;
	protected float mGreen = 1;
	protected float mBlue = 1;
	protected float mAlpha = 1;

	protected boolean mVisible = true;
	protected int mZIndex = 0;

	private IEntity mParent;
	protected ArrayList<IEntity> mChildren;
	private ArrayList<IUpdateHandler> mUpdateHandlers;

	// ===========================================================
	// Constructors
	// ===========================================================

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public void setPosition(final float pX, final float pY) {
		this.mX = pX;
		this.mY = pY;
	}

	public float getScaleX() {
		return this.mScaleX;
	}

	public void setScale(final float pScale) {
		this.mScaleX = pScale;
		this.mScaleY = pScale;
	}

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		this.mScaleCenterX = pScaleCenterX;
		this.mScaleCenterY = pScaleCenterY;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}

	public float getAlpha() {
		return this.mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		this.mAlpha = pAlpha;
	}

	public boolean isVisible() {
		return this.mVisible;
	}

	public void setVisible(final boolean pVisible) {
		this.mVisible = pVisible;
	}

	public int getZIndex() {
		return this.mZIndex;
	}

	public void setZIndex(final int pZIndex) {
		this.mZIndex = pZIndex;
	}

	public IEntity getParent() {
		return this.mParent;
	}

	public void setParent(final IEntity pEntity) {
		this.mParent = pEntity;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void onAttached() {
	}

	public void onDetached() {
	}

	/**
	 * An entity that already has a parent is taken over: shared sprites hang under whichever
	 * parent attached them last.
	 */
	public void attachChild(final IEntity pEntity) {
		if(this.mChildren == null) {
			this.mChildren = new ArrayList<IEntity>();
		}
		this.mChildren.add(pEntity);
		pEntity.setParent(this);
		pEntity.onAttached();
	}

	public boolean detachChild(final IEntity pEntity) {
		if(this.mChildren == null || !this.mChildren.remove(pEntity)) {
			return false;
		}
		if(pEntity.getParent() == this) {
			pEntity.setParent(null);
		}
		pEntity.onDetached();
		return true;
	}

	/**
	 * Stable sort by z-index, so children of equal z-index keep their attach order.
	 */
	public void sortChildren() {
		if(this.mChildren != null) {
			Collections.sort(this.mChildren, new Comparator<IEntity>() {
				@Override
				public int compare(final IEntity pA, final IEntity pB) {
					return pA.getZIndex() - pB.getZIndex();
				}
			});
		}
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		if(this.mUpdateHandlers == null) {
			this.mUpdateHandlers = new ArrayList<IUpdateHandler>();
		}
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return this.mUpdateHandlers != null && this.mUpdateHandlers.remove(pUpdateHandler);
	}

	/**
	 * Runs through this entity's own scale and position, then its parents'.
	 */
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final float sceneX = this.mX + this.mScaleCenterX + (pX - this.mScaleCenterX) * this.mScaleX;
		final float sceneY = this.mY + this.mScaleCenterY + (pY - this.mScaleCenterY) * this.mScaleY;
		if(this.mParent == null) {
			return new float[] {sceneX, sceneY};
		}
		return this.mParent.convertLocalToSceneCoordinates(sceneX, sceneY);
	}

	public void onUpdate(final float pSecondsElapsed) {
		this.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * Handlers run from a copy of their list, so one may unregister itself or register another
	 * while the list is being run; the same goes for the children.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if(this.mUpdateHandlers != null && !this.mUpdateHandlers.isEmpty()) {
			for(final IUpdateHandler updateHandler : this.mUpdateHandlers.toArray(new IUpdateHandler[this.mUpdateHandlers.size()])) {
				updateHandler.onUpdate(pSecondsElapsed);
			}
		}
		if(this.mChildren != null && !this.mChildren.isEmpty()) {
			for(final IEntity child : this.mChildren.toArray(new IEntity[this.mChildren.size()])) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	public void onDraw(final GL10 pGL, final Camera pCamera) {
		if(this.mVisible) {
			this.onManagedDraw(pGL, pCamera);
		}
	}

	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		pGL.glPushMatrix();
		this.onApplyTransformations(pGL);
		this.doDraw(pGL, pCamera);
		if(this.mChildren != null) {
			for(int i = 0; i < this.mChildren.size(); i++) {
				this.mChildren.get(i).onDraw(pGL, pCamera);
			}
		}
		pGL.glPopMatrix();
	}

	protected void doDraw(final GL10 pGL, final Camera pCamera) {
	}

	protected void onApplyTransformations(final GL10 pGL) {
		this.applyTranslation(pGL);
		this.applyRotation(pGL);
		this.applyScale(pGL);
	}

	protected void applyTranslation(final GL10 pGL) {
		pGL.glTranslatef(this.mX, this.mY, 0);
	}

	protected void applyRotation(final GL10 pGL) {
		if(this.mRotation != 0) {
			pGL.glTranslatef(this.mRotationCenterX, this.mRotationCenterY, 0);
			pGL.glRotatef(this.mRotation, 0, 0, 1);
			pGL.glTranslatef(-this.mRotationCenterX, -this.mRotationCenterY, 0);
		}
	}

	protected void applyScale(final GL10 pGL) {
		if(this.mScaleX != 1 || this.mScaleY != 1) {
			pGL.glTranslatef(this.mScaleCenterX, this.mScaleCenterY, 0);
			pGL.glScalef(this.mScaleX, this.mScaleY, 1);
			pGL.glTranslatef(-this.mScaleCenterX, -this.mScaleCenterY, 0);
		}
	}
}
