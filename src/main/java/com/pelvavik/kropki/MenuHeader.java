/*
 * Lays out a header 60 units tall. A bordered 50-unit backdrop and the back image share the same
 * box at 5,5, and the caption is inset 60 from both sides so it is centred across the header,
 * clear of the back slot. onBackPressed only attaches the given action to the back image's click.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.ActionVoid;
import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Image;
import com.pelvavik.engine.Images;
import com.pelvavik.engine.Label;
import com.pelvavik.engine.Panel;

/**
 * Header row of the menu screens: a back slot on the left and the caption.
 */
public class MenuHeader extends Panel {
	Image backButton;

	public MenuHeader(String caption) {
		setBackgroundColor(-1);
		Panel backdrop = new Panel();
		backdrop.setLeft(5);
		backdrop.setTop(5);
		backdrop.setWidth(50);
		backdrop.setHeight(50);
		backdrop.setBackgroundColor(-1);
		backdrop.setBorderColor(-16777216);
		backdrop.setBorderRadius(10);
		backdrop.setBorderWidth(2);
		AddChild(backdrop);
		Label headerText = new Label(caption);
		headerText.setLeft(60);
		headerText.setTop(0);
		headerText.setHeight(60);
		headerText.setRight(60);
		headerText.font = AppResources.getFont(AppResources.Fonts.russo);
		headerText.setColor(-16777216);
		headerText.setFontSize(40f);
		AddChild(headerText);
		// Added last so it is drawn over the backdrop and, as the last child, is the first
		// hit-tested for touches in that box.
		backButton = new Image(Images.back);
		backButton.setLeft(5);
		backButton.setTop(5);
		backButton.setWidth(50);
		backButton.setHeight(50);
		AddChild(backButton);
	}

	public void onBackPressed(ActionVoid action) {
		backButton.setOnClick(action);
	}
}
