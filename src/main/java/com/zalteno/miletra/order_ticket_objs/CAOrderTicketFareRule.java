/*
 * Holds one fare rule as a flat set of string properties, plus two ordered string lists for
 * departure and return limits and one EmsNode for booking RBD data. Values go in through the
 * setters or the list add methods. They come out through the getters, and the lists are read by
 * index. set() and the copy constructor build a copy with its own lists but the same EmsNode, and
 * clone() goes through that same path. toString() renders most of the state as nested tags.
 */
package com.zalteno.miletra.order_ticket_objs;

import com.zalteno.eform.base.EmsNode;

import java.io.Serializable;
import java.util.Vector;

public class CAOrderTicketFareRule implements Serializable {

	/**
	 * Leaves every String field and _book_rbd null and both limit lists empty, so the getters
	 * return null and the size getters return 0 until values are set.
	 */
	public CAOrderTicketFareRule() {
	}

	/**
	 * Builds the copy through set(); a null argument gives the same state as the no-argument
	 * constructor.
	 */
	public CAOrderTicketFareRule(CAOrderTicketFareRule aObject) {
		set(aObject);
	}

	/**
	 * Copies every field from aObject; a null argument leaves this object unchanged. The String
	 * fields are immutable, _dep_limit and _ret_limit are copied into new Vectors, and _book_rbd
	 * is copied as a reference, so both objects use the same node.
	 */
	public void set(CAOrderTicketFareRule aObject) {
		if (aObject != null) {
			_segment = aObject._segment;
			_trip = aObject._trip;
			_adult_sale = aObject._adult_sale;
			_child_sale = aObject._child_sale;
			_infant = aObject._infant;
			_sale_period = aObject._sale_period;
			_nop = aObject._nop;
			_advbkgd = aObject._advbkgd;
			_dep_period = aObject._dep_period;
			// The new Vector copies the items in order, so a later add or remove on either
			// object's list does not affect the other; the items themselves are the same String
			// objects.
			_dep_limit = new Vector<String>(aObject._dep_limit);
			_dep_dow = aObject._dep_dow;
			_ret_limit = new Vector<String>(aObject._ret_limit);
			_ret_dow = aObject._ret_dow;
			_min_date = aObject._min_date;
			_max_date = aObject._max_date;
			_min_mon = aObject._min_mon;
			_max_mon = aObject._max_mon;
			_dep_date = aObject._dep_date;
			_not_available_after = aObject._not_available_after;
			_book_cabin = aObject._book_cabin;
			_book_cabin_value = aObject._book_cabin_value;
			_book_rbd = aObject._book_rbd;
			_mile_acc = aObject._mile_acc;
			_route_chg = aObject._route_chg;
			_endor_chg = aObject._endor_chg;
			_refund = aObject._refund;
			_refund_value = aObject._refund_value;
			_other = aObject._other;
			_allow_ow = aObject._allow_ow;
			_allow_cd = aObject._allow_cd;
			
		} // end if
	}

	/**
	 * Does not call Object.clone(); it returns a new instance made by the copy constructor, so the
	 * result has the same sharing as set(): its own lists and a shared _book_rbd. Callers must
	 * cast the Object result.
	 */
	public Object clone() {
		return new CAOrderTicketFareRule(this);
	}

	public String getSegment() {
		return _segment;
	}

	public void setSegment(String aSegment) {
		_segment = aSegment;
	}

	public String getTrip() {
		return _trip;
	}

	public void setTrip(String aTrip) {
		_trip = aTrip;
	}

	public String getAdultSale() {
		return _adult_sale;
	}

	public void setAdultSale(String aAdultSale) {
		_adult_sale = aAdultSale;
	}

	public String getChildSale() {
		return _child_sale;
	}

	public void setChildSale(String aChildSale) {
		_child_sale = aChildSale;
	}

	public String getInfant() {
		return _infant;
	}

	public void setInfant(String aInfant) {
		_infant = aInfant;
	}

	public String getSalePeriod() {
		return _sale_period;
	}

	public void setSalePeriod(String aSalePeriod) {
		_sale_period = aSalePeriod;
	}

	public String getNop() {
		return _nop;
	}

	public void setNop(String aNop) {
		_nop = aNop;
	}

	public String getAdvbkgd() {
		return _advbkgd;
	}

	public void setAdvbkgd(String aAdvbkgd) {
		_advbkgd = aAdvbkgd;
	}

	public String getDepPeriod() {
		return _dep_period;
	}

	public void setDepPeriod(String aDepPeriod) {
		_dep_period = aDepPeriod;
	}

