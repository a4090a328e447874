/*
 * Places a first pre-order for a business-class passenger and checks it in three places. The
 * choose page shows only that cabin's dishes, and the confirm page shows only the dish that was
 * picked. Afterwards the flight leaves the orderable list, and the chosen meal code is stored in
 * eMenuService's pnrInfo. Menu operation 1 is the choice and 2 is the confirmation.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miletra.cimobile.model.eMenuFlightInfo;
import com.miletra.cimobile.service.eMenuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2 of the meal pre-order: choose a flight, a dish of the passenger's cabin, confirm; the order is stored. */
@RunWith(RobolectricTestRunner.class)
public class EMenuPreOrderTest {

	@Test
	public void preOrderStoresTheDishAndTheFlightLeavesTheList() throws Exception {
		eMenuMainPage emenu = EMenuSteps.open();
		EMenuSteps.logIn(emenu, R.id.reservation_meal, "Z4TQ8K", "DAVID", "WANG");
		PageEmenuSelectFlight flights = AppFixture.page(emenu, PageEmenuSelectFlight.class);
		EMenuSteps.tapRow(flights.getView(), R.id.meals_item_List, "CI100");

		// Operation 1 is the choose page of a first order.
		PageEmenuViewMenu choose = EMenuSteps.menuPage(emenu, 1);
		String menu = EMenuSteps.rows(choose.getView(), R.id.menu_detail_content_block);
		// the business-class menu only (the passenger's cabin), with its meal service header
		assertTrue(menu, menu.startsWith("Taipei Taoyuan TPE - Tokyo Narita NRT Breakfast(M0412) (menu valid until "));
		assertTrue(menu, menu.contains("A: | Congee with pork floss and pickles"));
		// The lobster dish is the first-class breakfast seen in EMenuOrderChangeTest, so its
		// absence shows the menu is limited to this passenger's cabin.
		assertFalse(menu, menu.contains("Lobster"));
		assertEquals("WANG/DAVID", AppFixture.text(emenu, R.id.meal_order_detail_booking_name));
		// tapRow matches any row whose joined text contains the given words, so the start of the
		// dish name is enough.
		EMenuSteps.tapRow(choose.getView(), R.id.menu_detail_content_block, "Mushroom omelette");
		AppFixture.click(emenu, R.id.navigation_titlebar_right_button);

		PageEmenuViewMenu confirm = EMenuSteps.menuPage(emenu, 2);
		menu = EMenuSteps.rows(confirm.getView(), R.id.menu_detail_content_block);
		assertTrue(menu, menu.contains("B: | Mushroom omelette with roast potatoes"));
		// The confirm page holds just the chosen dish B, not the rest of the menu.
		assertFalse(menu, menu.contains("Congee"));
		AppFixture.click(emenu, R.id.navigation_titlebar_right_button);
		assertEquals("Your meal order for CI100 is confirmed.", AppFixture.alert(emenu));
		AppFixture.alertClick(emenu, R.id.done_button);

		flights = AppFixture.page(emenu, PageEmenuSelectFlight.class);
		String rows = EMenuSteps.rows(flights.getView(), R.id.meals_item_List);
		// Once ordered, CI100 drops off the pre-order list, while CI101 stays on it.
		assertFalse(rows, rows.contains("CI100"));
		assertTrue(rows, rows.contains("CI101"));
		// The flight with sequence number 1 is read back from the service; its first sector's
		// first card carries the chosen dish's meal code.
		eMenuFlightInfo ordered = eMenuService.getInstance().pnrInfo.flightInfoBySeqNumber(1);
		assertEquals("CBK02", ordered.menuData.allSectors.get(0).menuCards.get(0).mealCode);
	}
}
