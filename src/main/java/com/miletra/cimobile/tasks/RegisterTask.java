/*
 * Registers the device with the server the first time the app runs, judged by the
 * cimobile_Member_Profile table not existing yet. A random id serves as both user name and device
 * id. On a successful reply, the credentials returned by the server are saved as the member
 * profile with empty personal fields. The member is then logged in and two reference tables are
 * loaded. Returns the server reply, or null when the profile table already exists.
 */
package com.miletra.cimobile.tasks;

import android.content.ContentValues;

import com.zalteno.app.AppLanguage;
import com.zalteno.cps.AppService;
import com.zalteno.database.AppDatabase;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.service.DataService;
import com.zalteno.service.MemberService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask {
    public JSONObject execute(AppService aService) {
        JSONObject result = null;
        AppDatabase db = new AppDatabase(aService);
        boolean exists = db.tableExists("cimobile_Member_Profile");
        // Closed before the network call; the table's existence is the only sign of an earlier
        // registration.
        db.close();

        if (!exists) {
            // A UUID string has 36 characters including 4 hyphens, which leaves 32 upper-case hex
            // digits.
            String register_device_id = UUID.randomUUID().toString().toUpperCase().replace("-", "");
            String register_user_name = register_device_id;
            String user_i18n = AppLanguage.getDefaultLanguage();
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("user_name", register_user_name);
            parameters.put("device_id", register_device_id);
            parameters.put("user_i18n", user_i18n);
            result = MemberService.register(aService, parameters);

            try {
                // The profile stores the values the server returned, not the generated ones.
                if (result.getBoolean("result")) {
                    String user_name = result.getString("user_name");
                    String device_id = result.getString("device_id");
                    String user_password = result.getString("user_password");
                    String user_license = result.getString("user_license");
                    String created_date = result.getString("created_date");
                    ContentValues member_profile = new ContentValues();
                    member_profile.put("user_name", user_name);
                    member_profile.put("device_id", device_id);
                    member_profile.put("user_password", user_password);
                    member_profile.put("user_license", user_license);
                    member_profile.put("created_date", created_date);
                    member_profile.put("card_no", "");
                    member_profile.put("card_file", "");
                    member_profile.put("user_identity", "0");
                    member_profile.put("chin_name", "");
                    member_profile.put("first_name", "");
                    member_profile.put("last_name", "");
                    member_profile.put("nation_code", "");
                    member_profile.put("id_no", "");
                    member_profile.put("passport_no", "");
                    member_profile.put("taiwan_no", "");
                    member_profile.put("country_code", "");
                    member_profile.put("country_address", "");
                    member_profile.put("user_i18n", user_i18n);
                    member_profile.put("return_flag", "");
                    member_profile.put("updated_date", "");
                    MemberProfileTable table = new MemberProfileTable(aService);
                    table.saveMemberProfile(aService, member_profile);
                    table.close();
                    // Runs only after the profile row has been saved.
                    MemberService.login(aService);
                    // loadData's return value is ignored.
                    loadData(aService);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Null here means registration was already done and no request was sent.
        return result;
    }

    /**
     * Fetches each reference table from the data service only when it does not exist yet, so
     * reruns do not reload it. Returns true whatever the fetches did.
     */
    private boolean loadData(AppService aAppService) {
        AppDatabase db = new AppDatabase(aAppService);

        if (!db.tableExists("cimobile_service_type")) {
            DataService.loadDataIntoTable(aAppService, "service_type.php", "cimobile_service_type", null);
        }

        if (!db.tableExists("cimobile_service_category")) {
            DataService.loadDataIntoTable(aAppService, "service_category.php", "cimobile_service_category", null);
        }

        db.close();
        return true;
    }
}
