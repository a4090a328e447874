/*
 * Holds fourteen mutable string values for one flight leg: carrier, craft, departure and arrival
 * airport codes, names, dates and times, and four more codes. Values enter through the per-field
 * setters or through set, which copies every field from another instance. The copy constructor and
 * clone both go through set. toString writes the fields as a flat run of tags named after each
 * field.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

/**
 * The serialized form comes from this class's shape because every field is a String, so adding,
 * renaming or removing a field changes what older serialized copies can be read into.
 */
public class CAOrderTicketFlightPart
  implements Serializable
{
  /**
   * Every field starts null and nothing checks its format, so dates, times and codes hold whatever
   * text callers supply.
   */
  private String _carrier;
  private String _craft;
  private String _departure_airport_code;
  private String _departure_airport_name;
  private String _departure_date;
  private String _departure_time;
  private String _arrival_airport_code;
  private String _arrival_airport_name;
  private String _arrival_date;
  private String _arrival_time;
  private String _travel;
  private String _operate_by;
  private String _rbd;
  private String _stop_over;
  
  /**
   * Leaves all fourteen fields null until setters or set fill them.
   */
  public CAOrderTicketFlightPart()
  {
  }
  
  /**
   * A null argument gives an object with every field null, because set skips null input.
   */
  public CAOrderTicketFlightPart( CAOrderTicketFlightPart Object )
  {
    set( Object );
  }
  
  /**
   * Copies field references one by one, and because String is immutable the copy is fully
   * independent of the source. A null argument leaves this object unchanged. A new field must be
   * copied here too, or the copy constructor and clone will silently drop it.
   */
  public void set( CAOrderTicketFlightPart Object )
  {
    if( Object != null )
    {
      _carrier               = Object._carrier;
      _craft                 = Object._craft;
      _departure_airport_code = Object._departure_airport_code;
      _departure_airport_name = Object._departure_airport_name;
      _departure_date        = Object._departure_date;
      _departure_time        = Object._departure_time;
      _arrival_airport_code   = Object._arrival_airport_code;
      _arrival_airport_name   = Object._arrival_airport_name;
      _arrival_date          = Object._arrival_date;
      _arrival_time          = Object._arrival_time;
      _travel                = Object._travel;
      _operate_by            = Object._operate_by;
      _rbd                   = Object._rbd;
      _stop_over             = Object._stop_over;
    }
  }
  
  /**
   * Builds the copy through the copy constructor instead of Object.clone, so the class need not
   * implement Cloneable and no CloneNotSupportedException can arise; callers must cast the Object
   * result.
   */
  @Override
  public Object clone()
  {
    return new CAOrderTicketFlightPart( this );
  }
  
  public String getCarrier()
  {
    return _carrier;
  }
  
  public void setCarrier( String Carrier )
  {
    _carrier = Carrier;
  }
  
  public String getCraft()
  {
    return _craft;
  }
  
  public void setCraft( String Craft )
  {
    _craft = Craft;
  }
  
  public String getDepartureAirportCode()
  {
    return _departure_airport_code;
  }
  
  public void setDepartureAirportCode( String DepartureAirportCode )
  {
    _departure_airport_code = DepartureAirportCode;
  }
  
  public String getDepartureAirportName()
  {
    return _departure_airport_name;
  }
  
  public void setDepartureAirportName( String DepartureAirportName )
  {
    _departure_airport_name = DepartureAirportName;
  }
  
  public String getDepartureDate()
  {
    return _departure_date;
  }
  
  public void setDepartureDate( String DepartureDate )
  {
    _departure_date = DepartureDate;
  }
  
  public String getDepartureTime()
  {
    return _departure_time;
  }
  
  public void setDepartureTime( String DepartureTime )
  {
    _departure_time = DepartureTime;
  }
  
  public String getArrivalAirportCode()
  {
    return _arrival_airport_code;
  }
  
  public void setArrivalAirportCode( String ArrivalAirportCode )
  {
    _arrival_airport_code = ArrivalAirportCode;
  }
  
  public String getArrivalAirportName()
  {
    return _arrival_airport_name;
  }
  
  public void setArrivalAirportName( String ArrivalAirportName )
  {
    _arrival_airport_name = ArrivalAirportName;
  }
  
  public String getArrivalDate()
  {
    return _arrival_date;
  }
  
  public void setArrivalDate( String ArrivalDate )
  {
    _arrival_date = ArrivalDate;
  }
  
  public String getArrivalTime()
  {
    return _arrival_time;
  }
  
  public void setArrivalTime( String ArrivalTime )
  {
    _arrival_time = ArrivalTime;
  }
  
  public String getTravel()
  {
    return _travel;
  }
  
  public void setTravel( String Travel )
  {
    _travel = Travel;
  }
  
  public String getOperateBy()
  {
    return _operate_by;
  }
  
  public void setOperateBy( String OperateBy )
  {
    _operate_by = OperateBy;
  }
  
  public String getRbd()
  {
    return _rbd;
  }
  
  public void setRbd( String Rbd )
  {
    _rbd = Rbd;
  }
  
  public String getStopOver()
  {
    return _stop_over;
  }
  
  public void setStopOver( String StopOver )
  {
    _stop_over = StopOver;
  }
  
  /**
   * Wraps each field in a tag named after it, in a fixed order, with values inserted as they are
   * without escaping. A null field prints as the text null, so an object with only the carrier set
   * to XY yields <CAOrderTicketFlightPart><Carrier>XY</Carrier><Craft>null</Craft>… through
   * <StopOver>null</StopOver></CAOrderTicketFlightPart>.
   */
  @Override
  public String toString()
  {
    String Carrier = "<Carrier>" + _carrier + "</Carrier>";
    String Craft = "<Craft>" + _craft + "</Craft>";
    String DepartureAirportCode = "<DepartureAirportCode>" + _departure_airport_code + "</DepartureAirportCode>";
    String DepartureAirportName = "<DepartureAirportName>" + _departure_airport_name + "</DepartureAirportName>";
    String DepartureDate = "<DepartureDate>" + _departure_date + "</DepartureDate>";
    String DepartureTime = "<DepartureTime>" + _departure_time + "</DepartureTime>";
    String ArrivalAirportCode = "<ArrivalAirportCode>" + _arrival_airport_code + "</ArrivalAirportCode>";
    String ArrivalAirportName = "<ArrivalAirportName>" + _arrival_airport_name + "</ArrivalAirportName>";
    String ArrivalDate = "<ArrivalDate>" + _arrival_date + "</ArrivalDate>";
    String ArrivalTime = "<ArrivalTime>" + _arrival_time + "</ArrivalTime>";
    String Travel = "<Travel>" + _travel + "</Travel>";
    String OperateBy = "<OperateBy>" + _operate_by + "</OperateBy>";
    String Rbd = "<Rbd>" + _rbd + "</Rbd>";
    String StopOver = "<StopOver>" + _stop_over + "</StopOver>";
    
    // The order of concatenation here is the order of tags in the output.
    return "<CAOrderTicketFlightPart>" + Carrier + Craft + DepartureAirportCode + DepartureAirportName + DepartureDate + DepartureTime + 
      ArrivalAirportCode + ArrivalAirportName + ArrivalDate + ArrivalTime + Travel + OperateBy + Rbd + StopOver + "</CAOrderTicketFlightPart>";
  }
}
