package com.miletra.cimobile.model;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class FlightsCount
{
	private int _part = 0;
	private Vector _flights = null;
	
	public FlightsCount()
	{
		_part = 0;
		_flights = new Vector();	
	}
	
	/**
	 * The key "Part" sets the part number. A missing key leaves it 0, and any parse failure also
	 * gives 0.
	 */
	public FlightsCount( Hashtable aArgs )
	{
		_flights = new Vector();
		
		String tmp = ( String ) aArgs.get( "Part" );
		
		if ( tmp != null )
		{
			// Catching Throwable turns text like "x" or an int overflow into 0 instead of failing
			// construction.
			try { _part = Integer.parseInt( tmp ); }
			catch( Throwable e ) { _part = 0; }	
		}	
	}
	
	public void setPart(int aPart)
	{
		_part = aPart;	
	}
	
	public int getPart()
	{
		return _part;
	}
	
	/**
	 * Null flights are ignored. Vector.add always returns true, so the loop exits after one pass.
	 */
	public void addFlight(Flight aFlight)
	{
		if (aFlight != null)
		{
			while (true)
			{
				if (_flights.add(aFlight))
				{
					break;
				}
			}
		}	
	}
	
	/**
	 * Returns null for an index outside 0..size-1 instead of throwing.
	 */
	public Flight getFlight(int aIndex)
	{
		Flight flight = null;
		
		if ((aIndex >= 0) && (aIndex < _flights.size()))
		{
			flight = (Flight) _flights.get(aIndex);		
		}	
		
		return flight;
	}
	
	public Iterator getFlights()
	{
		return _flights.iterator();	
	}
	
	public int getFlightsSize()
	{
		return _flights.size();	
	}
	
	public String toString()
	{
		String str = "";
		
		str += "\t\t<FlightsCount Part=" + '"' + getPart() + '"' + ">\n";
		
		Iterator iter = _flights.iterator();
		
		while (iter.hasNext())
		{
			Flight flight = (Flight) iter.next();
			str += flight.toString();	
		}
		
		str += "\t\t</FlightsCount>\n";
		
		return str;	
	}
	
	/**
	 * Each Flight is cloned, so the copy's list shares no Flight objects with this one.
	 */
	public Object clone()
	{
		Hashtable args = new Hashtable();
		
		FlightsCount obj = new FlightsCount(args);
		obj.setPart(getPart());
		
		Iterator iter = getFlights();
		
		while (iter.hasNext())
		{
			Flight flight = (Flight) iter.next();
			obj.addFlight((Flight) flight.clone());
		}
	
		return obj;
	}
}
