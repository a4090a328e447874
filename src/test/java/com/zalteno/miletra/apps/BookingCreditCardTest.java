package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import backend.BookingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: pay by credit card — token, card page, then unpaid ends in its error; paid (test only) confirms and issues. */
@RunWith(RobolectricTestRunner.class)
public class BookingCreditCardTest {

	@Test
	public void unpaidEndsInItsErrorAndBackToThePortal() throws Exception {
		PageBookingController flow = BookingSteps.toPayment();
		WebView card_page = openCardPage(flow);
		// the card page answers as if paid, but the back-end knows no payment was made
		redirect(card_page, "https://pay.example/AppCreditCard/ok.aspx");
		assertEquals("Payment was not made for this booking.", AppFixture.alert(flow));
		AppFixture.alertClick(flow, R.id.done_button);
		// the device's back key: give up the payment
		flow.onBackPressed();
		assertEquals(flow.getString(R.string.mobile_booking_sure_to_give_up_pay), AppFixture.alert(flow));
		AppFixture.alertClick(flow, R.id.cancel_button);
		assertTrue(flow.isFinishing());
	}

	@Test
	public void paidInTheTestConfirmsThenIssuesTheTickets() throws Exception {
		PageBookingController flow = BookingSteps.toPayment();
		WebView card_page = openCardPage(flow);
		BookingService backend = BookingSteps.bookingBackend();
		BookingService.Booking booking = backend.lastBooking();
		BookingSteps.markPaid(backend, booking.pnr, "VISA", "4111111111111111", "12/29", "DA MING WANG");
		redirect(card_page, "https://pay.example/AppCreditCard/ok.aspx");

		BookingSteps.shown(flow, "the confirm page", R.id.member_info_list);
		assertTrue(AppFixture.text(flow, R.id.member_info_list).contains("WANG"));
		assertTrue(AppFixture.shows(flow, "1111"));
		assertTrue(AppFixture.text(flow, R.id.total_price).endsWith("25,800"));
		BookingSteps.next(flow);

		BookingSteps.shown(flow, "the completed page", R.id.ticket_info_list);
		String tickets = AppFixture.text(flow, R.id.ticket_info_list);
		assertTrue(tickets, tickets.contains(booking.pnr));
		assertTrue(tickets, tickets.contains(booking.tickets.get(0)));
	}

	/** Taps "credit card": the token is fetched and the card page asked for with it. */
	static WebView openCardPage(PageBookingController aFlow) {
		AppFixture.click(aFlow, R.id.credit_card);
		WebView web = BookingSteps.shown(aFlow, "the card page", R.id.web_view);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://pay.example/AppCreditCard/CreditCardUS.aspx?TokenId=TK"));
		return web;
	}

	/** The web page sending the view to this address. */
	static void redirect(WebView aWeb, String aUrl) {
		shadowOf(aWeb).getWebViewClient().shouldOverrideUrlLoading(aWeb, aUrl);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
