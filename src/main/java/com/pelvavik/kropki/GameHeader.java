/*
 * A header bar with a back button at the left, a menu button at the right, a centred caption
 * between them and an optional undo button beside the menu. Each button is an image laid over a
 * bordered 50x50 backdrop panel with a 5 px margin. Callers attach actions through the onXPressed
 * methods and toggle the undo slot with showUndo and hideUndo.
 */
package com.pelvavik.kropki;

import com.pelvavik.engine.ActionVoid;
import com.pelvavik.engine.AppResources;
import com.pelvavik.engine.Image;
import com.pelvavik.engine.Images;
import com.pelvavik.engine.Label;
import com.pelvavik.engine.Panel;

public class GameHeader extends Panel {
	Panel labelPanel;
	Label headerText;
	Image backButton;
	String caption;
	Panel undoPanel;
	Image undoButton;
	Image menuButton;
	public GameHeader(String caption) {
		this.caption = caption;
		setBackgroundColor(-1);
		// The backdrop variable is reused for all three button backgrounds. Only the undo one is
		// kept, in undoPanel, because it must be shown and hidden with its image.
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
		labelPanel = new Panel();
		labelPanel.setLeft(60);
		labelPanel.setTop(5);
		labelPanel.setHeight(50);
		labelPanel.setRight(60);
		labelPanel.setBackgroundColor(-1);
		labelPanel.setBorderColor(-16777216);
		labelPanel.setBorderRadius(10);
		labelPanel.setBorderWidth(2);
		AddChild(labelPanel);
		// The label uses the same 60 px side insets as labelPanel but spans the full 60 px height,
		// so both are centred at y=30.
		headerText = new Label(caption);
		headerText.setLeft(60);
		headerText.setTop(0);
		headerText.setHeight(60);
		headerText.setRight(60);
		headerText.font = AppResources.getFont(AppResources.Fonts.russo);
		headerText.setColor(-16777216);
		headerText.setFontSize(40f);
		AddChild(headerText);
		backButton = new Image(Images.back);
		backButton.setLeft(5);
		backButton.setTop(5);
		backButton.setWidth(50);
		backButton.setHeight(50);
		AddChild(backButton);
		backdrop = new Panel();
		backdrop.setRight(60);
		backdrop.setTop(5);
		backdrop.setWidth(50);
		backdrop.setHeight(50);
		backdrop.setBackgroundColor(-1);
		backdrop.setBorderColor(-16777216);
		backdrop.setBorderRadius(10);
		backdrop.setBorderWidth(2);
		backdrop.setVisibility(false);
		AddChild(backdrop);
		undoPanel = backdrop;
		undoButton = new Image(Images.undo);
		undoButton.setRight(60);
		undoButton.setTop(5);
		undoButton.setWidth(50);
		undoButton.setHeight(50);
		undoButton.setVisibility(false);
		AddChild(undoButton);
		backdrop = new Panel();
		backdrop.setRight(5);
		backdrop.setTop(5);
		backdrop.setWidth(50);
		backdrop.setHeight(50);
		backdrop.setBackgroundColor(-1);
		backdrop.setBorderColor(-16777216);
		backdrop.setBorderRadius(10);
		backdrop.setBorderWidth(2);
		AddChild(backdrop);
		menuButton = new Image(Images.menu);
		menuButton.setRight(5);
		menuButton.setTop(5);
		menuButton.setWidth(50);
		menuButton.setHeight(50);
		AddChild(menuButton);
	}
	
	/**
	 * Each onXPressed call sets the click action of that image, replacing any earlier one.
	 */
	public void onBackPressed(ActionVoid action) {
		backButton.setOnClick(action);
	}
	
	public void onMenuPressed(ActionVoid action) {
		menuButton.setOnClick(action);
	}
	
	public void onUndoPressed(ActionVoid action) {
		undoButton.setOnClick(action);
	}
	
	public void showUndo() {
		// The right inset grows from 60 to 115 (5+50+5+50+5) to make room for the undo slot. The
		// text's left inset grows too so the caption stays centred, while labelPanel keeps its
		// left edge.
		headerText.setRight(115);
		labelPanel.setRight(115);
		headerText.setLeft(115);
		undoButton.setVisibility(true);
		undoPanel.setVisibility(true);
		invalidate();
	}
	
	public void hideUndo() {
		headerText.setRight(60);
		headerText.setLeft(60);
		labelPanel.setRight(60);
		undoButton.setVisibility(false);
		undoPanel.setVisibility(false);
		invalidate();
	}
}
