/*
 * Holds one numbered terms-of-use entry as two strings and prints both as label:value lines.
 */
package com.miletra.cimobile.model;

public class eMenuUserTerm {
   public String SeqNumber = "";
   public String UseTermsDesc  = "";
   
   public String toString() {
 	String str = "";
 	str += "SeqNumber:" + SeqNumber + "\n";
 	str += "UseTermsDesc:" + UseTermsDesc + "\n";
 	return str;
     }

}
