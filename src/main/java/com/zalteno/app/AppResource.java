/*
 * Static helpers that return localized strings and raw resource IDs, looked up by resource name in
 * the caller's package; they return null for strings, or 0 for raw IDs, when no Context is given.
 */
package com.zalteno.app;

import android.content.Context;

public class AppResource 
{
	public static String getServiceNetworkNotAvailableMessage(Context aContext)
	{
		return getString(aContext,"service_error_network_not_available");
	}

	public static String getServiceNoLicenseMessage(Context aContext)
	{
		return getString(aContext,"service_error_no_license");
	}

	public static String getServiceTimeoutMessage(Context aContext)
	{
		return getString(aContext,"timeout_msg");
	}

	public static String getServiceUnknownMessage(Context aContext)
	{
		return getString(aContext,"unknown_msg");
	}
	
	public static String getTextDone(Context aContext)
	{
		return getString(aContext,"done");
	}
	
	static String getString(Context aContext,int aResourceId)
	{
		return (aContext==null)?null:aContext.getString(aResourceId);		
	}
	
	static String getString(Context aContext,String aStringName)
	{
		if(aContext==null)
			return null;

		int stringResource = aContext.getResources().getIdentifier(aStringName, "string", aContext.getPackageName());
		return aContext.getString(stringResource);
	}
	
    public static int getRaw(Context aContext,String aKey)
    {
    	// The result is 0 both for a null context and for a name that is not found.
    	return (aContext==null)?0:aContext.getResources().getIdentifier(aKey, "raw", aContext.getPackageName());
    }
}
