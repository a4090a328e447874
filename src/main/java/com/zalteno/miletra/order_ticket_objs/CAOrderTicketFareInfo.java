/*
 * Gathers pricing data: an id and totals, separate adult, child and infant CAOrderTicketFare
 * objects, surcharge strings, a list of CAOrderTicketFareRule entries, four string lists for
 * departure and return RBDs and bases, and an attached EmsNode. set builds a copy that owns new
 * fares, rules and lists but shares the EmsNode, and the copy constructor and clone both go
 * through it. The fare getters create an empty fare on first access. toString writes every field
 * except the EmsNode into one nested tag string.
 */
package com.zalteno.miletra.order_ticket_objs;

import com.zalteno.eform.base.EmsNode;

import java.io.Serializable;
import java.util.Vector;

public class CAOrderTicketFareInfo implements Serializable
{
    private String _id;
    private String _keynum_value;
    private String _sub_total;
    /**
     * Each fare may be null until its getter or set fills it in, but the getters below never
     * return null.
     */
    private CAOrderTicketFare _adult_fare;
    private CAOrderTicketFare _child_fare;
    private CAOrderTicketFare _infant_fare;
    /**
     * Read and written by setTax and getTax at the end of the class; this class has no separate
     * tax field.
     */
    private String _tax_and_q;
    private String _yq;
    private String _yr;
    private String _via;
    private String _up_grade;
    private String _currency;
    /**
     * All five lists are created in both constructors, so they are never null. set replaces the
     * four string lists with new ones instead of clearing them.
     */
    private Vector<CAOrderTicketFareRule> _rules;
    private Vector<String> _departure_rbds;
    private Vector<String> _return_rbds;
    private Vector<String> _departure_basiss;
    private Vector<String> _return_basiss;
    private String _dep_set_allow;
    private String _ret_set_allow;
    /**
     * Reference that set shares with copies instead of duplicating it, and that toString leaves
     * out.
     */
    private EmsNode _ems_node;
    
 // Constructor method
 // -----------------------------------------------------------------------------------------------------------------------------
    public CAOrderTicketFareInfo()
    {
        _rules = new Vector<CAOrderTicketFareRule>();
        _departure_rbds = new Vector<String>();
        _return_rbds = new Vector<String>();
        _departure_basiss = new Vector<String>();
        _return_basiss = new Vector<String>();
    }
    
    /**
     * The lists are allocated before set runs, because its rule loop clears and appends to _rules.
     * A null source leaves every list empty and every other field null.
     */
    public CAOrderTicketFareInfo(CAOrderTicketFareInfo aObject)
    {
        _rules = new Vector<CAOrderTicketFareRule>();
        _departure_rbds = new Vector<String>();
        _return_rbds = new Vector<String>();
        _departure_basiss = new Vector<String>();
        _return_basiss = new Vector<String>();
        
        set(aObject);
    }
    
    public void set(CAOrderTicketFareInfo aObject)
    {
        if(aObject != null)
        {
            this._id = aObject._id;
            this._keynum_value = aObject._keynum_value;
            this._sub_total = aObject._sub_total;
            // Each fare is rebuilt through the CAOrderTicketFare copy constructor, so a null fare
            // on the source becomes an empty fare on the copy, not null. For example, a source
            // with no child fare gives a copy whose child fare has null strings and no details.
            this._adult_fare = new CAOrderTicketFare(aObject._adult_fare);
            this._child_fare = new CAOrderTicketFare(aObject._child_fare);
            this._infant_fare = new CAOrderTicketFare(aObject._infant_fare);
            this._tax_and_q = aObject._tax_and_q;
            this._yq = aObject._yq;
            this._yr = aObject._yr;
            this._via = aObject._via;
            this._up_grade = aObject._up_grade;
            this._currency = aObject._currency;
            
            // Rules are cleared and then re-added as new CAOrderTicketFareRule copies, so editing
            // a rule on one object leaves the other untouched.
            this._rules.clear();
            for(CAOrderTicketFareRule theTempObj : aObject._rules)
            {
                this._rules.add(new CAOrderTicketFareRule(theTempObj));
            }
            
            // The RBD and basis lists are copied, so the copy's lists can be edited without
            // touching the source.
            this._departure_rbds = new Vector<String>(aObject._departure_rbds);
            this._return_rbds = new Vector<String>(aObject._return_rbds);
            this._departure_basiss = new Vector<String>(aObject._departure_basiss);
            this._return_basiss = new Vector<String>(aObject._return_basiss);
            this._dep_set_allow = aObject._dep_set_allow;
            this._ret_set_allow = aObject._ret_set_allow;
            
            // Only the reference is copied, so the source and the copy point at the same EmsNode.
            this._ems_node = aObject._ems_node;
        }
    }
    
