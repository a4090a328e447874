/*
 * Loads an encrypted licence from a raw resource, decrypts it with the database key, and picks the
 * server address and ids that match the app name and package type passed to construct. The results
 * live in static fields shared by every caller. construct must therefore succeed before
 * getCPSlicenceInfo returns non-null values, and release clears them again. The remaining methods
 * are thin wrappers that encrypt or decrypt text under the console, data or database key.
 */
package com.zalteno.lib;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPSUtil {
	private static final String TAG = "CPSservice";
	private static String _app_package_type         = null;
	private static String _device_app_name          = null;
	/**
	 * These are filled only by storeMemory after a full match, so a later construct that fails
	 * leaves the earlier values in place.
	 */
	private static String _app_name_id          	= null;
	private static String _app_package_id       	= null;
	private static String _server_ip                = null;

	private static void storeMemory(String serverIp, String app_nameId, String app_packageId){
		_app_name_id = app_nameId;
		_app_package_id = app_packageId;
		_server_ip = serverIp;
	}
	
	/**
	 * 설정 파일에 있는 LicenceKey를 불러 들인다.
	 * @param Context           : Activity Info
	 * aLicenceDeviceAppName    : Licence 에서 지정한 device_app_name
	 * aLicencePlatformType     : Licence 에서 지정한 app_package_type
	 * aCPS_LicenceKey		   : raw 폴더에 있는 LicenceKey
	 */
	public static boolean construct(Context aContext, String aLicenceDeviceAppName, String aLicencePlatformType, int aCPS_LicenceKey){
		boolean result = false;
		// These are set before parsing because analyzeLicence reads its match targets from these
		// static fields, not from parameters. They stay set even when construct returns false.
		_device_app_name = aLicenceDeviceAppName;
		_app_package_type = aLicencePlatformType;

		try {
			InputStream fis = aContext.getResources().openRawResource(aCPS_LicenceKey);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] data = new byte[2048];
			
			// read returns -1 at the end of the stream, which ends the loop. Each pass appends at
			// most 2048 bytes, so a 5000-byte file takes reads of 2048, 2048 and 904.
			int read_length = fis.read(data);
			while(read_length > 0){
				buffer.write(data, 0, read_length);
				read_length = fis.read(data);
			}
			
			// The whole file is treated as Base64 text of AES ciphertext under the database key,
			// and null means decoding or decryption failed.
			String decrypt_json = CPSEncrypt.decrypt(buffer.toByteArray(), CPSServiceMode.DATABASE_MODE);
			if(decrypt_json != null && analyzeLicence(decrypt_json)){
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	private static boolean analyzeLicence(String aLicence_json){
		boolean licence_result = false;
		boolean is_app_name_id = false;
		boolean is_app_package_id = false;
		
		String server_ip = null;
		String app_name_id = null;
		String app_package_id = null;
		
		try {
				JSONObject licence_object = new JSONObject(aLicence_json);
				server_ip = licence_object.getString("server_ip");
				// app_info is fetched as a string and parsed again, so it is accepted either as a
				// nested array or as a string holding array text.
				JSONArray arr_app_info = new JSONArray(licence_object.getString("app_info"));

				for (int i = 0; i < arr_app_info.length(); i++) {
					JSONObject obj_app_info = arr_app_info.getJSONObject(i);
					String app_name = obj_app_info.getString("device_app_name");
					// Names compare case-insensitively. A null _device_app_name never matches,
					// which leads to the "Device App ID" error.
					if (app_name.equalsIgnoreCase(_device_app_name)) {
						app_name_id = obj_app_info.getString("app_name_id");
						is_app_name_id = true;
						
						JSONArray arr_app_platform = obj_app_info.getJSONArray("app_platform");
						for (int j = 0; j < arr_app_platform.length(); j++) {
							JSONObject obj_app_platform = arr_app_platform.getJSONObject(j);
							String app_platform_type = obj_app_platform.getString("app_package_type");
							if (app_platform_type.equalsIgnoreCase(_app_package_type)) {
								app_package_id = obj_app_platform.getString("app_package_id");
								is_app_package_id = true;
								break;
							}
						}
						// Stopping at the first name match means a later entry with the same name
						// is never tried, even when this one had no matching platform.
						break;
					}
				}
				
				// The checks run in order, so a missing name match is reported before a missing
				// platform, and values are stored only when all of them are present.
				if(is_app_name_id == false){
					Log.e(TAG, "Device App ID is false");
				}else if(is_app_package_id == false){
					Log.e(TAG, "App Package Type is false");
				}else if(server_ip == null || app_name_id == null || app_package_id == null){
					Log.e(TAG, "Please check Streams.cps");
				}else{
					storeMemory(server_ip, app_name_id, app_package_id);
					// Both flags are true in this branch, so the result becomes true.
					licence_result = is_app_package_id && is_app_name_id;
				}
		} catch (JSONException e) {
			Log.e(TAG, "Please check Streams.cps");
			licence_result = false;
		}
		
		return licence_result;
	}

	/**
	 * Builds a new map on each call from the static fields. Its values are null before a
	 * successful construct and after release.
	 */
	public static HashMap<String, String> getCPSlicenceInfo(){
		HashMap<String, String> map_licence = new HashMap<String, String>();
		map_licence.put(CPSLicenceKey.KEY_SERVICE_IP, _server_ip);
		map_licence.put(CPSLicenceKey.KEY_APP_PACKAGE_ID, _app_package_id);
		map_licence.put(CPSLicenceKey.KEY_APP_NAME_ID, _app_name_id);
		
		Log.e("TAG", "KEY_APP_NAME_ID: "+map_licence.get(CPSLicenceKey.KEY_APP_NAME_ID));
		Log.e("TAG", "KEY_APP_PACKAGE_ID: "+map_licence.get(CPSLicenceKey.KEY_APP_PACKAGE_ID));
		Log.e("TAG", "KEY_SERVICE_IP: "+map_licence.get(CPSLicenceKey.KEY_SERVICE_IP));
		
		return map_licence;
	}

	/**
	 * Clears the stored licence information.
	 */
	public static void release(){
		// After this, getCPSlicenceInfo returns a map whose three values are all null.
		_app_package_type         = null;
		_device_app_name          = null;
		
		_app_name_id          	  = null;
		_app_package_id       	  = null;
		
		_server_ip                = null;
	}
	
	/**
	 * Console Encryption
	 * 
	 */
	public static String encryptConsole(String encry_string){
		// Returns null when the underlying encryption fails. Text encrypted under one mode
		// decrypts only under the same mode.
		return CPSEncrypt.encrypt(encry_string, CPSServiceMode.CONSOLE_MODE);
	}
	
	
	/**
	 * Console decrypt
	 * 
	 */
	public static String decryptConsole(String decry_string){
		// Expects Base64 text of the kind encryptConsole produces, and malformed input gives null
		// rather than an exception.
		return CPSEncrypt.decrypt(decry_string, CPSServiceMode.CONSOLE_MODE);
	}
	
	/**
	 * Data Encryption
	 * 
	 */
	public static String encryptData(String encry_string){
		return CPSEncrypt.encrypt(encry_string, CPSServiceMode.DATA_MODE);
	}
	
	
	/**
	 * Data decrypt
	 * 
	 */
	public static String decryptData(String decry_string){
		return CPSEncrypt.decrypt(decry_string, CPSServiceMode.DATA_MODE);
	}
	
	/**
	 * DataBase Encryption
	 * 
	 */
	public static String encryptDataBase(String encry_string){
		// Uses the same key as the licence file that construct reads.
		return CPSEncrypt.encrypt(encry_string, CPSServiceMode.DATABASE_MODE);
	}
	
	
	/**
	 * DataBase decrypt
	 * 
	 */
	public static String decryptDataBase(String decry_string){
		return CPSEncrypt.decrypt(decry_string, CPSServiceMode.DATABASE_MODE);
	}
}
