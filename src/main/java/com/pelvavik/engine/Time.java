/*
 * Exposes the Android uptime clock as one static call for timing.
 */
package com.pelvavik.engine;

import android.os.SystemClock;

public class Time {
	/**
	 * Milliseconds of the monotonic clock, for measuring intervals.
	 */
	public static long GetCurrentTimeMilliseconds() {
		return SystemClock.uptimeMillis();
	}
}
