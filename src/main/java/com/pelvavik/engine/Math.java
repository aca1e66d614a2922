/*
 * Inside this package an unqualified Math means this class rather than java.lang.Math, which is
 * why other engine files name java.lang.Math in full. These wrappers forward each call to it.
 */
package com.pelvavik.engine;

/**
 * Shadows java.lang.Math inside this package, so the lower-case calls are handed on too.
 */
public class Math {
	public static int Abs(int value) {
		return java.lang.Math.abs(value);
	}

	public static int Min(int a, int b) {
		return java.lang.Math.min(a, b);
	}

	public static int Max(int a, int b) {
		return java.lang.Math.max(a, b);
	}

	public static double Sqrt(double value) {
		return java.lang.Math.sqrt(value);
	}

	public static float abs(float value) {
		return java.lang.Math.abs(value);
	}

	public static double sqrt(double value) {
		return java.lang.Math.sqrt(value);
	}
}