    @Override
    public Object clone()
    {
        // Deep copy through the copy constructor, except for the shared EmsNode; Object.clone is
        // not called.
        return (new CAOrderTicketFareInfo(this));
    }
    
 // Getter & Setter methods
 // -----------------------------------------------------------------------------------------------------------------------------
    public String getId()
    {
        return (_id);
    }
    
    public void setId(String aId)
    {
        _id = aId;
    }
    
    public String getKeynumValue()
    {
        return (_keynum_value);
    }
    
    public void setKeynumValue(String aKeynumValue)
    {
        _keynum_value = aKeynumValue;
    }
    
    public String getSubTotal()
    {
        return (_sub_total);
    }
    
    public void setSubTotal(String aSubTotal)
    {
        _sub_total = aSubTotal;
    }
    
    public CAOrderTicketFare getAdultFare()
    {
        // Creates an empty fare the first time it is asked for and stores it, so repeated calls
        // return the same object and edits to it persist.
        if(_adult_fare == null)
        {
            _adult_fare = new CAOrderTicketFare();
        }
        
        return (_adult_fare);
    }
    
    public void setAdultFare(CAOrderTicketFare aAdultFare)
    {
        // A null argument is accepted and gets replaced by an empty fare on the next getAdultFare
        // call.
        _adult_fare = aAdultFare;
    }
    
    public CAOrderTicketFare getChildFare()
    {
        // Same lazy creation as the adult fare; the infant getter below works the same way.
        if(_child_fare == null)
        {
            _child_fare = new CAOrderTicketFare();
        }
        
        return (_child_fare);
    }
    
    public void setChildFare(CAOrderTicketFare aChildFare)
    {
        _child_fare = aChildFare;
    }
    
    public CAOrderTicketFare getInfantFare()
    {
        if(_infant_fare == null)
        {
            _infant_fare = new CAOrderTicketFare();
        }
        
        return (_infant_fare);
    }
    
    public void setInfantFare(CAOrderTicketFare aInfantFare)
    {
        _infant_fare = aInfantFare;
    }
    
    public String getYq()
    {
        return (_yq);
    }
    
    public void setYq(String aYq)
    {
        _yq = aYq;
    }
    
    public String getYr()
    {
        return (_yr);
    }
    
    public void setYr(String aYr)
    {
        _yr = aYr;
    }
    
    public String getVia()
    {
        return (_via);
    }
    
    public void setVia(String aVia)
    {
        _via = aVia;
    }
    
    public String getUpGrade()
    {
        return (_up_grade);
    }
    
    public void setUpGrade(String aUpGrade)
    {
        _up_grade = aUpGrade;
    }
    
    public String getCurrency()
    {
        return (_currency);
    }
    
    public void setCurrency(String aCurrency)
    {
        _currency = aCurrency;
    }
    
 // Vector method
 // ---------------------------------------------------------------
    public int getRulesSize()
    {
        return (_rules.size());
    }

    /**
     * Adds the rule by reference; only set makes copies of rules.
     */
    public void addRule(CAOrderTicketFareRule aRule)
    {
        _rules.add(aRule);
    }

    /**
     * Removes the first rule equal to the argument, if there is one. The int overload removes by
     * position, shifts later rules down, and throws ArrayIndexOutOfBoundsException for an index
     * outside the list.
     */
    public void removeRule(CAOrderTicketFareRule aRule)
    {
        _rules.remove(aRule);
    }

    public void removeRule(int aIndex)
    {
        _rules.remove(aIndex);
    }

    public CAOrderTicketFareRule getRule(int aIndex)
    {
        return (_rules.get(aIndex));
    }

