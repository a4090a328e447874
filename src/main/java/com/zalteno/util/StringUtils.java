package com.zalteno.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class StringUtils {
	/**
	 * remove the file path extension, example: "/Foo/Bar.tar.gz" -> "/Foo/Bar.tar"
	 * 
	 * @param aStr
	 * @return
	 */
	public static String removePathExtension(String aStr) {
		// A path without any '.' gives "" rather than the input.
		if (aStr == null)
			return null;
		int find_index = aStr.lastIndexOf('.');
		if (find_index == -1)
			return "";
		return aStr.substring(0, find_index);
	}

	/**
	 * get the file path extension, example: "/Foo/Bar.tar.gz" -> "gz"
	 * 
	 * @param aStr
	 * @return
	 */
	public static String getPathExtension(String aStr) {
		// No '.' gives "", so "README" has the extension "".
		if (aStr == null)
			return null;
		int find_index = aStr.lastIndexOf('.');
		if (find_index == -1)
			return "";
		return aStr.substring(find_index + 1);
	}

	/**
	 * Get last path component: "/foo/bar/gaz/sixpack.m4a" -> "sixpack.m4a"
	 * 
	 * @param aStr
	 * @return
	 */
	public static String getLastPathComponent(String aStr) {
		// A path without '/' gives "", so "sixpack.m4a" alone yields "".
		if (aStr == null)
			return null;
		int find_index = aStr.lastIndexOf('/');
		if (find_index == -1)
			return "";
		return aStr.substring(find_index + 1);
	}

	/**
	 * write string to File
	 * 
	 * @param aFile
	 * @param aString
	 * @throws IOException
	 */
	public static void writeStringToFile(File aFile, String aString) throws IOException {
		// A null file is ignored. Existing content is overwritten using the default charset, and
		// IOException propagates to the caller.
		if (aFile != null) {
			if (!aFile.exists()) {
				aFile.createNewFile();
			}
			FileWriter writer = new FileWriter(aFile);
			BufferedWriter bw = new BufferedWriter(writer);
			bw.write(aString);
			bw.close();
			writer.close();
		}
	}

	/**
	 * read string from file
	 * 
	 * @param aFile
	 * @return
	 */
	public static String readStringFromFile(File aFile) {
		// Lines are rejoined with '\n', so "\r\n" endings and the final terminator are lost. The
		// separator is added only once the buffer is non-empty, so leading empty lines are
		// dropped. A missing file gives "".
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream is = new FileInputStream(aFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String readline = reader.readLine();
			while (readline != null) {
				if (buffer.length() > 0) {
					buffer.append('\n');
				}
				buffer.append(readline);
				readline = reader.readLine();
			}
			reader.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * read string from input stream
	 * 
	 * @param aInputStream
	 * @return
	 */
	public static String readString(InputStream aInputStream) {
		// Closing the reader also closes aInputStream, which the caller passed in.
		StringBuffer buffer = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(aInputStream));
			String readline = reader.readLine();
			while (readline != null) {
				if (buffer.length() > 0) {
					buffer.append('\n');
				}
				buffer.append(readline);
				readline = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * read string from raw file by id
	 * 
	 * @param aRawID
	 * @param aContext
	 * @return
	 */
	public static String readString(int aRawID, Context aContext) {
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream is = aContext.getResources().openRawResource(aRawID);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String readline = reader.readLine();
			while (readline != null) {
				if (buffer.length() > 0) {
					buffer.append('\n');
				}
				buffer.append(readline);
				readline = reader.readLine();
			}
			reader.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * read string line as array from raw
	 * 
	 * @param aRawID
	 * @param aContext
	 * @return
	 */
	public static String[] readStringLineAsArray(int aRawID, Context aContext) {
		// Lines are trimmed and blank ones skipped, so an empty resource gives a zero-length
		// array.
		ArrayList<String> buffer = new ArrayList<String>();
		try {
			InputStream is = aContext.getResources().openRawResource(aRawID);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String readline = reader.readLine();
			while (readline != null) {
				readline = readline.trim();
				if (readline.length() > 0) {
					buffer.add(readline);
				}
				readline = reader.readLine();
			}
			reader.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toArray(new String[buffer.size()]);
	}

	/**
	 * converse a "date time" string split by '/' and ':' into month, day, a morning/afternoon marker and hour:minute
	 * 
	 * @param aDate
	 * @return
	 */
	public static String formatDate(String aDate) {
		// Strings of 10 characters or fewer are returned unchanged. Longer ones must contain a
		// space, with '/' in the date part, or split indexing throws.
		StringBuffer buffer = new StringBuffer();
		if (aDate.length() > 10) {
			String[] dateTime = aDate.split(" ");
			String[] date = dateTime[0].split("/");
			String[] time = dateTime[1].split(":");
			int month = Integer.parseInt(date[1]);
			int day = Integer.parseInt(date[2]);
			buffer.append(month).append("\u00e6\u0153\u02c6").append(day).append("\u00e6\u2014\u00a5 ");
			// The time part is appended only when it has exactly three ':' fields.
			if (time != null && time.length == 3) {
				int tmp = Integer.parseInt(time[0]);
				// Hours 0 to 12 take the first marker and 13 to 23 the second. The hour itself
				// stays in 24-hour form, so "14:05:00" prints "14:05".
				if (tmp <= 12) {
					buffer.append("\u00e4\u00b8\u0160\u00e5\ufffd\u02c6");
				} else {
					buffer.append("\u00e4\u00b8\u2039\u00e5\ufffd\u02c6");
				}
				buffer.append(tmp).append(':').append(time[1]);
			}
			aDate = buffer.toString();
		}
		return aDate;
	}

	/**
	 * get file name from path by finding the last slash eg: /this/path/to/file.jpg -> file.jpg
	 * 
	 * @param aFilePath
	 * @return
	 */
	public static String getFileName(String aFilePath) {
		if (aFilePath == null)
			return null;
		// With no '/', the index becomes 0 and the whole string is returned, so "file.jpg" gives
		// "file.jpg".
		int find_index = aFilePath.lastIndexOf('/') + 1;
		if (find_index == -1)
			return "";
		return aFilePath.substring(find_index);
	}
	
	/**
	 * validate the string is email format or not
	 * 
	 * @param aString
	 * @return	true if the aString is an Email format, 
	 * 			otherwise false
	 */
	public static boolean isEmailFormat(String aString) {
		// validate Email, just only allow one '@'
		int at_count = 0;
		// Requires exactly one '@' and a non-empty local part and domain. A null argument throws.
		int i = 0;
		int len = aString.length();
		while (i < len) {
			if (aString.charAt(i) == '@') {
				at_count++;
			}
			i++;
		}
		if (at_count == 1) {
			int at_index = aString.indexOf('@');
			String local = aString.substring(0, at_index);
			if (local.length() != 0) {
				i = 0;
				len = local.length();
				while (i < len) {
					char c = local.charAt(i);
					// The ranges admit # $ % & ' , ^ _ ` and { | } ~ in addition to letters and
					// digits.
					if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (c >= '#' && c <= '\'')
							|| (c >= '^' && c <= '`') || (c >= '{' && c <= '~')) {// local part
						// pass character
					} else if (c == '.') {
						// no leading or trailing dot
						if (i == 0 || i == len - 1) {
							return false;
						}
						char prev_c = local.charAt(i - 1);
						// no consecutive dots
						if (prev_c == '.')
							return false;
					} else if (c == '!' || c == '*' || c == '+' || c == '-' || c == '/' || c == '=' || c == '?') {
						// pass character
					} else {
						return false;
					}
					i++;
				}
				
				String domain = aString.substring(at_index + 1);
				if (domain.length() != 0) {
					i = 0;
					len = domain.length();
					while (i < len) {
						char c = domain.charAt(i);
						// The domain accepts letters, digits, '-' and '.', with no dot required,
						// so "a@b" passes.
						if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
							// pass character
						} else if (c == '.') {
							// no leading or trailing dot
							if (i == 0 || i == len - 1) {
								return false;
							}
							char prev_c = domain.charAt(i - 1);
							// no consecutive dots
							if (prev_c == '.')
								return false;
						} else if (c == '-') {
							// pass character
						} else {
							return false;
						}
						i++;	
					}
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
}
