/*
 * Wraps an anti-aliased Android TextPaint set to one typeface. setSize and setColor change that
 * paint in place.
 */
package com.pelvavik.engine;

import android.graphics.Typeface;
import android.text.TextPaint;

public class Font {
	public TextPaint textpaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

	public Font(Typeface typeface) {
		textpaint.setTypeface(typeface);
	}

	public void setSize(float size) {
		textpaint.setTextSize(size);
	}

	public void setColor(int color) {
		textpaint.setColor(color);
	}
}
