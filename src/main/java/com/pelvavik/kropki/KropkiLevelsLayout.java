/*
 * Draws one level tile in the level grid: a yellow image for a level in progress, a green image
 * for a won level, or a plain grey rounded square otherwise. Each tile gets a border and its
 * 1-based level number. The pressed state swaps in the pressed images or a darker grey.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Bitmap;
import com.pelvavik.engine.Canvas;
import com.pelvavik.engine.Color;
import com.pelvavik.engine.Font;
import com.pelvavik.engine.Images;
import com.pelvavik.engine.LevelsLayout;
import com.pelvavik.engine.TextAlignment;
import com.pelvavik.engine.TextVerticalAlignment;

public class KropkiLevelsLayout extends LevelsLayout {
	int textColor = -16777216;
	int bkgColor = Color.rgb(170, 170, 170);
	String currentLevel;
	int[] wonGames;	// 0 - donno, 1 - won
	int[] inProgressGames;	// 0 - not started, 1 - in progress
	Font russoFont;
	Bitmap imgYellow;
	Bitmap imgYellowPressed;
	Bitmap imgGreen;
	Bitmap imgGreenPressed;
	
	public KropkiLevelsLayout(String currentLevel, int[] wonGames, int[] inProgressGames) {
		this.currentLevel = currentLevel;
		this.wonGames = wonGames;
		this.inProgressGames = inProgressGames;
		russoFont = AppResources.getFont(AppResources.Fonts.russo);
		russoFont.setSize(45);
		russoFont.setColor(textColor);
		imgYellow = AppResources.getImage(Images.yellow_level);
		imgYellowPressed = AppResources.getImage(Images.yellow_level_pressed);
		imgGreen = AppResources.getImage(Images.green_level);
		imgGreenPressed = AppResources.getImage(Images.green_level_pressed);
	}
	
	@Override
	public void DrawItem(Canvas cv, int pos, boolean isPressed) {
		// In-progress is checked first, so a won level that also has a save in progress is drawn
		// yellow. pos must be a valid index into both arrays.
		if(inProgressGames[pos] != 0) {
			//draw in progress
			if(isPressed) {
				cv.drawBitmap(imgYellowPressed, 10, 10, itemWidth-20, itemHeight-20);
			} else {
				cv.drawBitmap(imgYellow, 10, 10, itemWidth-20, itemHeight-20);
			}
		} else if(wonGames[pos] != 0) {
			//draw won
			if(isPressed) {
				cv.drawBitmap(imgGreenPressed, 10, 10, itemWidth-20, itemHeight-20);
			} else {
				cv.drawBitmap(imgGreen, 10, 10, itemWidth-20, itemHeight-20);
			}
		} else {
			//draw not started
			int clr = isPressed ? 0x77 : 0xEE;
			cv.drawRoundFilledRect(10, 10, itemWidth-20, itemHeight-20, 10, 10, Color.rgb(clr, clr, clr));
		}
		cv.drawRoundRect(10f,10f, itemWidth-20, itemHeight-20, 10f, 10f, -16777216, 2);
		// pos is 0-based, so the tile for pos 0 shows 1.
		cv.drawText((pos+1)+"", itemWidth/2f, itemHeight/2f, russoFont, TextAlignment.CENTER, TextVerticalAlignment.CENTER);
	}
}
