/*
 * Holds one meal option as public fields (codes, sequence numbers, type, name, an e-menu-only flag
 * and its owning sector); toString prints every field except the sector as label:value lines.
 */
package com.miletra.cimobile.model;

public class eMenuCard {
	public String mealCode = "";
	public String mealContentSeqNumber = "";
	public int mealSeqNumber;
	public String mealTypeCode = "";
	public String mealTypeDesc = "";
	public String mealName = "";
	/**
	 * Boxed Boolean that defaults to false but may be set to null, which toString prints as null.
	 */
	public Boolean MealEMenuOnly = false;
	public eMenuSector sector;

	public eMenuCard() {
	}

	public String toString() {
		String str = "";
		str += "mealCode:" + mealCode + "\n";
		str += "mealContentSeqNumber:" + mealContentSeqNumber + "\n";
		str += "mealSeqNumber:" + mealSeqNumber + "\n";
		str += "mealTypeCode:" + mealTypeCode + "\n";
		str += "mealTypeDesc:" + mealTypeDesc + "\n";
		str += "mealName:" + mealName + "\n";
		str += "mealEMenuOnly:" + MealEMenuOnly + "\n";

		return str;
	}
}
