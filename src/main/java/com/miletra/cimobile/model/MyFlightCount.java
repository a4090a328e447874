/*
 * Stores an int part number and nineteen string fields, each of which starts as an empty string
 * and is read and written through a plain getter/setter pair. The Hashtable constructor fills only
 * the part, taken from the "Part" entry. toString renders every field as a tab-indented XML-style
 * element inside a MyFlightCount element that carries the part as an attribute. clone copies each
 * field into a new instance through the setters.
 */
package com.miletra.cimobile.model;

import java.util.Hashtable;

public class MyFlightCount
{
    /**
     * The part is 0 by default, and it stays 0 under both constructors when no parseable "Part"
     * value is supplied.
     */
    private int _part = 0;
    /**
     * String fields start as "" rather than null, so getters and toString yield empty text until a
     * setter runs. Setters store whatever reference they are given, null included.
     */
    private String _my_pnr = "";
    private String _my_name = "";
    private String _my_tkt_no = "";
    private String _my_flight_no = "";
    private String _my_operated = "";
    private String _my_rbd = "";
    private String _my_seat = "";
    private String _my_fltdt = "";
    private String _my_arrdt = "";
    private String _my_itinerary = "";
    private String _departure_terminal = "";
    private String _arrival_terminal = "";
    private String _my_tkt_condition = "";
    private String _my_cabin = "";
    private String _my_station_info = "";
    private String _my_if_tkt_first = "";
    private String _my_meat = "";
    private String _my_tkt_status = "";
    private String _my_mail = "";
    
    /**
     * Sets every field to the same value as its declaration initializer, so a new instance is the
     * same with or without these assignments.
     */
    public MyFlightCount()
    {
        _part = 0;
        _my_pnr = "";
        _my_name = "";
        _my_tkt_no = "";
        _my_flight_no = "";
        _my_operated = "";
        _my_rbd = "";
        _my_seat = "";
        _my_fltdt = "";
        _my_arrdt = "";
        _my_itinerary = "";		
        _departure_terminal = "";		
        _arrival_terminal = "";		
        _my_tkt_condition = "";		
        _my_cabin = "";		
        _my_station_info = "";		
        _my_if_tkt_first = "";		
        _my_meat = "";
        _my_tkt_status = "";
        _my_mail = "";     
    }
    
