/*
 * Decodes UTF-8 bytes into a String, the reverse of JsonConverter.ToBytes.
 */
package com.pelvavik.engine;

import java.nio.charset.StandardCharsets;

public class uHelpers {
	public static String BytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
