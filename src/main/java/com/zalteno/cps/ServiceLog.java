/*
 * Reports one graded service call to the service_log.php endpoint. serviceLog gathers the user
 * session, member profile, device details and licence fields, adds the call's name, URL, times,
 * level and message, and posts the JSON through a fresh HttpSync whose own logging is switched
 * off.
 */
package com.zalteno.cps;

import android.content.ContentValues;

import com.zalteno.app.AppConfig;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.util.AndroidUtil;
import com.zalteno.util.AppUtils;
import com.zalteno.util.DebugLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLog {
    private static final String TAG = ServiceLog.class.getSimpleName();

    private AppService _app_service;

    public ServiceLog(AppService aService) {
        _app_service = aService;
    }

    /**
     * Returns false only when no licence map can be read, and then nothing is sent; otherwise it
     * returns true once the post completes, whatever the server replies.
     */
    public boolean serviceLog(String aServiceName, String aServiceUrl, String aRequestTime, String aResponseTime, int aResponseLevel, String aServiceResponse) {

        DebugLogger.println(TAG, "aServiceName:" + aServiceName + " aServiceUrl:" + aServiceUrl + " aRequestTime:" + aRequestTime +
                " aResponseLevel:" + aResponseLevel +
                " aServiceResponse:" + aServiceResponse);

        String user_session = _app_service.getUserSession();

        String member_name = "";
        String app_license = "";
        String member_mobile = "";
        String user_password = "";

        // With no stored profile, the member fields stay empty strings.
        ContentValues member_profile = MemberProfileTable.loadMemberProfile(_app_service);

        if( member_profile != null ) {
            member_name = member_profile.getAsString("user_name");
            user_password = member_profile.getAsString("user_password");
            app_license = member_profile.getAsString("user_license");

            member_mobile = member_profile.getAsString("member_mobile");
        }

        // Only member_name and app_license get this null check; user_password, corp_id and
        // device_app_name may stay null, and JSONObject.put with a null value removes the key, so
        // those entries are then left out of the report.
        if( member_name == null ) {
            member_name = "";
        }

        if( app_license == null ) {
            app_license = "";
        }

        String device_vendor = AndroidUtil.getDeviceVendor();
        String device_model = AndroidUtil.getDeviceModel();

        Map<String, String> license = StreamsLicense.readLicense(_app_service);
        if( license == null ) {
            // No licence: the platform refuses the log, and the caller keeps it.
            return false;
        }
        String corp_id = license.get("corp_id");
        String device_app_name = license.get("device_app_name");

        JSONObject json_object = new JSONObject();

        try {
            String device_os = AndroidUtil.getDeviceOsVersion();

            json_object.put("user_session", user_session);
            json_object.put("corp_id", corp_id);
            json_object.put("user_name", member_name);
            json_object.put("user_password", user_password);
            json_object.put("user_license", app_license);
            json_object.put("device_app_name", device_app_name);
            json_object.put("user_app_version", AppUtils.getUserAppVersion(_app_service));
            json_object.put("device_vendor", device_vendor);
            json_object.put("device_model", device_model);
            json_object.put("device_os", device_os);

            // it is for system log
            json_object.put("service_name", aServiceName);
            json_object.put("service_url", aServiceUrl);
            json_object.put("request_datetime", aRequestTime);
            // A null response text is sent as an empty string, so this key is always present.
            json_object.put("service_response", (aServiceResponse != null) ? aServiceResponse : "");
            json_object.put("response_datetime", aResponseTime);
            json_object.put("response_level", aResponseLevel);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpSync service_log = new HttpSync(_app_service);
        // With logging off, a failed upload is not reported in turn, so this request does not lead
        // to another serviceLog call.
        service_log.serviceLogEnable = false;

        String service_url = AppConfig.getStreamsServiceUrl(_app_service, "service_log.php");

        // The reply is not read; execute still runs its own close() check on account and licence
        // error codes.
        service_log.execute(service_url, json_object);

        return true;
    }


}
