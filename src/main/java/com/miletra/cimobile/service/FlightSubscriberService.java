/*
 * Sends flight-subscriber commands as JSON to the flight_subscriber.php streams endpoint through
 * HttpSessionSync, and returns the JSON reply, or null when no member profile is stored. subscribe
 * also sends the profile's user_name and the device model, while remove sends only the command and
 * the caller's parameters. The static cancel flag is only set by cancel() and read by
 * isCanceled().
 */
package com.miletra.cimobile.service;

import android.content.ContentValues;
import android.util.Log;

import com.zalteno.app.AppConfig;
import com.zalteno.cps.AppService;
import com.zalteno.cps.HttpSessionSync;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.util.AndroidUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightSubscriberService {

    /**
     * Static, so one call to cancel() applies to every caller in the process; nothing shown sets
     * it back to false.
     */
    private static boolean cancel = false;

    public static JSONObject subscribe(AppService aAppService, Map<String,Object> aParameters) {

        ContentValues member_profile = MemberProfileTable.loadMemberProfile(aAppService);
        if (member_profile == null) {
            return null;
        }

        JSONObject request = new JSONObject();
        try {

            for (String key : member_profile.keySet()) {
                Log.e("subscribe", key);
            }

            request.put("command", "subscribe");
            request.put("user_name", member_profile.getAsString("user_name"));
            request.put("device_model", AndroidUtil.getDeviceModel());
            // Caller parameters are copied after the fixed fields, so a key such as "command" or
            // "user_name" in aParameters replaces the value set above.
            Set<String> set = aParameters.keySet();
            for (String key : set) {
                Object obj = aParameters.get(key);
                request.put(key, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSessionSync s = new HttpSessionSync(aAppService);
        // Uses the same five codes that remove sets; keep the two lists in step when changing
        // either one.
        HashSet<Integer> log_filter = new HashSet<Integer>();
        log_filter.add(1004);
        log_filter.add(1001);
        log_filter.add(1010);
        log_filter.add(1011);
        log_filter.add(9);

        s.serviceLogFilter = log_filter;

        String post_url = AppConfig.getStreamsServiceUrl(aAppService, "flight_subscriber.php");
        JSONObject response = s.execute(post_url, request);
        return response;
    }

    /**
     * Needs a stored member profile, as subscribe does, but sends none of its fields.
     */
    public static JSONObject remove(AppService aAppService, Map<String,Object> aParameters) {

        ContentValues member_profile = MemberProfileTable.loadMemberProfile(aAppService);
        if (member_profile == null) {
            return null;
        }

        JSONObject request = new JSONObject();
        try {
            request.put("command", "remove");
            Set<String> set = aParameters.keySet();
            for (String key : set) {
                Object obj = aParameters.get(key);
                request.put(key, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSessionSync s = new HttpSessionSync(aAppService);
        HashSet<Integer> log_filter = new HashSet<Integer>();
        log_filter.add(1004);
        log_filter.add(1001);
        log_filter.add(1010);
        log_filter.add(1011);
        log_filter.add(9);
        s.serviceLogFilter = log_filter;

        String post_url = AppConfig.getStreamsServiceUrl(aAppService, "flight_subscriber.php");
        JSONObject response = s.execute(post_url, request);
        return response;
    }

    public static boolean isCanceled() {
        return cancel;
    }

    public static void cancel() {
        cancel = true;
    }

}
