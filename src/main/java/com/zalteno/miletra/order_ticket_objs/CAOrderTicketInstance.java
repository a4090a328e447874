/*
 * Gathers the state of one ticket order in a single mutable object: route and date strings,
 * passenger counts, cabin, payment flags, card details, open-jaw codes, and lists of flight data,
 * flight infos, fares, member infos, ticket numbers and calendar cells. Each list is reached only
 * through size, add, remove, get and clean methods, so callers never hold the Vector itself. set,
 * the copy constructor and clone produce a copy whose list elements are rebuilt through each
 * element type's copy constructor. The card info is created lazily by its getter. toString renders
 * most of the state as nested tags, calling toString on each list element.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serialization succeeds only if every element type stored in the lists, and the card info type,
 * is Serializable as well.
 */
public class CAOrderTicketInstance
  implements Serializable
{
  private String _order_date;
  private String _departure_airport_code;
  private String _departure_airport_name;
  private String _departure_date;
  private String _arrival_airport_code;
  private String _arrival_airport_name;
  private String _arrival_date;
  /**
   * Nothing here ties this flag to the contents of _return_flights or to _return_date; callers
   * must keep them consistent.
   */
  private boolean _contains_return;
  private String _return_date;
  /**
   * These Vectors are created once and never reassigned, since set clears and refills them. Each
   * single Vector call is synchronized, but a size check followed by get is not atomic across
   * threads.
   */
  private Vector<CAOrderTicketFlightData> _departure_flights = new Vector<>();
  private Vector<CAOrderTicketFlightData> _return_flights = new Vector<>();
  private Vector<CAOrderTicketFlightInfo> _flight_infos = new Vector<>();
  /**
   * Three separate fare lists: _fares is the one covered by remove and written by toString, while
   * _dep_fares and _ret_fares can only be added to, read, sized and cleared.
   */
  private Vector<CAOrderTicketFareInfo> _fares = new Vector<>();
  private Vector<CAOrderTicketFareInfo> _dep_fares = new Vector<>();
  private Vector<CAOrderTicketFareInfo> _ret_fares = new Vector<>();
  private Vector<CAOrderTicketMemberInfo> _member_infos = new Vector<>();
  /**
   * Plain counters with no check against the number of member infos; any int, including a negative
   * one, is accepted.
   */
  private int _adult_count;
  private int _child_count;
  private int _infant_count;
  private String _cabin;
  private int _search_rule;
  private String _pax_pnr;
  private String _total_amount;
  private String _currency;
  /**
   * These two flags and _selected_payment_method are stored independently, and no method here
   * keeps them in step.
   */
  private boolean _credit_payment;
  private boolean _paypal_payment;
  private int _selected_payment_method;
  private Vector<String> _ticket_numbers = new Vector<>();
  /**
   * May stay null until getCardInfo creates it or setCardInfo supplies one.
   */
  private CAOrderTicketCardInfo _card_info;
  private Vector<CAOrderTicketCalendarCell> _cells = new Vector<>();
  private boolean _open_jaw = false;
  private String _open_jaw_departure_airport_code;
  private String _open_jaw_arrival_airport_code;
  private boolean _oj_link_valid = false;
  private String _crn;
  
  public CAOrderTicketInstance() {}
  
  /**
   * A null argument gives an empty instance, because set ignores null.
   */
  public CAOrderTicketInstance(CAOrderTicketInstance Object)
  {
    set(Object);
  }
  
  /**
   * Replaces this object's state with a copy of the argument's. Scalars and Strings are copied by
   * reference, and list contents are cleared before refilling, so old entries are replaced rather
   * than appended to. A null argument leaves everything unchanged.
   */
  public void set(CAOrderTicketInstance Object)
  {
    if (Object != null)
    {
      _order_date = Object._order_date;
      _departure_airport_code = Object._departure_airport_code;
      _departure_airport_name = Object._departure_airport_name;
      _departure_date = Object._departure_date;
      _arrival_airport_code = Object._arrival_airport_code;
      _arrival_airport_name = Object._arrival_airport_name;
      _arrival_date = Object._arrival_date;
      _contains_return = Object._contains_return;
      _return_date = Object._return_date;
      
      // Each element is rebuilt through its copy constructor, so later edits to the source's
      // elements do not reach this copy.
      _departure_flights.clear();
      for (CAOrderTicketFlightData obj : Object._departure_flights) {
        _departure_flights.add(new CAOrderTicketFlightData(obj));
      }
      _return_flights.clear();
      for (CAOrderTicketFlightData obj : Object._return_flights) {
        _return_flights.add(new CAOrderTicketFlightData(obj));
      }
      _flight_infos.clear();
      for (CAOrderTicketFlightInfo obj : Object._flight_infos) {
        _flight_infos.add(new CAOrderTicketFlightInfo(obj));
      }
      _fares.clear();
      for (CAOrderTicketFareInfo obj : Object._fares) {
        _fares.add(new CAOrderTicketFareInfo(obj));
      }
      _dep_fares.clear();
      for (CAOrderTicketFareInfo obj : Object._dep_fares) {
        _dep_fares.add(new CAOrderTicketFareInfo(obj));
      }
      _ret_fares.clear();
      for (CAOrderTicketFareInfo obj : Object._ret_fares) {
        _ret_fares.add(new CAOrderTicketFareInfo(obj));
      }
      _fares.clear();
      for (CAOrderTicketFareInfo obj : Object._fares) {
        _fares.add(new CAOrderTicketFareInfo(obj));
      }
      _member_infos.clear();
      for (CAOrderTicketMemberInfo obj : Object._member_infos) {
        _member_infos.add(new CAOrderTicketMemberInfo(obj));
      }
      _adult_count = Object._adult_count;
      _child_count = Object._child_count;
      _infant_count = Object._infant_count;
      _cabin = Object._cabin;
      _search_rule = Object._search_rule;
      _pax_pnr = Object._pax_pnr;
      _total_amount = Object._total_amount;
      _currency = Object._currency;
      _credit_payment = Object._credit_payment;
      _paypal_payment = Object._paypal_payment;
      _selected_payment_method = Object._selected_payment_method;
      _ticket_numbers.clear();
      // Ticket numbers are Strings and therefore immutable, so sharing the references is enough.
      _ticket_numbers.addAll(Object._ticket_numbers);
      // Always installs a newly built card info object, so the copy never shares its card instance
      // with the source.
      _card_info = new CAOrderTicketCardInfo(Object._card_info);
      
      _cells.clear();
      for (CAOrderTicketCalendarCell obj : Object._cells) {
        _cells.add(new CAOrderTicketCalendarCell(obj));
      }
      _open_jaw = Object._open_jaw;
      _open_jaw_departure_airport_code = Object._open_jaw_departure_airport_code;
      _open_jaw_arrival_airport_code = Object._open_jaw_arrival_airport_code;
      _oj_link_valid = Object._oj_link_valid;
      _crn = Object._crn;
    }
  }
  
  /**
   * Uses the copy constructor instead of Object.clone, so Cloneable is not needed; the result must
   * be cast by callers.
   */
  @Override
  public Object clone()
  {
    return new CAOrderTicketInstance(this);
  }
  
  public String getOrderDate()
  {
    return _order_date;
  }
  
  public void setOrderDate(String OrderDate)
  {
    _order_date = OrderDate;
  }
  
  public String getDepartureAirportCode()
  {
    return _departure_airport_code;
  }
  
  public void setDepartureAirportCode(String DepartureAirportCode)
  {
    _departure_airport_code = DepartureAirportCode;
  }
  
  public String getOpenJawDepartureAirportCode()
  {
    return _open_jaw_departure_airport_code;
  }
  
  public void setOpenJawDepartureAirportCode(String DepartureAirportCode)
  {
    _open_jaw_departure_airport_code = DepartureAirportCode;
  }
  
  public String getDepartureAirportName()
  {
    return _departure_airport_name;
  }
  
  public void setDepartureAirportName(String DepartureAirportName)
  {
    _departure_airport_name = DepartureAirportName;
  }
  
  public String getDepartureDate()
  {
    return _departure_date;
  }
  
  public void setDepartureDate(String DepartureDate)
  {
    _departure_date = DepartureDate;
  }
  
  public String getArrivalAirportCode()
  {
    return _arrival_airport_code;
  }
  
  public void setArrivalAirportCode(String ArrivalAirportCode)
  {
    _arrival_airport_code = ArrivalAirportCode;
  }
  
  public String getOpenJawArrivalAirportCode()
  {
    return _open_jaw_arrival_airport_code;
  }
  
  public void setOpenJawArrivalAirportCode(String ArrivalAirportCode)
  {
    _open_jaw_arrival_airport_code = ArrivalAirportCode;
  }
  
  public String getArrivalAirportName()
  {
    return _arrival_airport_name;
  }
  
  public void setArrivalAirportName(String ArrivalAirportName)
  {
    _arrival_airport_name = ArrivalAirportName;
  }
  
  public String getArrivalDate()
  {
    return _arrival_date;
  }
  
  public void setArrivalDate(String ArrivalDate)
  {
    _arrival_date = ArrivalDate;
  }
  
  public boolean getContainsReturn()
  {
    return _contains_return;
  }
  
  public void setContainsReturn(boolean ContainsReturn)
  {
    _contains_return = ContainsReturn;
  }
  
  /**
   * Setter and getter share the name openJaw and differ only by the boolean parameter.
   */
  public void openJaw(boolean value)
  {
    _open_jaw = value;
  }
  
  public boolean openJaw()
  {
    return _open_jaw;
  }
  
  public String getReturnDate()
  {
    return _return_date;
  }
  
  public void setReturnDate(String ReturnDate)
  {
    _return_date = ReturnDate;
  }
  
  public int getDepartureFlightsSize()
  {
    return _departure_flights.size();
  }
  
  /**
   * Stores the caller's reference without copying, so later changes to the passed object show up
   * here; null is accepted by Vector.
   */
  public void addDepartureFlight(CAOrderTicketFlightData DepartureFlight)
  {
    _departure_flights.add(DepartureFlight);
  }
  
  /**
   * Removes the first element for which equals returns true and does nothing if none matches.
   */
  public void removeDepartureFlight(CAOrderTicketFlightData DepartureFlight)
  {
    _departure_flights.remove(DepartureFlight);
  }
  
  /**
   * Removing by index shifts later elements down one place, so for [a, b, c] removing 1 leaves [a,
   * c] with c now at index 1. An index outside 0 to size minus 1 throws
   * ArrayIndexOutOfBoundsException.
   */
  public void removeDepartureFlight(int Index)
  {
    _departure_flights.remove(Index);
  }
  
  /**
   * Returns the stored element itself, not a copy, and throws ArrayIndexOutOfBoundsException for
   * an index outside the list.
   */
  public CAOrderTicketFlightData getDepartureFlight(int Index)
  {
    return _departure_flights.get(Index);
  }
  
  public void cleanDepartureFlights()
  {
    _departure_flights.clear();
  }
  
  public int getReturnFlightsSize()
  {
    return _return_flights.size();
  }
  
  public void addReturnFlight(CAOrderTicketFlightData ReturnFlight)
  {
    _return_flights.add(ReturnFlight);
  }
  
  public void removeReturnFlight(CAOrderTicketFlightData ReturnFlight)
  {
    _return_flights.remove(ReturnFlight);
  }
  
  public void removeReturnFlight(int Index)
  {
    _return_flights.remove(Index);
  }
  
  public CAOrderTicketFlightData getReturnFlight(int Index)
  {
    return _return_flights.get(Index);
  }
  
  public void cleanReturnFlights()
  {
    _return_flights.clear();
  }
  
  public int getFlightInfosSize()
  {
    return _flight_infos.size();
  }
  
  public void addFlightInfo(CAOrderTicketFlightInfo FlightInfo)
  {
    _flight_infos.add(FlightInfo);
  }
  
  public void removeFlightInfo(CAOrderTicketFlightInfo FlightInfo)
  {
    _flight_infos.remove(FlightInfo);
  }
  
  public void removeFlightInfo(int Index)
  {
    _flight_infos.remove(Index);
  }
  
  public CAOrderTicketFlightInfo getFlightInfo(int Index)
  {
    return _flight_infos.get(Index);
  }
  
  public void cleanFlightInfos()
  {
    _flight_infos.clear();
  }
  
  public int getFaresSize()
  {
    return _fares.size();
  }
  
  public int getDepFaresSize()
  {
    return _dep_fares.size();
  }
  
  public int getRetFaresSize()
  {
    return _ret_fares.size();
  }
  
  public void addFare(CAOrderTicketFareInfo Fare)
  {
    _fares.add(Fare);
  }
  
  public void addDepFare(CAOrderTicketFareInfo Fare)
  {
    _dep_fares.add(Fare);
  }
  
  public void addRetFare(CAOrderTicketFareInfo Fare)
  {
    _ret_fares.add(Fare);
  }
  
  public void removeFare(CAOrderTicketFareInfo Fare)
  {
    _fares.remove(Fare);
  }
  
  public void removeFare(int Index)
  {
    _fares.remove(Index);
  }
  
  public CAOrderTicketFareInfo getFare(int Index)
  {
    return _fares.get(Index);
  }
  
  public CAOrderTicketFareInfo getDepFare(int Index)
  {
    return _dep_fares.get(Index);
  }
  
  public CAOrderTicketFareInfo getRetFare(int Index)
  {
    return _ret_fares.get(Index);
  }
  
  public void cleanFares()
  {
    _fares.clear();
  }
  
  public void cleanDepFares()
  {
    _dep_fares.clear();
  }
  
  public void cleanRetFares()
  {
    _ret_fares.clear();
  }
  
  public int getMemberInfosSize()
  {
    return _member_infos.size();
  }
  
  public void addMemberInfo(CAOrderTicketMemberInfo MemberInfo)
  {
    _member_infos.add(MemberInfo);
  }
  
  public void removeMemberInfo(CAOrderTicketMemberInfo MemberInfo)
  {
    _member_infos.remove(MemberInfo);
  }
  
  public void removeMemberInfo(int Index)
  {
    _member_infos.remove(Index);
  }
  
  public CAOrderTicketMemberInfo getMemberInfo(int Index)
  {
    return _member_infos.get(Index);
  }
  
  public void cleanMemberInfos()
  {
    _member_infos.clear();
  }
  
  public int getAdultCount()
  {
    return _adult_count;
  }
  
  public void setAdultCount(int AdultCount)
  {
    _adult_count = AdultCount;
  }
  
  public int getChildCount()
  {
    return _child_count;
  }
  
  public void setChildCount(int ChildCount)
  {
    _child_count = ChildCount;
  }
  
  public int getInfantCount()
  {
    return _infant_count;
  }
  
  public void setInfantCount(int InfantCount)
  {
    _infant_count = InfantCount;
  }
  
  public String getCabin()
  {
    return _cabin;
  }
  
  public void setCabin(String Cabin)
  {
    _cabin = Cabin;
  }
  
  public int getSearchRule()
  {
    return _search_rule;
  }
  
  public void setSearchRule(int SearchRule)
  {
    _search_rule = SearchRule;
  }
  
  public String getPaxPnr()
  {
    return _pax_pnr;
  }
  
  public void setPaxPnr(String PaxPnr)
  {
    _pax_pnr = PaxPnr;
  }
  
  public String getTotalAmount()
  {
    return _total_amount;
  }
  
  public void setTotalAmount(String TotalAmount)
  {
    _total_amount = TotalAmount;
  }
  
  public String getCurrency()
  {
    return _currency;
  }
  
  public void setCurrency(String Currency)
  {
    _currency = Currency;
  }
  
  public boolean getCreditPayment()
  {
    return _credit_payment;
  }
  
  public void setCreditPayment(boolean CreditPayment)
  {
    _credit_payment = CreditPayment;
  }
  
  public boolean getPaypalPayment()
  {
    return _paypal_payment;
  }
  
  public void setPaypalPayment(boolean PaypalPayment)
  {
    _paypal_payment = PaypalPayment;
  }
  
  public int getSelectedPaymentMethod()
  {
    return _selected_payment_method;
  }
  
  public void setSelectedPaymentMethod(int SelectedPaymentMethod)
  {
    _selected_payment_method = SelectedPaymentMethod;
  }
  
  public int getTicketNumbersSize()
  {
    return _ticket_numbers.size();
  }
  
  public void addTicketNumber(String TicketNumber)
  {
    _ticket_numbers.add(TicketNumber);
  }
  
  public void removeTicketNumber(String TicketNumber)
  {
    _ticket_numbers.remove(TicketNumber);
  }
  
  /**
   * Java picks this overload or the String one from the argument's static type: a String removes
   * the first equal number, and an int removes by position.
   */
  public void removeTicketNumber(int Index)
  {
    _ticket_numbers.remove(Index);
  }
  
  public String getTicketNumber(int Index)
  {
    return _ticket_numbers.get(Index);
  }
  
  public void cleanTicketNumbers()
  {
    _ticket_numbers.clear();
  }
  
  /**
   * Never returns null, because a missing card info is created here on first access. The returned
   * object is the live one held by this instance, so edits to it change this order.
   */
  public CAOrderTicketCardInfo getCardInfo()
  {
    if (_card_info == null) {
      _card_info = new CAOrderTicketCardInfo();
    }
    return _card_info;
  }
  
  /**
   * Passing null is allowed; the next getCardInfo call then creates a fresh empty card info.
   */
  public void setCardInfo(CAOrderTicketCardInfo CardInfo)
  {
    _card_info = CardInfo;
  }
  
  public int getCellsSize()
  {
    return _cells.size();
  }
  
  public void addCell(CAOrderTicketCalendarCell Cell)
  {
    _cells.add(Cell);
  }
  
  public void removeCell(CAOrderTicketCalendarCell Cell)
  {
    _cells.remove(Cell);
  }
  
  public void removeCell(int Index)
  {
    _cells.remove(Index);
  }
  
  public CAOrderTicketCalendarCell getCell(int Index)
  {
    return _cells.get(Index);
  }
  
  public void cleanCells()
  {
    _cells.clear();
  }
  
  /**
   * Setter and getter for the open-jaw link flag share one name and differ only by the parameter.
   */
  public void ojLinkValid(boolean value)
  {
    _oj_link_valid = value;
  }
  
  public boolean ojLinkValid()
  {
    return _oj_link_valid;
  }
  
  public void setCrn(String aValue)
  {
    _crn = aValue;
  }
  
  public String getCrn()
  {
    return _crn;
  }
  
  /**
   * Writes tags in a fixed order with values inserted unescaped. Null fields print as the text
   * null. _dep_fares, _ret_fares, the open-jaw fields, _oj_link_valid and _crn are not written, so
   * any field meant to appear must be appended here.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    int i;
    int len;
    
    builder.append("<CAOrderTicketInstance>");
    builder.append("<OrderDate>" + _order_date + "</OrderDate>");
    builder.append("<DepartureAirportCode>" + _departure_airport_code + "</DepartureAirportCode>");
    builder.append("<DepartureAirportName>" + _departure_airport_name + "</DepartureAirportName>");
    builder.append("<DepartureDate>" + _departure_date + "</DepartureDate>");
    builder.append("<ArrivalAirportCode>" + _arrival_airport_code + "</ArrivalAirportCode>");
    builder.append("<ArrivalAirportName>" + _arrival_airport_name + "</ArrivalAirportName>");
    builder.append("<ArrivalDate>" + _arrival_date + "</ArrivalDate>");
    builder.append("<ContainsReturn>" + _contains_return + "</ContainsReturn>");
    builder.append("<ReturnDate>" + _return_date + "</ReturnDate>");
    
    // Each list becomes a wrapper tag with a Size attribute followed by its elements' own toString
    // output in index order. Two departure flights give <DepartureFlight Size="2"> followed by
    // both renderings, and an empty list gives <DepartureFlight Size="0"></DepartureFlight>.
    builder.append("<DepartureFlight Size=\"" + _departure_flights.size() + "\">");
    i = 0;
    for (len = _departure_flights.size(); i < len; i++) {
      builder.append(_departure_flights.get(i).toString());
    }
    builder.append("</DepartureFlight>");
    builder.append("<ReturnFlight Size=\"" + _return_flights.size() + "\">");
    i = 0;
    for (len = _return_flights.size(); i < len; i++) {
      builder.append(_return_flights.get(i).toString());
    }
    builder.append("</ReturnFlight>");
    builder.append("<FlightInfo Size=\"" + _flight_infos.size() + "\">");
    i = 0;
    for (len = _flight_infos.size(); i < len; i++) {
      builder.append(_flight_infos.get(i).toString());
    }
    builder.append("</FlightInfo>");
    builder.append("<Fare Size=\"" + _fares.size() + "\">");
    i = 0;
    for (len = _fares.size(); i < len; i++) {
      builder.append(_fares.get(i).toString());
    }
    builder.append("</Fare>");
    builder.append("<MemberInfo Size=\"" + _member_infos.size() + "\">");
    i = 0;
    for (len = _member_infos.size(); i < len; i++) {
      builder.append(_member_infos.get(i).toString());
    }
    builder.append("</MemberInfo>");
    builder.append("<AdultCount>" + _adult_count + "</AdultCount>");
    builder.append("<ChildCount>" + _child_count + "</ChildCount>");
    builder.append("<InfantCount>" + _infant_count + "</InfantCount>");
    builder.append("<Cabin>" + _cabin + "</Cabin>");
    builder.append("<SearchRule>" + _search_rule + "</SearchRule>");
    builder.append("<PaxPnr>" + _pax_pnr + "</PaxPnr>");
    builder.append("<TotalAmount>" + _total_amount + "</TotalAmount>");
    builder.append("<Currency>" + _currency + "</Currency>");
    builder.append("<CreditPayment>" + _credit_payment + "</CreditPayment>");
    builder.append("<PaypalPayment>" + _paypal_payment + "</PaypalPayment>");
    builder.append("<SelectedPaymentMethod>" + _selected_payment_method + "</SelectedPaymentMethod>");
    
    // Each ticket number is wrapped in an Item tag. toString is called on every entry, so the list
    // must hold no null entries when this runs.
    builder.append("<TicketNumber Size=\"" + _ticket_numbers.size() + "\">");
    i = 0;
    for (len = _ticket_numbers.size(); i < len; i++) {
      builder.append("<Item>" + _ticket_numbers.get(i).toString() + "</Item>");
    }
    builder.append("</TicketNumber>");
    // Reads the field directly rather than through getCardInfo, so an order whose card info was
    // never created prints null and is not changed by rendering.
    builder.append("<CardInfo>" + _card_info + "</CardInfo>");
    builder.append("<Cell Size=\"" + _cells.size() + "\">");
    i = 0;
    for (len = _cells.size(); i < len; i++) {
      builder.append(_cells.get(i).toString());
    }
    builder.append("</Cell>");
    
    builder.append("</CAOrderTicketInstance>");
    
    return builder.toString();
  }
}
