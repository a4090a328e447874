/*
 * Takes one adult on a round trip to the payment page, presses the PayPal button and checks that
 * the PayPal page's URL carries the device token and the booking's order id. It then replays
 * PayPal's "ok" redirect twice, first while the booking is unpaid, which must bring the refusal
 * alert, then after markPaid, which must reach the completed page showing the PNR. The alert has
 * to be dismissed before the second redirect.
 */
package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import backend.BookingService;

import com.miletra.cimobile.service.PayPalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: pay with PayPal — the button opens PayPal with the device and order tokens; unpaid is refused; paid (test only) completes. */
@RunWith(RobolectricTestRunner.class)
public class BookingPayPalTest {

	@Test
	public void payPalPageFromTheTokensUnpaidIsRefusedPaidInTheTestCompletes() throws Exception {
		PageBookingController flow = BookingSteps.toPayment();
		ViewGroup paypal = BookingSteps.shown(flow, "the payment choice", R.id.paypal_button);
		// The button is added to its container later, so the press waits until the container holds
		// exactly one child.
		AppFixture.waitFor("the PayPal button", () -> paypal.getChildCount() == 1);
		AppFixture.press(paypal.getChildAt(0));
		WebView web = BookingSteps.shown(flow, "the PayPal page", R.id.web_view);
		BookingService backend = BookingSteps.bookingBackend();
		BookingService.Booking booking = backend.lastBooking();
		String drt = PayPalService.getInstance().getDeviceToken(), url = shadowOf(web).getLastLoadedUrl();
		assertTrue(drt.length() > 0);
		// The URL must end with drt followed by token in that order, so swapping the two
		// parameters fails this check.
		assertTrue(url, url.endsWith("&drt=" + drt + "&token=" + booking.orderId));

		// PayPal answering ok for an order that was not paid: the issue call refuses
		BookingCreditCardTest.redirect(web, "https://pay.example/ok.aspx");
		assertEquals("Payment was not made for this booking.", AppFixture.alert(flow));
		AppFixture.alertClick(flow, R.id.done_button);

		// markPaid sets paid on the booking found by its PNR in the running back-end, so the same
		// redirect now gets past the issue call.
		BookingSteps.markPaid(backend, booking.pnr, "PAYPAL", "", "", "DA MING WANG");
		BookingCreditCardTest.redirect(web, "https://pay.example/ok.aspx");
		BookingSteps.shown(flow, "the completed page", R.id.ticket_info_list);
		assertTrue(AppFixture.text(flow, R.id.ticket_info_list).contains(booking.pnr));
	}
}
