/*
 * Hosts one Screen at a time in an Android View. Size changes set the screen's width and height
 * for both orientations, and onDraw wraps the platform canvas in the engine's Canvas and draws the
 * screen. Each touch event is mapped to onTouchStart, onTouchMove or onTouchEnd and is followed by
 * a redraw.
 */
package com.pelvavik.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The view that shows the current screen: draws it through the engine's Canvas and turns touches
 * into its touch calls. The orientation handed on is true in portrait (height above width).
 */
public class ScreenView extends View {
	public Screen currentScreen = null;

	public ScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean isPortrait() {
		// A square view counts as landscape.
		return getHeight() > getWidth();
	}

	/**
	 * Public so a screen just assigned to currentScreen can be sized directly; it does nothing
	 * while no screen is set.
	 */
	public void initScreenSizes(int w, int h) {
		if (currentScreen == null)
			return;
		currentScreen.setWidth(w);
		currentScreen.setHeight(h);
		currentScreen.onSizeChanged(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initScreenSizes(w, h);
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		if (currentScreen != null)
			currentScreen.Draw(new Canvas(canvas), isPortrait());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Screen screen = currentScreen;
		if (screen == null)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				screen.onTouchStart(isPortrait(), event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				screen.onTouchMove(isPortrait(), event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture ends at (-1, -1), left of and above the view, so the release
				// is not inside the touched child and no click fires there.
				screen.onTouchEnd(isPortrait(), -1, -1);
				break;
			case MotionEvent.ACTION_UP:
				screen.onTouchEnd(isPortrait(), event.getX(), event.getY());
				break;
		}
		invalidate();
		// Returning true claims the gesture, so the view keeps receiving its move and up events.
		// Other actions, such as extra pointers, are ignored but still trigger a redraw.
		return true;
	}

	public void onBackPressed() {
		if (currentScreen != null)
			currentScreen.onBackPressed();
		invalidate();
	}
}
