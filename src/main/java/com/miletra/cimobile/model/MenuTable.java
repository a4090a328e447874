package com.miletra.cimobile.model;

import java.util.Vector;

/**
 * Menu for one flight number and seat class. menu_card holds its MenuCard entries and starts
 * empty.
 */
public class MenuTable
{
	public String FlightNumber = "";
	public String SeqNumber = "";
	public String DepArpCode = "";
	public String DepArpDesc = "";
	public String ArvArpCode = "";
	public String ArvArpDesc = "";
	public String PaxSeatClass = "";
	public boolean MenuOrderable = false;
	public String MenuNumber = "";
	public String MenuTo = "";
	public Vector<MenuCard> menu_card = new Vector<MenuCard>(); 
	
	public MenuTable()
	{
	}
}
