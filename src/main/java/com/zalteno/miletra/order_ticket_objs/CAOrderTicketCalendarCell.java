/*
 * Holds one cell of a fare calendar: integer x and y positions, plus departure and return dates,
 * price, lower price, status and currency, all kept as strings. Copies go through set, which both
 * the copy constructor and clone call. toString renders every field as a flat string with one tag
 * per field.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

public class CAOrderTicketCalendarCell implements Serializable
{
    /**
     * Grid position of the cell; both values default to 0 until they are set.
     */
    private int _x;
    private int _y;
    /**
     * Dates and amounts stay as raw strings, and nothing in this class parses or validates them.
     */
    private String _departure_date;
    private String _return_date;
    private String _price;
    private String _status;
    private String _lower_price;
    private String _currency;
    
 // Constructor method
 // -----------------------------------------------------------------------------------------------------------------------------
    public CAOrderTicketCalendarCell() { }
    
    public CAOrderTicketCalendarCell(CAOrderTicketCalendarCell aObject)
    {
        set(aObject);
    }
    
    /**
     * Copies every field from the source, and a null source leaves this cell unchanged. The
     * strings are immutable, so sharing their references keeps the two cells independent.
     */
    public void set(CAOrderTicketCalendarCell aObject)
    {
        if(aObject != null)
        {
            this._x = aObject._x;
            this._y = aObject._y;
            this._departure_date = aObject._departure_date;
            this._return_date = aObject._return_date;
            this._price = aObject._price;
            this._status = aObject._status;
            this._lower_price = aObject._lower_price;
            this._currency = aObject._currency;
        }
    }
    
    @Override
    public Object clone()
    {
        // Builds the copy through the copy constructor rather than Object.clone, so no
        // CloneNotSupportedException can arise even though the class does not implement Cloneable.
        return (new CAOrderTicketCalendarCell(this));
    }
    
 // Getter & Setter methods
 // -----------------------------------------------------------------------------------------------------------------------------
    public int getX()
    {
        return (_x);
    }
    
    public void setX(int aX)
    {
        _x = aX;
    }
    
    public int getY()
    {
        return (_y);
    }
    
    public void setY(int aY)
    {
        _y = aY;
    }
    
    public String getDepartureDate()
    {
        return (_departure_date);
    }
    
    public void setDepartureDate(String aDepartureDate)
    {
        _departure_date = aDepartureDate;
    }
    
    public String getReturnDate()
    {
        return (_return_date);
    }
    
    public void setReturnDate(String aReturnDate)
    {
        _return_date = aReturnDate;
    }
    
    public String getPrice()
    {
        return (_price);
    }
    
    public void setPrice(String aPrice)
    {
        _price = aPrice;
    }
    
    public String getStatus()
    {
        return (_status);
    }
    
    public void setStatus(String aStatus)
    {
        _status = aStatus;
    }
    
    public String getLowerPrice()
    {
        return (_lower_price);
    }
    
    public void setLowerPrice(String aLowerPrice)
    {
        _lower_price = aLowerPrice;
    }
    
    public String getCurrency()
    {
        return (_currency);
    }
    
    public void setCurrency(String aCurrency)
    {
        _currency = aCurrency;
    }
    
 // Convert to string method
 // -----------------------------------------------------------------------------------------------------------------------------
    public String toString()
    {
        // Unset string fields print as the text null. For example, x=2 and y=5 with nothing else
        // set gives <X>2</X><Y>5</Y><DepartureDate>null</DepartureDate> and so on, all wrapped in
        // the class tag. Values are not escaped.
        String theTempValue = "";
        theTempValue = "<X>" + _x + "</X>";
        
        theTempValue += "<Y>" + _y + "</Y>";
        
        theTempValue += "<DepartureDate>" + _departure_date + "</DepartureDate>";
        
        theTempValue += "<ReturnDate>" + _return_date + "</ReturnDate>";
        
        theTempValue += "<Price>" + _price + "</Price>";
        
        theTempValue += "<Status>" + _status + "</Status>";
        
        theTempValue += "<LowerPrice>" + _lower_price + "</LowerPrice>";
        
        theTempValue += "<Currency>" + _currency + "</Currency>";
        
        return ("<CAOrderTicketCalendarCell>" + theTempValue + "</CAOrderTicketCalendarCell>");
    }
}