	/**
	 * Together with getDepLimit(i) for i from 0 to size-1, this reads the items back in insertion
	 * order.
	 */
	public int getDepLimitSize() {
		return _dep_limit.size();
	}

	public void addDepLimit(String aDepLimit) {
		_dep_limit.add(aDepLimit);
	}

	/**
	 * Vector.remove(Object) drops only the first item equal to the argument by equals() and does
	 * nothing when none matches; for example, [A, B, A] becomes [B, A].
	 */
	public void removeDepLimit(String aDepLimit) {
		_dep_limit.remove(aDepLimit);
	}

	/**
	 * Removes by position and shifts later items down by one; an index outside 0..size-1 throws
	 * ArrayIndexOutOfBoundsException, and so does getDepLimit with such an index.
	 */
	public void removeDepLimit(int aIndex) {
		_dep_limit.remove(aIndex);
	}

	public String getDepLimit(int aIndex) {
		return _dep_limit.get(aIndex);
	}

	public void cleanDepLimit() {
		_dep_limit.clear();
	}

	public String getDepDow() {
		return _dep_dow;
	}

	public void setDepDow(String aDepDow) {
		_dep_dow = aDepDow;
	}

	public int getRetLimitSize() {
		return _ret_limit.size();
	}

	public void addRetLimit(String aRetLimit) {
		_ret_limit.add(aRetLimit);
	}

	/**
	 * Follows the same first-match rule as removeDepLimit(String), applied to the return list.
	 */
	public void removeRetLimit(String aRetLimit) {
		_ret_limit.remove(aRetLimit);
	}

	public void removeRetLimit(int aIndex) {
		_ret_limit.remove(aIndex);
	}

	public String getRetLimit(int aIndex) {
		return _ret_limit.get(aIndex);
	}

	public void cleanRetLimit() {
		_ret_limit.clear();
	}

	public String getRetDow() {
		return _ret_dow;
	}

	public void setRetDow(String aRetDow) {
		_ret_dow = aRetDow;
	}

	public String getMinDate() {
		return _min_date;
	}

	public void setMinDate(String aMinDate) {
		_min_date = aMinDate;
	}

	public String getMaxDate() {
		return _max_date;
	}

	public void setMaxDate(String aMaxDate) {
		_max_date = aMaxDate;
	}

	public String getMinMon() {
		return _min_mon;
	}

	public void setMinMon(String aMinMon) {
		_min_mon = aMinMon;
	}

	public String getMaxMon() {
		return _max_mon;
	}

	public void setMaxMon(String aMaxMon) {
		_max_mon = aMaxMon;
	}

	public String getDepDate() {
		return _dep_date;
	}

	public void setDepDate(String aDepDate) {
		_dep_date = aDepDate;
	}

	public String getNotAvailableAfter() {
		return _not_available_after;
	}

	public void setNotAvailableAfter(String aNotAvailableAfter) {
		_not_available_after = aNotAvailableAfter;
	}

	public String getBookCabin() {
		return _book_cabin;
	}

	public void setBookCabin(String aBookCabin) {
		_book_cabin = aBookCabin;
	}

	public String getBookCabinValue() {
		return _book_cabin_value;
	}

	public void setBookCabinValue(String aBookCabinValue) {
		_book_cabin_value = aBookCabinValue;
	}

	/**
	 * Returns the stored node itself, not a copy, so changes made through it are seen by every
	 * fare rule that shares it after set() or clone().
	 */
	public EmsNode getBookRbd() {
		return _book_rbd;
	}

	public void setBookRbd(EmsNode aBookRbd) {
		_book_rbd = aBookRbd;
	}

	public String getMileAcc() {
		return _mile_acc;
	}

	public void setMileAcc(String aMileAcc) {
		_mile_acc = aMileAcc;
	}

	public String getRouteChg() {
		return _route_chg;
	}

	public void setRouteChg(String aRouteChg) {
		_route_chg = aRouteChg;
	}

	public String getEndorChg() {
		return _endor_chg;
	}

	public void setEndorChg(String aEndorChg) {
		_endor_chg = aEndorChg;
	}

	public String getRefund() {
		return _refund;
	}

	public void setRefund(String aRefund) {
		_refund = aRefund;
	}

	public String getRefundValue() {
		return _refund_value;
	}

	public void setRefundValue(String aRefundValue) {
		_refund_value = aRefundValue;
	}

	public String getOther() {
		return _other;
	}

	public void setOther(String aOther) {
		_other = aOther;
	}

	public String getAllowOW() {
		return _allow_ow;
	}

	public void setAllowOW(String aValue) {
		_allow_ow = aValue;
	}

	public String getAllowCD() {
		return _allow_cd;
	}

