package com.alsara.core.util;

import java.util.regex.Pattern;

/**
 * Matches text against a pattern where '*' stands for any run of characters.
 */
public final class WildcardMatcher {

	private WildcardMatcher() {
	}

	public static boolean matches(String pattern, String text) {
		StringBuilder regex = new StringBuilder();
		String[] parts = pattern.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				regex.append(".*");
			}
			regex.append(Pattern.quote(parts[i]));
		}
		return text.matches(regex.toString());
	}
}
