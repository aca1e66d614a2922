/*
 * Draws one line of text centred in its box. setColor and setFontSize change the Font object the
 * label holds and then ask for a redraw.
 */
package com.pelvavik.engine;

/**
 * One line of text centred in its box.
 */
public class Label extends Component {
	String text;

	public Label(String text) {
		this.text = text;
	}

	public void setColor(int color) {
		font.setColor(color);
		invalidate();
	}

	public void setFontSize(float size) {
		font.setSize(size);
		invalidate();
	}

	@Override
	public void Draw(Canvas g, boolean portrait) {
		g.drawText(text, getComputedWidth(portrait) / 2f, getComputedHeight(portrait) / 2f, font, TextAlignment.CENTER, TextVerticalAlignment.CENTER);
	}
}
