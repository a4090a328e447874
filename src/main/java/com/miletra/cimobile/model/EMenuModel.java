/*
 * Turns an EMS response tree into a list of menus, one per run of consecutive child nodes with the
 * same flight number. Each child node becomes a sector of the current menu, and its MenuCard
 * children become cards. A change of MealSeqNumber splits the cards into another sector built from
 * the same node. Sector fields for type code, type description and menu code that are still empty
 * are filled from the cards.
 */
package com.miletra.cimobile.model;

import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.eform.base.EmsNode;

import java.util.Vector;

public class EMenuModel
{
	
	public static Vector<eMenuMenu> parseResponse(
			EmsNode aResponseNode)
	{
		EmsNode result_node = aResponseNode;
		DebugLogger.println(result_node.toString());
		Vector<eMenuMenu> buffer = new Vector<eMenuMenu>();
		eMenuMenu menu = null;
		String building_flight_number = null;
		// A menu is created whenever the flight number differs from the previous node's, so menu
		// is always set on the first node; two nodes of one flight separated by another flight
		// give two menus.
		for (EmsNode sector_node : result_node)
		{
			// A missing FltNumber reads as the empty string, which still groups with neighbouring
			// nodes that also lack it.
			String flight_number = sector_node.getAttribute(
					"FltNumber", "");
			if (building_flight_number == null
					|| !flight_number
							.equals(building_flight_number))
			{
				building_flight_number = flight_number;
				menu = new eMenuMenu();
				menu.flightNumber = flight_number;
				buffer.add(menu);
			}
			eMenuSector sector = new eMenuSector();
			sector.flightNumber = flight_number;
			sector.importFromMenuNode(sector_node);
			menu.addSector(sector);
			EmsNode menu_card_nodes = sector_node
					.getChild("MenuCard");
			if (menu_card_nodes != null)
			{
				DebugLogger.println("read menu cards:"
								+ menu_card_nodes);
			
				// Zero marks that no sequence has been seen yet, so cards whose MealSeqNumber is
				// missing or 0 never start a new sector. For example, sequences 1,1,2 give two
				// sectors with two and one cards, and 1,2,1 give three sectors.
				int meal_seq_number = 0;
				for (EmsNode card_node : menu_card_nodes)
				{
					DebugLogger.println("read card node:"
									+ card_node);
					int node_seq_number = card_node
							.getAttributeInt(
									"MealSeqNumber",
									0);
					if (meal_seq_number == 0)
					{
						meal_seq_number = node_seq_number;
					}
					else if (meal_seq_number != node_seq_number)
					{
						// a new meal sequence starts another sector of the same flight
						meal_seq_number = node_seq_number;
						// The extra sector re-imports the same node, so it shares that node's
						// sector data but gets its own cards.
						sector = new eMenuSector();
						sector.flightNumber = flight_number;
						sector
								.importFromMenuNode(sector_node);
						menu.addSector(sector);
					}
					eMenuCard menu_card = new eMenuCard();
					menu_card.mealCode = card_node
							.getAttribute(
									"MealCode",
									"");
					menu_card.mealContentSeqNumber = card_node
							.getAttribute(
									"MealContentSeqNumber",
									"");
					menu_card.mealSeqNumber = node_seq_number;
					menu_card.mealTypeCode = card_node
							.getAttribute(
									"MealTypeCode",
									"");
					menu_card.mealTypeDesc = card_node
							.getAttribute(
									"MealTypeDesc",
									"");
					menu_card.mealName = card_node.getAttribute("MealName","");
					menu_card.MealEMenuOnly = card_node.getAttributeBoolean("MealEMenuOnly");		
					sector.menuCards.add(menu_card);
					DebugLogger.println("read menu card:" + menu_card);
					// Only empty fields are filled, so the first card with a non-empty value sets
					// each one for its sector unless the value was already set.
					if (sector.typeCode == null
							|| sector.typeCode
									.length() == 0)
					{
						sector.typeCode = menu_card.mealTypeCode;
					}
					if (sector.typeDesc == null
							|| sector.typeDesc
									.length() == 0)
					{
						sector.typeDesc = menu_card.mealTypeDesc;
					}
					if (sector.menuCode == null
							|| sector.menuCode
									.length() == 0)
						sector.menuCode = menu_card.mealCode;
				}
			}
		}
		DebugLogger.println("buffer size:" + buffer.size());
		DebugLogger.println("buffer:" + buffer);
		return buffer; 
	}
	
}
