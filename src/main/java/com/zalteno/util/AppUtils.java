package com.zalteno.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class AppUtils {

	private static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * Free bytes that the app may use on external storage.
	 */
	public static long getAvailableExternalStorageSize() {
		File external_root = Environment.getExternalStorageDirectory();
		return external_root.getUsableSpace();
	}

	/**
	 * A byte count in the largest unit that keeps it at least 1, e.g. 1073741824 gives "1 GB".
	 */
	public static String formatSize(long aSize) {
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		double size = aSize;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("#,##0.#").format(size) + " " + units[unit];
	}

	/**
	 * The versionName of the installed app, or "" when it cannot be read.
	 */
	public static String getUserAppVersion(Context aContext) {
		String version = "";
		try {
			version = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Saves the body of a GET on aUrl to aSavePath, making its folders. True only when the server
	 * answered 200 and the file was written.
	 */
	public static boolean downloadFile(String aUrl, String aSavePath) {
		boolean result = false;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(Util.serverUrl(aUrl)).openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(60 * 1000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				File save_file = new File(aSavePath);
				save_file.getParentFile().mkdirs();
				InputStream in = connection.getInputStream();
				result = FileUtil.saveFile(in, save_file);
			}
		} catch (Exception e) {
			DebugLogger.println(TAG, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}
}
