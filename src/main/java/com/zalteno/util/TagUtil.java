package com.zalteno.util;

import java.util.Hashtable;

public class TagUtil {

	/**
	 * Parses one tag such as &lt;link type="video" good='http://...'&gt; (the leading '&lt;' and a
	 * closing "/&gt;" are optional): puts each attribute into aAttributes (a value may be quoted
	 * with " or ' or unquoted; an attribute without a value gets "") and returns the tag name.
	 */
	public static String parseTag(String aTagContent, Hashtable aAttributes) {
		String content = aTagContent.trim();
		if (content.startsWith("<")) {
			content = content.substring(1);
		}
		if (content.endsWith(">")) {
			content = content.substring(0, content.length() - 1);
		}
		if (content.endsWith("/")) {
			content = content.substring(0, content.length() - 1);
		}
		content = content.trim();

		int idx = 0;
		int length = content.length();
		while (idx < length && !Character.isWhitespace(content.charAt(idx))) {
			idx++;
		}
		String tag_name = content.substring(0, idx);

		while (idx < length) {
			while (idx < length && Character.isWhitespace(content.charAt(idx))) {
				idx++;
			}
			int name_start = idx;
			while (idx < length && content.charAt(idx) != '=' && !Character.isWhitespace(content.charAt(idx))) {
				idx++;
			}
			String name = content.substring(name_start, idx);
			while (idx < length && Character.isWhitespace(content.charAt(idx))) {
				idx++;
			}
			String value = "";
			if (idx < length && content.charAt(idx) == '=') {
				idx++;
				while (idx < length && Character.isWhitespace(content.charAt(idx))) {
					idx++;
				}
				if (idx < length && (content.charAt(idx) == '"' || content.charAt(idx) == '\'')) {
					char quote = content.charAt(idx);
					int value_end = content.indexOf(quote, idx + 1);
					if (value_end < 0) {
						value_end = length;
					}
					value = content.substring(idx + 1, value_end);
					idx = Math.min(value_end + 1, length);
				} else {
					int value_start = idx;
					while (idx < length && !Character.isWhitespace(content.charAt(idx))) {
						idx++;
					}
					value = content.substring(value_start, idx);
				}
			}
			if (name.length() > 0) {
				aAttributes.put(name, value);
			}
		}

		return tag_name;
	}
}
