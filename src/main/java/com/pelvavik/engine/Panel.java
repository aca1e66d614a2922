/*
 * Adds an optional rounded fill and border to Component. drawBox paints them in the panel's own
 * coordinates and Draw paints the children over them; subclasses that draw their own way, such as
 * FixedDesignPanel, can still call drawBox first.
 */
package com.pelvavik.engine;

/**
 * A box with an optional fill and border; a colour of 0 and a width of 0 draw nothing.
 */
public class Panel extends Component {
	int backgroundColor = 0;
	int borderColor = 0;
	int borderRadius = 0;
	int borderWidth = 0;

	public void setBackgroundColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	public void setBorderRadius(int radius) {
		borderRadius = radius;
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		invalidate();
	}

	void drawBox(Canvas g, boolean portrait) {
		int w = getComputedWidth(portrait), h = getComputedHeight(portrait);
		if (backgroundColor != 0)
			g.drawRoundFilledRect(0, 0, w, h, borderRadius, borderRadius, backgroundColor);
		// The stroke is inset by half its width so that a stroke centred on its path stays inside
		// the box; a width of 3 starts at 1.5.
		if (borderWidth > 0)
			g.drawRoundRect(borderWidth / 2f, borderWidth / 2f, w - borderWidth, h - borderWidth, borderRadius, borderRadius, borderColor, borderWidth);
	}

	@Override
	public void Draw(Canvas g, boolean portrait) {
		drawBox(g, portrait);
		super.Draw(g, portrait);
	}
}
