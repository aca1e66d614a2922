package com.pelvavik.engine;

public class BigInteger {
	
	/**
	 * value is little-endian and unsigned. It is reversed for java.math.BigInteger, which reads
	 * big-endian, and read with a positive sign.
	 */
	public BigInteger(byte[] value) {
		byte[] bytes = new byte[value.length];
		for (int i = 0; i < value.length; ++i) {
			bytes[i] = value[value.length - i - 1];
		}
		nativeValue = new java.math.BigInteger(1, bytes);
	}
	
	/**
	 * Pops the lowest base-modulo digit, e.g. 23 with modulo 10 returns 3 and leaves 2.
	 */
	public int ExtractValue(int modulo) {
		java.math.BigInteger bi = new java.math.BigInteger(String.valueOf(modulo));
		int res = nativeValue.mod(bi).intValue();
		nativeValue = nativeValue.divide(bi);
		return res;
	}
	
	java.math.BigInteger nativeValue;
	
}
