/*
 * Holds payment result values for a booking as eight strings, copied field by field through set
 * and rendered as a flat XML-style string. The copy constructor and clone both delegate to set, so
 * a new field must be added there and in toString to be carried along. Every field starts as null.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

public class CAOrderTicketPaymentInfo implements Serializable
{
	private String _pnr;
	private String _token_id;
	private String _info;
	private String _type;
	private String _number;
	private String _expired;
	private String _holer;
	private String _approve_code;

	public CAOrderTicketPaymentInfo()
	{
		super();
	}

	public CAOrderTicketPaymentInfo(CAOrderTicketPaymentInfo aObject)
	{
		super();

		this.set(aObject);
	}

	/**
	 * Needs a non-null aObject, because every field is read from it directly. A null argument
	 * throws NullPointerException, which also makes new CAOrderTicketPaymentInfo(null) throw.
	 */
	public void set(CAOrderTicketPaymentInfo aObject)
	{
		_pnr = aObject._pnr;
		_token_id = aObject._token_id;
		_info = aObject._info;
		_type = aObject._type;
		_number = aObject._number;
		_expired = aObject._expired;
		_holer = aObject._holer;
		_approve_code = aObject._approve_code;
	}

	public Object clone()
	{
		CAOrderTicketPaymentInfo result = new CAOrderTicketPaymentInfo(this);

		return result;
	}

	public String getPnr()
	{
		return _pnr;
	}

	public void setPnr(String aPnr)
	{
		_pnr = aPnr;
	}

	public String getTokenId()
	{
		return _token_id;
	}

	public void setTokenId(String aTokenId)
	{
		_token_id = aTokenId;
	}

	public String getInfo()
	{
		return _info;
	}

	public void setInfo(String aInfo)
	{
		_info = aInfo;
	}

	public String getType()
	{
		return _type;
	}

	public void setType(String aType)
	{
		_type = aType;
	}

	public String getNumber()
	{
		return _number;
	}

	public void setNumber(String aNumber)
	{
		_number = aNumber;
	}

	public String getExpired()
	{
		return _expired;
	}

	public void setExpired(String aExpired)
	{
		_expired = aExpired;
	}

	public String getHoler()
	{
		return _holer;
	}

	public void setHoler(String aHoler)
	{
		_holer = aHoler;
	}

	public String getApproveCode()
	{
		return _approve_code;
	}

	public void setApproveCode(String aApproveCode)
	{
		_approve_code = aApproveCode;
	}

	/**
	 * Renders all eight fields in declaration order with each value concatenated unescaped, so
	 * unset fields appear as null inside their tags.
	 */
	public String toString()
	{
		String pnr_xml = "<Pnr>" + _pnr + "</Pnr>";
		String token_id_xml = "<TokenId>" + _token_id + "</TokenId>";
		String info_xml = "<Info>" + _info + "</Info>";
		String type_xml = "<Type>" + _type + "</Type>";
		String number_xml = "<Number>" + _number + "</Number>";
		String expired_xml = "<Expired>" + _expired + "</Expired>";
		String holer_xml = "<Holer>" + _holer + "</Holer>";
		String approve_code_xml = "<ApproveCode>" + _approve_code + "</ApproveCode>";
		String result = "<CAOrderTicketPaymentInfo>" + pnr_xml + token_id_xml + info_xml + type_xml + number_xml + expired_xml + holer_xml + approve_code_xml + "</CAOrderTicketPaymentInfo>";

		return result;
	}
}