	public void setAllowCD(String aValue) {
		_allow_cd = aValue;
	}
	
	
	/**
	 * Appends one tag per field with the value written unchanged, so a null field prints as the
	 * text null. The output ends with Other, and AllowOW and AllowCD are not written.
	 */
	public String toString() {
		StringBuilder str_buf = new StringBuilder();
		str_buf.append("<CAOrderTicketFareRule>");
		str_buf.append("<Segment>" + _segment + "</Segment>");
		str_buf.append("<Trip>" + _trip + "</Trip>");
		str_buf.append("<AdultSale>" + _adult_sale + "</AdultSale>");
		str_buf.append("<ChildSale>" + _child_sale + "</ChildSale>");
		str_buf.append("<Infant>" + _infant + "</Infant>");
		str_buf.append("<SalePeriod>" + _sale_period + "</SalePeriod>");
		str_buf.append("<Nop>" + _nop + "</Nop>");
		str_buf.append("<Advbkgd>" + _advbkgd + "</Advbkgd>");
		str_buf.append("<DepPeriod>" + _dep_period + "</DepPeriod>");
		// Each list is written as a Size attribute with the item count, then one Item tag per
		// element in list order; for example, items X and Y give <DepLimit
		// Size="2"><Item>X</Item><Item>Y</Item></DepLimit>. A null item throws
		// NullPointerException from its toString() call.
		str_buf.append("<DepLimit Size=\"" + _dep_limit.size() + "\">");
		for(int i=0,len=_dep_limit.size(); i<len; i++) {
			str_buf.append("<Item>" + _dep_limit.get(i).toString() + "</Item>");
		} // end for
		str_buf.append("</DepLimit>");
		str_buf.append("<DepDow>" + _dep_dow + "</DepDow>");
		str_buf.append("<RetLimit Size=\"" + _ret_limit.size() + "\">");
		for(int i=0,len=_ret_limit.size(); i<len; i++) {
			str_buf.append("<Item>" + _ret_limit.get(i).toString() + "</Item>");
		} // end for
		str_buf.append("</RetLimit>");
		str_buf.append("<RetDow>" + _ret_dow + "</RetDow>");
		str_buf.append("<MinDate>" + _min_date + "</MinDate>");
		str_buf.append("<MaxDate>" + _max_date + "</MaxDate>");
		str_buf.append("<MinMon>" + _min_mon + "</MinMon>");
		str_buf.append("<MaxMon>" + _max_mon + "</MaxMon>");
		str_buf.append("<DepDate>" + _dep_date + "</DepDate>");
		str_buf.append("<NotAvailableAfter>" + _not_available_after + "</NotAvailableAfter>");
		str_buf.append("<BookCabin>" + _book_cabin + "</BookCabin>");
		str_buf.append("<BookCabinValue>" + _book_cabin_value + "</BookCabinValue>");
		// String concatenation uses EmsNode's toString() output here, or the text null when no
		// node is set.
		str_buf.append("<BookRbd>" + _book_rbd + "</BookRbd>");
		str_buf.append("<MileAcc>" + _mile_acc + "</MileAcc>");
		str_buf.append("<RouteChg>" + _route_chg + "</RouteChg>");
		str_buf.append("<EndorChg>" + _endor_chg + "</EndorChg>");
		str_buf.append("<Refund>" + _refund + "</Refund>");
		str_buf.append("<RefundValue>" + _refund_value + "</RefundValue>");
		str_buf.append("<Other>" + _other + "</Other>");
		str_buf.append("</CAOrderTicketFareRule>");
		return str_buf.toString();
	}
	
	private String _segment;

	private String _trip;

	private String _adult_sale;

	private String _child_sale;

	private String _infant;

	private String _sale_period;

	private String _nop;

	private String _advbkgd;

	private String _dep_period;

	/**
	 * Created with the object and replaced only by set(), so the list methods never see a null
	 * list.
	 */
	private Vector<String> _dep_limit = new Vector<String>();

	private String _dep_dow;

	private Vector<String> _ret_limit = new Vector<String>();

	private String _ret_dow;

	private String _min_date;

	private String _max_date;

	private String _min_mon;

	private String _max_mon;

	private String _dep_date;

	private String _not_available_after;

	private String _book_cabin;

	private String _book_cabin_value;

	/**
	 * The only field that is neither a String nor a list; set() copies this reference rather than
	 * the node.
	 */
	private EmsNode _book_rbd;

	private String _mile_acc;

	private String _route_chg;

	private String _endor_chg;

	private String _refund;

	private String _refund_value;

	private String _other;
	
	private String _allow_ow;
	
	private String _allow_cd;
	
	
}
