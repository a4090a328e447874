package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import backend.BookingService;

import com.miletra.cimobile.service.PayPalService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: pay with PayPal — the stand-in gives no token so no PayPal choice; paid (test only) ThirdPartyIssue completes. */
@RunWith(RobolectricTestRunner.class)
public class BookingPayPalTest {

	@Test
	public void noPayPalChoiceWithoutATokenAndPaidInTheTestCompletes() throws Exception {
		PageBookingController flow = BookingSteps.toPayment();
		ViewGroup paypal = BookingSteps.shown(flow, "the payment choice", R.id.paypal_button);
		AppFixture.waitFor("the PayPal set-up to end", () -> PayPalService.getInstance() != null);
		assertEquals(0, paypal.getChildCount());
		assertEquals("", PayPalService.getInstance().getDeviceToken());

		// test only: as if a PayPal library had initialised, the app adds its PayPal button
		Field listener = PayPalService.class.getDeclaredField("_listener");
		listener.setAccessible(true);
		((PayPalService.Listener) listener.get(PayPalService.getInstance())).onInitialFinished();
		AppFixture.waitFor("the PayPal button", () -> paypal.getChildCount() == 1);
		AppFixture.press(paypal.getChildAt(0));
		WebView web = BookingSteps.shown(flow, "the PayPal page", R.id.web_view);
		BookingService backend = BookingSteps.bookingBackend();
		BookingService.Booking booking = backend.lastBooking();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&token=" + booking.orderId));

		// PayPal answering ok for an order that was not paid: the issue call refuses
		BookingCreditCardTest.redirect(web, "https://pay.example/ok.aspx");
		assertEquals("Payment was not made for this booking.", AppFixture.alert(flow));
		AppFixture.alertClick(flow, R.id.done_button);

		BookingSteps.markPaid(backend, booking.pnr, "PAYPAL", "", "", "DA MING WANG");
		BookingCreditCardTest.redirect(web, "https://pay.example/ok.aspx");
		BookingSteps.shown(flow, "the completed page", R.id.ticket_info_list);
		assertTrue(AppFixture.text(flow, R.id.ticket_info_list).contains(booking.pnr));
	}
}
