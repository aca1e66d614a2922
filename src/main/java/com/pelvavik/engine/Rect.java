/*
 * Plain mutable holder of a box's left, top, width and height.
 */
package com.pelvavik.engine;

public class Rect {
	public int left, top, width, height;
}
