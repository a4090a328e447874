/*
 * Bundles an int id with a MyFlightNotification and a FlightsCount, and the constructor creates
 * fresh instances of both so neither field starts null.
 */
package com.miletra.cimobile.model;

public class MyFlightFlightStatus
{
    public int _id = 0;
    public MyFlightNotification _notification = null;
    public FlightsCount _flightsCount = null;
    
    
    public MyFlightFlightStatus()
    {
        _id = 0;
        _notification = new MyFlightNotification();
        _flightsCount = new FlightsCount();
    }
}
