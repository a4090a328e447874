/*
 * Pairs an int id with a TimetableInfo that the constructor creates fresh, so the field starts
 * non-null.
 */
package com.miletra.cimobile.model;

public class MyFlightTimetable
{
    public int _id = 0;
    public TimetableInfo _timetableInfo = null;
    
    public MyFlightTimetable()
    {
        _id = 0;
        _timetableInfo = new TimetableInfo();
    }
}
