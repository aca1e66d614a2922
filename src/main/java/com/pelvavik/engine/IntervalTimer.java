/*
 * Runs one Runnable on the main looper and reposts it after each run. Start always stops the
 * previous timer first, so at most one is active.
 */
package com.pelvavik.engine;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on the UI thread every interval until stopped.
 */
public class IntervalTimer {
	Handler handler = new Handler(Looper.getMainLooper());
	Runnable tick = null;

	public void Start(final int intervalMs, final ActionVoid action) {
		Stop();
		tick = new Runnable() {
			public void run() {
				action.Invoke();
				// A tick whose action called Stop or Start is no longer the current one, so it
				// does not post itself again.
				if (tick == this)
					handler.postDelayed(this, intervalMs);
			}
		};
		handler.postDelayed(tick, intervalMs);
	}

	public void Stop() {
		if (tick != null)
			handler.removeCallbacks(tick);
		tick = null;
	}
}
