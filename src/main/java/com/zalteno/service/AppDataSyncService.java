package com.zalteno.service;

import android.content.ContentValues;

import com.zalteno.app.AppConfig;
import com.zalteno.cps.AppService;
import com.zalteno.cps.HttpSessionSync;
import com.zalteno.cps.StreamsLicense;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.util.DebugLogger;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the loaded data tables fresh: asks the platform server (app_datasync.php) which of them
 * changed after their recorded updated_date and loads those again through DataService.
 */
public class AppDataSyncService {

	private static final String TAG = AppDataSyncService.class.getSimpleName();

	/** A data table cimobile_<name> is loaded from <name>.php. */
	private static final String TABLE_PREFIX = "cimobile_";

	/**
	 * Request: user_license, user_name, user_password and datasync [{table_name, updated_date}].
	 * Answer: {"result":true, "datasync":[{table_name}...]} naming the changed tables.
	 * Without a licence the call is refused.
	 */
	public static void sync(AppService aAppService, Map<String, String> aDataSync) {
		if (StreamsLicense.readLicense(aAppService) == null) {
			DebugLogger.println(TAG, "no licence, " + AppConfig.APP_DATASYNC_URL + " refused");
			return;
		}

		ContentValues member_profile = MemberProfileTable.loadMemberProfile(aAppService);
		if (null == member_profile) {
			return;
		}

		JSONObject request = new JSONObject();
		try {
			request.put("user_license", member_profile.getAsString("user_license"));
			request.put("user_name", member_profile.getAsString("user_name"));
			request.put("user_password", member_profile.getAsString("user_password"));
			JSONArray datasync = new JSONArray();
			Set<String> table_set = aDataSync.keySet();
			for (String table_name : table_set) {
				JSONObject table_object = new JSONObject();
				table_object.put("table_name", table_name);
				table_object.put("updated_date", aDataSync.get(table_name));
				datasync.put(table_object);
			}
			request.put("datasync", datasync);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpSessionSync request_service = new HttpSessionSync(aAppService);
		String service_url = AppConfig.getStreamsServiceUrl(aAppService, AppConfig.APP_DATASYNC_URL);
		JSONObject response = request_service.execute(service_url, request);

		try {
			if (response != null && response.getBoolean("result")) {
				JSONArray changed = response.getJSONArray("datasync");
				for (int i = 0; i < changed.length(); ++i) {
					String table_name = changed.getJSONObject(i).getString("table_name");
					if (!table_name.startsWith(TABLE_PREFIX)) {
						continue;
					}
					String service_name = table_name.substring(TABLE_PREFIX.length()) + ".php";
					boolean result = DataService.loadDataIntoTable(aAppService, service_name, table_name, null);
					DebugLogger.println(TAG, "sync " + table_name + ": " + result);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
