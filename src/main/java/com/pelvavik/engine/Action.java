/*
 * Callback taking one value, such as the index of a tapped item.
 */
package com.pelvavik.engine;

public interface Action<T> {
	void Invoke(T value);
}
