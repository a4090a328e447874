package com.miletra.cimobile.model;

/**
 * One meal entry of a menu. All fields are public and default to "".
 */
public class MenuCard
{
	public String MealSeqNumber = "";
	public String MealContentSeqNumber = "";
	public String MealCode = "";
	public String MealTypeCode = "";
	public String MealTypeDesc = "";
	public String MealName = "";
	
	public MenuCard()
	{
	}
}
