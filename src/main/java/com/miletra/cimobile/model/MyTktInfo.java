/*
 * Holds five public string fields with get/set pairs, an XML-style toString and a clone that
 * copies all five into a new instance. Because the fields are public, outside code can also assign
 * them directly without going through the setters.
 */
package com.miletra.cimobile.model;

import java.util.Hashtable;

public class MyTktInfo {
    public String _tktLimit; 
    public String _creditNumber;
    public String _thirdPayment;
    public String _extraPurchase;
    public String _tktValidate;
     
    /**
     * Sets every field to "" so that toString prints empty elements rather than the text "null".
     */
    public MyTktInfo()
    {
    	_tktLimit = ""; 
        _creditNumber = "";
        _thirdPayment = "";
        _extraPurchase = "";
        _tktValidate = "";    
         
    }
    
    /**
     * args is ignored and the fields have no initializers, so an instance built here holds null in
     * all five fields until setters run. clone depends on setting every field right after calling
     * this.
     */
    public MyTktInfo(Hashtable args)
    {
    	 
    }
    
    public void setTktLimit(String aValue)
    {
        _tktLimit = aValue;
    }
    
    public String getTktLimit()
    {
        return _tktLimit;
    } 
    
    public void setCreditNumber(String aValue)
    {
        _creditNumber = aValue;
    }
    
    /**
     * Because this getter is private, only toString and clone read the value through it, and
     * outside code has to read _creditNumber directly.
     */
    private String getCreditNumber()
    {
        return _creditNumber;
    } 
    
    public void setThirdPayment(String aValue)
    {
        _thirdPayment = aValue;
    }
    
    public String getThirdPayment()
    {
        return _thirdPayment;
    } 
    
    public void setExtraPurchase(String aValue)
    {
    	_extraPurchase = aValue;
    }
    
    public String getExtraPurchase()
    {
        return _extraPurchase;
    } 
    
    public void setTktValidate(String aValue)
    {
    	_tktValidate = aValue;
    }
    
    public String getTktValidate()
    {
        return _tktValidate;
    } 
    
    /**
     * Indents the root element with two tabs and each child element with three.
     */
    public String toString()
    {
        String str = "";
      
        str += "\t\t<MyTktInfo>\n";
        str += "\t\t\t<TktLimit>" + getTktLimit() + "</TktLimit>\n";
        str += "\t\t\t<CreditNumber>" + getCreditNumber() + "</CreditNumber>\n";
        str += "\t\t\t<ThirdPayment>" + getThirdPayment() + "</ThirdPayment>\n";
        str += "\t\t\t<ExtraPurchase>" + getExtraPurchase() + "</ExtraPurchase>\n";
        str += "\t\t\t<TktValidat>" + getTktValidate() + "</TktValidat>\n";
    
        str += "\t\t</MyTktInfo>\n";
        return str;
    }
    
    /**
     * The copy receives all five values of this instance through the setters, including the credit
     * number read through the private getter.
     */
    public Object clone()
    {
    	Hashtable args = new Hashtable();
    	MyTktInfo data = new MyTktInfo(args);
        data.setTktLimit(getTktLimit());
        data.setCreditNumber(getCreditNumber());
        data.setThirdPayment(getThirdPayment());
        data.setExtraPurchase(getExtraPurchase());
        data.setTktValidate(getTktValidate());
        return data;
    }
    
    
}
