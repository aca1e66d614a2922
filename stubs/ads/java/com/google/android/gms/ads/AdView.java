package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the mobile ads SDK, which no package registry here serves: only what MainActivity
 * calls. See README.
 */
public class AdView extends TextView {
	public AdRequest lastRequest = null;
	public boolean paused = false;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	/**
	 * Shows a plain "Ad" banner.
	 */
	public void loadAd(AdRequest request) {
		// Unlike the real SDK, nothing is fetched: a fixed grey "Ad" banner appears at once.
		lastRequest = request;
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setHeight(50);
		setVisibility(View.VISIBLE);
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}
}
