/*
 * Draws text wrapped at its computed width, starting marginTop below its top. Its height is not
 * set but measured from the wrapped text, so the box grows with the text and with the margin.
 */
package com.pelvavik.engine;

/**
 * Text wrapped to the box width, below a top margin. Its height is the margin plus the wrapped
 * text, so a VerticalScrollLayout can stack it.
 */
public class MultylineText extends Component {
	String text;

	public MultylineText(String text) {
		this.text = text;
	}

	public void setFontSize(int size) {
		font.setSize(size);
		invalidate();
	}

	public void setTextColor(int color) {
		font.setColor(color);
		invalidate();
	}

	@Override
	public int getComputedHeight(boolean portrait) {
		// At least 1, so a zero or negative width never reaches the wrapping measure.
		int w = java.lang.Math.max(1, getComputedWidth(portrait));
		return marginTop + (int)new Canvas(null).measureTextHeight(text, font, w);
	}

	@Override
	public void Draw(Canvas g, boolean portrait) {
		g.drawTextWithLimit(text, 0, marginTop, font, getComputedWidth(portrait), TextAlignment.LEFT, TextVerticalAlignment.TOP);
	}
}
