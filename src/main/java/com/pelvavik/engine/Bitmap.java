/*
 * Wraps an Android bitmap so engine code can draw and measure it through one engine type.
 */
package com.pelvavik.engine;

public class Bitmap {
	public android.graphics.Bitmap nativeBitmap;

	public Bitmap(android.graphics.Bitmap nativeBitmap) {
		this.nativeBitmap = nativeBitmap;
	}

	public int getWidth() {
		return nativeBitmap.getWidth();
	}

	public int getHeight() {
		return nativeBitmap.getHeight();
	}
}
