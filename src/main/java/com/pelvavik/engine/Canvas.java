/*
 * Wraps an android.graphics.Canvas with drawing calls that take a position plus width and height
 * instead of corner coordinates, building a fresh anti-aliased Paint for each shape. Text calls
 * draw with the Font's text paint and set its alignment on every call. save, translate, scale,
 * clip and restore pass straight through, so callers pair save with restore as on the native
 * canvas.
 */
package com.pelvavik.engine;

import System.Collections.Generic.List;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

public class Canvas {

	android.graphics.Canvas nativeCanvas;
	
	public Canvas(android.graphics.Canvas canvas)
	{
		nativeCanvas = canvas;
		// Dithered paint shared by both drawBitmap overloads, which scale the source area into the
		// destination rectangle.
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	public void save() {
		nativeCanvas.save();
	}

	public void drawColor(int color) {
		nativeCanvas.drawColor(color);
	}

	public void translate(int x,int y) {
		nativeCanvas.translate(x, y);
	}
	
	public void translate(float x,float y) {
		nativeCanvas.translate(x, y);
	}

	public void clipRect(int rectX, int rectY, int rectWidth,int rectHeight) {
		// Converts width and height into right and bottom edges: (10, 20, 30, 40) clips to 10..40
		// horizontally and 20..60 vertically.
		nativeCanvas.clipRect(rectX, rectY, rectX + rectWidth, rectY + rectHeight);
	}
	
	public void restore() {
		nativeCanvas.restore();		
	}
	
	public void scale(float scaleX,float scaleY) {
		nativeCanvas.scale(scaleX,scaleY);
	}
	
	
	Paint mBitmapPaint;

	public void drawBitmap(Bitmap bmp, int x, int y, int width, int height) {
		nativeCanvas.drawBitmap(bmp.nativeBitmap, new android.graphics.Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new android.graphics.Rect(x, y, x + width, y+height), mBitmapPaint);
	}

	public void drawBitmap(Bitmap bmp, Rect src, int x, int y, int width, int height) {
		nativeCanvas.drawBitmap(bmp.nativeBitmap, new android.graphics.Rect(src.left, src.top, src.left + src.width, src.top + src.height), new android.graphics.Rect(x, y, x + width, y + height), mBitmapPaint);		
	}

	public void drawRoundFilledRect(int x, int y, int width, int height, int xarc, int yarc, int color)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The right and bottom edges are x + width - 1 and y + height - 1, so a width of 100 at x
		// 0 covers 0..99. The other rectangle methods use the same rule.
		nativeCanvas.drawRoundRect(new RectF(x, y, x + width - 1, y + height - 1), xarc, yarc, paint);
	}

