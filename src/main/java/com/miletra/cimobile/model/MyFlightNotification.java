/*
 * Answers notification queries with fixed values: isVaild is always true, isRead always false,
 * both strings are always empty, and setRead discards its argument.
 */
package com.miletra.cimobile.model;

public class MyFlightNotification
{
    public int _id = 0;
    
    public boolean isVaild()
    {
        return true;
    }
    
    public boolean isRead()
    {
        return false;
    }
    
    public String getFlightNumber()
    {
        return "";
    }
    
    public String getDescription()
    {
        return "";
    }
    
    public void setRead(boolean isRead)
    {
        
    }
}
