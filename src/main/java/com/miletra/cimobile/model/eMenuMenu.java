/*
 * Groups a flight's menu sectors by cabin and derives summary fields from them. addSector files
 * each sector into the F, C or Y list. The route endpoints, departure date, airport chain, detail
 * text and allSectors are recomputed only in reloadData, so it must run after sectors change.
 * Derived route fields come from the first non-empty cabin in F, C, Y order, and the detail text
 * needs an Android Context for its localized fallback strings.
 */
package com.miletra.cimobile.model;

import android.content.Context;

import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.miletra.apps.R;

import java.util.Date;
import java.util.Vector;

public class eMenuMenu {
    public Vector<eMenuItineraryInfo> itineraryInfodetail = new Vector<eMenuItineraryInfo>();
    public Vector<eMenuSector> cabinYsectors = new Vector<eMenuSector>();
    public Vector<eMenuSector> cabinCsectors = new Vector<eMenuSector>();
    public Vector<eMenuSector> cabinFsectors = new Vector<eMenuSector>();
    public Vector<eMenuSector> allSectors = new Vector<eMenuSector>();
    public Vector<String> cabinYdetails = new Vector<String>();
    public Vector<String> cabinCdetails = new Vector<String>();
    public Vector<String> cabinFdetails = new Vector<String>();
    public int ssrSeqNumber;
    /**
     * Ordered chain of airport codes along the chosen cabin's sectors, rebuilt on each reload.
     */
    public Vector<String> sectorComponents = new Vector<String>();
    public String departureAirportCode = "";
    public String departureAirportName = "";
    public String arrivalAirportCode = "";
    public String arrivalAirportName = "";
    /**
     * Left null when no cabin holds any sector.
     */
    public Date departureDate;
    public String flightNumber = "";
    public String details = "";

    public eMenuMenu() {
    }
    
    public String toString() {
	String str = "";
	str += "cabinYsectors:" + cabinYsectors + "\n";
	str += "cabinCsectors:" + cabinCsectors + "\n";
	str += "cabinFsectors:" + cabinFsectors + "\n";
	str += "allSectors:" + allSectors + "\n";
	str += "cabinYdetails:" + cabinYdetails + "\n";
	str += "cabinCdetails:" + cabinCdetails + "\n";
	str += "cabinFdetails:" + cabinFdetails + "\n";
	str += "sectorComponents:" + sectorComponents + "\n";
	str += "departureAirportCode:" + departureAirportCode + "\n";
	str += "departureAirportName:" + departureAirportName + "\n";
	str += "arrivalAirportCode:" + arrivalAirportCode + "\n";
	str += "arrivalAirportName:" + arrivalAirportName + "\n";
	str += "departureDate:" + departureDate + "\n";
	str += "flightNumber:" + flightNumber + "\n";
	str += "details:" + details + "\n";

	return str;
    }

    /**
     * With no F sectors and C sectors A→B then B→C, the route becomes A to C with the first C
     * sector's date; when every cabin is empty the derived fields are blanked instead. Details and
     * allSectors are rebuilt in both cases.
     */
    public void reloadData(Context aContext) {
	// reload other info
	Vector<eMenuSector> load_sector = cabinFsectors;
	if (load_sector.size() == 0) {
	    load_sector = cabinCsectors;
	}
	if (load_sector.size() == 0) {
	    load_sector = cabinYsectors;
	}

	if (load_sector.size() == 0) {
	    departureAirportCode = "";
	    departureAirportName = "";
	    arrivalAirportCode = "";
	    arrivalAirportName = "";
	    departureDate = null;
	    sectorComponents.clear();
	} else {
	    // Takes the origin from the first sector and the destination from the last, so list order
	    // must follow flight order.
	    eMenuSector first_sector = load_sector.firstElement();
	    eMenuSector last_sector = load_sector.lastElement();

	    departureAirportCode = first_sector.departureAirportCode;
	    departureAirportName = first_sector.departureAirportName;

	    arrivalAirportCode = last_sector.arrivalAirportCode;
	    arrivalAirportName = last_sector.arrivalAirportName;

	    departureDate = first_sector.departureDate;

	    reloadSectorComponents();
	}

	reloadDetails(aContext);
	reloadAllSectors();
    }

