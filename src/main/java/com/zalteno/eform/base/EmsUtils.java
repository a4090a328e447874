/*
 * Helpers for random UUID strings, comma joining and null-aware string comparison.
 */
package com.zalteno.eform.base;

import java.util.List;
import java.util.UUID;

/**
 * Utility Class For EMS
 */

public class EmsUtils {

	public static String gererateUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * Empty elements at the head add no comma, so ["", "a"] gives "a".
	 */
	public static String getStringFromList(List<String> aList) {
		StringBuilder builder = new StringBuilder();
		for (String str : aList) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(str);
		}
		return builder.toString();
	}

	/**
	 * Null sorts before any string. Otherwise char codes are compared, then lengths, so "ab"
	 * against "abc" gives 2 - 3 = -1.
	 */
	public static int compareString(String str1, String str2) {
		int compare;
		if (str1 == null) {
			if (str2 == null) {
				compare = 0;
			} else {
				compare = -1;
			}
		} else if (str2 != null) {
			int length1 = str1.length();
			int length2 = str2.length();
			int length = Math.min(length1, length2);
			for (int i = 0; i < length; i++) {
				int c1 = str1.charAt(i);
				int c2 = str2.charAt(i);
				compare = c1 - c2;
				if (compare != 0) {
					return compare;
				}
			}
			compare = length1 - length2;
		} else {
			compare = 1;
		}
		return compare;
	}
}
