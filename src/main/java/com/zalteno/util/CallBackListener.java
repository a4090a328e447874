/*
 * Declares one callback that receives a finished task's result as a string.
 */
package com.zalteno.util;

public interface CallBackListener {
	public void onTaskCompleted(String aResult) ;
}
