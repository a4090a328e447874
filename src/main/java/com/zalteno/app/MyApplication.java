/*
 * Application class that installs the app-wide uncaught-exception handler and counts started
 * activities to tell when the app moves between foreground and background. The lifecycle callback
 * adds one on each start and subtracts one on each stop. It calls onApplicationEnterForground on
 * the first start and onApplicationEnterBackground when the count returns to zero. Both hooks are
 * empty here so that a subclass can override them.
 */
package com.zalteno.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalteno.util.DebugLogger;

import java.io.File;

public class MyApplication extends Application
{
	public static final String TAG="StreamsApplication";


	public void onCreate()
	{

		File exception_root=AppStorage.getDataPath(this,"exception");
		if(exception_root.exists()==false)
			exception_root.mkdir();
		DebugLogger.println("MyApplication","exception_root: "+exception_root.getPath());
		// Installed before super.onCreate, so the handler is already in place for the rest of
		// start-up.
		Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(exception_root.getPath()));

		super.onCreate();

		_activity_count=0;
		registerActivityLifecycleCallbacks(_activity_lifecycle_callback);
	}

	private int _activity_count=0;
	Application.ActivityLifecycleCallbacks _activity_lifecycle_callback=new Application.ActivityLifecycleCallbacks(){
		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {
			DebugLogger.println(TAG,"onActivityCreated:"+activity.toString());
		}

		@Override
		public void onActivityStarted(Activity activity) {
			DebugLogger.println(TAG,"onActivityStarted:"+activity.toString());
			// The check comes before the increment. If A starts and then B starts, the count goes
			// from 0 to 1, which fires foreground, and then to 2. Stopping both brings it back to
			// 0 and fires background once.
			if(_activity_count==0)
			{
				DebugLogger.println(TAG,"Application enter forground");
				onApplicationEnterForground();
			}
			_activity_count++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			DebugLogger.println(TAG,"onActivityResumed:"+activity.toString());
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			DebugLogger.println(TAG,"onActivitySaveInstanceState:"+activity.toString());
		}

		@Override
		public void onActivityPaused(Activity activity) {
			DebugLogger.println(TAG,"onActivityPaused:"+activity.toString());
		}

		@Override
		public void onActivityStopped(Activity activity) {
			DebugLogger.println(TAG,"onActivityStopped:"+activity.toString());
			_activity_count--;
			if(_activity_count==0)
			{
				DebugLogger.println(TAG,"Application enter background");
				onApplicationEnterBackground();
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			DebugLogger.println(TAG,"onActivityDestroyed:"+activity.toString());
		}
	};


	public void onApplicationEnterForground()
	{
	}
	public void onApplicationEnterBackground()
	{
	}
}
