/*
 * Holds a fare split into total, value and tax strings, together with an ordered list of
 * CAOrderTicketTaxDetail entries. set copies the strings and rebuilds the list with a new copy of
 * each detail, and both the copy constructor and clone rely on it. Outside code reaches the list
 * only through the index-based methods, and toString nests each detail's own string inside a sized
 * Detail element.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;
import java.util.Vector;

public class CAOrderTicketFare implements Serializable
{
    private String _total;
    private String _value;
    private String _tax;
    /**
     * Created in every constructor and never reassigned, so it is never null; set refills it in
     * place.
     */
    private Vector<CAOrderTicketTaxDetail> _details;
    
 // Constructor method
 // -----------------------------------------------------------------------------------------------------------------------------
    public CAOrderTicketFare()
    {
        _details = new Vector<CAOrderTicketTaxDetail>();
    }
    
    /**
     * The list must exist before set runs, because set clears it and appends to it. A null source
     * yields null strings and an empty list.
     */
    public CAOrderTicketFare(CAOrderTicketFare aObject)
    {
        _details = new Vector<CAOrderTicketTaxDetail>();
        
        set(aObject);
    }
    
    public void set(CAOrderTicketFare aObject)
    {
        if(aObject != null)
        {
            this._total = aObject._total;
            this._value = aObject._value;
            this._tax = aObject._tax;
            
            // Old entries are dropped first, so the result mirrors the source list exactly instead
            // of adding to what was there.
            this._details.clear();
            for(CAOrderTicketTaxDetail theTempObj : aObject._details)
            {
                this._details.add(new CAOrderTicketTaxDetail(theTempObj));
            }
        }
    }
    
    @Override
    public Object clone()
    {
        return (new CAOrderTicketFare(this));
    }
    
 // Getter & Setter methods
 // -----------------------------------------------------------------------------------------------------------------------------
    public String getTotal()
    {
        return (_total);
    }
    
    public void setTotal(String aTotal)
    {
        _total = aTotal;
    }
    
    public String getValue()
    {
        return (_value);
    }
    
    public void setValue(String aValue)
    {
        _value = aValue;
    }
    
    public String getTax()
    {
        return (_tax);
    }
    
    public void setTax(String aTax)
    {
        _tax = aTax;
    }
    
 // Vector method
 // ---------------------------------------------------------------
    public int getDetailsSize()
    {
        return (_details.size());
    }

    /**
     * Stores the given reference without copying it, so later edits to that detail show through
     * this fare.
     */
    public void addDetail(CAOrderTicketTaxDetail aDetail)
    {
        _details.add(aDetail);
    }

    /**
     * Removes only the first entry that equals the argument; the int overload below removes by
     * position and shifts later entries down.
     */
    public void removeDetail(CAOrderTicketTaxDetail aDetail)
    {
        _details.remove(aDetail);
    }

    public void removeDetail(int aIndex)
    {
        _details.remove(aIndex);
    }

    public CAOrderTicketTaxDetail getDetail(int aIndex)
    {
        // An index outside 0 to size minus one makes Vector throw ArrayIndexOutOfBoundsException.
        return (_details.get(aIndex));
    }

    public void cleanDetails()
    {
        _details.clear();
    }
    
 // Convert to string method
 // -----------------------------------------------------------------------------------------------------------------------------
    public String toString()
    {
        String theTempValue = "";
        StringBuilder theTempBuilder = new StringBuilder();
        
        theTempBuilder.append("<CAOrderTicketFare>");
        
        theTempValue = "<Total>" + _total + "</Total>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<Value>" + _value + "</Value>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<Tax>" + _tax + "</Tax>";
        theTempBuilder.append(theTempValue);
        
        // The Size attribute carries the entry count; for example, two details give Size="2",
        // followed by the two detail strings and then the closing tag.
        theTempValue = "<Detail Size=\"" + _details.size() + "\">";
        theTempBuilder.append(theTempValue);
        
        for(int i=0, j=_details.size(); i < j; i++)
        {
            theTempBuilder.append(_details.get(i).toString());
        }
        theTempBuilder.append("</Detail>");
        
        theTempBuilder.append("</CAOrderTicketFare>");
        
        return (theTempBuilder.toString());
    }
}
