/*
 * Walks one e-shopping order through its life against the back-end replacement. The booking is
 * read, a part goes into the cart, the cart's detail string is sent as a new order, and the order
 * is then read back, rewritten with a new quantity and deleted. Calls go through EShopCalls, while
 * EShoppingDataInstance holds the booking, the selected itinerary and the cart, and writes to the
 * "data" shared preferences. The status codes tell the steps apart: 999 for lookups, 899 for
 * insert and update, 802 for delete, 701 for an unpaid credit token, and 102 for a PO number with
 * no order behind it.
 */
package com.miletra.cimobile.service;

import static com.miletra.cimobile.service.EShopCalls.call;
import static com.miletra.cimobile.service.EShopCalls.column;
import static com.miletra.cimobile.service.EShopCalls.succeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.miletra.cimobile.model.EShoppingDataInstance;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.miletra.apps.AppFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A part ordered, updated and deleted through the API and the cart, against the back-end replacement; an order's payment answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class EShoppingOrderTest {

	@Test
	public void partOrderedUpdatedAndDeleted() throws Exception {
		Activity caller = EShopCalls.caller();
		EShoppingService service = EShoppingService.getInstance(caller);
		EShoppingDataInstance data = EShoppingDataInstance.instance(caller);
		// After setLogin(false) the instance is fetched again, and only that later instance is
		// used from here on.
		data.setLogin(false);
		data = EShoppingDataInstance.instance(caller);

		// the booking, with no order yet: the caller keeps it and picks the first flight
		EmsNode pnr = succeed(999, l -> service.getPaxInfo(caller, l, "RB4T9M", "John", "Smith")).getChild("PNR");
		// An empty SsrKzdf list is the booking's state before any order; the deletion at the end
		// checks for it again.
		assertEquals(0, pnr.getChild("SsrKzdf").getChildSize());
		data.setPaxInfo(pnr);
		// Selecting the first itinerary sets the flight date, 20261228, which the part lookup and
		// the order use.
		data.selectedItinerary(pnr.getChild("ItineraryInfo").getChild(0));
		assertEquals("20261228", data.getFltDate());

		// two pieces of a part into the cart, then ordered
		String date = data.getFltDate();
		EmsNode part = succeed(999, l -> service.getParts(caller, l, date, "", "", "P1001", 0, 0, "")).getChild("Parts").getChild(0);
		// Each cart update gets its own clone, and part itself is reused later for the quantity of
		// three.
		data.updateToCart(part.clone(), "2");
		// The detail reads part number, quantity and unit price separated by commas: two pieces of
		// P1001 at 2400 each, so the inserted order totals 2 × 2400 = 4800.
		assertEquals("P1001,2,2400", data.getOrderDetailsFromCart());
		String details = data.getOrderDetailsFromCart();
		EmsNode inserted = succeed(899, l -> service.insertOrders(caller, l, "RB4T9M", "1", "1", details));
		String pono = inserted.getChildValue("PonoNumber");
		assertEquals("4800", inserted.getChildValue("TotalPrice"));

		// the booking now holds the order: it is stored with its parts, and its totals resolve
		succeed(999, l -> service.getPaxInfo(caller, l, "RB4T9M", "JOHN", "SMITH"));
		// The ordered parts may not yet be in the PART preference when getPaxInfo answers, so the
		// test polls until P1001 shows up instead of reading it at once.
		AppFixture.waitFor("the ordered part stored", () -> caller.getSharedPreferences("data", 0).getString("PART", "").contains("P1001"));
		// The lookup uses lower-case p1001 and still finds the stored part.
		assertEquals("Aurelle eau de parfum 50 ml", data.searchPartData("p1001").getChildValue("PartName"));
		assertTrue(caller.getSharedPreferences("data", 0).getString("PNR", "").contains(pono));
		data.clearSelectedSsrKzdf();
		EmsNode order = data.getSelectedSsrKzdf();
		assertEquals(pono, order.getChildValue("PonoNumber"));
		// The three amounts are 4800, 400 and 4400, so here amount_3 equals amount_1 − amount_2.
		assertEquals("4800 400 4400", order.getChildValue("amount_1") + " " + order.getChildValue("amount_2") + " " + order.getChildValue("amount_3"));

		// the cart starts from the order; three pieces written back
		data.clearCarList();
		// With the cart cleared, three pieces give 3 × 2400 = 7200 as the updated order's total.
		data.updateToCart(part.clone(), "3");
		String updated_details = data.getOrderDetailsFromCart();
		assertEquals("7200", succeed(899, l -> service.updateOrders(caller, l, "RB4T9M", "1", pono, updated_details)).getChildValue("TotalPrice"));
		EmsNode again = succeed(999, l -> service.getPaxInfo(caller, l, "RB4T9M", "John", "Smith")).getChild("PNR");
		// The booking read back carries the new quantity on the order's first detail line.
		assertEquals("3", again.getChild("SsrKzdf").getChild(0).getChild("KzdfDetails").getChild(0).getChildValue("PartQty"));

		// offline, the stored booking's part is asked for again a few times only
		ConnectivityManager network = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be put back right after the offline
		// save, and the delete below runs with the network as before.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// Saving the booking while no network is active exercises its offline path.
		data.savePnrData(caller, again);
		shadowOf(network).setActiveNetworkInfo(online);

		// deleted
		String ssr = order.getChildValue("SsrSeqNumber");
		// Deletion answers 802 and echoes the PO number.
		assertEquals(pono, succeed(802, l -> service.deleteOrders(caller, l, "RB4T9M", "1", ssr, pono)).getChildValue("PonoNumber"));
		EmsNode after = succeed(999, l -> service.getPaxInfo(caller, l, "RB4T9M", "John", "Smith")).getChild("PNR");
		assertEquals(0, after.getChild("SsrKzdf").getChildSize());
		// Deleting the same order a second time answers 102; call returns the raw answer, so only
		// its code is compared.
		assertEquals(102, call(l -> service.deleteOrders(caller, l, "RB4T9M", "1", ssr, pono)).code);
	}

	@Test
	public void anOrdersCreditTokenAnswersUnpaid() throws Exception {
		Activity caller = EShopCalls.caller();
		EShoppingService service = EShoppingService.getInstance(caller);

		// Detail entries are joined with semicolons: one P1002 at 900 and two PXA301 at 1500.
		EmsNode order = succeed(899, l -> service.insertOrders(caller, l, "QX7P2K", "2", "2", "P1002,1,900;PXA301,2,1500"));
		String pono = order.getChildValue("PonoNumber");

		// the billing step gives no token: the order stays, unpaid
		EShopCalls.Answer token = call(l -> service.getCreditToken(caller, l, "QX7P2K", "2", pono));
		// Code 701 with no result node means no token was issued; the booking read below shows the
		// order itself is kept.
		assertEquals(701, token.code);
		assertEquals("Unpaid: credit card payment is not available", token.message);
		assertNull(token.result);
		// An unknown PO number, PO0, answers 102 instead of 701.
		assertEquals(102, call(l -> service.getCreditToken(caller, l, "QX7P2K", "2", "PO0")).code);
		EmsNode pnr = succeed(999, l -> service.getPaxInfo(caller, l, "QX7P2K", "Wei", "Chen")).getChild("PNR");
		EmsNode kept = pnr.getChild("SsrKzdf").getChild(0);
		// The kept order shows the same PO number with PayStatus UNPAID.
		assertEquals(pono + " UNPAID", kept.getChildValue("PonoNumber") + " " + kept.getChildValue("PayStatus"));
		assertEquals("P1002 PXA301", column(kept.getChild("KzdfDetails"), "PartNumber"));
		// Deleting removes the test's order; only the 802 code and a non-null result are checked.
		assertNotNull(succeed(802, l -> service.deleteOrders(caller, l, "QX7P2K", "2", kept.getChildValue("SsrSeqNumber"), pono)));
	}
}
