/*
 * A rounded text button for the game screen. It reports its numeric id to Game on touch start and
 * can be toggled between an off and an on background colour.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Button;
import com.pelvavik.engine.Canvas;
import com.pelvavik.engine.TextAlignment;
import com.pelvavik.engine.TextVerticalAlignment;

public class GameButton extends Button {
	Game game;
	int id = 0;
	public GameButton(Game game, String txt) {
		super(txt);
		this.game = game;
		font = AppResources.getFont(AppResources.Fonts.russo);
		// offColor is already set by its field initializer before this constructor body runs, even
		// though it is declared below.
		setBackgroundColor(offColor);
	}
	boolean isOn = false;
	int offColor = -1;
	int onColor = -256;
	float computedFontSize = -1;
	@Override
	public void onTouchStart(boolean portrait, float x, float y) {
		// Acts on touch start, not on release, and passes the id set by setButtonId, which is 0 by
		// default.
		game.processUP(id);
		invalidate();
	}
	
	@Override
	public void Draw(Canvas cv, boolean portrait) {
		float w = getComputedWidth(portrait);
		float h = getComputedHeight(portrait);
		// The fitted size is computed once on the first draw and then cached, with -1 meaning not
		// yet computed, so later size changes do not refit the text.
		if(computedFontSize < 0) {
			// shrink the font until the text fits 90% of the width
			float maxWidth = w * 0.9f;
			computedFontSize = fontSize;
			font.setSize(computedFontSize);
			while(cv.measureText(text, font) > maxWidth) {
				computedFontSize -= 1;
				font.setSize(computedFontSize);
			}
		}
		cv.drawRoundFilledRect(0, 0, w, h, 10,10,bkgColor);
		cv.drawRoundRect(1,1, w-2, h-2, 9,9, -16777216,2);
		cv.drawText(text, w/2f, h/2f, font, TextAlignment.CENTER, TextVerticalAlignment.CENTER);
	}
	
	public void setOn() {
		isOn = true;
		setBackgroundColor(onColor);
	}
	
	public void setOff() {
		isOn = false;
		setBackgroundColor(offColor);
	}
	
	public void setButtonId(int id) {
		this.id = id;
	}
}
