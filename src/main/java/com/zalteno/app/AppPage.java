/*
 * Base activity that binds to AppService when created, keeps the bound service, and finishes
 * itself when the service reports it was closed or disabled. On connect it stores the service,
 * registers its own listener with it, and then notifies any pages added through
 * registerServiceBindedListener. onDestroy removes the listener, unbinds and releases the dialog
 * manager. Back presses are ignored while a loading progress fragment is showing.
 */
package com.zalteno.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.zalteno.cps.AppService;
import com.zalteno.cps.AppServiceListener;
import com.zalteno.dialog.LoadingProgressFragement;
import com.zalteno.util.DebugLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppPage extends Activity
{
	public static final String TAG="AppPage";
	
	private List<AppPage> _service_binded_listener=new ArrayList<AppPage>();
	private AppDialogManager _dialog_manager=new AppDialogManager();
	/**
	 * Null until onServiceConnected runs and again after a disconnect, so callers of getService
	 * must check for null.
	 */
	private AppService _service=null;
	
    public AppService getService(){
    	return _service;
    }
    
    public void registerServiceBindedListener(AppPage aPage)
    {
    	_service_binded_listener.add(aPage);
    }
    
    protected void onServiceBinded()
    {
    	for(AppPage page:_service_binded_listener)
    		page.onServiceBinded();
    }

	ServiceConnection _service_connection = new ServiceConnection(){
           @Override
           public void onServiceDisconnected(ComponentName name) {
        	   if(_service != null){
        		   _service.unregisterListsner(_app_service_listener);
        		   _service=null;
        	   }
           }

           @Override
           public void onServiceConnected(ComponentName name, IBinder service) {
        	   AppService.LocalBinder binder = (AppService.LocalBinder)service;
        	   _service = binder.getService();
        	   
        	   if(_service != null){
        		   _service.registerListsner(_app_service_listener);
        		   DebugLogger.println(TAG, "onServiceConnected");
        		   // Runs only after the listener is registered, so pages reacting to the bind see
        		   // a service that already reports to this page.
        		   onServiceBinded();
        	   }
           }
	};
	
	private boolean isBindService()
	{
		// Always true, so onCreate always binds and onDestroy always unbinds.
		return true;
	}
    
    protected void onCreate(Bundle savedInstanceState) 
    {
        if(isBindService()){
            Intent service_intent=new Intent(AppPage.this,AppService.class); 
            bindService(service_intent, _service_connection, Context.BIND_AUTO_CREATE);
        }


    	super.onCreate(savedInstanceState);

		File exception_root=AppStorage.getDataPath(this,"exception");
		if(exception_root.exists()==false)
			exception_root.mkdir();
		DebugLogger.println("MyApplication","exception_root: "+exception_root.getPath());
		// The default handler is process-wide, so the page created last decides which handler is
		// active.
		Thread.setDefaultUncaughtExceptionHandler(new AppExceptionHandler(exception_root.getPath(),true));
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(_service != null){
            _service.unregisterListsner(_app_service_listener);
        }
        if(isBindService())
            unbindService(_service_connection);

        _dialog_manager.release();


    }
		 
	/**
	 * When false, both listener callbacks do nothing and the page keeps running after the service
	 * closes or is disabled.
	 */
	boolean _listen_service_close=true;
	public void setListenServiceClose(boolean isEnable)
	{
		_listen_service_close=isEnable;
	}
	
	AppServiceListener _app_service_listener=new AppServiceListener(){
		@Override
		public void onServiceReceivedClosed() {
			if(_listen_service_close)
				finish();
		}
		
		@Override
		public void onServiceReceivedDisabled() {
			if(_listen_service_close)
				finish();
		}
	};
	
	public AppDialogManager getDialogManager()
	{
		// Attaches the dialog manager to this activity on every call before handing it out.
		_dialog_manager._activity=this;
		return _dialog_manager;
	}
	
	public void onBackPressed() {
		// While the loading fragment is present, the back press is dropped and the page stays
		// open.
		LoadingProgressFragement fragment=(LoadingProgressFragement)getFragmentManager().findFragmentByTag(LoadingProgressFragement.TAG);
		if(fragment==null)
			super.onBackPressed();
	}
}
