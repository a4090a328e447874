/*
 * Abstract launch activity that checks the device and local data before it calls the subclass's
 * start(). onCreate shows a loading overlay and runs test(), which copies the license and database
 * from raw resources on first run, reports broken file states with alerts that finish the
 * activity, and warns about low storage or no network. Registration runs on a background thread
 * either from the low-storage warning's done button or from onServiceBinded when every check
 * passed; a "true" result, or a null result with a saved member profile, leads to start(). After
 * registration, a push token is fetched on its own thread and sent through MemberService.
 */
package com.zalteno.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.miletra.cimobile.tasks.RegisterTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.service.MemberService;
import com.zalteno.util.AppUtils;
import com.zalteno.util.DebugLogger;
import com.zalteno.util.FileUtil;
import com.zalteno.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppLaunch extends AppPage{
	private static final String TAG = "AppLaunch";
	
	/**
	 * The codes rise with severity so Math.max keeps the worst: an error (2) plus a warning (1)
	 * stays 2.
	 */
	private static final int TEST_RESULT_OK=0;
	private static final int TEST_RESULT_WARNNING=1;
	private static final int TEST_RESULT_ERROR=2;
	
	/**
	 * Replaced in onCreate by the result of test(); only the value OK lets onServiceBinded
	 * proceed.
	 */
	private int _test_result=TEST_RESULT_ERROR;
	
	protected boolean isBindService()
	{
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity for the onServiceBinded callback below.
		registerServiceBindedListener(this);
		
		getDialogManager().showProgressDialog(AppResource.getString(this,"alert_message_loging"), false, null);
		// The callback is only given to the low-storage warning, so this registration path runs
		// when that warning's done button is pressed.
		_test_result=test(new Runnable(){
			@Override
			public void run() {
				new Thread(){
					public void run() {
						
						JSONObject result = new RegisterTask().execute(getService());
						
						try {
							if(result == null){
								// With no server result, start() is called only when a member
								// profile is already saved.
								if(MemberProfileTable.loadMemberProfile(AppLaunch.this) != null ){
									AppLaunch.this.start();
								}
							}else if(result.getString("result").equalsIgnoreCase("true")){
								_test_result=TEST_RESULT_OK;
								AppLaunch.this.start();
							}else{
								// A server failure shows its error_message, and dismissing the
								// alert closes the activity.
								getDialogManager().alertErrorMessage(result.getString("error_message"), new Runnable() {
									public void run() {
										finish();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							_test_result=TEST_RESULT_ERROR;
							getDialogManager().alertErrorMessage(AppResource.getServiceUnknownMessage(AppLaunch.this), new Runnable() {
								public void run() {
									finish();
								}
							});
						}
						
						new Thread(){
							public void run() {
								registerGCM(null);
							}
						}.start();
					}
				}.start();
			}
		});
		
		super.onCreate(savedInstanceState);
		// The layout is looked up by name, so the resource "app_launch" must exist in the app
		// package.
		setContentView(getResources().getIdentifier( "app_launch", "layout", getPackageName()));
		
		// Only an error closes the activity here; after a warning it stays open behind the alert.
		if(TEST_RESULT_ERROR==_test_result)
			finish();
	}
	
	@Override
	protected void onServiceBinded()
	{
		DebugLogger.println(TAG,"onServiceBinded");
		
		new Thread(){
			public void run() {
				
				// Runs only when all checks in test() passed with no warning; the warning case
				// goes through the callback passed in onCreate instead.
				if(_test_result==TEST_RESULT_OK){

					JSONObject result=new RegisterTask().execute(getService());
					
					try {
						if(result == null){
							if(MemberProfileTable.loadMemberProfile(AppLaunch.this) != null ){
								AppLaunch.this.start();
							}
						}else if(result.getString("result").equalsIgnoreCase("true")){
							_test_result=TEST_RESULT_OK;
							AppLaunch.this.start();
						}else{
							getDialogManager().alertErrorMessage(result.getString("error_message"), new Runnable() {
								public void run() {
									finish();
								}
							});
						}
					} catch (JSONException e) {
						_test_result=TEST_RESULT_ERROR;
						getDialogManager().alertErrorMessage(AppResource.getServiceUnknownMessage(AppLaunch.this), new Runnable() {
							public void run() {
								finish();
							}
						});
					}
					
					new Thread(){
						public void run() {
							registerGCM(null);
						}
					}.start();
				}
			}
		}.start();
	}

	abstract protected void start();

	/**
	 * Returns OK, WARNNING or ERROR; several alerts may be shown during a single call.
	 */
	private int test(Runnable aCallback){
		int test_result = TEST_RESULT_OK;
		final File app_data_root=AppStorage.getAppDataRootPath(this);
		final File license_file=AppStorage.getLicensePath(this);
		final File database_file=AppStorage.getAppDatabasePath(this);
		
		if(app_data_root.exists())
			Log.i(TAG,"app_data_root:exists");
		else
			Log.i(TAG,"app_data_root:not exists");
			
		if(license_file.exists())
			Log.i(TAG,"license_file:exists");
		else
			Log.i(TAG,"license_file:not exists");
			
		if(database_file.exists())
			Log.i(TAG,"database_file:exists length:" + database_file.length());
		else
			Log.i(TAG,"database_file:not exists");
			
		
		SharedPreferences prefs=getPreferences(Context.MODE_PRIVATE);
		
		// First run: neither the data folder nor the license exists, so both files are copied from
		// raw resources; the test license is used when DebugLogger.ENABLE is set.
		if(!app_data_root.exists()&&!license_file.exists()){
			//first initialize
			InputStream license_source = null;
			if(DebugLogger.ENABLE){
				license_source = getResources().openRawResource( getResources().getIdentifier( "streams_test", "raw", getPackageName() ) );
			}else{
				license_source = getResources().openRawResource( getResources().getIdentifier( "streams", "raw", getPackageName() ) );
			}
			InputStream database_source = getResources().openRawResource( getResources().getIdentifier( "app_database", "raw", getPackageName() ) );
			
			// The && stops at the first failed step, and the else branch deletes whatever was
			// created.
			if(app_data_root.mkdir()&&FileUtil.saveFile(license_source, license_file)&&FileUtil.saveFile(database_source, database_file)){

			}else{
				if(app_data_root.exists())
					app_data_root.delete();
				if(license_file.exists())
					license_file.delete();
				if(database_file.exists())
					database_file.delete();
			}
			
			try {
				license_source.close();
				database_source.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Set on an earlier launch when the database was found missing; the database is copied
		// again and the flag is cleared even if the copy fails.
		if(prefs.getBoolean("rebuild_database", false)){
			InputStream database_source = getResources().openRawResource( getResources().getIdentifier( "app_database", "raw", getPackageName() ) );

			if(!FileUtil.saveFile(database_source, database_file)){
				if(database_file.exists())
					database_file.delete();
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("rebuild_database", false);
			editor.commit();
			
			try {
				database_source.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// database error
		if(app_data_root.exists()&&!database_file.exists()&&license_file.exists()){
			String error_message=String.format(AppResource.getString(this,"app_database_error"), "CI Mobile");
			getDialogManager().alertErrorMessage(error_message, new Runnable(){
				@Override
				public void run(){
					finish();
				}
			});
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("rebuild_database", true);
			editor.commit();
			test_result = TEST_RESULT_ERROR;
		}
		
		// system error
		if(!app_data_root.exists()&&!database_file.exists()&&license_file.exists()){
			String error_message=String.format(AppResource.getString(this,"app_system_error"), "CI Mobile");
			getDialogManager().alertErrorMessage(error_message, new Runnable(){
				@Override
				public void run(){
					license_file.delete();
					finish();
				}
			});
			test_result = TEST_RESULT_ERROR;
		}
		
		// app disabled
		if(app_data_root.exists()&&!database_file.exists()&&!license_file.exists()){
			String error_message=String.format(AppResource.getString(this,"app_disabled_error"), "CI Mobile");
			getDialogManager().alertErrorMessage(error_message, new Runnable(){
				@Override
				public void run(){
					finish();
				}
			});
			test_result = TEST_RESULT_ERROR;
		}
		
		// The limit is 1 GiB, 1,073,741,824 bytes of free external storage; only this warning
		// carries the continue callback.
		if(AppUtils.getAvailableExternalStorageSize() < 1024 * 1024 * 1024){
			String error_message=String.format(AppResource.getString(this,"app_storage_not_enough"), AppUtils.formatSize(1024 * 1024 * 1024));
			getDialogManager().alertWarnningMessage(error_message,aCallback);
			test_result = Math.max(test_result, TEST_RESULT_WARNNING);
		}
		
		// With no connection the warning's done button finishes the activity.
		if(!NetworkUtil.checkInternetConnection(this)){
			getDialogManager().alertWarnningMessage(AppResource.getServiceNetworkNotAvailableMessage(this),new Runnable(){
				@Override
				public void run() {
					finish();
				}
			});
			test_result = Math.max(test_result, TEST_RESULT_WARNNING);
		}
		
		return test_result;
	}
	
	/**
	 * Starts registration on its own thread; the callback, if given, runs after the attempt
	 * whether or not it succeeded.
	 */
	public void registerGCM (final Runnable aFinishCallback)
	{
		try{
			GCMRegister register_thread = new GCMRegister();
			register_thread.finishCallback = aFinishCallback;
			register_thread.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	class GCMRegister extends Thread {
		
		Runnable finishCallback = null;
		
		@Override
		public void run() {
			final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(AppLaunch.this);
			
			try {
				final String senderID = "YOUR_GCM_SENDER_ID";
				// GoogleCloudMessaging.register blocks on network I/O, which is why this runs on a
				// separate thread.
				final String token = gcm.register(senderID);
				
				// The token is stored on the service, then MemberService.update sends it on.
				getService().setDeviceToken(token);
				MemberService.update(getService());
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(finishCallback != null)
				finishCallback.run();
			
		}
	}
}
