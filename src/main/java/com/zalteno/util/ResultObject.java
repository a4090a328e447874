/*
 * Mutable holder for an operation's outcome, error details and extra payload.
 */
package com.zalteno.util;

public class ResultObject {
	public boolean result = true;
	public int errorCode;
	public String errorMessage;
	
	public int arg;
	public String str;
	public Object bundle;
	
	public String updatedDate;
}
