package com.alsara.core.util;

import java.util.regex.Pattern;

/**
 * Tests on address strings.
 */
public final class AddressUtil {

	private static final Pattern IP = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

	private AddressUtil() {
	}

	/**
	 * A dotted IPv4 address with each part at most 255.
	 */
	public static boolean isIpAddress(String text) {
		if (text == null || !IP.matcher(text).matches()) {
			return false;
		}
		for (String part : text.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Loopback and private-range addresses.
	 */
	public static boolean isLocalAddress(String text) {
		if (!isIpAddress(text)) {
			return false;
		}
		String[] parts = text.split("\\.");
		int a = Integer.parseInt(parts[0]);
		int b = Integer.parseInt(parts[1]);
		return a == 127 || a == 10 || (a == 172 && b >= 16 && b <= 31) || (a == 192 && b == 168);
	}

	/**
	 * A private-range address: a scan for the host's address goes on past these.
	 */
	public static boolean isPrivateAddress(String text) {
		return isLocalAddress(text) && !text.startsWith("127.");
	}
}
