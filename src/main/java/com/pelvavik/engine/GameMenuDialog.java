/*
 * Builds a dialog from engine parts. The centred design area holds a bordered box inset 10 units
 * on every side, and that box holds a wrapped message and two buttons pinned to its bottom
 * corners. A translucent shade fills the rest of the panel behind the box. setOnOkClick and
 * setOnCancelClick only attach actions to the two buttons.
 */
package com.pelvavik.engine;

/**
 * Covers the screen with a shade and shows a box of the design size with a text and two buttons,
 * ok on the left and cancel on the right. Touches outside the box go nowhere.
 */
public class GameMenuDialog extends CenteredFixedDesignPanel {
	protected Panel box;
	protected MultylineText text;
	protected Button okButton;
	protected Button cancelButton;

	public GameMenuDialog(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight, String text, String okText, String cancelText, AppResources.Fonts font) {
		super(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight);
		setBackgroundColor(0xAA000000);
		box = new Panel();
		box.setLeft(10);
		box.setTop(10);
		box.setRight(10);
		box.setBottom(10);
		box.setBackgroundColor(0xFFFFFFFF);
		box.setBorderColor(0xFF000000);
		box.setBorderWidth(3);
		box.setBorderRadius(20);
		AddChild(box);
		this.text = new MultylineText(text);
		this.text.font = AppResources.getFont(font);
		this.text.setFontSize(34);
		// No top is set, so the text starts at the box top and the 40-unit margin inside
		// MultylineText provides the space above it.
		this.text.setMarginTop(40);
		this.text.setLeft(30);
		this.text.setRight(30);
		box.AddChild(this.text);
		// With 30-unit side insets inside a box that is 20 units narrower than the design, this
		// width leaves a 30-unit gap between the buttons. For example, with a 480 design: box 460,
		// buttons 185 each, and 460 - 60 - 370 = 30.
		int buttonWidth = (portraitWidth - 110) / 2, landscapeButtonWidth = (landscapeWidth - 110) / 2;
		okButton = new Button(okText);
		okButton.font = AppResources.getFont(font);
		okButton.setLeft(30);
		okButton.setWidth(buttonWidth, landscapeButtonWidth);
		okButton.setBottom(30);
		okButton.setHeight(80);
		box.AddChild(okButton);
		cancelButton = new Button(cancelText);
		cancelButton.font = AppResources.getFont(font);
		cancelButton.setRight(30);
		cancelButton.setWidth(buttonWidth, landscapeButtonWidth);
		cancelButton.setBottom(30);
		cancelButton.setHeight(80);
		box.AddChild(cancelButton);
	}

	public void setOnOkClick(ActionVoid action) {
		okButton.setOnClick(action);
	}

	public void setOnCancelClick(ActionVoid action) {
		cancelButton.setOnClick(action);
	}
}
