/*
 * A difficulty tile button. It draws a caption above a rounded image card and, when clicked,
 * records its difficulty code in host storage and opens the levels screen.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Bitmap;
import com.pelvavik.engine.Button;
import com.pelvavik.engine.Canvas;
import com.pelvavik.engine.Color;
import com.pelvavik.engine.Images;
import com.pelvavik.engine.TextAlignment;
import com.pelvavik.engine.TextVerticalAlignment;
import com.pelvavik.engine.uHost;

public class DiffItem extends Button {
	uHost host;
	String diffCode;
	String label;
	Bitmap img;
	
	public DiffItem(uHost host, String caption, String diffCode, Images imgID, int[][] phys) {
		super(caption, phys, null);
		this.host = host;
		this.diffCode = diffCode;
		this.label = caption;
		this.font = AppResources.getFont(AppResources.Fonts.russo);
		this.font.setSize(26);
		this.img = AppResources.getImage(imgID);
	}
	@Override
	public void Draw(Canvas cv, boolean portrait) {
		int w = getComputedWidth(portrait);
		int h = getComputedHeight(portrait);
		// The top 30 pixels are left for the caption, which is centred at y=15. The card fills the
		// rest and turns grey while pressed.
		cv.drawRoundFilledRect(0, 30, w, h-30, 20, 20, this.isPressed ? Color.rgb(221, 221, 221) : -1);
		cv.drawBitmap(img, 3, 30 + 3, w - 6, h - 6 - 30);
		cv.drawRoundRect(1f, 31f, w-2, h-30-2, 18f, 18f, -16777216, 2);
		cv.drawText(label, w/2f, 15f, this.font, TextAlignment.CENTER, TextVerticalAlignment.CENTER);
	}
	
	@Override
	public void onClick(boolean portrait, float x, float y) {
		// The code is stored before the activity is opened, so it is already in storage when
		// Levels starts.
		host.localStorage_setStringItem("currentDiff", diffCode);
		host.OpenActivity(Levels.class);
	}
}