    /**
     * Repeats the cabin choice made in reloadData so the chain uses the same sectors as the route
     * fields.
     */
    void reloadSectorComponents() {
	Vector<eMenuSector> load_sector = cabinFsectors;
	if (load_sector.size() == 0)
	    load_sector = cabinCsectors;
	if (load_sector.size() == 0)
	    load_sector = cabinYsectors;

	// Cleared first so repeated reloads do not append codes twice.
	sectorComponents.clear();
	for (eMenuSector sector : load_sector) {
	    String dep_ap = sector.departureAirportCode;
	    String arr_ap = sector.arrivalAirportCode;

	    if (sectorComponents.size() == 0) {
		sectorComponents.add(dep_ap);
	    }

	    String last_ap = sectorComponents.lastElement();
	    // A code is appended only when the sector starts where the chain ends; for A→B, B→C, D→E
	    // the chain is [A, B, C], and D→E is skipped because D differs from C.
	    if (last_ap != null && arr_ap != null && last_ap.equals(dep_ap)) {
		sectorComponents.add(arr_ap);
	    }
	}
    }

    /**
     * Keeps non-empty typeDesc values from F sectors in order, duplicates included; if none
     * qualify, one localized placeholder is added, so the list is never empty afterwards.
     */
    void reloadCabinFDetails(Context aContext) {
	cabinFdetails.clear();
	for (eMenuSector sector : cabinFsectors) {
	    String type_desc = sector.typeDesc;
	    DebugLogger.println("cf:" + type_desc);
	    if (type_desc != null && type_desc.length() > 0) {
		cabinFdetails.add(type_desc);
	    }
	}

	if (cabinFdetails.size() == 0) {
	    cabinFdetails.add(aContext.getString(R.string.emenu_cabin_f_not_menu));
	}
    }

    /**
     * Same rule for C sectors, with its own placeholder string.
     */
    void reloadCabinCDetails(Context aContext) {
	cabinCdetails.clear();
	for (eMenuSector sector : cabinCsectors) {
	    String type_desc = sector.typeDesc;
	    DebugLogger.println("cc:" + type_desc);
	    if (type_desc != null && type_desc.length() > 0) {
		cabinCdetails.add(type_desc);
	    }
	}

	if (cabinCdetails.size() == 0) {
	    cabinCdetails.add(aContext.getString(R.string.emenu_cabin_c_not_menu));
	}
    }

    /**
     * Y sectors contribute nothing here; F lines come before C lines. With F yielding [Lunch] and
     * C empty, details is Lunch, a newline, then the C placeholder, with no trailing newline.
     */
    void reloadDetails(Context aContext) {
	reloadCabinFDetails(aContext);
	reloadCabinCDetails(aContext);

	Vector<String> buffer = new Vector<String>();
	buffer.addAll(cabinFdetails);
	buffer.addAll(cabinCdetails);

	StringBuilder str_buffer = new StringBuilder();
	for (String detail : buffer) {
	    // The separator goes before every item but the first.
	    if (str_buffer.length() > 0) {
		str_buffer.append("\n");
	    }
	    str_buffer.append(detail);
	}

	details = str_buffer.toString();
    }

    /**
     * Rebuilt from scratch in F, C, Y order, so earlier contents never linger.
     */
    void reloadAllSectors() {
	allSectors.clear();
	allSectors.addAll(cabinFsectors);
	allSectors.addAll(cabinCsectors);
	allSectors.addAll(cabinYsectors);
    }

    /**
     * The seat class is matched after toUpperCase, so f and F are equivalent; null, empty or any
     * other class lands in Y. Nothing is deduplicated, so adding the same sector twice lists it
     * twice.
     */
    public void addSector(eMenuSector aSector) {
	String seat_class = aSector.paxSeatClass;
	seat_class = seat_class == null ? "" : seat_class.toUpperCase();

	if (seat_class.equals("F")) {
	    cabinFsectors.add(aSector);
	} else if (seat_class.equals("C")) {
	    cabinCsectors.add(aSector);
	} else {
	    cabinYsectors.add(aSector);
	}
    }
}
