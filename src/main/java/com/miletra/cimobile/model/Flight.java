package com.miletra.cimobile.model;

/**
 * One flight leg's schedule and status, all held as strings. Every field starts as "", so getters
 * return null only after a setter was given null.
 */
public class Flight
{
	private String _airline_code = "";		//航空公司代號
	private String _flt_no = "";			//班次代碼
	private String _dep_stn = "";			//起飛站
	private String _dep_stn_name = "";		//起飛站名
	private String _dep_terminal = "";		//起飛站航廈
	/**
	 * Departure time comes in three date/time pairs: scheduled (std), revised (etd) and actual
	 * (act). Arrival uses sta, eta and act the same way. Dates and times are kept apart and never
	 * parsed here.
	 */
	private String _dep_std_date = "";		//預計起飛日
	private String _dep_std_time = "";		//預計起飛時
	private String _dep_etd_date = "";		//預計(修定)起飛日
	private String _dep_etd_time = "";		//預計(修定)起飛時
	private String _dep_act_date = "";		//實際起飛日
	private String _dep_act_time = "";		//實際起飛時
	private String _arr_stn = "";			//降落站
	private String _arr_stn_name = "";		//降落站名
	private String _arr_terminal = "";		//降落站航廈
	private String _arr_sta_date = "";		//預計到達日
	private String _arr_sta_time = "";		//預計到達時
	private String _arr_eta_date = "";		//預計(修定)到達日
	private String _arr_eta_time = "";		//預計(修定)到達時
	private String _arr_act_date = "";		//實際到達日
	private String _arr_act_time = "";		//實際到達時
	private String _flight_status = "";
	/**
	 * This field is read and written through setIsCancel/getIsCancel, and toString emits it as
	 * StatusCode.
	 */
	private int _status_code = 0;
	
	/**
	 * This repeats the field initializers. When adding a field, also add it here, in toString and
	 * in clone.
	 */
	public Flight()
	{
		_airline_code = "";
		_flt_no = "";
		_dep_stn = "";
		_dep_stn_name = "";
		_dep_terminal = "";
		_dep_std_date = "";
		_dep_std_time = "";
		_dep_etd_date = "";
		_dep_etd_time = "";
		_dep_act_date = "";
		_dep_act_time = "";
		_arr_stn = "";
		_arr_stn_name = "";
		_arr_terminal = "";
		_arr_sta_date = "";
		_arr_sta_time = "";
		_arr_eta_date = "";
		_arr_eta_time = "";
		_arr_act_date = "";
		_arr_act_time = "";
		_flight_status = "";
		_status_code = 0;
	}
	
	public void setAirlineCode(String aAirlineCode)
	{
		_airline_code = aAirlineCode;
	}
	
	public String getAirlineCode()
	{
		return _airline_code;	
	}
	
	public void setFltNo(String aFltNo)
	{
		_flt_no = aFltNo;
	}
	
	public String getFltNo()
	{
		return _flt_no;	
	}
	
	public void setDepStn(String aDepStn)
	{
		_dep_stn = aDepStn;
	}
	
	public String getDepStn()
	{
		return _dep_stn;	
	}
	
	public void setDepStnName(String aDepStnName)
	{
		_dep_stn_name = aDepStnName;
	}
	
	public String getDepStnName()
	{
		return _dep_stn_name;	
	}
	
	public void setDepTerminal(String aDepTerminal)
	{
		_dep_terminal = aDepTerminal;
	}
	
	public String getDepTerminal()
	{
		return _dep_terminal;	
	}
	
	public void setDepStdDate(String aDepStdDate)
	{
		_dep_std_date = aDepStdDate;
	}
	
	public String getDepStdDate()
	{
		return _dep_std_date;
	}
	
	public void setDepStdTime(String aDepStrTime)
	{
		_dep_std_time = aDepStrTime;
	}
	
	public String getDepStdTime()
	{
		return _dep_std_time;
	}

	public void setDepEtdDate(String aDepStrDate)
	{
		_dep_etd_date = aDepStrDate;
	}
	
	public String getDepEtdDate()
	{
		return _dep_etd_date;
	}
	
	public void setDepEtdTime(String aDepStrTime)
	{
		_dep_etd_time = aDepStrTime;
	}
	
	public String getDepEtdTime()
	{
		return _dep_etd_time;
	}
	
	public void setDepActDate(String aDepActDate)
	{
		_dep_act_date = aDepActDate;
	}
	
	public String getDepActDate()
	{
		return _dep_act_date;
	}
	
	public void setDepActTime(String aDepActTime)
	{
		_dep_act_time = aDepActTime;
	}
	
	public String getDepActTime()
	{
		return _dep_act_time;
	}
	
	public void setArrStn(String aArrStn)
	{
		_arr_stn = aArrStn;
	}
	
	public String getArrStn()
	{
		return _arr_stn;	
	}
	
	public void setArrStnName(String aArrStnName)
	{
		_arr_stn_name = aArrStnName;	
	}
	
	public String getArrStnName()
	{
		return _arr_stn_name;	
	}
	
	public void setArrTerminal(String aArrTerminal)
	{
		_arr_terminal = aArrTerminal;
	}
	
	public String getArrTerminal()
	{
		return _arr_terminal;	
	}
	
	public void setArrStaDate(String aArrStaDate)
	{
		_arr_sta_date = aArrStaDate;
	}
	
	public String getArrStaDate()
	{
		return _arr_sta_date;
	}
	
