/*
 * Packs 0–255 channels into an opaque ARGB int, e.g. rgb(255,128,0) = 0xFFFF8000.
 */
package com.pelvavik.engine;

public class Color {
	public static int rgb(int r, int g, int b) {
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}
}
