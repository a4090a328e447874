/*
 * Loads a license file, decodes its text with DataUtil.decode, parses it as JSON and flattens it
 * into a string map. readLicense(Context) gets the path from AppStorage and hands it to
 * readLicense(Context, File). That method reads the whole file through readString and copies the
 * server-level fields. It then takes the first app_info entry whose app_platform list has an
 * Android entry matching this app's package name or one fixed alternative. The result is null when
 * the file is absent or any read, decode or parse step throws; otherwise every key is present,
 * with empty strings for null or unmatched fields.
 */
package com.zalteno.cps;

import android.content.Context;
import android.util.Log;

import com.zalteno.app.AppStorage;
import com.zalteno.util.DataUtil;
import com.zalteno.util.JSONUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamsLicense {
	/**
	 * Joins the stream's lines with '\n' only between them, so line endings are normalized and no
	 * trailing newline is kept: "a\r\nb\n" becomes "a\nb". An IOException is printed and the text
	 * read so far is returned, so the caller may get a partial string rather than an exception.
	 */
	private static String readString(InputStream aInputStream) {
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

	public static Map<String, String> readLicense(Context aContext) {
		File license_file = AppStorage.getLicensePath(aContext);
		return readLicense(aContext, license_file);
	}

	public static Map<String, String> readLicense(Context aContext, File aFile) {
		Map<String, String> license = null;

		if (aContext == null) {
			Log.e("StreamsService", "aContext == null");
		}

		String bundle_package_name = aContext.getPackageName();

		File license_file = aFile;
		// The do/while(false) block lets a missing file break straight to the return with license
		// still null.
		do {
			if (!license_file.exists()) {
				break;
			}

			try {
				InputStream license_is = new FileInputStream(license_file);

				String streams_cps = StreamsLicense.readString(license_is);

				license_is.close();

				// The file text is turned into bytes with the platform default charset and passed
				// through DataUtil.decode; the result must be a JSON object, or the JSONException
				// handler leaves the result null.
				streams_cps = DataUtil.decode(streams_cps.getBytes());

				JSONObject obj = new JSONObject(streams_cps);

				String server_id = null;
				String corp_id = null;
				String corp_name = null;
				String server_expire_date = null;
				String server_ip = null;
				String server_port = null;
				String server_domain = null;
				String server_mac1 = null;
				String server_mac2 = null;

				// isNull is true both for a missing key and for an explicit JSON null, so each
				// absent server field becomes an empty string instead of failing.
				server_id = obj.isNull("server_id") ? "" : obj.getString("server_id");
				corp_id = obj.isNull("corp_id") ? "" : obj.getString("corp_id");
				corp_name = obj.isNull("corp_name") ? "" : obj.getString("corp_name");
				server_expire_date = obj.isNull("server_expire_date") ? "" : obj.getString("server_expire_date");
				server_ip = obj.isNull("server_ip") ? "" : obj.getString("server_ip");
				server_port = obj.isNull("server_port") ? "" : obj.getString("server_port");
				server_domain = obj.isNull("server_domain") ? "" : obj.getString("server_domain");
				server_mac1 = obj.isNull("server_mac1") ? "" : obj.getString("server_mac1");
				server_mac2 = obj.isNull("server_mac2") ? "" : obj.getString("server_mac2");

				JSONArray app_info = JSONUtils.getJSONArray(obj, "app_info");

				String app_name_id = "";
				String app_package_id = "";
				String app_package_name = "";
				String app_platform_id = "";
				String app_package_version = "";
				String device_app_name = "";
				String app_service_date = "";
				String device_app_id = "";

				// Holds the matched platform object; once set, it also ends the outer loop after
				// that entry's fields are read.
				JSONObject app_platform = null;

				// Scans app_info entries in order and uses only the first one with a matching
				// platform: if entries 0 and 2 both match, entry 0 is taken and entry 2 is never
				// read.
				for (int info_index = 0; info_index < app_info.length(); ++info_index) {
					JSONObject android_app_info = app_info.getJSONObject(info_index);

					JSONArray app_platform_list = JSONUtils.getJSONArray(android_app_info, "app_platform");
					int len = app_platform_list.length();

					for (int i = 0; i < len; ++i) {
						JSONObject platform_obj = app_platform_list.getJSONObject(i);

						String platform_app_package_type = platform_obj.isNull("app_package_type") ? ""
								: platform_obj.getString("app_package_type");

						String platform_app_package_name = platform_obj.isNull("app_package_name") ? ""
								: platform_obj.getString("app_package_name");

						// The match needs app_package_type to be exactly "Android"
						// (case-sensitive) and the package name to equal either the running app's
						// package or the fixed alternative.
						if (platform_app_package_type != null
								&& platform_app_package_type.equals("Android")
								&& platform_app_package_name != null
								&& (platform_app_package_name.equals(bundle_package_name)
								|| platform_app_package_name.equals("com.miletra.cimobile"))) {
							app_platform = platform_obj;
							break;
						}
					}

					if (app_platform == null) {
						continue;
					}

					app_name_id = android_app_info.isNull("app_name_id") ? "" : android_app_info
							.getString("app_name_id");
					// Unlike app_name_id, these three fields use getString without an isNull
					// check, so a matched entry lacking any of them throws JSONException and the
					// whole method returns null.
					device_app_name = android_app_info.getString("device_app_name");
					app_service_date = android_app_info.getString("app_service_date");
					device_app_id = android_app_info.getString("device_app_id");
					break;
				}

				// With no matching platform, the package fields stay empty strings but the map is
				// still built and returned.
				if (app_platform != null) {
					app_package_id = app_platform.isNull("app_package_id") ? "" : app_platform
							.getString("app_package_id");
					app_package_name = app_platform.isNull("app_package_name") ? "" : app_platform
							.getString("app_package_name");
					app_platform_id = app_platform.isNull("app_platform_id") ? "" : app_platform
							.getString("app_platform_id");
					app_package_version = app_platform.isNull("app_package_version") ? ""
							: app_platform.getString("app_package_version");
				}

				// The map is created only after every read has succeeded, so a caller sees either
				// all 17 keys (9 server, 8 app) or null.
				license = new HashMap<String, String>();

				license.put("server_id", server_id);
				license.put("corp_id", corp_id);
				license.put("corp_name", corp_name);
				license.put("server_expire_date", server_expire_date);
				license.put("server_ip", server_ip);
				license.put("server_port", server_port);
				license.put("server_domain", server_domain);
				license.put("server_mac1", server_mac1);
				license.put("server_mac2", server_mac2);

				license.put("app_name_id", app_name_id);
				license.put("app_package_id", app_package_id);
				license.put("app_package_name", app_package_name);
				license.put("app_platform_id", app_platform_id);
				license.put("app_package_version", app_package_version);
				license.put("device_app_name", device_app_name);
				license.put("app_service_date", app_service_date);
				license.put("device_app_id", device_app_id);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				license = null;
			} catch (JSONException e) {
				e.printStackTrace();
				license = null;
			} catch (Throwable e) {
				e.printStackTrace();
				license = null;
			}
		} while (false);

		return license;
	}
}
