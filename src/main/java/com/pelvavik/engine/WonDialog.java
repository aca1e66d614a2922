/*
 * Reuses GameMenuDialog with a title above the message and only the OK button left visible. That
 * button spans the box between its two side insets.
 */
package com.pelvavik.engine;

/**
 * A title over the text and one wide OK button.
 */
public class WonDialog extends GameMenuDialog {
	public WonDialog(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight, String title, String text, String okText) {
		super(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, text, okText, "", AppResources.Fonts.russo);
		Label titleLabel = new Label(title);
		titleLabel.font = AppResources.getFont(AppResources.Fonts.russo);
		titleLabel.setFontSize(56);
		titleLabel.setLeft(20);
		titleLabel.setRight(20);
		titleLabel.setTop(30);
		titleLabel.setHeight(80);
		box.AddChild(titleLabel);
		// Pushes the message below the title, which ends at 30 + 80 = 110 units.
		this.text.setMarginTop(140);
		cancelButton.setVisibility(false);
		// Clearing the width while both side insets are set makes the button span the box less 60
		// units, e.g. 400 in a box 460 units wide.
		okButton.setWidth(null);
		okButton.setRight(30);
	}
}
