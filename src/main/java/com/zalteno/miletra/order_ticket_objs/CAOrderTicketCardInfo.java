/*
 * Holds eight string fields for a card record: pnr, token id, info, type, number, expiry, _holer
 * and approve code. set copies all eight from another instance and is reused by the copy
 * constructor and clone. toString lists them as consecutive tags in declaration order.
 */
package com.zalteno.miletra.order_ticket_objs;

import java.io.Serializable;

public class CAOrderTicketCardInfo implements Serializable
{
    /**
     * All fields start as null and are filled only through the setters or set.
     */
    private String _pnr;
    private String _token_id;
    private String _info;
    private String _type;
    private String _number;
    private String _expired;
    private String _holer;
    private String _approve_code;
    
 // Constructor method
 // -----------------------------------------------------------------------------------------------------------------------------
    public CAOrderTicketCardInfo() { }
    
    public CAOrderTicketCardInfo(CAOrderTicketCardInfo aObject)
    {
        set(aObject);
    }
    
    /**
     * Copies the source field by field, and a null source changes nothing. Every field is an
     * immutable string, so the copy never shares mutable state with the source.
     */
    public void set(CAOrderTicketCardInfo aObject)
    {
        if(aObject != null)
        {
            this._pnr = aObject._pnr;
            this._token_id = aObject._token_id;
            this._info = aObject._info;
            this._type = aObject._type;
            this._number = aObject._number;
            this._expired = aObject._expired;
            this._holer = aObject._holer;
            this._approve_code = aObject._approve_code;
        }
    }
    
    @Override
    public Object clone()
    {
        // Goes through the copy constructor, so the result is a new CAOrderTicketCardInfo with the
        // same eight values, and Object.clone is never called.
        return (new CAOrderTicketCardInfo(this));
    }
    
 // Getter & Setter methods
 // -----------------------------------------------------------------------------------------------------------------------------
    public String getPnr()
    {
        return (_pnr);
    }
    
    public void setPnr(String aPnr)
    {
        _pnr = aPnr;
    }
    
    public String getTokenId()
    {
        return (_token_id);
    }
    
    public void setTokenId(String aTokenId)
    {
        _token_id = aTokenId;
    }
    
    public String getInfo()
    {
        return (_info);
    }
    
    public void setInfo(String aInfo)
    {
        _info = aInfo;
    }
    
    public String getType()
    {
        return (_type);
    }
    
    public void setType(String aType)
    {
        _type = aType;
    }
    
    public String getNumber()
    {
        return (_number);
    }
    
    public void setNumber(String aNumber)
    {
        _number = aNumber;
    }
    
    public String getExpired()
    {
        return (_expired);
    }
    
    public void setExpired(String aExpired)
    {
        _expired = aExpired;
    }
    
    public String getHoler()
    {
        return (_holer);
    }
    
    public void setHoler(String aHoler)
    {
        _holer = aHoler;
    }
    
    public String getApproveCode()
    {
        return (_approve_code);
    }
    
    public void setApproveCode(String aApproveCode)
    {
        _approve_code = aApproveCode;
    }
    
 // Convert to string method
 // -----------------------------------------------------------------------------------------------------------------------------
    public String toString()
    {
        // Output follows declaration order, and a field that was never set appears as null between
        // its tags; for example, a fresh object starts with
        // <Pnr>null</Pnr><TokenId>null</TokenId>. Values go in unescaped.
        String theTempValue = "";
        theTempValue = "<Pnr>" + _pnr + "</Pnr>";
        
        theTempValue += "<TokenId>" + _token_id + "</TokenId>";
        
        theTempValue += "<Info>" + _info + "</Info>";
        
        theTempValue += "<Type>" + _type + "</Type>";
        
        theTempValue += "<Number>" + _number + "</Number>";
        
        theTempValue += "<Expired>" + _expired + "</Expired>";
        
        theTempValue += "<Holer>" + _holer + "</Holer>";
        
        theTempValue += "<ApproveCode>" + _approve_code + "</ApproveCode>";
        
        return ("<CAOrderTicketCardInfo>" + theTempValue + "</CAOrderTicketCardInfo>");
    }
}
