/*
 * Holds one passenger's sequence numbers, name and locator as strings that default to empty, and
 * prints each as a label:value line.
 */
package com.miletra.cimobile.model;

public class eMenuPaxInfo {
    public String paxSeqNumber = "";
    public String paxSubSeqNumber = "";
    public String paxName = "";
    public String paxLocator = "";

    public String toString() {
	String str = "";
	str += "paxSeqNumber:" + paxSeqNumber + "\n";
	str += "paxSubSeqNumber:" + paxSubSeqNumber + "\n";
	str += "paxName:" + paxName + "\n";
	str += "paxLocator:" + paxLocator + "\n";

	return str;
    }
}
