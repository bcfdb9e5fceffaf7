/*
 * Loads a class whose name decodeChars rebuilds at run time, creates an instance with its
 * no-argument constructor, and calls a method on it that takes a Context and returns a String,
 * which becomes the id. Any failure, from the class lookup to the cast of the result, returns null
 * instead of throwing.
 */
package com.netease.htprotect.deviceid;

import android.content.Context;

import java.lang.reflect.Method;

public final class ReflectIdLookup {
	public static String getId(Context context) {
		try {
			Class<?> lookupClass = Class.forName(decodeChars(new char[] {}, ""));
			Object object = lookupClass.newInstance();
			Method method = lookupClass.getMethod(decodeChars(new char[] {}, ""), new Class[] { Context.class });
			String result = (String) method.invoke(object, new Object[] { context });
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Rewrites each char of the array in place and wraps the array as a String. Chars above 0xFF
	 * are XORed with the low byte of the key char at index i modulo the key length. Other chars
	 * pass through a fixed sequence of byte rotations, additions and XORs with the index and the
	 * key. The key must be non-empty whenever the array is non-empty, because the index is taken
	 * modulo its length.
	 */
	private static String decodeChars(char[] chars, String key) {
		int keyLength = key.length();
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if (ch > '\u00ff') {
				ch = (char) ((ch ^ 0xFF & key.charAt(i % keyLength)) & 0xFFFF);
			} else {
				char value = (char) ((ch << '\007' | ch >> '\001') & 0xFF);
				value = (char) ((value + i & 0xFF ^ i) & 0xFF);
				value = (char) ((value + 207 & 0xFF));
				value = (char) ((value << '\007' & 0xFF ^ value >> '\001' & 0xFF) & 0xFF);
				value = (char) ((value + 207 & 0xFF));
				value = (char) ((value << '\005' & 0xFF | value >> '\003' & 0xFF) & 0xFF);
				value = (char) ((value ^ key.charAt(i % keyLength)) & 0xFF);
				ch = (char) (value & 0xFF);
			}
			chars[i] = ch;
		}
		return new String(chars);
	}
}
