/*
 * Replaces only the first occurrence of oldString in s with newString, and returns s unchanged
 * when it is absent.
 */
package com.alsara.core.util;

/**
 * replace string
 * 
 */
final public class StringReplacer {

	public final static String replaceFirst(String oldString, String newString, String s) {

		String r = s;

		int index = s.indexOf(oldString);

		if (index >= 0) {
			r = s.substring(0, index) + newString + s.substring(index + oldString.length());
		}

		return r;

	}

}
