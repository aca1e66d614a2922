/*
 * Runs a real MainActivity under Robolectric and acts on it through the same entry points a person
 * uses, then lets the main looper finish the work this causes. Every action that can post work
 * ends with idle, so tests read state only after it has settled. The ScreenView found by id links
 * the test to the engine: its current screen gives the host, and its portrait flag picks which of
 * each component's two computed layouts applies.
 */
package com.pelvavik.engine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelvavik.MainActivity;
import com.pelvavik.android.kropki.puzzle.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Test helper: starts MainActivity as the launcher does and uses it as a person would, through
 * touches on the ScreenView and the back key.
 */
public class AppDriver {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final ScreenView view;

	public AppDriver() {
		// setup drives the activity through create, start, post-create, resume and visible, as a
		// launch from the launcher would.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.screenView);
		// Runs the work posted during start-up before the constructor returns.
		idle();
	}

	public Screen screen() {
		return view.currentScreen;
	}

	public uHost host() {
		return screen().host;
	}

	public boolean portrait() {
		return view.isPortrait();
	}

	public static void idle() {
		// Runs every task that is due now on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void advance(long ms) {
		// Moves the looper's clock forward and runs whatever falls due, for delayed work such as
		// timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both times are now, so a down followed by an up forms a tap with no delay between them.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Idles so that the screen or dialog the tap opens is in place before the caller looks.
		idle();
	}

	/**
	 * Where a component sits on the view: its box as {left, top, width, height} in pixels.
	 */
	public float[] bounds(Component c) {
		// Each component holds one layout per orientation, so every read uses the current one.
		boolean p = portrait();
		float x = c.getComputedLeft(p), y = c.getComputedTop(p), w = c.getComputedWidth(p), h = c.getComputedHeight(p);
		for (Component a = c.parent; a != null; a = a.parent) {
			if (a instanceof FixedDesignPanel) {
				FixedDesignPanel f = (FixedDesignPanel)a;
				float s = f.getScale(p);
				// A FixedDesignPanel places its children in its own design space, offset first and
				// then scaled: x 10 with offset 5 and scale 2 gives 30, before the panel's own
				// left is added.
				x = (x + f.offsetX(p)) * s;
				y = (y + f.offsetY(p)) * s;
				w *= s;
				h *= s;
			}
			x += a.getComputedLeft(p);
			y += a.getComputedTop(p);
		}
		return new float[]{x, y, w, h};
	}

	public void tap(Component c) {
		float[] b = bounds(c);
		// Taps the centre of the box.
		tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
	}

	public void back() {
		// Only a key down is sent, and that is the event the activity handles.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Draws the view as the device would and returns the picture; also written to
	 * target/screens/NAME.png for a person to look at.
	 */
	public Bitmap shot(String name) throws Exception {
		// ARGB_8888 keeps every colour channel at full depth, so the pixel checks in the tests
		// read exact values.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		// mkdirs creates the folder when it is missing and does nothing otherwise.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}
}