    public void cleanRules()
    {
        _rules.clear();
    }

// -----------------------------------------------------------------------------------------------------------------------------
    public int getDepartureRbdsSize()
    {
        return (_departure_rbds.size());
    }

    public void addDepartureRbd(String aDepartureRbd)
    {
        _departure_rbds.add(aDepartureRbd);
    }

    /**
     * This String overload removes the first equal entry: with [Y, B, Y], removing Y leaves [B,
     * Y]. Passing an int picks the index overload below instead.
     */
    public void removeDepartureRbd(String aDepartureRbd)
    {
        _departure_rbds.remove(aDepartureRbd);
    }

    public void removeDepartureRbd(int aIndex)
    {
        _departure_rbds.remove(aIndex);
    }

    public String getDepartureRbd(int aIndex)
    {
        // Vector.get throws ArrayIndexOutOfBoundsException when aIndex is negative or not below
        // getDepartureRbdsSize().
        return (_departure_rbds.get(aIndex));
    }

    public void cleanDepartureRbds()
    {
        _departure_rbds.clear();
    }

// -----------------------------------------------------------------------------------------------------------------------------
    public int getReturnRbdsSize()
    {
        return (_return_rbds.size());
    }

    public void addReturnRbd(String aReturnRbd)
    {
        _return_rbds.add(aReturnRbd);
    }

    /**
     * Same first-match removal as the departure RBD list.
     */
    public void removeReturnRbd(String aReturnRbd)
    {
        _return_rbds.remove(aReturnRbd);
    }

    public void removeReturnRbd(int aIndex)
    {
        _return_rbds.remove(aIndex);
    }

    public String getReturnRbd(int aIndex)
    {
        return (_return_rbds.get(aIndex));
    }

    public void cleanReturnRbds()
    {
        _return_rbds.clear();
    }

// -----------------------------------------------------------------------------------------------------------------------------
    public int getDepartureBasissSize()
    {
        return (_departure_basiss.size());
    }

    public void addDepartureBasis(String aDepartureBasis)
    {
        _departure_basiss.add(aDepartureBasis);
    }

    /**
     * Same first-match removal as the RBD lists.
     */
    public void removeDepartureBasis(String aDepartureBasis)
    {
        _departure_basiss.remove(aDepartureBasis);
    }

    public void removeDepartureBasis(int aIndex)
    {
        _departure_basiss.remove(aIndex);
    }

    public String getDepartureBasis(int aIndex)
    {
        return (_departure_basiss.get(aIndex));
    }

    public void cleanDepartureBasiss()
    {
        _departure_basiss.clear();
    }

// -----------------------------------------------------------------------------------------------------------------------------
    public int getReturnBasissSize()
    {
        return (_return_basiss.size());
    }

    public void addReturnBasis(String aReturnBasis)
    {
        _return_basiss.add(aReturnBasis);
    }

    /**
     * Same first-match removal as the other string lists.
     */
    public void removeReturnBasis(String aReturnBasis)
    {
        _return_basiss.remove(aReturnBasis);
    }

    public void removeReturnBasis(int aIndex)
    {
        _return_basiss.remove(aIndex);
    }

    public String getReturnBasis(int aIndex)
    {
        return (_return_basiss.get(aIndex));
    }

    public void cleanReturnBasiss()
    {
        _return_basiss.clear();
    }
    
 // -----------------------------------------------------------------------------------------------------------------------------
    public String getDepSetAllow()
    {
        return (_dep_set_allow);
    }

    public void setDepSetAllow(String aDepSetAllow)
    {
        _dep_set_allow = aDepSetAllow;
    }
    
 // -----------------------------------------------------------------------------------------------------------------------------
    public String getRetSetAllow()
    {
        return (_ret_set_allow);
    }

    public void setRetSetAllow(String aRetSetAllow)
    {
        _ret_set_allow = aRetSetAllow;
    }
    
