/*
 * Sprite placed on a map tile and drawn inside TMXMapEntity's per-row translation. Its position is
 * kept in map coordinates: tile x, and tile y plus the layer offsets. When drawn, it translates
 * only by its distance from that base and from offsetX, which the map entity sets to the first
 * drawn column's x. After drawing it reverses scale, rotation and translation in that order, so
 * the GL matrix returns to the row's state for the next sprite or tile.
 */
package asjp.cuteworld.android;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.opengl.vertex.RectangleVertexBuffer;

public abstract class TMXSprite extends Sprite {
	
	protected CuteLayer parentLayer;
	protected CuteLayer renderLayer;
	protected CuteTile parentTile;
	protected CuteTile renderTile;
		
	/**
	 * Translation applied in this draw, kept so deapplyTranslation can reverse exactly the same
	 * amount.
	 */
	protected float translationDiffX;
	protected float translationDiffY;
	
	/**
	 * Set by the map entity before each draw.
	 */
	public float offsetX;
	
	public TMXSprite(CuteLayer pTMXLayer, CuteTile pTMXTile, final TextureRegion pTextureRegion, final RectangleVertexBuffer pRectangleVertexBuffer) {
		super(pTMXTile.getTileX(), pTMXTile.getTileY()+pTMXLayer.renderOffsetY+pTMXLayer.tileOffsetY, pTextureRegion, pRectangleVertexBuffer);
		this.parentLayer = pTMXLayer;
		this.parentTile = pTMXTile;
	}
	
	public CuteTile getParentTile() {
		return this.parentTile;
	}

	@Override
	protected void onManagedDraw(final GL10 pGL, final Camera pCamera) {
		this.onApplyTransformations(pGL);

		if (mRed != 1 || mGreen != 1 || mBlue != 1 || mAlpha != 1) {
			GLHelper.setColor(pGL, mRed, mGreen, mBlue, mAlpha);
		}
		this.doDraw(pGL, pCamera);
		
		if(mChildren != null) {
			ArrayList<IEntity> children = this.mChildren;
			final int childCount = children.size();
			for (int child = 0; child < childCount; child++) {
				children.get(child).onDraw(pGL, pCamera);
			}
		}		
		
		// Resets the colour to white so later tiles are not tinted.
		if (mRed != 1 || mGreen != 1 || mBlue != 1 || mAlpha != 1) {
			GLHelper.setColor(pGL, 1, 1, 1, 1);
		}

		// Reversed in the opposite order to how they were applied, since no matrix push or pop is
		// used.
		this.deapplyScale(pGL);
		this.deapplyRotation(pGL);	
		this.deapplyTranslation(pGL);
	}
	
	protected void deapplyScale(final GL10 pGL) {
		final float scaleX = this.mScaleX;
		final float scaleY = this.mScaleY;
	
		/* Take scaling around center into account. */
		if (scaleX != 1 || scaleY != 1) {
			final float scaleCenterX = this.mScaleCenterX;
			final float scaleCenterY = this.mScaleCenterY;
	
			pGL.glTranslatef(scaleCenterX, scaleCenterY, 0);
			// Inverse scale around the same centre; e.g. a scale of 2 is undone by 0.5.
			pGL.glScalef(1/scaleX, 1/scaleY, 1);
			pGL.glTranslatef(-scaleCenterX, -scaleCenterY, 0);
		}
	}
	
	protected void deapplyTranslation(final GL10 pGL) {
		// Relies on applyTranslation having run calculateTranslation earlier in the same draw.
		pGL.glTranslatef(-this.translationDiffX, -this.translationDiffY, 0);
	}
	
	protected void deapplyRotation(final GL10 pGL) {
		final float rotation = this.mRotation;
		if (rotation != 0) {
			final float rotationCenterX = this.mRotationCenterX;
			final float rotationCenterY = this.mRotationCenterY;
	
			pGL.glTranslatef(rotationCenterX, rotationCenterY, 0);
			pGL.glRotatef(-rotation, 0, 0, 1);
			pGL.glTranslatef(-rotationCenterX, -rotationCenterY, 0);
		}
	}
	
	@Override
	protected void applyTranslation(final GL10 pGL) {
		this.calculateTranslation();
		pGL.glTranslatef(this.translationDiffX, this.translationDiffY, 0);
	}
	
	protected void calculateTranslation() {
		this.translationDiffX = this.mX-this.offsetX;
		// The base is the parent tile's y plus its layer's offsets, unless a render layer is set,
		// in which case the render tile and layer are used; e.g. tile y 64, offsets 0 and -16, and
		// mY 50 give 2.
		if(renderLayer == null)this.translationDiffY = this.mY-(this.parentTile.getTileY()+this.parentLayer.renderOffsetY+this.parentLayer.tileOffsetY);
		else this.translationDiffY = this.mY-(this.renderTile.getTileY()+this.renderLayer.renderOffsetY+this.renderLayer.tileOffsetY);
	}
	
	/**
	 * Moves the sprite to a new tile and resets its position to that tile's base, so its vertical
	 * displacement starts at zero.
	 */
	public void setPosition(CuteLayer pTMXLayer, CuteTile pTMXTile) {
		this.parentLayer = pTMXLayer;
		this.parentTile = pTMXTile;
		this.setPosition(pTMXTile.getTileX(), pTMXTile.getTileY()+pTMXLayer.renderOffsetY+pTMXLayer.tileOffsetY);
	}

}
