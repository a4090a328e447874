/*
 * Holds one traveler's booking details as strings plus an int type, and renders them as a flat
 * XML-style string. The copy constructor and clone both route through set, which copies field by
 * field, so a new field must be added to set and toString to survive copying and printing. Every
 * String field starts empty, so a fresh instance prints empty elements rather than the text null.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

public class CAOrderTicketMemberInfo implements Serializable
{
	/**
	 * Defaults to 0 when never set; it is the only numeric field and is printed through string
	 * concatenation.
	 */
	private int    _type;
	/**
	 * The empty-string defaults last only until a setter runs; setters store whatever they
	 * receive, including null.
	 */
	private String _first_name = "";
	private String _last_name = "";
	private String _title = "";
	private String _birthday = "";
	private String _call_phone = "";
	private String _buss_phone = "";
	private String _email = "";
	private String _ssr = "";
	private String _meal = "";
	private String _promot_code = "";
	private String _card_type = "";
	private String _dfp_number = "";
	private String _dfp_password = "";
	private String _pax_name = "";
	private String _fare = "";
	private String _discount = "";
	private String _after_discount = "";
	private String _tax = "";
	private String _sub_total = "";

	public CAOrderTicketMemberInfo()
	{
		super();
	}

	/**
	 * Passing null gives an instance with all default values, because set ignores a null source.
	 */
	public CAOrderTicketMemberInfo(CAOrderTicketMemberInfo aObject)
	{
		super();

		this.set(aObject);
	}

	/**
	 * Overwrites every field from aObject, while a null argument leaves the current values
	 * untouched. Sharing the String references still gives an independent copy, since String is
	 * immutable.
	 */
	public void set(CAOrderTicketMemberInfo aObject)
	{
		if (aObject != null) {
			_type = aObject._type;
			_first_name = aObject._first_name;
			_last_name = aObject._last_name;
			_title = aObject._title;
			_birthday = aObject._birthday;
			_call_phone = aObject._call_phone;
			_buss_phone = aObject._buss_phone;
			_email = aObject._email;
			_ssr = aObject._ssr;
			_meal = aObject._meal;
			_promot_code = aObject._promot_code;
			_card_type = aObject._card_type;
			_dfp_number = aObject._dfp_number;
			_dfp_password = aObject._dfp_password;
			_pax_name = aObject._pax_name;
			_fare = aObject._fare;
			_discount = aObject._discount;
			_after_discount = aObject._after_discount;
			_tax = aObject._tax;
			_sub_total = aObject._sub_total;
		}
	}

	/**
	 * Builds the result with the copy constructor rather than Object.clone, so it is a fresh
	 * CAOrderTicketMemberInfo holding the same field values.
	 */
	public Object clone()
	{
		CAOrderTicketMemberInfo result = new CAOrderTicketMemberInfo(this);

		return result;
	}

	public int getType()
	{
		return _type;
	}

	public void setType(int aType)
	{
		_type = aType;
	}

	public String getFirstName()
	{
		return _first_name;
	}

	public void setFirstName(String aFirstName)
	{
		_first_name = aFirstName;
	}

	public String getLastName()
	{
		return _last_name;
	}

	public void setLastName(String aLastName)
	{
		_last_name = aLastName;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String aTitle)
	{
		_title = aTitle;
	}

	public String getBirthday()
	{
		return _birthday;
	}

	public void setBirthday(String aBirthday)
	{
		_birthday = aBirthday;
	}

	public String getCallPhone()
	{
		return _call_phone;
	}

	public void setCallPhone(String aCallPhone)
	{
		_call_phone = aCallPhone;
	}

	public String getBussPhone()
	{
		return _buss_phone;
	}

	public void setBussPhone(String aBussPhone)
	{
		_buss_phone = aBussPhone;
	}

	public String getEmail()
	{
		return _email;
	}

	public void setEmail(String aEmail)
	{
		_email = aEmail;
	}

	public String getSsr()
	{
		return _ssr;
	}

	public void setSsr(String aSsr)
	{
		_ssr = aSsr;
	}

	public String getMeal()
	{
		return _meal;
	}

	public void setMeal(String aMeal)
	{
		_meal = aMeal;
	}

	public String getPromotCode()
	{
		return _promot_code;
	}

	public void setPromotCode(String aPromotCode)
	{
		_promot_code = aPromotCode;
	}

	public String getCardType()
	{
		return _card_type;
	}

	public void setCardType(String aCardType)
	{
		_card_type = aCardType;
	}

	public String getDfpNumber()
	{
		return _dfp_number;
	}

	public void setDfpNumber(String aDfpNumber)
	{
		_dfp_number = aDfpNumber;
	}

	public String getDfpPassword()
	{
		return _dfp_password;
	}

	public void setDfpPassword(String aDfpPassword)
	{
		_dfp_password = aDfpPassword;
	}

	public String getPaxName()
	{
		return _pax_name;
	}

	public void setPaxName(String aPaxName)
	{
		_pax_name = aPaxName;
	}

	public String getFare()
	{
		return _fare;
	}

	public void setFare(String aFare)
	{
		_fare = aFare;
	}

	public String getDiscount()
	{
		return _discount;
	}

	public void setDiscount(String aDiscount)
	{
		_discount = aDiscount;
	}

	public String getAfterDiscount()
	{
		return _after_discount;
	}

	public void setAfterDiscount(String aAfterDiscount)
	{
		_after_discount = aAfterDiscount;
	}

	public String getTax()
	{
		return _tax;
	}

	public void setTax(String aTax)
	{
		_tax = aTax;
	}

	public String getSubTotal()
	{
		return _sub_total;
	}

	public void setSubTotal(String aSubTotal)
	{
		_sub_total = aSubTotal;
	}

	/**
	 * Wraps each field in a tag named after it, in declaration order, inserting the values
	 * unescaped. A default instance yields
	 * "<CAOrderTicketMemberInfo><Type>0</Type><FirstName></FirstName>" followed by the remaining
	 * elements, all empty, while a field set to null prints as null.
	 */
	public String toString()
	{
		String type_xml = "<Type>" + _type + "</Type>";
		String first_name_xml = "<FirstName>" + _first_name + "</FirstName>";
		String last_name_xml = "<LastName>" + _last_name + "</LastName>";
		String title_xml = "<Title>" + _title + "</Title>";
		String birthday_xml = "<Birthday>" + _birthday + "</Birthday>";
		String call_phone_xml = "<CallPhone>" + _call_phone + "</CallPhone>";
		String buss_phone_xml = "<BussPhone>" + _buss_phone + "</BussPhone>";
		String email_xml = "<Email>" + _email + "</Email>";
		String ssr_xml = "<Ssr>" + _ssr + "</Ssr>";
		String meal_xml = "<Meal>" + _meal + "</Meal>";
		String promot_code_xml = "<PromotCode>" + _promot_code + "</PromotCode>";
		String card_type_xml = "<CardType>" + _card_type + "</CardType>";
		String dfp_number_xml = "<DfpNumber>" + _dfp_number + "</DfpNumber>";
		String dfp_password_xml = "<DfpPassword>" + _dfp_password + "</DfpPassword>";
		String pax_name_xml = "<PaxName>" + _pax_name + "</PaxName>";
		String fare_xml = "<Fare>" + _fare + "</Fare>";
		String discount_xml = "<Discount>" + _discount + "</Discount>";
		String after_discount_xml = "<AfterDiscount>" + _after_discount + "</AfterDiscount>";
		String tax_xml = "<Tax>" + _tax + "</Tax>";
		String sub_total_xml = "<SubTotal>" + _sub_total + "</SubTotal>";
		// The order of this concatenation fixes the output order, which matches the field order
		// used in set.
		String result = "<CAOrderTicketMemberInfo>" + type_xml + first_name_xml + last_name_xml + title_xml + birthday_xml + call_phone_xml + buss_phone_xml + email_xml + ssr_xml + meal_xml + promot_code_xml + card_type_xml + dfp_number_xml + dfp_password_xml + pax_name_xml + fare_xml + discount_xml + after_discount_xml + tax_xml + sub_total_xml + "</CAOrderTicketMemberInfo>";

		return result;
	}
}
