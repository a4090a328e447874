/*
 * Builds the file locations the app writes to, all under a "cimobile" folder in app-specific
 * storage except the license file, which sits in internal storage. The plain path getters only
 * compute File objects. getAppRequestLogPath, getSavePath and getBoardingPath also create the
 * directory that holds the file they return.
 */
package com.zalteno.app;

import android.content.Context;

import com.zalteno.eform.base.EmsNode;

import java.io.File;

public class AppStorage 
{
   public static File getAppDataRootPath(Context aContext)
   {
      // getExternalFilesDir returns null when shared storage is unavailable, so the internal files
      // directory is used instead.
      File base_dir=aContext.getExternalFilesDir(null);
      if(base_dir==null)
    	  base_dir=aContext.getFilesDir();
		File app_data_root=new File(base_dir,"cimobile");
		return app_data_root;
   }
	
	public static File getAppDatabasePath(Context aContext)
	{
		File app_data_root=getAppDataRootPath(aContext);
		File database_path=new File(app_data_root,"cimobile.db");
		return database_path;
	}

	public static File getLicensePath(Context aContext)
	{
		File internal_path=aContext.getFilesDir();
		File license_file=new File(internal_path,"streams.cps");
		return license_file;
	}
			
	public static File getDataPath(Context aContext,String aName)
	{
		File app_data_root=getAppDataRootPath(aContext);
		File data_path=new File(app_data_root,aName);
		return data_path;
	}
	
	public static File getAppRequestLogPath(Context aContext)
	{	
		File app_data_root = AppStorage.getDataPath(aContext, "http_post");
		if(app_data_root.exists()==false)
		{
			// mkdir creates one level only, so this succeeds only when the cimobile root already
			// exists.
			app_data_root.mkdir();
		}
		return app_data_root;
	}
		
	public static File getSavePath(Context aContext,String aName,String aFileName)
	{
		File app_data_root=getAppDataRootPath(aContext);
		File save_dir=new File(app_data_root,aName);
		if(save_dir.exists()==false)
			save_dir.mkdir();
		
		File save_file=new File(save_dir,aFileName);
		return save_file;
	}
	
	public static File getBoardingPath(Context aContext,EmsNode aFlightInfo,String aBoardingId)
	{
		File boarding_data_root=getAppDataRootPath(aContext);
        boarding_data_root=new File(boarding_data_root,"boarding");

        EmsNode all_flight_data=aFlightInfo.getChild("AllFlightData");
        // Only the first flight's DepartureDate picks the subfolder; with no flight data or an
        // empty date, the PDF goes straight into boarding.
        if(all_flight_data!=null && all_flight_data.getChildSize()>0)
        {
        	EmsNode flight_data=all_flight_data.getChild(0);
        	String departure_date=flight_data.getChildValue("DepartureDate");
        	if(departure_date!=null && departure_date.length()>0)
        	{
        		// Dashes and slashes are stripped so the date becomes a single folder name rather
        		// than nested paths; for example, "a-b/c" turns into "abc".
        		departure_date=departure_date.replace("-", "");
        		departure_date=departure_date.replace("/", "");
        		
        		boarding_data_root=new File(boarding_data_root,departure_date);
        	}
        
        }
        
        if(boarding_data_root.exists()==false)
        {
        	// mkdirs builds the root, boarding and date folders in one call, unlike the
        	// single-level mkdir used elsewhere.
        	boarding_data_root.mkdirs();
        }

        File save_path=new File(boarding_data_root,aBoardingId+".pdf");

		return save_path;
	}
}
