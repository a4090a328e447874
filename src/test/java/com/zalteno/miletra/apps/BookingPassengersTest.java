package com.zalteno.miletra.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BookingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: passenger details (cards, member lookup, checks), then the booking record and the payment choice, all with one total. */
@RunWith(RobolectricTestRunner.class)
public class BookingPassengersTest {

	@Test
	public void cardsMemberLookupBookingRecordAndPaymentChoice() throws Exception {
		PageBookingController flow = BookingSteps.toPassengers(0, 1);
		List<PageBookingMemberInfoItemView> cards = BookingSteps.cards(flow);
		assertEquals(2, cards.size());
		assertTrue(cards.get(0).emailField.isShown());
		assertTrue(!cards.get(1).emailField.isShown());
		// the sum: fares 12000 + 9000 out and 11000 + 8300 back, tax and Q (1500 out + 1300 back) for each of the two
		assertTrue(BookingSteps.<TextView>shown(flow, "the sum", R.id.flight_info).getText().toString().endsWith("(TWD): 45900.0"));

		// the member lookup: a wrong password gives the service's error, the right one fills the card
		lookup(flow, cards.get(0), "1234567890", "wrong");
		assertEquals("The member number or password is wrong.", AppFixture.alert(flow));
		AppFixture.alertClick(flow, R.id.done_button);
		lookup(flow, cards.get(0), "1234567890", "secret1");
		AppFixture.waitFor("the card filled", () -> cards.get(0).lastNameField.getText().toString().equals("CHEN"));
		assertEquals("MEI", cards.get(0).firstNameField.getText().toString());
		assertEquals("1985-04-12", cards.get(0).birthdayField.getText().toString());
		assertEquals(R.id.female_title, cards.get(0).titleGroup.getCheckedRadioButtonId());
		assertEquals("886", cards.get(0).phoneNationalCodeField.getText().toString());
		assertEquals("912345678", cards.get(0).phoneField.getText().toString());

		// the child's card is empty: its title is asked for first, then the other fields
		BookingSteps.next(flow);
		assertEquals(flow.getString(R.string.mobile_booking_member_info_title_empty_alert), AppFixture.alert(flow));
		AppFixture.alertClick(flow, R.id.done_button);
		cards.get(1).titleGroup.check(R.id.men_title);
		BookingSteps.next(flow);
		assertEquals(flow.getString(R.string.mobile_booking_member_info_err), AppFixture.alert(flow));
		AppFixture.alertClick(flow, R.id.done_button);
		BookingSteps.fill(cards.get(1), true, "chen", "xiao", "2018-06-01");
		BookingSteps.next(flow);

		// the booking record is made; the payment choice shows each passenger's price and the total
		ViewGroup prices = BookingSteps.shown(flow, "the payment choice", R.id.price_info_list);
		assertEquals(2, prices.getChildCount());
		assertEquals("CHEN MEI", ((TextView) prices.getChildAt(0).findViewById(R.id.pax_name)).getText().toString());
		assertEquals("25,800", ((TextView) prices.getChildAt(0).findViewById(R.id.subtotal)).getText().toString());
		assertEquals("CHEN XIAO", ((TextView) prices.getChildAt(1).findViewById(R.id.pax_name)).getText().toString());
		assertEquals("20,100", ((TextView) prices.getChildAt(1).findViewById(R.id.subtotal)).getText().toString());
		assertTrue(AppFixture.text(flow, R.id.total_price).endsWith("45,900"));
		assertEquals(View.VISIBLE, flow.findViewById(R.id.credit_card).getVisibility());
		BookingService.Booking booking = BookingSteps.bookingBackend().lastBooking();
		assertEquals(List.of("CHEN-MEI", "CHEN-XIAO"), booking.names);
		assertEquals(45900, booking.total);
	}

	@Test
	public void oneWaySumIsThePaymentsTotal() throws Exception {
		PageBookingController flow = BookingSteps.toPassengers(false, 0, 0);
		assertTrue(BookingSteps.<TextView>shown(flow, "the sum", R.id.flight_info).getText().toString().endsWith("(TWD): 13500.0"));
		BookingSteps.toPayment(flow);
		assertTrue(AppFixture.text(flow, R.id.total_price).endsWith("13,500"));
		assertEquals(13500, BookingSteps.bookingBackend().lastBooking().total);
	}

	/** Taps the card's member button and answers its dialog. */
	private static void lookup(PageBookingController aFlow, PageBookingMemberInfoItemView aCard, String aNumber, String aPassword) {
		AppFixture.press(aCard.dfpButton);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.username)).setText(aNumber);
		((TextView) dialog.findViewById(R.id.password)).setText(aPassword);
		AppFixture.press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}
}