	public void drawRoundFilledRect(float x, float y, float width, float height, float xarc, float yarc, int color)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		nativeCanvas.drawRoundRect(new RectF(x, y, x + width - 1, y + height - 1), xarc, yarc, paint);
	}

	public void drawFilledRect(float x, float y, float width, float height, int color) {
		drawFilledRect((int)x, (int)y, (int)width, (int)height, color);
	}
		
	public void drawFilledRect(int x, int y, int width, int height, int color)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		nativeCanvas.drawRect(x, y, x + width - 1, y + height - 1, paint);
	}
	
	public void drawRoundRect(float x, float y, float width, float height, float xarc, float yarc, int color, int lineWidth)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		
		nativeCanvas.drawRoundRect(new RectF(x, y, x + width - 1, y + height - 1), xarc, yarc, paint);
	}
	
	public void drawRect(float x, float y, float width, float height, int color, int lineWidth)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		
		nativeCanvas.drawRect(new RectF(x, y, x + width - 1, y + height - 1), paint);
	}
	
	public void drawText(String text, float x, float y, Font font, TextAlignment align, TextVerticalAlignment verticalAlign) {
		// Horizontal alignment is set on the Font's own text paint, so it stays in effect for
		// later draws with that Font.
		switch (align) {
			case LEFT : font.textpaint.setTextAlign(Paint.Align.LEFT); break;
			case CENTER : font.textpaint.setTextAlign(Paint.Align.CENTER); break;
			case RIGHT : font.textpaint.setTextAlign(Paint.Align.RIGHT); break;
		}
		
		android.graphics.Rect rect = new android.graphics.Rect();
		// Ink bounds are measured relative to the baseline: top is negative above it and bottom
		// positive below it.
		font.textpaint.getTextBounds(text, 0, text.length(), rect);
						  
		switch (verticalAlign) {
			case TOP : {
				nativeCanvas.drawText(text, x, y, font.textpaint);
				break;
			}
			case CENTER : {
				// The baseline is moved so the ink is centred on y. Example: bounds top -20,
				// bottom 4 and height 24 give a baseline of y + 12 - 4 = y + 8, so the ink spans y
				// - 12 to y + 12.
				nativeCanvas.drawText(text, x, y + rect.height() / 2f - rect.bottom, font.textpaint);
				break;
			}
			case BOTTOM : {
				// The same bounds give a baseline of y + 24 - 4 = y + 20, so the ink spans y to y
				// + 24 and y is the top edge of the text. TOP uses y directly as the baseline.
				nativeCanvas.drawText(text, x, y + rect.height() - rect.bottom, font.textpaint);
				break;
			}
		}
	}
	
	public float measureText(String text, Font font) {
		android.graphics.Rect rect = new android.graphics.Rect();
		font.textpaint.getTextBounds(text, 0, text.length(), rect);
		
		// Returns the width of the ink bounds from getTextBounds rather than the paint's advance
		// width.
		return rect.width();
	}
	
	public float measureTextHeight(String text, Font font, int constraintWidth) {
		Layout.Alignment a = Layout.Alignment.ALIGN_NORMAL;
		// Height of the text wrapped to constraintWidth with normal spacing, matching the layout
		// drawTextWithLimit builds for left alignment.
		StaticLayout layout = new StaticLayout(text,  font.textpaint, constraintWidth, a, 1.0f, 0f, false);
		return layout.getHeight();
	}
	
	public void drawTextWithLimit(String text, int x, int y, Font font, int width, TextAlignment align, TextVerticalAlignment verticalAlign) {
		// StaticLayout positions each line itself, so the paint alignment is reset to LEFT; a
		// centred paint would shift the lines a second time.
		font.textpaint.setTextAlign(Paint.Align.LEFT);

		Layout.Alignment a = Layout.Alignment.ALIGN_CENTER;
		switch (align) {
			case LEFT : a = Layout.Alignment.ALIGN_NORMAL; break;
			case CENTER : a = Layout.Alignment.ALIGN_CENTER; break;
			case RIGHT : a = Layout.Alignment.ALIGN_OPPOSITE; break;
		}
		 
		StaticLayout layout = new StaticLayout(text,  font.textpaint, width, a, 1.0f, 0f, false);
		
		nativeCanvas.save();
		nativeCanvas.translate(x, y);
		// x, y is the layout's top-left corner. For CENTER it is moved up by half the wrapped
		// height, so y becomes the vertical middle; BOTTOM is treated like TOP.
		if (verticalAlign == TextVerticalAlignment.CENTER)
			nativeCanvas.translate(0, (int)(layout.getHeight() / -2.0));
		layout.draw(nativeCanvas);
		nativeCanvas.restore();
	}

	public void drawLine(float x, float y, float x1, float y1, int lineColor, int lineWidth) {
		Paint paint = new Paint();
		paint.setColor(lineColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(lineWidth);
		
		nativeCanvas.drawLine(x, y, x1, y1, paint);	
	}
	
	public void drawFilledPoly(List<float[]> pts, int color)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// pts must hold at least one point. The path starts at the first point and draws a line to
		// every point, including the first again, then close() joins the last point back to the
		// start.
		float []first = pts.get(0);
		
		Path path = new Path();
		path.moveTo(first[0], first[1]);
		for (float []pt : pts) {
			path.lineTo(pt[0], pt[1]);
		}
		path.close();
		
		nativeCanvas.drawPath(path, paint);
	}
	
	public void drawPoly(List<float[]> pts, int color, float lineWidth)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(Paint.Style.STROKE);
		
		float []first = pts.get(0);
		
		Path path = new Path();
		path.moveTo(first[0], first[1]);
		for (float []pt : pts) {
			path.lineTo(pt[0], pt[1]);
		}
		path.close();
		
		nativeCanvas.drawPath(path, paint);
	}

	public void rotate(int degrees) {
		nativeCanvas.rotate(degrees);
	}

	public void drawElipse(float x, float y, float xarc, float yarc, int color, int lineWidth)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// A rounded rectangle whose corner radii equal its half extents is an ellipse centred on
		// x, y with radii xarc and yarc.
		nativeCanvas.drawRoundRect(new RectF(x - xarc, y - yarc, x + xarc, y + yarc), xarc, yarc, paint);				
	}
	
	public void drawFilledElipse(float x, float y, float xarc, float yarc, int color)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		nativeCanvas.drawRoundRect(new RectF(x - xarc, y - yarc, x + xarc, y + yarc), xarc, yarc, paint);				
	}
	
	public void drawArc(float x, float y, float width, float height, float startAngle, float sweepAngle, int color, int lineWidth)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		
		// Android measures angles clockwise from three o'clock. Subtracting 90 makes 0 mean twelve
		// o'clock, so a start of 90 draws from three o'clock.
		nativeCanvas.drawArc(x, y, x + width - 1, y + height - 1, startAngle - 90, sweepAngle, false, paint);
	}
	
}
