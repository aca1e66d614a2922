/*
 * Converts objects to and from JSON through one shared Gson instance. ToBytes encodes the JSON
 * text as UTF-8, and uHelpers.BytesToString reverses that.
 */
package com.pelvavik.engine;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class JsonConverter {
	static Gson gson = new Gson();

	public static String ToString(Object value) {
		return gson.toJson(value);
	}

	public static byte[] ToBytes(Object value) {
		return ToString(value).getBytes(StandardCharsets.UTF_8);
	}

	public static <T> T FromString(Class<T> type, String json) {
		return gson.fromJson(json, type);
	}
}
