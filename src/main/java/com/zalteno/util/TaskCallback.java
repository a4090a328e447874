package com.zalteno.util;

import org.json.JSONObject;

/**
 * Every hook defaults to a no-op, so subclasses override only what they need.
 */
abstract public class TaskCallback {
	public void onTaskSucceed(JSONObject aResponseObject) {
		
	}
	public void onTaskFailed(JSONObject aResponseObject, int aResponseLevel, int aErrorCode, String aErrorMessage) {
		
	}
	public void onTaskFinished() {
		
	}
	/**
	 * called in background when the response data is received.
	 * 
	 * default return true if no override.
	 *  
	 * @return
	 */
	public boolean onTaskReceivedDataSucceedInBackground(JSONObject aResponseObject) {
		// Runs off the main thread, so an override must not touch views.
		return true;
	}
}
