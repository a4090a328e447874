package com.zalteno.service;

import android.content.ContentValues;
import android.content.Context;

import com.zalteno.app.AppConfig;
import com.zalteno.app.AppStorage;
import com.zalteno.cps.AppService;
import com.zalteno.cps.HttpSessionSync;
import com.zalteno.cps.StreamsLicense;
import com.zalteno.database.AppDataSyncTable;
import com.zalteno.database.AppDatabase;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.util.AppUtils;
import com.zalteno.util.DebugLogger;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads a data table from the platform server: the rows answered by <service>.php replace those
 * with the same keys in the table, the pictures they name are saved under
 * <data root>/<table>/<row id>/, and the answer's updated_date is recorded in cps_MobileSync.
 */
public class DataService {

	private static final String TAG = DataService.class.getSimpleName();

	/**
	 * Picture columns end with one of these; the row id column is the picture column's prefix +
	 * "_id" (news_picture: news_id, tour_photo: tour_id, package_photo: package_id).
	 */
	private static final String[] PICTURE_SUFFIXES = new String[] { "_picture", "_photo", "_icon" };

	/**
	 * Request: user_license, user_name, user_password, user_i18n and the fields of aParameters
	 * (may be null). Answer: {"result":true, "data":[{column:value...}], "updated_date":"..."}.
	 * Returns true when the rows were stored; without a licence the call is refused (false).
	 */
	public static boolean loadDataIntoTable(AppService aAppService, String aServiceName, String aTableName, JSONObject aParameters) {
		if (StreamsLicense.readLicense(aAppService) == null) {
			DebugLogger.println(TAG, "no licence, " + aServiceName + " refused");
			return false;
		}

		ContentValues member_profile = MemberProfileTable.loadMemberProfile(aAppService);
		if (null == member_profile) {
			return false;
		}

		JSONObject request = new JSONObject();
		try {
			request.put("user_license", member_profile.getAsString("user_license"));
			request.put("user_name", member_profile.getAsString("user_name"));
			request.put("user_password", member_profile.getAsString("user_password"));
			request.put("user_i18n", member_profile.getAsString("user_i18n"));
			if (aParameters != null) {
				Iterator<String> keys = aParameters.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					request.put(key, aParameters.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpSessionSync request_service = new HttpSessionSync(aAppService);
		String service_url = AppConfig.getStreamsServiceUrl(aAppService, aServiceName);
		JSONObject response = request_service.execute(service_url, request);

		boolean result = saveData(aAppService, service_url, aTableName, response);

		DebugLogger.println(TAG, aServiceName + " into " + aTableName + ": " + result);
		return result;
	}

	/**
	 * Stores a data table answer: its rows replace those with the same keys (a missing table is
	 * made from its raw script), the pictures they name are saved and the answer's updated_date is
	 * recorded in cps_MobileSync. Returns true when the rows were stored; a null answer (refused)
	 * or one with result false stores nothing.
	 */
	private static boolean saveData(Context aContext, String aServiceUrl, String aTableName, JSONObject aResponse) {
		boolean result = false;
		try {
			if (aResponse != null && aResponse.getBoolean("result")) {
				JSONArray data = aResponse.getJSONArray("data");
				String updated_date = aResponse.getString("updated_date");

				AppDatabase db = new AppDatabase(aContext);
				result = db.saveAllData(aContext, data, aTableName);
				db.close();

				if (result) {
					savePictures(aContext, aServiceUrl, aTableName, data);

					AppDataSyncTable sync_table = new AppDataSyncTable(aContext);
					sync_table.saveDataSync(aTableName, updated_date);
					sync_table.close();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Saves each picture a row names (an address, or a path on the platform server) as
	 * <data root>/<table>/<row id>/<last path segment>. A picture that cannot be had is left out.
	 */
	private static void savePictures(Context aContext, String aServiceUrl, String aTableName, JSONArray aData) throws JSONException {
		File table_path = new File(AppStorage.getAppDataRootPath(aContext), aTableName.toLowerCase());

		for (int i = 0; i < aData.length(); ++i) {
			JSONObject row = aData.getJSONObject(i);
			Iterator<String> columns = row.keys();
			while (columns.hasNext()) {
				String column = columns.next();
				for (String suffix : PICTURE_SUFFIXES) {
					if (!column.endsWith(suffix)) {
						continue;
					}
					String id_column = column.substring(0, column.length() - suffix.length()) + "_id";
					String picture = row.optString(column, "");
					if (picture.length() == 0 || row.isNull(id_column)) {
						continue;
					}
					String[] segments = picture.split("/");
					File save_path = new File(new File(table_path, row.getString(id_column)), segments[segments.length - 1]);
					try {
						String picture_url = new URL(new URL(aServiceUrl), picture).toString();
						if (!AppUtils.downloadFile(picture_url, save_path.getPath())) {
							DebugLogger.println(TAG, "picture not saved: " + picture_url);
						}
					} catch (Exception e) {
						DebugLogger.println(TAG, e);
					}
				}
			}
		}
	}
}