	public void setArrStaTime(String aArrStaTime)
	{
		_arr_sta_time = aArrStaTime;
	}
	
	public String getArrStaTime()
	{
		return _arr_sta_time;
	}
	
	public void setArrEtaDate(String aArrEtaDate)
	{
		_arr_eta_date = aArrEtaDate;
	}
	
	public String getArrEtaDate()
	{
		return _arr_eta_date;
	}
	
	public void setArrEtaTime(String aArrEtaTime)
	{
		_arr_eta_time = aArrEtaTime;
	}
	
	public String getArrEtaTime()
	{
		return _arr_eta_time;
	}
	
	public void setArrActDate(String aArrActDate)
	{
		_arr_act_date = aArrActDate;
	}
	
	public String getArrActDate()
	{
		return _arr_act_date;
	}
	
	public void setArrActTime(String aArrActTime)
	{
		_arr_act_time = aArrActTime;
	}
	
	public String getArrActTime()
	{
		return _arr_act_time;
	}
	
	public void setFlightStatus(String aFlightStatus)
	{
		_flight_status = aFlightStatus;
	}
	
	public String getFlightStatus()
	{
		return _flight_status;
	}
	
	/**
	 * The value is stored as given; no range is checked.
	 */
	public void setIsCancel(int aValue)
	{
		_status_code = aValue;	
	}
	
	public int getIsCancel()
	{
		return _status_code;	
	}
	
	/**
	 * Builds an XML-like fragment indented three tabs, so it nests inside the two-tab FlightsCount
	 * element. Values are inserted as-is, with no escaping.
	 */
	public String toString()
	{
		String str = "";
		
		str += "\t\t\t<Flight>\n";
		str += "\t\t\t\t<AirlineCode>" + getAirlineCode() + "</AirlineCode>\n";
		str += "\t\t\t\t<FltNo>" + getFltNo() + "</FltNo>\n";
		str += "\t\t\t\t<DepStn>" + getDepStn() + "</DepStn>\n";
		str += "\t\t\t\t<DepStnName>" + getDepStnName() + "</DepStnName>\n";
		str += "\t\t\t\t<DepTerminal>" + getDepTerminal() + "</DepTerminal>\n";
		str += "\t\t\t\t<DepStdDate>" + getDepStdDate() + "</DepStdDate>\n";
		str += "\t\t\t\t<DepStdTime>" + getDepStdTime() + "</DepStdTime>\n";
		str += "\t\t\t\t<DepEtdDate>" + getDepEtdDate() + "</DepEtdDate>\n";
		str += "\t\t\t\t<DepEtdTime>" + getDepEtdTime() + "</DepEtdTime>\n";
		str += "\t\t\t\t<DepActDate>" + getDepActDate() + "</DepActDate>\n";
		str += "\t\t\t\t<DepActTime>" + getDepActTime() + "</DepActTime>\n";
		str += "\t\t\t\t<ArrStn>" + getArrStn() + "</ArrStn>\n";
		str += "\t\t\t\t<ArrStnName>" + getArrStnName() + "</ArrStnName>\n";
		str += "\t\t\t\t<ArrTerminal>" + getArrTerminal() + "</ArrTerminal>\n";
		str += "\t\t\t\t<ArrStaDate>" + getArrStaDate() + "</ArrStaDate>\n";
		str += "\t\t\t\t<ArrStaTime>" + getArrStaTime() + "</ArrStaTime>\n";
		str += "\t\t\t\t<ArrEtaDate>" + getArrEtaDate() + "</ArrEtaDate>\n";
		str += "\t\t\t\t<ArrEtaTime>" + getArrEtaTime() + "</ArrEtaTime>\n";
		str += "\t\t\t\t<ArrActDate>" + getArrActDate() + "</ArrActDate>\n";
		str += "\t\t\t\t<ArrActTime>" + getArrActTime() + "</ArrActTime>\n";
		str += "\t\t\t\t<FlightStatus>" + getFlightStatus() + "</FlightStatus>\n";
		str += "\t\t\t\t<StatusCode>" + getIsCancel() + "</StatusCode>\n";
		str += "\t\t\t</Flight>\n";
		
		return str;
	}
	
	/**
	 * Builds a new Flight through the setters instead of Object.clone, so no
	 * CloneNotSupportedException can arise. The String fields are immutable, so sharing them still
	 * leaves the copy independent.
	 */
	public Object clone()
	{
		Flight obj = new Flight();
		obj.setAirlineCode(getAirlineCode());
		obj.setFltNo(getFltNo());
		obj.setDepStn(getDepStn());
		obj.setDepStnName(getDepStnName());
		obj.setDepTerminal(getDepTerminal());
		obj.setDepStdDate(getDepStdDate());
		obj.setDepStdTime(getDepStdTime());
		obj.setDepEtdDate(getDepEtdDate());
		obj.setDepEtdTime(getDepEtdTime());
		obj.setDepActDate(getDepActDate());
		obj.setDepActTime(getDepActTime());
		obj.setArrStn(getArrStn());
		obj.setArrStnName(getArrStnName());
		obj.setArrTerminal(getArrTerminal());
		obj.setArrStaDate(getArrStaDate());
		obj.setArrStaTime(getArrStaTime());
		obj.setArrEtaDate(getArrEtaDate());
		obj.setArrEtaTime(getArrEtaTime());
		obj.setArrActDate(getArrActDate());
		obj.setArrActTime(getArrActTime());
		obj.setFlightStatus(getFlightStatus());
		obj.setIsCancel(getIsCancel());
	
		return obj;
	}
}
