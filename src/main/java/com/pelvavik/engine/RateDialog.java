/*
 * Passes rateText as the dialog's ok text, so Rate sits on the left even though it comes last in
 * the parameters.
 */
package com.pelvavik.engine;

/**
 * Asks for a rating: Rate on the left (setOnOkClick), Cancel on the right.
 */
public class RateDialog extends GameMenuDialog {
	public RateDialog(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight, String text, String cancelText, String rateText) {
		super(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight, text, rateText, cancelText, AppResources.Fonts.arial);
	}
}
