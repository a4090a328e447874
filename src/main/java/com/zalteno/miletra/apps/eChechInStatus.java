/*
 * Holds e-check-in session data as one lazily created shared instance with five public EmsNode
 * fields. clear() sets all five to null, and isLogin() counts as logged in only while paxInfo is
 * set.
 */
package com.zalteno.miletra.apps;

import com.zalteno.eform.base.EmsNode;

public class eChechInStatus {
	
	private static eChechInStatus _instance;
	
	private eChechInStatus(){
		
	}
	
	public static eChechInStatus getInstance(){
		if(_instance == null){
			_instance = new eChechInStatus();
		}
		return _instance;
	}
	
	public void clear(){
		
		this.userInfo = null;
		this.flightInfo = null;
		this.paxInfo = null;
		this.pnrListInfo = null;
		this.boardingInfo = null;
	}
	
	public EmsNode userInfo;
	public EmsNode flightInfo;
	public EmsNode paxInfo;
	public EmsNode pnrListInfo;
	public EmsNode boardingInfo;
	
	public boolean isLogin(){
		return paxInfo != null;
	}
	
}
