/*
 * Forwards to java.text.MessageFormat: {0}-style placeholders are filled in, and single quotes
 * escape text.
 */
package com.pelvavik.engine;

public class MessageFormat {
	public static String Format(String pattern, Object... args) {
		return java.text.MessageFormat.format(pattern, args);
	}
}
