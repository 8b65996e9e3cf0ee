/*
 * Parses text into boxed numbers, giving null instead of throwing on bad or null input, and clamps
 * ints to a range.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

public class NumberUtils {
	
	public static Long toLongOrNull(String str) {
	    try {
	        return Long.parseLong(str);
	    } catch (NumberFormatException nfe) {
	        return null;
	    }
	}

	public static Integer toIntOrNull(String str) {
	    try {
	        return Integer.parseInt(str);
	    } catch (NumberFormatException nfe) {
	        return null;
	    }
	}
	
	/**
	 * For example, coerceIn(15, 0, 10) gives 10; if min exceeds max, the result is always max.
	 */
	public static int coerceIn(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}
	
}
