/*
 * Holds fourteen string fields for one user, covering Uname, CardId and PnrId, the user's city and
 * city name, a transfer city, three local date and time values, a session id, the user mode, the
 * application language, the current service and the next GUI, each starting empty. Callers fill it
 * through setters and duplicate it with the copy constructor. toString serialises it as an
 * indented UserInfo XML fragment whose child elements follow the field order.
 */
package com.zalteno.airlines.checkinobjs;

public class CAUserInfo
{
	private String _uname = "";
	private String _card_id = "";
	private String _pnr_id = "";
	private String _ucity = "";
	private String _ucity_name = "";
	private String _transfer_city = "";
	private String _full_local_date = "";
	private String _local_date = "";
	private String _local_time = "";
	private String _session_id = "";
	private String _user_mode = "";
	private String _app_language = "";
	private String _current_service = "";
	private String _next_gui = "";
	
	public CAUserInfo() {}
	
	/**
	 * Copies every field from the source; sharing the String references is enough because strings
	 * are immutable, so later setter calls on either object leave the other unchanged. A field
	 * added to the class must also be copied here and written in toString, or copies and XML
	 * output will drop it.
	 */
	public CAUserInfo(CAUserInfo aUserInfo)
	{
		_uname = aUserInfo.getUname();
		_card_id = aUserInfo.getCardId();
		_pnr_id = aUserInfo.getPnrId();
		_ucity = aUserInfo.getUcity();
		_ucity_name = aUserInfo.getUcityName();
		_transfer_city = aUserInfo.getTransferCity();
		_full_local_date = aUserInfo.getFullLocalDate();
		_local_date = aUserInfo.getLocalDate();
		_local_time = aUserInfo.getLocalTime();
		_session_id = aUserInfo.getSessionId();
		_user_mode = aUserInfo.getUserMode();
		_app_language = aUserInfo.getAppLanguage();
		_current_service = aUserInfo.getCurrentService();
		_next_gui = aUserInfo.getNextGui();
	}

	/**
	 * Setters store the given reference as is, including null, so the empty-string defaults only
	 * hold until a setter replaces them.
	 */
	public String getUname() { return _uname; }
	public void setUname(String uname) { _uname = uname; }
	public String getCardId() { return _card_id; }
	public void setCardId(String cardId) { _card_id = cardId; }
	public String getPnrId() { return _pnr_id; }
	public void setPnrId(String pnrId) { _pnr_id = pnrId; }
	public String getUcity() { return _ucity; }
	public void setUcity(String ucity) { _ucity = ucity; }
	public String getUcityName() { return _ucity_name; }
	public void setUcityName(String ucityName) { _ucity_name = ucityName; }
	public String getTransferCity() { return _transfer_city; }
	public void setTransferCity(String transferCity) { _transfer_city = transferCity; }
	public String getFullLocalDate() { return _full_local_date; }
	public void setFullLocalDate(String fullLocalDate) { _full_local_date = fullLocalDate; }
	public String getLocalDate() { return _local_date; }
	public void setLocalDate(String localDate) { _local_date = localDate; }
	public String getLocalTime() { return _local_time; }
	public void setLocalTime(String localTime) { _local_time = localTime; }
	public String getSessionId() { return _session_id; }
	public void setSessionId(String sessionId) { _session_id = sessionId; }
	public String getUserMode() { return _user_mode; }
	public void setUserMode(String userMode) { _user_mode = userMode; }
	public void setAppLanguage(String aAppLanguage) { _app_language = aAppLanguage; }
	public String getAppLanguage() {return _app_language; }
	public void setCurrentService(String aCurrentService) { _current_service = aCurrentService; }
	public String getCurrentService() { return _current_service; }
	public void setNextGui(String aNextGui) { _next_gui = aNextGui; }
	public String getNextGui() { return _next_gui; }
	
	//******************************************************************************************
	//
	//	XML representation
	//
	//******************************************************************************************
	public String toString()
	{
		// Builds the text by concatenation in field order; a fresh object yields fourteen empty
		// elements such as <Uname></Uname>, and a field set to null prints as the text null.
		String str = "";
		
		str += "\t\t<UserInfo>\n";
		str += "\t\t\t<Uname>" + getUname() + "</Uname>\n";
		str += "\t\t\t<CardId>" + getCardId() + "</CardId>\n";
		str += "\t\t\t<PnrId>" + getPnrId() + "</PnrId>\n";
		str += "\t\t\t<Ucity>" + getUcity() + "</Ucity>\n";
		str += "\t\t\t<UcityName>" + getUcityName() + "</UcityName>\n";
		str += "\t\t\t<TransferCity>" + getTransferCity() + "</TransferCity>\n";
		str += "\t\t\t<FullLocalDate>" + getFullLocalDate() + "</FullLocalDate>\n";
		str += "\t\t\t<LocalDate>" + getLocalDate() + "</LocalDate>\n";
		str += "\t\t\t<LocalTime>" + getLocalTime() + "</LocalTime>\n";
		str += "\t\t\t<SessionId>" + getSessionId() + "</SessionId>\n";
		str += "\t\t\t<UserMode>" + getUserMode() + "</UserMode>\n";
		str += "\t\t\t<AppLanguage>" + getAppLanguage() + "</AppLanguage>\n";
		str += "\t\t\t<CurrentService>" + getCurrentService() + "</CurrentService>\n";
		str += "\t\t\t<NextGui>" + getNextGui() + "</NextGui>\n";
		str += "\t\t</UserInfo>\n";
		
		return str;
	}	
}
