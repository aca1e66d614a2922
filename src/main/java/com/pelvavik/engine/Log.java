/*
 * Writes one debug-level line to the Android log under a fixed tag.
 */
package com.pelvavik.engine;

public class Log {
	public static void DebugLine(String text) {
		android.util.Log.d("Kropki", text);
	}
}
