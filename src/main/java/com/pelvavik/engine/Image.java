/*
 * Draws its bitmap stretched to the computed box from the top-left corner; clicks use Component's
 * touch handling.
 */
package com.pelvavik.engine;

/**
 * A bitmap stretched over its box; clickable through setOnClick.
 */
public class Image extends Component {
	Bitmap bitmap;

	public Image(Images image) {
		bitmap = AppResources.getImage(image);
	}

	@Override
	public void Draw(Canvas g, boolean portrait) {
		g.drawBitmap(bitmap, 0, 0, getComputedWidth(portrait), getComputedHeight(portrait));
	}
}
