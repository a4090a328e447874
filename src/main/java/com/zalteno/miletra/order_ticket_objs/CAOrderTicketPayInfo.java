/*
 * Carries the payment-request values for one order, all as strings, along with a copy path and an
 * XML-style rendering. The copy constructor and clone both go through set, which copies every
 * field reference, and since every field is a String the copy does not depend on the source.
 * Fields start as null and stay null until set, and toString prints them as the text null.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

public class CAOrderTicketPayInfo implements Serializable
{
	private String _order_date;
	private String _pax_pnr;
	private String _departure_airport_code;
	private String _arrival_airport_code;
	private String _amount;
	private String _currency;
	private String _token_id;

	public CAOrderTicketPayInfo()
	{
		super();
	}

	public CAOrderTicketPayInfo(CAOrderTicketPayInfo aObject)
	{
		super();

		this.set(aObject);
	}

	/**
	 * A null source is ignored, so new CAOrderTicketPayInfo(null) yields an instance whose seven
	 * fields are all null.
	 */
	public void set(CAOrderTicketPayInfo aObject)
	{
		if (!(aObject == null)) {
			_order_date = aObject._order_date;
			_pax_pnr = aObject._pax_pnr;
			_departure_airport_code = aObject._departure_airport_code;
			_arrival_airport_code = aObject._arrival_airport_code;
			_amount = aObject._amount;
			_currency = aObject._currency;
			_token_id = aObject._token_id;
		}
	}

	public Object clone()
	{
		CAOrderTicketPayInfo result = new CAOrderTicketPayInfo(this);

		return result;
	}

	public String getOrderDate()
	{
		return _order_date;
	}

	public void setOrderDate(String aOrderDate)
	{
		_order_date = aOrderDate;
	}

	public String getPaxPnr()
	{
		return _pax_pnr;
	}

	public void setPaxPnr(String aPaxPnr)
	{
		_pax_pnr = aPaxPnr;
	}

	public String getDepartureAirportCode()
	{
		return _departure_airport_code;
	}

	public void setDepartureAirportCode(String aDepartureAirportCode)
	{
		_departure_airport_code = aDepartureAirportCode;
	}

	public String getArrivalAirportCode()
	{
		return _arrival_airport_code;
	}

	public void setArrivalAirportCode(String aArrivalAirportCode)
	{
		_arrival_airport_code = aArrivalAirportCode;
	}

	public String getAmount()
	{
		return _amount;
	}

	public void setAmount(String aAmount)
	{
		_amount = aAmount;
	}

	public String getCurrency()
	{
		return _currency;
	}

	public void setCurrency(String aCurrency)
	{
		_currency = aCurrency;
	}

	public String getTokenId()
	{
		return _token_id;
	}

	public void setTokenId(String aTokenId)
	{
		_token_id = aTokenId;
	}

	/**
	 * Tags follow the field declaration order and values are inserted unescaped. For example, an
	 * instance with only the amount set to "100" prints <Amount>100</Amount> among six other
	 * elements that each contain null.
	 */
	public String toString()
	{
		String order_date_xml = "<OrderDate>" + _order_date + "</OrderDate>";
		String pax_pnr_xml = "<PaxPnr>" + _pax_pnr + "</PaxPnr>";
		String departure_airport_code_xml = "<DepartureAirportCode>" + _departure_airport_code + "</DepartureAirportCode>";
		String arrival_airport_code_xml = "<ArrivalAirportCode>" + _arrival_airport_code + "</ArrivalAirportCode>";
		String amount_xml = "<Amount>" + _amount + "</Amount>";
		String currency_xml = "<Currency>" + _currency + "</Currency>";
		String token_id_xml = "<TokenId>" + _token_id + "</TokenId>";
		String result = "<CAOrderTicketPayInfo>" + order_date_xml + pax_pnr_xml + departure_airport_code_xml + arrival_airport_code_xml + amount_xml + currency_xml + token_id_xml + "</CAOrderTicketPayInfo>";

		return result;
	}
}
