/*
 * Shows alert dialogs and one loading overlay as fragments added on top of the activity's content
 * view, and can be called from any thread. The error, warning and confirm helpers look up a
 * drawable by name, keep its id, and all lead into the seven-argument alertMessage. Each show or
 * hide method runs its fragment work directly on the main thread or posts it with runOnUiThread.
 * While _activity is null every show and hide call does nothing, so release() must run its cleanup
 * before it clears that field.
 */
package com.zalteno.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Looper;

import com.zalteno.dialog.AlertDialogFragment;
import com.zalteno.dialog.LoadingProgressFragement;
import com.zalteno.util.DebugLogger;

import java.util.HashSet;
import java.util.Set;

public class AppDialogManager {
	public static final String TAG="AppDialogManager";
	
	/**
	 * Every public method reads this once into a local, so clearing it later does not affect work
	 * already posted to the UI thread.
	 */
	Activity _activity=null;
	/**
	 * Holds the alerts on screen: each one is added when shown and removed by its own dismiss
	 * callback, so release() only dismisses dialogs still open.
	 */
	Set<AlertDialogFragment> _alert_set=new HashSet<AlertDialogFragment>();
	
	/**
	 * Zero means not resolved yet; getIdentifier also returns 0 for a missing drawable, so a
	 * missing icon is looked up again on every call.
	 */
	int _error_icon_id=0;
	int _confirm_icon_id=0;
	int _warnning_icon_id=0;
	
	/**
	 * Dismisses open alerts and removes the loading overlay, then clears the activity so later
	 * calls do nothing.
	 */
	public void release()
	{
		for(AlertDialogFragment alert:_alert_set){
			alert.dismiss();
		}
		_alert_set.clear();
		if(_activity!=null){
			LoadingProgressFragement tag_fragment=(LoadingProgressFragement)_activity.getFragmentManager().findFragmentByTag(LoadingProgressFragement.TAG);
			if(tag_fragment!=null){
				// This must come before the field is cleared below, because hideProgressDialog
				// returns at once when _activity is null.
				hideProgressDialog();
			}
		}
		_activity=null;
	}
	/**
	 * Resolves "popup_icon_error" in the app's own package on first use and keeps the id; without
	 * an activity it returns the stored value, at first 0.
	 */
	int getErrorIconId()
	{
		if(_error_icon_id==0&&_activity!=null){
			_error_icon_id=_activity.getResources().getIdentifier( "popup_icon_error", "drawable", _activity.getPackageName());
		}
		return _error_icon_id;
	}
	int getConfirmIconId()
	{
		if(_confirm_icon_id==0&&_activity!=null){
			_confirm_icon_id=_activity.getResources().getIdentifier( "popup_icon_confirm", "drawable", _activity.getPackageName());
		}
		return _confirm_icon_id;
	}
	
	int getWarnningIconId()
	{
		if(_warnning_icon_id==0&&_activity!=null){
			_warnning_icon_id=_activity.getResources().getIdentifier( "popup_icon_warning", "drawable", _activity.getPackageName());
		}
		return _warnning_icon_id;
	}

	public void alertErrorMessage(String aMessage)
	{
		alertMessage(getErrorIconId(),aMessage);
	}
	
	public void alertErrorMessage(String aMessage,Runnable aDoneCallback)
	{
		alertMessage(getErrorIconId(),aMessage,aDoneCallback);
	}
	
	public void alertErrorMessage(String aTitle,String aMessage, String aDoneTitle,Runnable aDoneCallback, String aCancelTitle,Runnable aCancelCallback)
	{
		alertMessage(getErrorIconId(),aTitle,aMessage,aDoneTitle,aDoneCallback,aCancelTitle,aCancelCallback);
	}
	
	public void alertWarnningMessage(String aMessage)
	{
		alertMessage(getWarnningIconId(),aMessage);
	}
	
	public void alertWarnningMessage(String aMessage,Runnable aDoneCallback)
	{
		alertMessage(getWarnningIconId(),aMessage,aDoneCallback);
	}
	
	public void alertWarnningMessage(String aTitle,String aMessage, String aDoneTitle,Runnable aDoneCallback, String aCancelTitle,Runnable aCancelCallback)
	{
		alertMessage(getWarnningIconId(),aTitle,aMessage,aDoneTitle,aDoneCallback,aCancelTitle,aCancelCallback);
	}
	
	public void alertConfirmMessage(String aMessage)
	{
		alertMessage(getConfirmIconId(),aMessage);
	}
	
	public void alertConfirmMessage(String aMessage,Runnable aDoneCallback)
	{
		alertMessage(getConfirmIconId(),aMessage,aDoneCallback);
	}
	
	public void alertConfirmMessage(String aTitle,String aMessage, String aDoneTitle,Runnable aDoneCallback, String aCancelTitle,Runnable aCancelCallback)
	{
		alertMessage(getConfirmIconId(),aTitle,aMessage,aDoneTitle,aDoneCallback,aCancelTitle,aCancelCallback);
	}
	
	/**
	 * Shows an alert with the default done button and no callback.
	 */
	public void alertMessage(int aIconId,String aMessage)
	{
		alertMessage(aIconId,aMessage,null);
	}
	
