/*
 * Vertical text alignment handed to Canvas text drawing, as MultylineText does.
 */
package com.pelvavik.engine;

public enum TextVerticalAlignment {
	TOP, CENTER, BOTTOM
}
