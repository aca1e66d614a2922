/*
 * Process-wide lazy caches for fonts loaded from assets and bitmaps decoded from resources, plus
 * string lookups. All of them read the static resources field, which must be set before the first
 * call.
 */
package com.pelvavik.engine;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class AppResources {
	public static Resources resources = null;
	
	static public enum Fonts{
		arial("arial.ttf"),
		russo("russo.ttf");
		
		private Fonts(String filename) {
			this.fontFileName = filename;
		}
		
		public final String fontFileName;
	}
	
	static Map<Fonts, Typeface> fonts = new HashMap<Fonts, Typeface>();
	static Map<Images, Bitmap> images = new HashMap<Images, Bitmap>();
	
	public static Font getDefaultFont() {
		return getFont(Fonts.arial);
	}
	
	public static Font getFont(Fonts fnt) {
		// Each Typeface is loaded once per enum value and cached, but every call still wraps it in
		// a new Font object. getImage, by contrast, hands back the same cached Bitmap each time.
		if (fonts.containsKey(fnt)) {
			return new Font(fonts.get(fnt));
		} else {
			Typeface tf = Typeface.createFromAsset(resources.getAssets(), fnt.fontFileName);
			fonts.put(fnt, tf);
			return new Font(tf);
		}	
	}
	
	static public Bitmap getImage(Images img) {
		if (images.containsKey(img)) {
			return images.get(img);
		} else {
			Bitmap bmp = new Bitmap(BitmapFactory.decodeResource(resources, img.resourceId));
			images.put(img, bmp);
			return bmp;
		}
	}
	
	static public String getString(Strings str) {
		return resources.getString(str.resourceId);
	}
	
}
