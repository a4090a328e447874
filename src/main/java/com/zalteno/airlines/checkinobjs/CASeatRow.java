/*
 * Holds one row of seats as an ordered list of CASeatData, with indexed access, appending, removal
 * and a copy constructor that copies each seat rather than sharing it.
 */
package com.zalteno.airlines.checkinobjs;

import java.util.Enumeration;
import java.util.Vector;

public class CASeatRow
{
	private Vector _all_seat_data = new Vector();
	
	public CASeatRow() {}
	
	public CASeatRow(CASeatRow aSeatRow)
	{
		for (int i=0; i<aSeatRow.getAllSeatDataSize(); i++)
		{
			_all_seat_data.add(new CASeatData(aSeatRow.getSeatData(i)));
		}
	}

	public Enumeration getSeatDatas() { return _all_seat_data.elements(); }
	public int getAllSeatDataSize() { return _all_seat_data.size(); }
	public void addSeatData(CASeatData aSeatData) { _all_seat_data.add(aSeatData); }
	/**
	 * Elements only enter through addSeatData or the copy constructor, and both add CASeatData, so
	 * this cast holds for every stored element.
	 */
	public CASeatData getSeatData(int index) { return (CASeatData)_all_seat_data.get(index); }
	public void removeSeatData(int index) { _all_seat_data.remove(index); }
	public void removeAllSeatData() { _all_seat_data.clear(); }
}
