/*
 * Holds a part number and an ordered Vector of TimetableInfo entries. toString nests each entry's
 * own toString inside a TimetableCount element. clone copies the part and adds each entry's
 * clone() in the same order.
 */
package com.miletra.cimobile.model;

import java.util.Iterator;
import java.util.Vector;

public class TimetableCount
{
    private int _part = 0;
    private Vector _timetableInfos = null;
    
    
    public TimetableCount()
    {
        _part = 0;
        _timetableInfos = new Vector();
    }
    
    public void setPart(int aPart)
    {
        _part = aPart;
    }
    
    public int getPart()
    {
        return _part;
    }
    
    public void addTimetableInfo(TimetableInfo aTimetableInfo)
    {
        // Null entries are dropped without notice. Vector.add always returns true, so the loop
        // adds exactly once.
        if (aTimetableInfo != null)
        {
            while (!_timetableInfos.add(aTimetableInfo));
        }
    }
    
    public TimetableInfo getTimetableInfo(int aIndex)
    {
        // Out-of-range indices return null instead of throwing; with three entries, index 3 or -1
        // gives null.
        return ((aIndex >= 0) && (aIndex < _timetableInfos.size()) ? ((TimetableInfo)_timetableInfos.get(aIndex)) : null); 
    }
    
    /**
     * The iterator walks the live Vector, so adding an entry during iteration makes its next call
     * throw ConcurrentModificationException.
     */
    public Iterator getTimetableInfos()
    {
        return _timetableInfos.iterator();
    }
    
    public int getTimetableInfosSize()
    {
        return _timetableInfos.size();
    }
    
    public String toString()
    {
        String str = "";
        // 開始
        str += "\t\t<TimetableCount Part=\"" + getPart() + "\">\n";
        // TimetableInfo
        Iterator iter = getTimetableInfos();
        while (iter.hasNext())
        {
            TimetableInfo timetable = (TimetableInfo)iter.next();
            str += timetable.toString();
        }
        // 結束
        str += "\t\t</TimetableCount>\n";
        return str;
    }
    
    public Object clone()
    {
        TimetableCount data = new TimetableCount();
        data.setPart(getPart());
        Iterator iter = getTimetableInfos();
        while (iter.hasNext())
        {
            TimetableInfo timetable = (TimetableInfo)iter.next();
            data.addTimetableInfo((TimetableInfo)timetable.clone());
        }
        return data;
    }
}
