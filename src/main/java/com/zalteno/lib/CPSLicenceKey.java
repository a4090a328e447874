/*
 * Holds the three key strings, plus the map keys that CPSUtil.getCPSlicenceInfo uses for the
 * server address, package id and app name id.
 */
package com.zalteno.lib;

public class CPSLicenceKey {
	// Implement Base64 + AES256
	protected static final String DATABASE_KEY        = "<DATABASE_KEY>";
	protected static final String CONSOLE_KEY         = "<CONSOLE_KEY>";
	protected static final String DATA_KEY            = "<DATA_KEY>";
	
	public static final String KEY_APP_NAME_ID    	     = "key_app_name_id";
	public static final String KEY_APP_PACKAGE_ID        = "key_app_package_id";
	public static final String KEY_SERVICE_IP 	     = "key_server_ip";
	
 }
