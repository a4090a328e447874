/*
 * Groups one booking record's header values with two ordered lists, member infos and fare infos,
 * and can deep-copy and print the whole tree. set copies the scalars directly and rebuilds both
 * lists from copies of the source's elements, so a copied record shares no list entries with its
 * source. The add and get methods store and return the element objects themselves, so a caller
 * editing a returned element changes this record. toString nests each child's XML under a wrapper
 * tagged with its size.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;
import java.util.Vector;

public class CAOrderTicketPaxPnr implements Serializable
{
	/**
	 * Unlike the member info fields, these strings start as null and print as null until set.
	 */
	private String _pnr;
	private String _crn;
	private String _total_amount;
	private String _currency;
	private String _order_date;
	private String _departure_airport_code;
	private boolean _credit_payment;
	private boolean _paypal_payment;
	/**
	 * Vector synchronizes each call on its own, so a size-then-get sequence is not atomic across
	 * threads.
	 */
	private Vector<CAOrderTicketMemberInfo>_member_infos = new Vector();
	private Vector<CAOrderTicketFareInfo>_fare_infos = new Vector();

	public CAOrderTicketPaxPnr()
	{
		super();
	}

	public CAOrderTicketPaxPnr(CAOrderTicketPaxPnr aObject)
	{
		super();

		this.set(aObject);
	}

	/**
	 * Clearing each list before refilling makes set replace rather than append, so a populated
	 * record ends up holding copies of exactly the source's elements. A null source changes
	 * nothing.
	 */
	public void set(CAOrderTicketPaxPnr aObject)
	{
		if (!(aObject == null)) {
			_pnr = aObject._pnr;
			_crn = aObject._crn;
			_total_amount = aObject._total_amount;
			_currency = aObject._currency;
			_order_date = aObject._order_date;
			_departure_airport_code = aObject._departure_airport_code;
			_credit_payment = aObject._credit_payment;
			_paypal_payment = aObject._paypal_payment;
			_member_infos.clear();

			for (CAOrderTicketMemberInfo obj : aObject._member_infos) {
				// Each element is copied through its copy constructor, so later edits to the
				// source's members do not reach this record.
				_member_infos.add(new CAOrderTicketMemberInfo(obj));
			}

			_fare_infos.clear();

			for (CAOrderTicketFareInfo obj : aObject._fare_infos) {
				_fare_infos.add(new CAOrderTicketFareInfo(obj));
			}
		}
	}

	public Object clone()
	{
		CAOrderTicketPaxPnr result = new CAOrderTicketPaxPnr(this);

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

	public String getCrn()
	{
		return _crn;
	}

	public void setCrn(String aCrn)
	{
		_crn = aCrn;
	}

	public String getTotalAmount()
	{
		return _total_amount;
	}

	public void setTotalAmount(String aTotalAmount)
	{
		_total_amount = aTotalAmount;
	}

	public String getCurrency()
	{
		return _currency;
	}

	public void setCurrency(String aCurrency)
	{
		_currency = aCurrency;
	}

	public String getOrderDate()
	{
		return _order_date;
	}

	public void setOrderDate(String aOrderDate)
	{
		_order_date = aOrderDate;
	}

	public String getDepartureAirportCode()
	{
		return _departure_airport_code;
	}

	public void setDepartureAirportCode(String aDepartureAirportCode)
	{
		_departure_airport_code = aDepartureAirportCode;
	}

	public boolean getCreditPayment()
	{
		return _credit_payment;
	}

	public void setCreditPayment(boolean aCreditPayment)
	{
		_credit_payment = aCreditPayment;
	}

	public boolean getPaypalPayment()
	{
		return _paypal_payment;
	}

	public void setPaypalPayment(boolean aPaypalPayment)
	{
		_paypal_payment = aPaypalPayment;
	}

	public int getMemberInfosSize()
	{
		return _member_infos.size();
	}

	public void addMemberInfo(CAOrderTicketMemberInfo aMemberInfo)
	{
		// Stores the given reference without copying it.
		_member_infos.add(aMemberInfo);
	}

	/**
	 * Matches by equals, which CAOrderTicketMemberInfo does not override, so only the same
	 * instance is removed; an equal-valued copy is not. Only the first occurrence goes.
	 */
	public void removeMemberInfo(CAOrderTicketMemberInfo aMemberInfo)
	{
		_member_infos.remove(aMemberInfo);
	}

	/**
	 * Vector.remove(int) throws ArrayIndexOutOfBoundsException when aIndex falls outside 0 to
	 * size-1, and it shifts later elements down by one.
	 */
	public void removeMemberInfo(int aIndex)
	{
		_member_infos.remove(aIndex);
	}

	public CAOrderTicketMemberInfo getMemberInfo(int aIndex)
	{
		return _member_infos.get(aIndex);
	}

	public void cleanMemberInfos()
	{
		_member_infos.clear();
	}

	public int getFareInfosSize()
	{
		return _fare_infos.size();
	}

	public void addFareInfo(CAOrderTicketFareInfo aFareInfo)
	{
		_fare_infos.add(aFareInfo);
	}

	public void removeFareInfo(CAOrderTicketFareInfo aFareInfo)
	{
		_fare_infos.remove(aFareInfo);
	}

	public void removeFareInfo(int aIndex)
	{
		_fare_infos.remove(aIndex);
	}

	public CAOrderTicketFareInfo getFareInfo(int aIndex)
	{
		return _fare_infos.get(aIndex);
	}

	public void cleanFareInfos()
	{
		_fare_infos.clear();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<CAOrderTicketPaxPnr>");
		sb.append("<Pnr>" + _pnr + "</Pnr>");
		sb.append("<CRN>" + _crn + "</CRN>");
		sb.append("<TotalAmount>" + _total_amount + "</TotalAmount>");
		sb.append("<Currency>" + _currency + "</Currency>");
		sb.append("<OrderDate>" + _order_date + "</OrderDate>");
		sb.append("<DepartureAirportCode>" + _departure_airport_code + "</DepartureAirportCode>");
		sb.append("<CreditPayment>" + _credit_payment + "</CreditPayment>");
		sb.append("<PaypalPayment>" + _paypal_payment + "</PaypalPayment>");
		// The Size attribute carries the element count ahead of the children. For example, two
		// members give <MemberInfo Size="2"> followed by two <CAOrderTicketMemberInfo> elements,
		// and an empty list gives Size="0" with no children.
		sb.append("<MemberInfo Size=\"" + _member_infos.size() + "\">");

		int memberIndex = 0;

		// The count is read once before the loop, so it bounds the iteration at the size seen at
		// the start.
		for (int memberCount = _member_infos.size(); memberIndex < memberCount; memberIndex++) {
			sb.append(_member_infos.get(memberIndex).toString());
		}

		sb.append("</MemberInfo>");
		sb.append("<FareInfo Size=\"" + _fare_infos.size() + "\">");

		int fareIndex = 0;

		for (int fareCount = _fare_infos.size(); fareIndex < fareCount; fareIndex++) {
			sb.append(_fare_infos.get(fareIndex).toString());
		}

		sb.append("</FareInfo>");
		sb.append("</CAOrderTicketPaxPnr>");

		return sb.toString();
	}
}
