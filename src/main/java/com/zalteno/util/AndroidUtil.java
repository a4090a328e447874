package com.zalteno.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.List;

/**
 * Facts about the device, as the platform server records them at registration.
 */
public class AndroidUtil {

	public static final String DEVICE_TYPE = "Android";

	public static String getDeviceType() {
		return DEVICE_TYPE;
	}

	public static String getDeviceVendor() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Whether activity aClassName of package aPackageName is installed.
	 */
	public static boolean isIntentAvailable(Context aContext, String aPackageName, String aClassName) {
		Intent intent = new Intent();
		intent.setClassName(aPackageName, aClassName);
		List<ResolveInfo> list = aContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
