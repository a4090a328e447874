package com.zalteno.util;

public class PHPBonusUtil {
	/**
	 * fix PHP Bonus special word from php feed
	 * 
	 * just simply replace \\\\ to \\, \\n to \n, \\\" to \", \\' to '
	 * 
	 * @param aXML
	 * @return
	 */
	public static String fixPHPSpecialWord(String aXML) {
		String content = aXML;
		// The escaped version value is unescaped first, before the general rules below run.
		if (content.indexOf("\\\"1.0\\\"") > -1) {
			content = content.replace("\\\"1.0\\\"", "\"1.0\"");
		}
		// The replacement is also regex-escaped, so "\\\\" writes a single backslash. Backslashes
		// collapse first, so an input of backslash, backslash, quote ends as a bare quote after
		// the next rule.
		content = content.replaceAll("\\\\\\\\", "\\\\"); // \\
		content = content.replaceAll("\\\\\\\"", "\""); // \"
		content = content.replaceAll("\\\\\\'", "'"); // \'
		content = content.replaceAll("\\\\n", "\n"); // new line
		return content;
	}
	
	/**
	 * Surrounding whitespace is trimmed only when no BOM is found. Text that follows a BOM is
	 * returned untrimmed.
	 */
	public static String replaceUTF8BOMHeader(String aContent) {
		// UTF-8 BOM bytes decoded with the default charset
		String BOM = new String(new byte[] {-17, -69, -65});
		String content;
		if (aContent.startsWith(BOM)) {
			content = aContent.replaceFirst(BOM, "");
		} else {
			// trim surrounding whitespace
			content = aContent.trim();
		}
		return content;
	}
	
	/**
	 * remove a leading '?' character
	 * 
	 * @param aContent
	 * @return
	 */
	public static String trimStartWithBonusChar(String aContent) {
		String content;
		// aContent must be non-empty, because substring(0, 1) throws on "". Only the first byte of
		// the first character is compared.
		byte s = aContent.substring(0, 1).getBytes()[0];
		if (s == 63) {
			// 63 = ?, remove it!
			content = aContent.substring(1);
		} else {
			content = aContent;
		}
		return content;
	}
}
