package com.miletra.cimobile.model;

/**
 * Airport entry with a category, display name and code. All three default to empty strings.
 */
public class FlightAirport
{
	private String _category = "";
	private String _name = "";
	private String _code = "";
	
	public FlightAirport()
	{
		_name = "";
		_code = "";
	}
	
	public void setName(String aName)
	{
		_name = aName;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public void setCode(String aCode)
	{
		_code = aCode;
	}
	
	public String getCode()
	{
		return _code;
	}
	
	public void setCategory(String aValue)
	{
		_category = aValue;
	}
	
	public String getCategory()
	{
		return _category;
	}
	
	public Object clone()
	{
		FlightAirport obj = new FlightAirport();
		obj.setName(getName());
		obj.setCode(getCode());
		obj.setCategory(getCategory());
		
		return obj;
	}
}
