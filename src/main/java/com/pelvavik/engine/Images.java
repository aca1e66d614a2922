/*
 * Lists the drawables the screens use. Each constant carries, in resourceId, the Android resource
 * id generated for the drawable of the same name.
 */
package com.pelvavik.engine;

import com.pelvavik.android.kropki.puzzle.R;

public enum Images {
	level4x4(R.drawable.level4x4),
	level5x5(R.drawable.level5x5),
	level6x6(R.drawable.level6x6),
	level7x7(R.drawable.level7x7),
	level8x8(R.drawable.level8x8),
	level9x9(R.drawable.level9x9),
	yellow_level(R.drawable.yellow_level),
	yellow_level_pressed(R.drawable.yellow_level_pressed),
	green_level(R.drawable.green_level),
	green_level_pressed(R.drawable.green_level_pressed),
	back(R.drawable.back),
	undo(R.drawable.undo),
	menu(R.drawable.menu);

	private Images(int resourceId) {
		this.resourceId = resourceId;
	}

	public final int resourceId;
}
