/*
 * Data holder: field string, int array, undo stack of longs.
 */
package com.pelvavik.kropki;

import java.util.Stack;

public class SavedGame {
	public String field;
	public int[] posibilities;
	public Stack<Long> undo;
}
