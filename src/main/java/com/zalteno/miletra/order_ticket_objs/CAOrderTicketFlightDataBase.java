/*
 * Keeps a set id and an ordered list of flight parts that subclasses read by index. set() and the
 * copy constructor rebuild the list from newly constructed part objects, while addPart() stores
 * the given object itself.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;
import java.util.Vector;

public class CAOrderTicketFlightDataBase implements Serializable {

	public CAOrderTicketFlightDataBase() {
	}

	public CAOrderTicketFlightDataBase(CAOrderTicketFlightDataBase aObject) {
		set(aObject);
	}

	public void set(CAOrderTicketFlightDataBase aObject) {
		if (aObject != null) {
			_set_id = aObject._set_id;

			// Clearing first means the result holds only aObject's parts. aObject must be a
			// different object: passing this object itself leaves the list empty, because the loop
			// then reads the already cleared list.
			_parts.clear();
			for(CAOrderTicketFlightPart obj : aObject._parts) {
				_parts.add(new CAOrderTicketFlightPart(obj));
			} // end for
		} // end if
	}

	public Object clone() {
		return new CAOrderTicketFlightDataBase(this);
	}

	public String getSetId() {
		return _set_id;
	}

	public void setSetId(String aSetId) {
		_set_id = aSetId;
	}

	public int getPartsSize() {
		return _parts.size();
	}

	public void addPart(CAOrderTicketFlightPart aPart) {
		_parts.add(aPart);
	}

	public void removePart(CAOrderTicketFlightPart aPart) {
		_parts.remove(aPart);
	}

	public void removePart(int aIndex) {
		_parts.remove(aIndex);
	}

	public CAOrderTicketFlightPart getPart(int aIndex) {
		return _parts.get(aIndex);
	}

	public void cleanParts() {
		_parts.clear();
	}

	public String toString() {
		StringBuilder str_buf = new StringBuilder();
		str_buf.append("<CAOrderTicketFlightDataBase>");
		str_buf.append("<SetId>" + _set_id + "</SetId>");
		// The Size attribute counts the parts, and each part's own toString() output follows
		// inside the Part tag.
		str_buf.append("<Part Size=\"" + _parts.size() + "\">");
		for(int len=_parts.size(),i=0; i<len; i++) {
			str_buf.append(_parts.get(i).toString());
		} // end for
		str_buf.append("</Part>");
		str_buf.append("</CAOrderTicketFlightDataBase>");
		return str_buf.toString();
	}

	private String _set_id;

	private Vector<CAOrderTicketFlightPart> _parts = new Vector<CAOrderTicketFlightPart>();

}
