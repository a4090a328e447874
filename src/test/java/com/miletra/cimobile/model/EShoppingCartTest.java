/*
 * Checks the e-shopping cart held by EShoppingDataInstance. One test covers totals, quantity
 * updates and deletes on parts fetched from the shop service. The other covers how a cart built
 * from a passenger's selected order stays apart from that order until it is written back. Each
 * test first calls fresh(), which calls setLogin(false) on the shared instance and returns it.
 */
package com.miletra.cimobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.miletra.cimobile.service.EShopCalls;
import com.miletra.cimobile.service.EShoppingService;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The e-shopping cart: totals of parts from the shop, and the rules of the cart against the selected order. */
@RunWith(RobolectricTestRunner.class)
public class EShoppingCartTest {

	/**
	 * The instance is obtained per application. setLogin(false) is called first so each test
	 * starts logged out, and then that same instance is returned.
	 */
	private static EShoppingDataInstance fresh() {
		EShoppingDataInstance.instance(RuntimeEnvironment.getApplication()).setLogin(false);
		return EShoppingDataInstance.instance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void cartTotalsOfPartsFromTheShop() throws Exception {
		Activity caller = EShopCalls.caller();
		EShoppingService service = EShoppingService.getInstance(caller);
		EShoppingDataInstance data = fresh();
		// The parts come from getParts run through EShopCalls.succeed with code 999. The first two
		// children of Parts are used as perfume and cream.
		EmsNode parts = EShopCalls.succeed(999, l -> service.getParts(caller, l, "20261220", "C01", "", "", 0, 0, "")).getChild("Parts");
		EmsNode perfume = parts.getChild(0), cream = parts.getChild(1);

		assertTrue(data.updateToCart(perfume.clone(), "2"));
		assertTrue(data.updateToCart(cream.clone(), "1"));
		// 2 x 2400 + 1 x 900 = 5700.
		assertEquals(2400 * 2 + 900, data.getCartTotalPrice());
		// the same part again changes its quantity, it is not added twice
		assertTrue(data.updateToCart(cream.clone(), "3"));
		assertEquals(2, data.getCartList().getChildSize());
		assertEquals(2400 * 2 + 900 * 3, data.getCartTotalPrice());
		assertEquals("P1001,2,2400;P1002,3,900", data.getOrderDetailsFromCart());
		// delete by part number, in any case
		assertTrue(data.deleteToCart("p1001"));
		// A second delete of the same part finds nothing and returns false.
		assertFalse(data.deleteToCart("P1001"));
		assertEquals(900 * 3, data.getCartTotalPrice());
		assertEquals("P1002,3,900", data.getOrderDetailsFromCart());
	}

	@Test
	public void cartStartsFromTheSelectedOrderAndLeavesItUntilWrittenBack() {
		EShoppingDataInstance data = fresh();
		data.setPaxInfo(EmsReader.readXmlFromString("<PNR><ItineraryInfo><clsItinerary><ItinerarySeqNumber>1</ItinerarySeqNumber>"
				+ "<FltDepDate>20261220</FltDepDate><FltCarriar>CI</FltCarriar><FltNumber>0100</FltNumber></clsItinerary></ItineraryInfo>"
				+ "<SsrKzdf><clsSsrKzdf><ItinerarySeqNumber>1</ItinerarySeqNumber><KzdfDetails>"
				+ "<clsKzdfDetails><PartNumber>P1001</PartNumber><PartQty>1</PartQty><PartPrice>2400</PartPrice><Discount>200</Discount></clsKzdfDetails>"
				+ "<clsKzdfDetails><PartNumber>PXA301</PartNumber><PartQty>2</PartQty><PartPrice>1500</PartPrice><Discount>100</Discount></clsKzdfDetails>"
				+ "</KzdfDetails></clsSsrKzdf></SsrKzdf></PNR>"));
		EmsNode flight = data.findClsItinerary("1");
		assertEquals("CI0100", EShoppingDataInstance.getFlightNumber(flight));
		data.selectedItinerary(flight);

		// the order's totals: price, discount, and price less discount
		EmsNode order = data.getSelectedSsrKzdf();
		// amount_1 is price times quantity summed: 2400 + 2 x 1500 = 5400. amount_2 is discount
		// times quantity: 200 + 2 x 100 = 400. amount_3 is their difference: 5000.
		assertEquals("5400 400 5000", order.getChildValue("amount_1") + " " + order.getChildValue("amount_2") + " " + order.getChildValue("amount_3"));
		// isWine is true for PXA301 and false for P1001.
		assertTrue(data.isWine(order.getChild("KzdfDetails").getChild(1)));
		assertFalse(data.isWine(order.getChild("KzdfDetails").getChild(0)));

		// the cart is a copy of the order: its changes do not reach the order
		assertEquals(5400, data.getCartTotalPrice());
		data.updateToCart(EmsReader.readXmlFromString("<clsParts><PartNumber>P1001</PartNumber><PartPrice>2400</PartPrice></clsParts>"), "4");
		assertEquals("P1001,4,2400;PXA301,2,1500", data.getOrderDetailsFromCart());
		// getOrderDetails still reports quantity 1 for P1001, the order's own value.
		assertEquals("P1001,1,2400;PXA301,2,1500", data.getOrderDetails());
		// written back to the order
		data.updateToOrders(data.getCartList().getChild(0).clone(), "4");
		// Deleting from the order matches the part number regardless of case, as the cart delete
		// does.
		assertTrue(data.deleteToOrders("pxa301"));
		assertEquals("P1001,4,2400", EShoppingDataInstance.getOrderDetails(data.getOrders()));
		// resolved again, the totals follow the changed order
		data.clearSelectedSsrKzdf();
		order = data.getSelectedSsrKzdf();
		// 9600 = 4 x 2400, 800 = 4 x 200, and 8800 = 9600 - 800.
		assertEquals("9600 800 8800", order.getChildValue("amount_1") + " " + order.getChildValue("amount_2") + " " + order.getChildValue("amount_3"));
		// A null order gives an empty string.
		assertEquals("", EShoppingDataInstance.getOrderDetails(null));

		// entries without a part number are left out of the order details
		data.initCart();
		data.getCartList().addChild(EmsReader.readXmlFromString("<clsKzdfDetails><PartNumber>P1002</PartNumber><PartQty>1</PartQty><PartPrice>900</PartPrice></clsKzdfDetails>"));
		data.getCartList().addChild(EmsReader.readXmlFromString("<clsKzdfDetails><PartNumber></PartNumber><PartQty>1</PartQty><PartPrice>5</PartPrice></clsKzdfDetails>"));
		data.getCartList().addChild(EmsReader.readXmlFromString("<clsKzdfDetails><PartNumber>P2001</PartNumber><PartQty>1</PartQty><PartPrice>8800</PartPrice></clsKzdfDetails>"));
		// The entry with an empty part number is dropped, and the other two keep their insertion
		// order.
		assertEquals("P1002,1,900;P2001,1,8800", data.getOrderDetailsFromCart());
	}
}
