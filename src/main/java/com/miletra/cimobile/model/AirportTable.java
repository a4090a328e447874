/*
 * Keeps one shared airport table per process, with a code-to-name map and several public lists of
 * airport groups for different screens. constructInstance creates the instance with a language or
 * switches the language of the existing one, and getInstance creates it lazily with PACKAGE_EN if
 * nothing was constructed yet. The static lookup helpers go through getInstance, so they work
 * before any explicit construction. A language change clears the name map through load.
 */
package com.miletra.cimobile.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AirportTable
{
    public static final int MOBILE_BOOKING = 3;
    public static final int TIME_TABLE = 1;
    public static final int MOBILE_BOOKING_DEPARTURE = 2;

    public static final int FLIGHT_STATUS = 0;
    public static final int FLIGHT_ARRIVAL = 4;
    public static final int FLIGHT_DEPARTURE= 5;

    public static final int PACKAGE_EN = 1;
    public static final int PACKAGE_CHT = 2;
    public static final int PACKAGE_CHS = 4;
    public static final int PACKAGE_JP = 3;

    public static final int PACKAGE_COUNT = 5;

    private static AirportTable _instance = null;

    /**
     * Calling this again does not replace the instance, so lists already filled stay in place;
     * only the language changes, and the map is reloaded only if that language differs.
     */
    public static void constructInstance(int packageLanguage)
    {
        if (_instance == null)
        {
            _instance = new AirportTable(packageLanguage);
        }else
        {
            _instance.setLanguage(packageLanguage);
        }
    }

    // Falls back to the default language if constructInstance() was not called yet
    public static AirportTable getInstance()
    {
        if (_instance == null)
        {
            _instance = new AirportTable();
        }
        return _instance;
    }

    /**
     * Returns an empty string rather than null, both for a null code and for a code missing from
     * the map, so callers can test length() without a null check.
     */
    public static String getAirportName(String aAirportCode)
    {
        String theName;
        if (aAirportCode == null)
        {
            theName = "";
        }
        else
        {
            theName = getInstance()._maps.get(aAirportCode);
            if (theName == null)
                theName = "";
        }

        return theName;
    }

    /**
     * Produces "name code" when a name is known: a code "TPE" mapped to "Taipei" gives "Taipei
     * TPE". An unknown code comes back unchanged, and null or empty input becomes the empty
     * string.
     */
    public static String formatStringFromAirportCode(String aAirportCode)
    {
        if (aAirportCode == null || aAirportCode.length() == 0)
        {
            aAirportCode = "";
        }
        else
        {
            final String theName = getAirportName(aAirportCode);
            if (theName.length() != 0)
                aAirportCode = String.format("%s %s", theName, aAirportCode);
        }

        return aAirportCode;
    }

    /**
     * These lists are public and filled by callers; the class itself only clears or appends to the
     * arrival and departure lists.
     */
    public Vector<AirportPart> flightStatus = new Vector<AirportPart>();
    public Vector<AirportPart> mobileBookingDeparture = new Vector<AirportPart>();
    public Vector<AirportPart> mobileBookingReturn = new Vector<AirportPart>();
    public Vector<AirportPart> vector_flight_arrival = new Vector<AirportPart>();
    public Vector<AirportPart> vector_flight_departure = new Vector<AirportPart>();

    /**
     * Keyed by airport code; read by getAirportName and emptied on every load.
     */
    private Map<String, String> _maps = new HashMap<String, String>();
    private int _package_language = PACKAGE_EN;

    /**
     * Holds a group name with separate lists of airport codes and names, all empty until a caller
     * fills them.
     */
    public static class AirportPart
    {
        public AirportPart()
        {
        }

        public String partName = "";
        public Vector<String> airportCodes = new Vector<String>();
        public Vector<String> airportNames = new Vector<String>();

    }

    public Vector<AirportPart> timeTable = new Vector<AirportPart>();

    private AirportTable()
    {
        load();
    }

    private AirportTable(int packageLanguage)
    {
        _package_language = packageLanguage;
        load();
    }

    /**
     * Clears the code-to-name map each time it runs, so a language switch drops every name stored
     * under the previous language.
     */
    private void load()
    {
        System.out.println("AirportTable load language:" + _package_language);
        _maps.clear();
    }

    private void load(int aRawID, Vector<AirportPart> aContainer)
    {
        aContainer.clear();
    }

    public void setLanguage(int aLanguage)
    {
        // Comparing first keeps a repeated call with the same language from clearing the map.
        if (_package_language != aLanguage)
        {
            _package_language = aLanguage;
            load();
        }
    }

    /**
     * Empties the arrival list in place, keeping the same Vector object for anyone holding a
     * reference to it.
     */
    public void cleanFightArrival(){
    	if (vector_flight_arrival != null) {
    		vector_flight_arrival.clear();
    	}
    }

    public void cleanFlightDeparture(){
    	if (vector_flight_departure != null) {
    		vector_flight_departure.clear();
    	}
    }

    /**
     * Appends without checking for duplicates, so adding the same part twice lists it twice.
     */
    public void setFlightArrival(AirportPart airpart) {
    	vector_flight_arrival.add(airpart);
    }

    public void setFlightDeparture(AirportPart airpart) {
    	vector_flight_departure.add(airpart);
    }

}
