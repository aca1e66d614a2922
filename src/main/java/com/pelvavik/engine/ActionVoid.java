/*
 * Callback with no arguments, used for clicks and timer ticks.
 */
package com.pelvavik.engine;

public interface ActionVoid {
	void Invoke();
}
