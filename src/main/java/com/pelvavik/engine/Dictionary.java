/*
 * Gives LinkedHashMap an Add method; adding an existing key replaces its value.
 */
package com.pelvavik.engine;

import java.util.LinkedHashMap;

/**
 * Keeps the order of Add, and serialises as a JSON object.
 */
public class Dictionary<K, V> extends LinkedHashMap<K, V> {
	public void Add(K key, V value) {
		put(key, value);
	}
}
