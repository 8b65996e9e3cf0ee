/*
 * Static Base64 helpers over one shared codec; strings are converted to and from bytes as UTF-8.
 */
package br.com.lorvidor.rd.parkingplus.core.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {
	
	/**
	 * Line length 0 means no line breaks; true selects the URL-safe alphabet, with - and _, and no
	 * = padding.
	 */
	private static final Base64 instance = new Base64(0, null, true);
	
	public static String encode(String str) {
		return instance.encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}
	
	public static String encode(byte[] bytes) {
		return instance.encodeToString(bytes);
	}
	
	public static byte[] decode(String str) {
		return instance.decode(str.getBytes(StandardCharsets.UTF_8));
	}
	
	public static String decodeToString(String str) {
		byte[] bytes = instance.decode(str.getBytes(StandardCharsets.UTF_8));
		return new String(bytes, StandardCharsets.UTF_8); 
	}

}
