/*
 * Extends the flight data base with derived views over its ordered list of flight parts. The first
 * part supplies the departure date, time and airport, and the last part supplies the arrival
 * values. Several methods join values from all parts with "/". Every read goes through
 * getPartsSize() and getPart(), so the parts held by the base decide every result. When there are
 * no parts, the single-value getters return an empty string.
 */
package com.zalteno.miletra.order_ticket_objs;

public class CAOrderTicketFlightData extends CAOrderTicketFlightDataBase {

	public CAOrderTicketFlightData() {
	}

	public CAOrderTicketFlightData(CAOrderTicketFlightData aObject) {
		set(aObject);
	}

	/**
	 * Delegates to the base set(), which copies the set id and rebuilds the parts list; a null
	 * argument leaves this object unchanged.
	 */
	public void set(CAOrderTicketFlightData aObject) {
		super.set(aObject);
	}

	/**
	 * Returns the subclass type, so a clone keeps these derived getters.
	 */
	public Object clone() {
		return new CAOrderTicketFlightData(this);
	}

	// 回傳複雜的多段 最後一段的到達時間
	public String getArrivalTime() {
		CAOrderTicketFlightPart obj = getLastPart();
		// The null check covers both an empty list and a null element stored at the last position,
		// and returns "" in either case.
		return obj != null ? obj.getArrivalTime() : "";
	}

	// 回傳複雜的多段 最後一段的到達日期
	public String getArrivalDate() {
		CAOrderTicketFlightPart obj = getLastPart();
		return obj != null ? obj.getArrivalDate() : "";
	}

	// 回傳複雜的多段 第一段的出發時間
	public String getDepartureTime() {
		CAOrderTicketFlightPart obj = getFirstPart();
		return obj != null ? obj.getDepartureTime() : "";
	}

	// 回傳複雜的多段 第一段的出發日期
	public String getDepartureDate() {
		CAOrderTicketFlightPart obj = getFirstPart();
		return obj != null ? obj.getDepartureDate() : "";
	}

	// 回傳複雜的多段 最後一段的到達機場
	public String getArrivalAirportName() {
		CAOrderTicketFlightPart obj = getLastPart();
		return obj != null ? obj.getArrivalAirportName() : "";
	}

	// 回傳複雜的多段 最後一段的到達機場
	public String getArrivalAirportCode() {
		CAOrderTicketFlightPart obj = getLastPart();
		return obj != null ? obj.getArrivalAirportCode() : "";
	}

	// 回傳複雜的多段 第一段的出發機場
	public String getDepartureAirportCode() {
		CAOrderTicketFlightPart obj = getFirstPart();
		return obj != null ? obj.getDepartureAirportCode() : "";
	}

	// 回傳複雜的多段 第一段的出發機場
	public String getDepartureAirportName() {
		CAOrderTicketFlightPart obj = getFirstPart();
		return obj != null ? obj.getDepartureAirportName() : "";
	}

	/**
	 * Returns null rather than throwing when there are no parts, which lets the callers fall back
	 * to "".
	 */
	private CAOrderTicketFlightPart getFirstPart() {
		CAOrderTicketFlightPart obj_part = null;
		obj_part = getPartsSize() > 0 ? getPart(0) : null;
		return obj_part;
	}

	private CAOrderTicketFlightPart getLastPart() {
		CAOrderTicketFlightPart obj_part = null;
		int size = getPartsSize();
		// With three parts, size is 3 and the part at index 2 is returned.
		obj_part = size > 0 ? getPart(size - 1) : null;
		return obj_part;
	}

	// 回傳所有的航空
	public String getCarrier() {
		StringBuilder str_buf = new StringBuilder();
		for(int len=getPartsSize(),i=0; i<len; i++) {
			if (i>0) {
				str_buf.append("/");
			} // end if
			CAOrderTicketFlightPart obj_part = getPart(i);
			// For example, carriers X and Y across two parts give "X/Y"; with no parts the result
			// is "".
			str_buf.append(obj_part.getCarrier());
		} // end for
		return str_buf.toString();
	}
	
	// 回傳第一段的出發航空
	public String getFirstDrpartureCarrier() {
		String result = "";
		int size = getPartsSize();
		if (size>0) {
			CAOrderTicketFlightPart obj = getPart(0);
			result = obj.getCarrier();
		} // end if
		return result;
	}

	// 回傳第一段的出發航段
	public String getFirstDrpartureSegment() {
		String result = "";
		int size = getPartsSize();
		if (size>0) {
			CAOrderTicketFlightPart obj = getPart(0);
			// The two codes are joined with no separator, so a part from AAA to BBB gives
			// "AAABBB".
			result = obj.getDepartureAirportCode() + obj.getArrivalAirportCode();
		} // end if
		return result;
	}

	// 回傳所有的出發航段
	public String getDepartureSegment() {
		StringBuilder str_buf = new StringBuilder();
		for(int len=getPartsSize(),i=0; i<len; i++) {
			if (i>0) {
				str_buf.append("/");
			} // end if
			CAOrderTicketFlightPart obj = getPart(i);
			str_buf.append(obj.getDepartureAirportCode());
			str_buf.append(obj.getArrivalAirportCode());
		} // end for
		return str_buf.toString();
	}

	// 回傳所有的到達航段
	public String getArrivalSegment() {
		StringBuilder str_buf = new StringBuilder();
		// Walks the parts from last to first and writes each one as arrival code then departure
		// code. Parts AAA→BBB and BBB→CCC give "CCCBBB/BBBAAA", the reverse of
		// getDepartureSegment's "AAABBB/BBBCCC". The slash goes before every item except the first
		// one written, which comes from the last part.
		for(int len=getPartsSize(),i=len; i>0; i--) {
			if (i<len) {
				str_buf.append("/");
			} // end if
			CAOrderTicketFlightPart obj = getPart(i-1);
			str_buf.append(obj.getArrivalAirportCode());
			str_buf.append(obj.getDepartureAirportCode());
		} // end for
		return str_buf.toString();
	}

}
