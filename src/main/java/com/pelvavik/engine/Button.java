/*
 * A rounded, bordered push button drawn on the engine Canvas; it shows a pressed colour between
 * touch start and touch end and hands clicks to Component. Its font size is fitted to the width on
 * the first Draw and cached until setFontSize resets it.
 */
package com.pelvavik.engine;

public class Button extends Component
{
	protected boolean isPressed = false;
	protected String text;
	protected float fontSize = 28f;
	protected int textColor = 0xFF000000;
	protected int bkgColor = Color.rgb(170, 170, 170);
	protected int pressedBkgColor = Color.rgb(119, 119, 119);
	protected int borderColor = 0xFF000000;
	protected int borderWidth = 2;
	/**
	 * phys[0] and phys[1] each hold left, top, width and height, and matching entries from the two
	 * rows are passed together to each Component setter.
	 */
	public Button(String text, int[][] phys, ActionVoid onClick) {
		this(text);
		setLeft(phys[0][0], phys[1][0]);
		setTop(phys[0][1], phys[1][1]);
		setWidth(phys[0][2], phys[1][2]);
		setHeight(phys[0][3], phys[1][3]);
		setOnClick(onClick);
	}
	
	public Button(String text, int left, int top, int width, int height, ActionVoid onClick) {
		this(text);
		setLeft(left);
		setTop(top);
		setWidth(width);
		setHeight(height);		
		setOnClick(onClick);
	}

	public Button(String text) {
		super();
		_Init(text);
	}
	
	public void _Init(String text) {
		this.text = text;
		font.setColor(textColor);
	}
	
	float computedFontSize = -1;

	public void Draw(Canvas g, boolean portrait) {
		//Logical dimensions
		float width = getComputedWidth(portrait), height = getComputedHeight(portrait);
		// A zero computed width skips drawing entirely, including the font fitting.
		if (width == 0)
			return;

		float bordR = 10, bordStroke = 2;
		// Shrink the font until the text fits into 90% of the button width
		if (computedFontSize < 0) {			
			float maxWidth = width * 0.9f;
			computedFontSize = fontSize;
			font.setSize(computedFontSize);
			while (g.measureText(text, font) > maxWidth) {
				--computedFontSize;
				font.setSize(computedFontSize);
			}
		}
		g.drawRoundFilledRect(0, 0, (int)(width), (int)(height), (int)bordR, (int)bordR, isPressed ? pressedBkgColor : bkgColor);
		// The border is inset by half of bordStroke so the stroke stays inside the filled area.
		g.drawRoundRect(bordStroke / 2, bordStroke / 2, (int)(width - bordStroke), (int)(height - bordStroke), bordR, bordR, borderColor, borderWidth);
		g.drawText(text, width / 2, height / 2, font, TextAlignment.CENTER, TextVerticalAlignment.CENTER);
	}
	
	
	public void onTouchStart(boolean portrait, float x,float y) {
		isPressed = true;
	}

	public void onTouchEnd(boolean portrait, float x,float y) {
		isPressed = false;
	}
	
	public void onClick(boolean portrait, float x,float y) {
		super.onClick(portrait, x,y);
	}		
	
	public void setTextColor(int c) {
		textColor = c;
		font.setColor(textColor);
		invalidate();
	}
	
	public void setBackgroundColor(int c) {
		bkgColor = c;
		invalidate();
	}
	
	public void setBorderColor(int c) {
		borderColor = c;
		invalidate();
	}
	
	public void setFontSize(int newSize) {
		fontSize = newSize;
		font.setSize(fontSize);
		// Resetting to -1 makes the next Draw refit the text, starting from the new size.
		computedFontSize = -1;
		invalidate();
	}
	
	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
