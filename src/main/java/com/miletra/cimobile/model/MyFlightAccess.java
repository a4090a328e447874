package com.miletra.cimobile.model;

import java.util.Enumeration;
import java.util.Vector;

public class MyFlightAccess
{
	public static final String FLIGHT_STATUS = "flight_status";
	public static final String TIMETABLE = "timetable";
	/**
	 * Created lazily on the first instance() call and reused afterwards.
	 */
	private static MyFlightAccess _instance = null;
	private Vector<MyFlightFlightStatus> _flight_datas = new Vector<MyFlightFlightStatus>();
	private Vector<MyFlightTimetable> _timetable_datas = new Vector<MyFlightTimetable>();

	public static MyFlightAccess instance()
	{
		if ( _instance == null )
			_instance = new MyFlightAccess();
		
		return _instance;
	}	

	protected MyFlightAccess()
	{
	}

	public void store( String aType , Vector aDatas )
	{
	}

	public Vector read( String aType )
	{
		return null;
	}
	
	private void setDatas( String aType , Vector aDatas )
	{
		if ( aType.equals( FLIGHT_STATUS ) )
			_flight_datas = aDatas;
		else
			_timetable_datas = aDatas;
	}

	/**
	 * Any type other than FLIGHT_STATUS, including null, returns the timetable list.
	 */
	public Vector getDatas( String aType )
	{
		return ( FLIGHT_STATUS.equals( aType ) ) ? _flight_datas : _timetable_datas;
	}

	/**
	 * Matches aID against the decimal text of each entry's _id; null when none matches. aID must
	 * not be null.
	 */
	public MyFlightFlightStatus searchByID( String aID )
	{
		MyFlightFlightStatus found = null;
		
		for( Enumeration<MyFlightFlightStatus> iter = _flight_datas.elements() ; iter.hasMoreElements() ; )
		{
			found = iter.nextElement();
			
			if ( aID.equals( String.valueOf( found._id ) ) == true )
				return found;
		}
		
		return null;
	}

	/**
	 * A flight counts as subscribed when airline code, flight number, both stations and scheduled
	 * departure date all equal an entry's. Only the first flight of each entry's FlightsCount is
	 * compared.
	 */
	public boolean hasSubscribe( Flight aTarget )
	{
		for( Enumeration<MyFlightFlightStatus> iter = _flight_datas.elements(); iter.hasMoreElements(); )
		{
			MyFlightFlightStatus   data = iter.nextElement();
			Flight flight = data._flightsCount.getFlight( 0 );
			
			if ( aTarget.getAirlineCode().equals( flight.getAirlineCode() ) && aTarget.getFltNo().equals( flight.getFltNo() ) &&
				 aTarget.getDepStn().equals( flight.getDepStn() ) && aTarget.getArrStn().equals( flight.getArrStn() ) &&
				 aTarget.getDepStdDate().equals( flight.getDepStdDate() ) )
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * A timetable query counts as subscribed when departure date and both airport codes match a
	 * stored entry.
	 */
	public boolean hasSubscribe( TimetableInfo aTarget )
	{
		for( Enumeration<MyFlightTimetable> iter = _timetable_datas.elements(); iter.hasMoreElements(); )
		{
			MyFlightTimetable   data = iter.nextElement();
			TimetableInfo  flight = data._timetableInfo;

			if ( aTarget.getDepartureDate().equals( flight.getDepartureDate() ) && aTarget.getDepartureAPCode().equals( flight.getDepartureAPCode() ) && aTarget.getArrivalAPCode().equals( flight.getArrivalAPCode() ) )
				return true;
		}

		return false;
	}

	public static void loadMyFlight( int aCategory )
	{
	}
	
	public void store( MyFlightFlightStatus aTarget )
	{
	}
	
	/**
	 * Marks the notification as read before storing the entry, so the stored data carries the new
	 * state. An id with no entry changes nothing.
	 */
	public static void setRead( String aID )
	{
		MyFlightFlightStatus data = MyFlightAccess.instance().searchByID( aID );
		if ( data == null )
			return;
		data._notification.setRead( true );
		MyFlightAccess.instance().store( data );
	}
	
	/**
	 * Counts only notifications that are valid and not yet read.
	 */
	public int unreadCount()
	{
		int count = 0;
		
		for( int i=0 ; i < _flight_datas.size() ; i++ )
		{
			MyFlightFlightStatus   data = _flight_datas.get( i );
			MyFlightNotification notification = data._notification;
			
			if ( notification.isVaild() && !notification.isRead() )
				count++;
		}
		
		return count;
	}
}
