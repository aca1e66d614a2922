/*
 * Callback taking two values, whose types may differ from each other.
 */
package com.pelvavik.engine;

public interface Action2<A, B> {
	void Invoke(A first, B second);
}