    /**
     * Only the "Part" key of args is read. Every other entry is ignored and every string field is
     * left as an empty string.
     */
    public MyFlightCount(Hashtable args)
    {
    	_my_pnr = "";
        _my_name = "";
        _my_tkt_no = "";
        _my_flight_no = "";
        _my_operated = "";
        _my_rbd = "";
        _my_seat = "";
        _my_fltdt = "";
        _my_arrdt = "";
        _my_itinerary = "";		
        _departure_terminal = "";		
        _arrival_terminal = "";		
        _my_tkt_condition = "";		
        _my_cabin = "";		
        _my_station_info = "";		
        _my_if_tkt_first = "";		
        _my_meat = "";
        _my_tkt_status = "";
        _my_mail = "";     
        // Part처리
        String tmp = (String)args.get("Part");
        // A missing "Part" key leaves _part at 0 from its declaration.
        if (tmp != null)
        {
            try
            {
                // For example, "12" gives 12. "abc", "" or " 12" with a leading space make
                // parseInt throw NumberFormatException, which is caught below and leaves the part
                // at 0.
                _part = Integer.parseInt(tmp);
            }
            catch (Throwable t)
            {
                _part = 0;
            }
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
    
    public void setMyPnr(String aValue)
    {
    	_my_pnr = aValue;
    }
    
    public String getMyPnr()
    {
        return _my_pnr;
    }    
    
    public void setMyName(String aValue)
    {
    	_my_name = aValue;
    }
    
    public String getMyName()
    {
        return _my_name;
    }    
    
    public void setMyTktNo(String aValue)
    {
    	_my_tkt_no = aValue;
    }
    
    public String getMyTktNo()
    {
        return _my_tkt_no;
    }
    
    public void setMyFlightNo(String aValue)
    {
    	_my_flight_no = aValue;
    }
    
    public String getMyFlightNo()
    {
        return _my_flight_no;
    }
    
    public void setMyOperated(String aValue)
    {
    	_my_operated = aValue;
    }
    
    public String getMyOperated()
    {
        return _my_operated;
    }
    
    public void setMyRbd(String aValue)
    {
    	_my_rbd = aValue;
    }
    
    public String getMyRbd()
    {
        return _my_rbd;
    }
    
    public void setMySeat(String aValue)
    {
    	_my_seat = aValue;
    }
    
    public String getMySeat()
    {
        return _my_seat;
    }
    
    public void setMyFltdt(String aValue)
    {
    	_my_fltdt = aValue;
    }
    
    public String getMyFltdt()
    {
        return _my_fltdt;
    }
    
    public void setMyArrdt(String aValue)
    {
    	_my_arrdt = aValue;
    }
    
    public String getMyArrdt()
    {
        return _my_arrdt;
    }
    
    public void setMyItinerary(String aValue)
    {
    	_my_itinerary = aValue;
    }
    
    public String getMyItinerary()
    {
        return _my_itinerary;
    }
    
    public void setDepartureTerminal(String aValue)
    {
    	_departure_terminal = aValue;
    }
    
    public String getDepartureTerminal()
    {
        return _departure_terminal;
    }

    public void setArrivalTerminal(String aValue)
    {
    	_arrival_terminal = aValue;
    }
    
    public String getArrivalTerminal()
    {
        return _arrival_terminal;
    }
    
    public void setMyTktCondition(String aValue)
    {
    	_my_tkt_condition = aValue;
    }
    
    public String getMyTktCondition()
    {
        return _my_tkt_condition;
    }
    
    public void setMyCabin(String aValue)
    {
    	_my_cabin= aValue;
    }
    
    public String getMyCabin()
    {
        return _my_cabin;
    }
    
    public void setMyStationInfo(String aValue)
    {
    	_my_station_info = aValue;
    }
    
    public String getMyStationInfo()
    {
        return _my_station_info;
    }
    
    public void setMyIfTktFirst(String aValue)
    {
    	_my_if_tkt_first = aValue;
    }
    
    public String getMyIfTktFirst()
    {
        return _my_if_tkt_first;
    }
    
    public void setMyMeat(String aValue)
    {
    	_my_meat = aValue;
    }
    
    public String getMyMeat()
    {
        return _my_meat;
    }

    public void setMyTktStatus(String aValue)
    {
    	_my_tkt_status = aValue;
    }
    
    public String getMyTktStatus()
    {
        return _my_tkt_status;
    }

    public void setMyMail(String aValue)
    {
    	_my_mail = aValue;
    }
    
    public String getMyMail()
    {
        return _my_mail;
    }    
    
    /**
     * Appends one element per line in field declaration order, with each value exactly as its
     * getter returns it. The root element has one tab of indentation and each child has three.
     */
    public String toString()
    {
        String str = "";
        str += "\t<MyFlightCount Part=\"" + getPart() + "\">\n";
        str += "\t\t\t<MyPnr>" + getMyPnr() + "</MyPnr>\n";
        str += "\t\t\t<MyName>" + getMyName() + "</MyName>\n";
        str += "\t\t\t<MyTktNo>" + getMyTktNo() + "</MyTktNo>\n";
        str += "\t\t\t<MyFlightNo>" + getMyFlightNo() + "</MyFlightNo>\n";
        str += "\t\t\t<MyOperated>" + getMyOperated() + "</MyOperated>\n";
        str += "\t\t\t<MyRbd>" + getMyRbd() + "</MyRbd>\n";
        str += "\t\t\t<MySeat>" + getMySeat() + "</MySeat>\n";
        str += "\t\t\t<MyFltdt>" + getMyFltdt() + "</MyFltdt>\n";
        str += "\t\t\t<MyArrdt>" + getMyArrdt() + "</MyArrdt>\n";
        str += "\t\t\t<MyItinerary>" + getMyItinerary() + "</MyItinerary>\n";
        str += "\t\t\t<DepartureTerminal>" + getDepartureTerminal() + "</DepartureTerminal>\n";
        str += "\t\t\t<ArrivalTermina>" + getArrivalTerminal() + "</ArrivalTermina>\n";
        str += "\t\t\t<MyTktCondition>" + getMyTktCondition() + "</MyTktCondition>\n";
        str += "\t\t\t<MyCabin>" + getMyCabin() + "</MyCabin>\n";
        str += "\t\t\t<MyStationInfo>" + getMyStationInfo() + "</MyStationInfo>\n";
        str += "\t\t\t<MyIfTktFirst>" + getMyIfTktFirst() + "</MyIfTktFirst>\n";
        str += "\t\t\t<MyMeat>" + getMyMeat() + "</MyMeat>\n";
        str += "\t\t\t<MyTktStatu>" + getMyTktStatus() + "</MyTktStatu>\n";
        str += "\t\t\t<MyMail>" + getMyMail() + "</MyMail>\n";
        // 結束
        str += "\t</MyFlightCount>\n";
        return str;
    }
    
    /**
     * Builds the copy through the Hashtable constructor with an empty table, so the part is first
     * 0 and then overwritten by setPart. Strings are shared by reference, which is fine because
     * String is immutable. Object.clone is never called, so no CloneNotSupportedException can
     * arise, and callers must cast the returned Object.
     */
    public Object clone()
    {
    	Hashtable args = new Hashtable();
        MyFlightCount data = new MyFlightCount(args);
        data.setPart(getPart());
        data.setMyPnr(getMyPnr());
        data.setMyName(getMyName());
        data.setMyTktNo(getMyTktNo());
        data.setMyFlightNo(getMyFlightNo());
        data.setMyOperated(getMyOperated());
        data.setMyRbd(getMyRbd());
        data.setMySeat(getMySeat());
        data.setMyFltdt(getMyFltdt());
        data.setMyArrdt(getMyArrdt());
        data.setMyItinerary(getMyItinerary());
        data.setDepartureTerminal(getDepartureTerminal());
        data.setArrivalTerminal(getArrivalTerminal());
        data.setMyTktCondition(getMyTktCondition());
        data.setMyCabin(getMyCabin());
        data.setMyStationInfo(getMyStationInfo());
        data.setMyIfTktFirst(getMyIfTktFirst());
        data.setMyMeat(getMyMeat());
        data.setMyTktStatus(getMyTktStatus());
        data.setMyMail(getMyMail());
        return data;
    }    
         
}