 // Convert to string method
 // -----------------------------------------------------------------------------------------------------------------------------
    public String toString()
    {
        String theTempValue = "";
        StringBuilder theTempBuilder = new StringBuilder();
        
        theTempBuilder.append("<CAOrderTicketFareInfo>");
        
        theTempValue = "<Id>" + _id + "</Id>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<KeynumValue>" + _keynum_value + "</KeynumValue>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<SubTotal>" + _sub_total + "</SubTotal>";
        theTempBuilder.append(theTempValue);
        
        // Concatenating a fare here writes its own nested CAOrderTicketFare string, or the text
        // null if the fare was never created.
        theTempValue = "<AdultFare>" + _adult_fare + "</AdultFare>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<ChildFare>" + _child_fare + "</ChildFare>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<InfantFare>" + _infant_fare + "</InfantFare>";
        theTempBuilder.append(theTempValue);
        
        // The tax value appears under the Tax_And_Q tag, which is the same field that setTax
        // fills.
        theTempValue = "<Tax_And_Q>" + _tax_and_q + "</Tax_And_Q>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<Yq>" + _yq + "</Yq>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<Yr>" + _yr + "</Yr>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<Via>" + _via + "</Via>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<UpGrade>" + _up_grade + "</UpGrade>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<Currency>" + _currency + "</Currency>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<Rule Size=\"" + _rules.size() + "\">";
        theTempBuilder.append(theTempValue);
        
        // Rules are written in list order through each rule's own toString, inside a Rule element
        // that carries the count.
        for(int i=0, j=_rules.size(); i < j; i++)
        {
            theTempBuilder.append(_rules.get(i).toString());
        }
        theTempBuilder.append("</Rule>");
        
        theTempValue = "<DepartureRbd Size=\"" + _departure_rbds.size() + "\">";
        theTempBuilder.append(theTempValue);
        
        // Each entry is wrapped in an Item tag, so [Y, B] gives Size="2" followed by
        // <Item>Y</Item><Item>B</Item>. Entries must be non-null, since toString is called on each
        // one.
        for(int i=0, j=_departure_rbds.size(); i < j; i++)
        {
            theTempBuilder.append("<Item>" + _departure_rbds.get(i).toString() + "</Item>");
        }
        theTempBuilder.append("</DepartureRbd>");
        
        theTempValue = "<ReturnRbd Size=\"" + _return_rbds.size() + "\">";
        theTempBuilder.append(theTempValue);
        
        for(int i=0, j=_return_rbds.size(); i < j; i++)
        {
            theTempBuilder.append("<Item>" + _return_rbds.get(i).toString() + "</Item>");
        }
        theTempBuilder.append("</ReturnRbd>");
        
        theTempValue = "<DepartureBasis Size=\"" + _departure_basiss.size() + "\">";
        theTempBuilder.append(theTempValue);
        
        for(int i=0, j=_departure_basiss.size(); i < j; i++)
        {
            theTempBuilder.append("<Item>" + _departure_basiss.get(i).toString() + "</Item>");
        }
        theTempBuilder.append("</DepartureBasis>");
        
        theTempValue = "<ReturnBasis Size=\"" + _return_basiss.size() + "\">";
        theTempBuilder.append(theTempValue);
        
        for(int i=0, j=_return_basiss.size(); i < j; i++)
        {
            theTempBuilder.append("<Item>" + _return_basiss.get(i).toString() + "</Item>");
        }
        theTempBuilder.append("</ReturnBasis>");
        
        theTempValue = "<DepSetAllow>" + _dep_set_allow + "</DepSetAllow>";
        theTempBuilder.append(theTempValue);
        
        theTempValue = "<RetSetAllow>" + _ret_set_allow + "</RetSetAllow>";
        theTempBuilder.append(theTempValue);
        
        // The EmsNode is not part of this string.
        theTempBuilder.append("</CAOrderTicketFareInfo>");
        
        return (theTempBuilder.toString());
    }
    
// -----------------------------------------------------------------------------------------------------------------------------
    public void setEmsNode(EmsNode aEmsNode)
    {
        _ems_node = aEmsNode;
    }
    
    public EmsNode getEmsNode()
    {
        return (_ems_node);
    }
    
// -----------------------------------------------------------------------------------------------------------------------------
    public void setTax(String aValue)
    {
        // Writes _tax_and_q even though the method name differs from the field, so getTax and the
        // Tax_And_Q tag both read this same value.
        _tax_and_q = aValue;
    }
    
    public String getTax()
    {
        return (_tax_and_q);
    }
}
