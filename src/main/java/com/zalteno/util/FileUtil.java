package com.zalteno.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public class FileUtil {
	/**
	 * save InputStream to file
	 * 
	 * @param aInputStream
	 *            the saving file stream
	 * @param aFilePath
	 *            the saving file path
	 * @return true if this method saving the file successfully, otherwise false
	 */
	public static boolean saveFile(InputStream aInputStream, File aFilePath) {
		// Replaces any existing file at aFilePath. aInputStream is read to its end and closed
		// here, so the caller must not reuse it. Returns false when creating, opening or writing
		// fails.
		boolean result = false;
		if (aFilePath.exists()) {
			aFilePath.delete();
		}
		InputStream in = aInputStream;
		OutputStream out = null;
		try {
			aFilePath.createNewFile();
			out = new FileOutputStream(aFilePath);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			result = true;
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		return result;
	}

	public static void closeQuietly(Closeable aCloseable) {
		if (aCloseable != null) {
			try {
				aCloseable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * write byte data to file
	 * 
	 * @param aData
	 * @param aFilePath
	 * @return
	 */
	public static boolean writeDataToFile(byte[] aData, File aFilePath) {
		// Returns false on any exception, including a null aData, because the catch takes every
		// Exception.
		boolean result = false;
		OutputStream os = null;
		try {
			if (!aFilePath.exists()) {
				aFilePath.createNewFile();
			}
			os = new FileOutputStream(aFilePath);
			os.write(aData);
			os.close();
			// Clearing os after a successful close stops the finally block from closing it a
			// second time.
			os = null;
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * copy file to target path
	 * 
	 * @param aFromFilePath
	 * @param aToFilePath
	 */
	public static void copyFile(File aFromFilePath, File aToFilePath) {
		// The target is created or truncated. Failures are only printed, so callers cannot tell
		// whether the copy succeeded.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(aFromFilePath);
			out = new FileOutputStream(aToFilePath);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * remove whole folder and containing files
	 * 
	 * @param aForlder
	 */
	public static void deleteFolder(File aForlder) {
		// Children are deleted first because File.delete only removes a directory once it is
		// empty. listFiles returns null for a plain file, so a file path is simply deleted.
		if (aForlder.exists()) {
			File[] files = aForlder.listFiles();
			if (null != files) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteFolder(file);
					} else {
						file.delete();
					}
				}
			}
			aForlder.delete();
		}
	}

	/**
	 * remove folder without removing the folder self
	 * 
	 * @param aFolderPath
	 */
	public static void cleanFolder(String aFolderPath) {
		cleanFolder(aFolderPath, null);
	}

	/**
	 * remove folder without removing the folder self, keeping the files named in aRetainFileList
	 * 
	 * @param aFolderPath
	 * @param aRetainFileList
	 */
	public static void cleanFolder(String aFolderPath, Set<String> aRetainFileList) {
		// Only the top level is cleaned. A subdirectory that still has content survives because
		// File.delete fails on it. A null retain set deletes every entry.
		File file = new File(aFolderPath);
		String exists_file_names[] = file.list();
		if (exists_file_names != null && exists_file_names.length != 0) {
			for (String test_file_name : exists_file_names) {
				File delete_file = new File(aFolderPath, test_file_name);
				if (aRetainFileList != null) {
					// Names are matched as bare entry names, not paths.
					if (aRetainFileList.contains(test_file_name)) {
						// do nothing
					} else {
						delete_file.delete();
					}
				} else {
					delete_file.delete();
				}
			}
		}
	}
}