	/**
	 * No title and no cancel button; the done label comes from AppResource for the current
	 * activity.
	 */
	public void alertMessage(int aIconId,String aMessage,Runnable aDoneCallback)
	{
		alertMessage(aIconId,null,aMessage,AppResource.getTextDone(_activity),aDoneCallback,null,null);
	}
	
	public void alertMessage(int aIconId,String aTitle,String aMessage, String aDoneTitle,Runnable aDoneCallback, String aCancelTitle,Runnable aCancelCallback)
	{
		// Taken once, so a release() on another thread between this check and the posted run
		// cannot cause a null activity.
		final Activity activity=_activity;
		
		if(activity!=null){
			// Parameters are copied into final locals so the anonymous Runnable can capture them.
			final int aIconId1=aIconId;
			final String aMessage1=aMessage;
			final String aDoneTitle1=aDoneTitle;
			final Runnable aDoneCallback1=aDoneCallback;
			final String aCancelTitle1=aCancelTitle;
			final Runnable aCancelCallback1=aCancelCallback;
			
			Runnable action=new Runnable(){
				@Override
				public void run()
				{
					final AlertDialogFragment fragment=new AlertDialogFragment(null,aIconId1,aMessage1,aDoneTitle1,aDoneCallback1,aCancelTitle1,aCancelCallback1,null);
					
					// Removes the alert from the set once it is dismissed, so release() does not
					// dismiss it a second time.
					fragment.setDismissCallback(new Runnable() {
						@Override
						public void run() {
							_alert_set.remove(fragment);
						}
					});
					_alert_set.add(fragment);
					
					FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
					transaction.add(android.R.id.content, fragment,"AlertDialog");
					// The back-stack entry is named after the dialog id, so the catch below can
					// pop exactly this entry and the back key can close it.
					transaction.addToBackStack(fragment.getDialogId());
					// Allowing state loss lets an alert be shown after the activity has saved its
					// state instead of throwing.
					transaction.commitAllowingStateLoss();
					
					try{
						// Runs the transaction now; if that throws, the entry is popped
						// inclusively and the error is only logged.
						activity.getFragmentManager().executePendingTransactions();
					}catch(Throwable aThrowable){
						activity.getFragmentManager().popBackStack(fragment.getDialogId(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
						DebugLogger.println(TAG, aThrowable);
					}
				}
			};
			
			// Already on the main thread, so the fragment work runs at once; otherwise it is
			// queued for the UI thread.
			if(Looper.myLooper()==Looper.getMainLooper()){
				action.run();
			}else{
				activity.runOnUiThread(action);
			}
		}
	}
	
	/**
	 * Keeps at most one loading overlay, found by its tag: a second call updates the message,
	 * cancel settings and timer instead of adding another.
	 */
	public void showProgressDialog(String aMessage,boolean cancelable,Runnable aCancelCallback)
	{
		final Activity activity=_activity;
		if(activity!=null){
			final String aMessage1=aMessage;
			final boolean cancelable1=cancelable;
			final Runnable aCancelCallback1=aCancelCallback;
			final Runnable action=new Runnable(){
				@Override
				public void run()
				{
					LoadingProgressFragement fragment=(LoadingProgressFragement)activity.getFragmentManager().findFragmentByTag(LoadingProgressFragement.TAG);
					if(fragment!=null){
						//update
						fragment.setMessage(aMessage1);
						fragment.setCancelable(cancelable1);
						fragment.setCancelCallback(aCancelCallback1);
						fragment.resetTimer();
					}else{
						//create
						fragment=new LoadingProgressFragement();
						fragment.setMessage(aMessage1);
						fragment.setCancelable(cancelable1);
						fragment.setCancelCallback(aCancelCallback1);
						
						FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
						transaction.add(android.R.id.content, fragment, LoadingProgressFragement.TAG);
						// Unlike alerts, this is not added to the back stack, so the back key does
						// not pop it.
						transaction.commitAllowingStateLoss();
					}
					
					try{
						activity.getFragmentManager().executePendingTransactions();
					}catch(Throwable aThrowable){
						DebugLogger.println(TAG, aThrowable);
					}
				}
			};
			
			if(Looper.myLooper()==Looper.getMainLooper()){
				action.run();
			}else{
				activity.runOnUiThread(action);
			}
		}
	}
	
	/**
	 * Removes the loading overlay if one is attached and only logs when none is found.
	 */
	public void hideProgressDialog()
	{
		final Activity activity=_activity;
		if(activity!=null){
			
			final Runnable action=new Runnable(){
				@Override
				public void run()
				{
					LoadingProgressFragement fragment=(LoadingProgressFragement)activity.getFragmentManager().findFragmentByTag(LoadingProgressFragement.TAG);
					if(fragment!=null){
						//hide
						FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
						transaction.remove(fragment);
						// No executePendingTransactions follows, so the removal is applied when
						// the fragment manager next runs its pending work.
						transaction.commitAllowingStateLoss();
					}else{
						DebugLogger.println(TAG, "[hideProgressDialog] fragment is null.");
					}
				}
			};
			
			if(Looper.myLooper()==Looper.getMainLooper()){
				action.run();
			}else{
				activity.runOnUiThread(action);
			}
		}
	}
}
