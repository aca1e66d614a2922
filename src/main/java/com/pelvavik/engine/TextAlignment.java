/*
 * Horizontal text alignment handed to Canvas text drawing, as Label does.
 */
package com.pelvavik.engine;

public enum TextAlignment {
	LEFT, CENTER, RIGHT
}
