/*
 * Scales a layout written in design units to whatever pixel size the panel gets. getScale picks
 * the smaller of the two axis ratios so the whole design fits. The client size handed to children
 * is the panel size in design units, or exactly the design size when the panel is centred, with
 * offsetX and offsetY splitting the spare space. Draw applies the scale and then the offset, and
 * the three touch handlers undo both through toClientX and toClientY, so children work in one
 * coordinate system for drawing and touch.
 */
package com.pelvavik.engine;

/**
 * Lays its children out in design units: the panel is scaled uniformly so that the design size
 * of the current orientation fits, and its client size is its own size in design units.
 */
public class FixedDesignPanel extends Panel {
	int[] designWidth, designHeight;
	boolean centered = false;

	public FixedDesignPanel(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight) {
		designWidth = new int[]{portraitWidth, landscapeWidth};
		designHeight = new int[]{portraitHeight, landscapeHeight};
	}

	float getScale(boolean portrait) {
		// Example: a 1080 by 1920 portrait panel with a 480 by 700 design gives min(2.25, 2.74) =
		// 2.25.
		float sx = getComputedWidth(portrait) / (float)designWidth[i(portrait)];
		float sy = getComputedHeight(portrait) / (float)designHeight[i(portrait)];
		return java.lang.Math.min(sx, sy);
	}

	/**
	 * Where the design area starts; 0 unless the panel is centred.
	 */
	float offsetX(boolean portrait) {
		return centered ? (getComputedWidth(portrait) / getScale(portrait) - designWidth[i(portrait)]) / 2 : 0;
	}

	float offsetY(boolean portrait) {
		// With that scale the panel is 853.3 units tall, so a centred 700-unit design starts
		// (853.3 - 700) / 2 = 76.7 units down.
		return centered ? (getComputedHeight(portrait) / getScale(portrait) - designHeight[i(portrait)]) / 2 : 0;
	}

	@Override
	public int getClientWidth(boolean portrait) {
		return centered ? designWidth[i(portrait)] : (int)(getComputedWidth(portrait) / getScale(portrait));
	}

	@Override
	public int getClientHeight(boolean portrait) {
		return centered ? designHeight[i(portrait)] : (int)(getComputedHeight(portrait) / getScale(portrait));
	}

	@Override
	public void Draw(Canvas g, boolean portrait) {
		// The box is drawn before scaling, so its fill and border cover the panel's real pixel
		// size.
		drawBox(g, portrait);
		float scale = getScale(portrait);
		g.save();
		g.scale(scale, scale);
		g.translate(offsetX(portrait), offsetY(portrait));
		drawChildren(g, portrait);
		g.restore();
	}

	float toClientX(boolean portrait, float x) {
		// This is the inverse of the Draw transform: in the centred example, a touch at pixel y
		// 500 becomes 500 / 2.25 - 76.7 = 145.6.
		return x / getScale(portrait) - offsetX(portrait);
	}

	float toClientY(boolean portrait, float y) {
		return y / getScale(portrait) - offsetY(portrait);
	}

	@Override
	public void onTouchStart(boolean portrait, float x, float y) {
		super.onTouchStart(portrait, toClientX(portrait, x), toClientY(portrait, y));
	}

	@Override
	public void onTouchMove(boolean portrait, float x, float y) {
		super.onTouchMove(portrait, toClientX(portrait, x), toClientY(portrait, y));
	}

	@Override
	public void onTouchEnd(boolean portrait, float x, float y) {
		super.onTouchEnd(portrait, toClientX(portrait, x), toClientY(portrait, y));
	}
}
