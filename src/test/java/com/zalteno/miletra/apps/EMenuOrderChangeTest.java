/*
 * Follows one placed order from the "my orders" entry through viewing it, changing it and
 * cancelling it. After each confirm it checks both the pages and the eMenuService singleton's
 * pnrInfo. The menu pages are told apart by their operation number: 5 shows the placed order, 3
 * chooses a dish for the change and 4 confirms it. The cancel part expects dish B from the change,
 * so the steps must run in this order.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miletra.cimobile.service.eMenuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3 of the meal pre-order: view a placed order, change it (delete then insert), cancel it. */
@RunWith(RobolectricTestRunner.class)
public class EMenuOrderChangeTest {

	@Test
	public void viewChangeAndCancelAnOrder() throws Exception {
		eMenuMainPage emenu = EMenuSteps.open();
		EMenuSteps.logIn(emenu, R.id.emenu_order_detail, "R7MN2P", "ANNA", "LIN");
		PageEmenuSelectFlight flights = AppFixture.page(emenu, PageEmenuSelectFlight.class);
		String rows = EMenuSteps.rows(flights.getView(), R.id.meals_item_List);
		assertTrue(rows, rows.contains("CI100") && !rows.contains("CI101"));
		EMenuSteps.tapRow(flights.getView(), R.id.meals_item_List, "CI100");

		// the order as placed: first-class breakfast, dish A
		PageEmenuViewMenu order = EMenuSteps.menuPage(emenu, 5);
		String menu = EMenuSteps.rows(order.getView(), R.id.menu_detail_content_block);
		// startsWith pins only the first row's heading; the validity date that follows it is not
		// compared.
		assertTrue(menu, menu.startsWith("TPE - NRT Breakfast (menu valid until "));
		assertTrue(menu, menu.contains("A: | Lobster omelette with asparagus"));
		assertEquals("LIN/ANNA", AppFixture.text(emenu, R.id.meal_order_detail_booking_name));
		// The booking-number label is the string resource followed directly by the number, with no
		// separator added.
		assertEquals(emenu.getString(R.string.emenu_order_detail_booking_number) + "R7MN2P", AppFixture.text(emenu, R.id.meal_order_detail_booking_number));
		// The flight label joins the flight number and the first-class cabin name (cabin_class_f)
		// with one space.
		assertEquals("CI100 " + emenu.getString(R.string.cabin_class_f), AppFixture.text(emenu, R.id.meal_order_detail_flight_number));

		// change: the menu again, another dish, confirm; the old order is deleted and the new one inserted
		EMenuSteps.tapFooter(order.getView(), R.id.menu_detail_content_block, R.id.emenu_reselect);
		PageEmenuViewMenu choose = EMenuSteps.menuPage(emenu, 3);
		EMenuSteps.tapRow(choose.getView(), R.id.menu_detail_content_block, "Japanese breakfast set");
		AppFixture.click(emenu, R.id.navigation_titlebar_right_button);
		// After a dish is picked, operation 4 is the confirm page, and its own right button sends
		// the change.
		EMenuSteps.menuPage(emenu, 4);
		AppFixture.click(emenu, R.id.navigation_titlebar_right_button);
		assertEquals("Your meal order for CI100 is confirmed.", AppFixture.alert(emenu));
		AppFixture.alertClick(emenu, R.id.done_button);
		AppFixture.page(emenu, PageEmenuSelectFlight.class);
		// One sector, not two, shows the old order was removed and not kept beside the new one.
		assertEquals(1, eMenuService.getInstance().pnrInfo.flightInfoBySeqNumber(1).menuData.allSectors.size());
		assertEquals("FBK02", eMenuService.getInstance().pnrInfo.flightInfoBySeqNumber(1).menuData.allSectors.get(0).menuCards.get(0).mealCode);

		// cancel from the order page
		emenu.onBackPressed();
		AppFixture.page(emenu, PageEmenuMain.class);
		AppFixture.click(emenu, R.id.emenu_order_detail);
		flights = AppFixture.page(emenu, PageEmenuSelectFlight.class);
		EMenuSteps.tapRow(flights.getView(), R.id.meals_item_List, "CI100");
		order = EMenuSteps.menuPage(emenu, 5);
		menu = EMenuSteps.rows(order.getView(), R.id.menu_detail_content_block);
		assertTrue(menu, menu.contains("B: | Japanese breakfast set"));
		// The reopened order shows only the new dish B.
		assertFalse(menu, menu.contains("Lobster"));
		EMenuSteps.tapFooter(order.getView(), R.id.menu_detail_content_block, R.id.emenu_cancel);
		assertEquals("Your meal order has been cancelled.", AppFixture.alert(emenu));
		AppFixture.alertClick(emenu, R.id.done_button);
		AppFixture.page(emenu, PageEmenuMain.class);
		// After the cancel, the first flight has no sectors at all.
		assertEquals(0, eMenuService.getInstance().pnrInfo.flightInfoBySeqNumber(1).menuData.allSectors.size());
	}
}
