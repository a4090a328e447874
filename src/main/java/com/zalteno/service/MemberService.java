/*
 * Sends member requests to the streams service: registration, login, profile update, message
 * polling and message acknowledgement. Every method except register first loads the stored member
 * profile from MemberProfileTable and copies its user_license, user_name and user_password into a
 * JSONObject body; register instead sends device details plus fields supplied by the caller. Each
 * body is posted synchronously to a script URL built by AppConfig.getStreamsServiceUrl, through
 * HttpSync for register and login and through HttpSessionSync for the rest. login and update act
 * on the reply, disabling the AppService on error code 2004, while the other methods hand the
 * reply back as received.
 */
package com.zalteno.service;

import android.content.ContentValues;

import com.zalteno.app.AppConfig;
import com.zalteno.cps.AppService;
import com.zalteno.cps.HttpSessionSync;
import com.zalteno.cps.HttpSync;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.util.AndroidUtil;
import com.zalteno.util.AppUtils;
import com.zalteno.util.DebugLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberService {
	
	private static final String TAG = MemberService.class.getSimpleName();
	
	/**
	 * Builds the registration body from device and app details, then copies every entry of
	 * aRegisterParameters on top of them. A caller key such as "device_os" therefore replaces the
	 * detected value. A JSONException stops the copying, but the request is still sent with the
	 * fields put before it.
	 */
	public static JSONObject register(AppService aAppService, Map<String, Object> aRegisterParameters){
		JSONObject json_object = new JSONObject();
		try {
			String device_type = AndroidUtil.getDeviceType(); 
			String device_vendor = AndroidUtil.getDeviceVendor();
			String device_model = AndroidUtil.getDeviceModel();
			String device_os = AndroidUtil.getDeviceOsVersion();
			String user_app_version = AppUtils.getUserAppVersion(aAppService);
			
			json_object.put("device_type", device_type);
			json_object.put("device_token", aAppService.getDeviceToken());
			json_object.put("device_vendor", device_vendor);
			json_object.put("device_model", device_model);
			json_object.put("device_os", device_os);
			json_object.put("user_app_version", user_app_version);
			Set<String> key_set = aRegisterParameters.keySet();
			for( String key : key_set ){
				Object value = aRegisterParameters.get(key);
				json_object.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSync request = new HttpSync(aAppService);
		// Integer codes assigned to the request's serviceLogFilter before execute; this method
		// does not interpret them.
		HashSet<Integer> log_filter = new HashSet<Integer>();
		log_filter.add(1004);
		log_filter.add(1001);
		log_filter.add(1010);
		log_filter.add(1011);
		log_filter.add(9);
		request.serviceLogFilter = log_filter;
		String service_url = AppConfig.getStreamsServiceUrl(aAppService, "member_register.php");
		return request.execute(service_url, json_object);
	}
	
	/**
	 * Returns false only when no member profile is stored. Once a profile exists it returns true
	 * whatever the server answers, and the reply itself reaches the rest of the app only through
	 * updateUserSessionStatus or disable.
	 */
	public static boolean login(AppService aAppService){
		ContentValues member_profile = MemberProfileTable.loadMemberProfile(aAppService);
		if( null == member_profile ){
			return false;
		}else{
			DebugLogger.println(TAG, "Login Start");
		}
		
		String user_name = member_profile.getAsString("user_name");
		String user_password = member_profile.getAsString("user_password");
		String user_license = member_profile.getAsString("user_license");
		
		JSONObject json_object = new JSONObject();
		try {
			json_object.put("user_license", user_license);
			json_object.put("user_name", user_name);
			json_object.put("user_password", user_password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSync request = new HttpSync(aAppService);
		String service_url = AppConfig.getStreamsServiceUrl(aAppService, "member_login.php");
		JSONObject login_result = request.execute(service_url, json_object);
		// A reply with result true goes to updateUserSessionStatus. A false reply whose integer
		// error_code is 2004 disables the service. Exceptions from missing keys are printed and
		// swallowed, so a reply without "result" changes nothing.
		try {
			if( login_result.getBoolean("result") ){
				aAppService.updateUserSessionStatus(login_result);
			}else{
				if( login_result.getInt("error_code") == 2004 ) {
					aAppService.disable();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns null without contacting the server when no profile is stored or when user_name,
	 * user_license or user_password is null; user_i18n is not checked. Otherwise it returns the
	 * server reply after checking it for error codes.
	 */
	public static JSONObject update(AppService aAppService){
		JSONObject result = null;
		ContentValues member_profile = MemberProfileTable.loadMemberProfile(aAppService);
		if( null != member_profile ){
			String user_name = member_profile.getAsString("user_name");
			String user_password = member_profile.getAsString("user_password");
			String user_license = member_profile.getAsString("user_license");
			String user_i18n = member_profile.getAsString("user_i18n");
			String device_os = AndroidUtil.getDeviceOsVersion();
			
			if( user_name == null || user_license == null || user_password == null ){
				return result;
			}
			
			JSONObject request = new JSONObject();
			try {
				request.put("user_license", user_license);
				request.put("user_name", user_name);
				request.put("user_password", user_password);
				request.put("user_app_version", AppUtils.getUserAppVersion(aAppService));
				request.put("device_token", aAppService.getDeviceToken());
				request.put("device_os", device_os);
				request.put("user_i18n", user_i18n);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpSessionSync request_service = new HttpSessionSync(aAppService);
			String service_url = AppConfig.getStreamsServiceUrl(aAppService, "member_update.php");
			result = request_service.execute(service_url, request);
			try {
				// error_code is read as a string here. "2004" disables the service, "101" passes
				// error_message to showDisableMessage, and any other code leaves the reply to the
				// caller. If error_message is absent, getString throws before either branch runs,
				// and the exception is caught below.
				if( !result.getBoolean("result") ){
					String error_code = result.getString("error_code");
					String error_message = result.getString("error_message");
					if( error_code.equals("2004") ){
						aAppService.disable();
					}else if( error_code.equals("101") ){
						aAppService.showDisableMessage(error_message);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns null when no profile is stored. Otherwise it sends only the three credentials and
	 * returns the reply unchecked.
	 */
	public static JSONObject polling(AppService aAppService){
		ContentValues member_profile = MemberProfileTable.loadMemberProfile(aAppService);
		if( null == member_profile ){
			return null;
		}else{
			DebugLogger.println(TAG, "Polling Start");
		}
		String user_name = member_profile.getAsString("user_name");
		String user_password = member_profile.getAsString("user_password");
		String user_license = member_profile.getAsString("user_license");
		JSONObject polling_parameter = new JSONObject();
		try {
			polling_parameter.put("user_license", user_license);
			polling_parameter.put("user_name", user_name);
			polling_parameter.put("user_password", user_password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSessionSync request_service = new HttpSessionSync(aAppService);
		String service_url = AppConfig.getStreamsServiceUrl(aAppService, "message_polling.php");
		JSONObject polling_result = request_service.execute(service_url, polling_parameter);
		return polling_result;
	}
	
	/**
	 * Sends one acknowledgement that covers many messages. Each entry of aAckMessages, keyed by
	 * message uuid with its status as the value, becomes an object {uuid, message_status} in the
	 * message_ack array, and an empty map sends an empty array. Returns null when no profile is
	 * stored.
	 */
	public static JSONObject ack(AppService aAppService, String aAckType, Map<String, String> aAckMessages){
		ContentValues member_profile = MemberProfileTable.loadMemberProfile(aAppService);
		if( null == member_profile ){
			return null;
		}
		// A null type falls back to "basic" before it is put as ack_type.
		if( aAckType == null ){
			aAckType = "basic";
		}
		
		DebugLogger.println(TAG, "Ack Start");
		String user_name = member_profile.getAsString("user_name");
		String user_password = member_profile.getAsString("user_password");
		String user_license = member_profile.getAsString("user_license");
		JSONObject request = new JSONObject();
		
		try {
			request.put("user_license", user_license);
			request.put("user_name", user_name);
			request.put("user_password", user_password);
			request.put("ack_type", aAckType);
			JSONArray message_ack = new JSONArray();
			Set<String> uuid_set = aAckMessages.keySet();
			for( String uuid : uuid_set ){
				String message_status = aAckMessages.get(uuid);
				JSONObject message_object = new JSONObject();
				message_object.put("uuid", uuid);
				message_object.put("message_status", message_status);
				message_ack.put(message_object);
			}
			request.put("message_ack", message_ack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSessionSync request_service = new HttpSessionSync(aAppService);
		String service_url = AppConfig.getStreamsServiceUrl(aAppService, "message_ack.php");
		JSONObject ack_result = request_service.execute(service_url, request);
		return ack_result;
	}

	
}
