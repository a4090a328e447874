package com.zalteno.miletra.apps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.BookingService;

import com.zalteno.ui.component.CalendarSelector;
import com.zalteno.util.CalendarUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps of the booking jobs as a person takes them, shared by the booking tests. */
public class BookingSteps {

	private static ActivityController<PageBookingPortalController> _portal;

	/** Home's "mobile booking" opened and the portal page shown behind the licence. */
	public static PageBookingPortalController openPortal() throws Exception {
		AppFixture.behindLicence();
		// from the app's start (CILaunch sets up the calendar the date page shows), notice already agreed
		RuntimeEnvironment.getApplication().getSharedPreferences("CILaunch", 0).edit().putBoolean("FIRST_LAUNCH", false).commit();
		CILaunch launch = Robolectric.buildActivity(CILaunch.class).setup().get();
		Home home = AppFixture.next(launch, Home.class);
		AppFixture.pressLabel(home, R.string.mobile_booking);
		_portal = Robolectric.buildActivity(PageBookingPortalController.class, AppFixture.startedIntent(home, PageBookingPortalController.class)).setup();
		PageBookingPortalController portal = _portal.get();
		AppFixture.waitFor("the booking portal", () -> portal.findViewById(R.id.departure) != null);
		return portal;
	}

	/** Taps a station button of the portal, picks the code in the airport selector and returns to the portal. */
	public static void pickStation(PageBookingPortalController aPortal, int aButton, String aCode) {
		AppFixture.click(aPortal, aButton);
		Intent request = AppFixture.startedIntent(aPortal, AirportSelectorPage.class);
		_portal.pause().stop();
		AirportSelectorPage selector = Robolectric.buildActivity(AirportSelectorPage.class, request).setup().get();
		((EditText) selector.findViewById(R.id.search_field)).setText(aCode);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = selector.findViewById(R.id.list_view);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView code = row.findViewById(R.id.stn_code);
			if (code != null && code.getText().toString().equals(aCode)) {
				AppFixture.pressRow(list, i);
				shadowOf(aPortal).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
				_portal.start().resume();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("station " + aCode + " not offered");
	}

	/** The codes the airport selector offers after tapping this portal button; the selector is left unanswered. */
	public static String offered(PageBookingPortalController aPortal, int aButton) {
		AppFixture.click(aPortal, aButton);
		Intent request = AppFixture.startedIntent(aPortal, AirportSelectorPage.class);
		AirportSelectorPage selector = Robolectric.buildActivity(AirportSelectorPage.class, request).setup().get();
		ListView list = selector.findViewById(R.id.list_view);
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView code = list.getAdapter().getView(i, null, list).findViewById(R.id.stn_code);
			if (code != null) {
				codes.append(codes.length() == 0 ? "" : " ").append(code.getText());
			}
		}
		return codes.toString();
	}

	public static String date(int aDaysFromToday) {
		Calendar day = CalendarUtils.getCalendar();
		day.add(Calendar.DATE, aDaysFromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/** Opens the date page from the portal, taps the days (days from today) on its calendar and presses done. */
	public static void pickDates(PageBookingPortalController aPortal, int... aDays) throws Exception {
		AppFixture.click(aPortal, R.id.departure_date);
		AppFixture.waitFor("the calendar", () -> aPortal.findViewById(R.id.calendar) != null);
		CalendarSelector calendar = aPortal.findViewById(R.id.calendar);
		for (int days : aDays) {
			Calendar day = CalendarUtils.getCalendar();
			day.add(Calendar.DATE, days);
			tapDay(calendar, day);
		}
		next(aPortal);
		AppFixture.waitFor("the portal again", () -> aPortal.findViewById(R.id.calendar) == null);
	}

	/** Taps a day on the calendar: "<" or ">" until its title shows the day's month, then the day's cell of that month. */
	static void tapDay(CalendarSelector aCalendar, Calendar aDay) {
		String month = new SimpleDateFormat("yyyy MM").format(aDay.getTime());
		for (String shown = title(aCalendar); !shown.equals(month); shown = title(aCalendar)) {
			AppFixture.tap(AppFixture.labelled(aCalendar, month.compareTo(shown) > 0 ? ">" : "<"));
			// the month rolls in
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
		List<TextView> cells = AppFixture.textViews(aCalendar);
		cells.removeIf(cell -> !(cell.getParent().getParent() instanceof com.zalteno.ui.component.CalendarView));
		int first = 0;
		while (!cells.get(first).getText().toString().equals("01")) {
			first++;
		}
		AppFixture.tap(cells.get(first + aDay.get(Calendar.DAY_OF_MONTH) - 1));
	}

	private static String title(CalendarSelector aCalendar) {
		return AppFixture.textViews(aCalendar).stream().map(text -> text.getText().toString()).filter(text -> text.matches("\\d{4} \\d{2}")).findFirst().get();
	}

	/** The title bar's right item ("next", "done", "pay") of the page shown. */
	public static void next(Activity aActivity) {
		AppFixture.click(aActivity, R.id.navigation_titlebar_right_button);
	}

	/** Picks an item of the list dialog (cabin, search method) opened by this button. */
	@SuppressWarnings("deprecation")
	public static void choose(Activity aActivity, int aButton, int aItem) {
		AppFixture.click(aActivity, aButton);
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		shadowOf(dialog).clickOnItem(aItem);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the passenger page, taps "+" on the adult row and the child row this many times and presses next. */
	public static void passengers(PageBookingPortalController aPortal, int aAdultPlus, int aChildPlus) {
		AppFixture.click(aPortal, R.id.ticket);
		AppFixture.waitFor("the passenger page", () -> aPortal.findViewById(R.id.plus) != null);
		android.view.ViewGroup list = aPortal.findViewById(R.id.list);
		for (int i = 0; i < aAdultPlus; i++) {
			AppFixture.press(list.getChildAt(0).findViewById(R.id.plus));
		}
		for (int i = 0; i < aChildPlus; i++) {
			AppFixture.press(list.getChildAt(1).findViewById(R.id.plus));
		}
		next(aPortal);
		AppFixture.waitFor("the portal again", () -> aPortal.findViewById(R.id.plus) == null);
	}

	/** The search form filled: round trip TPE-NRT in 7 and 14 days, one adult, economy; then the search method. */
	public static PageBookingPortalController searchForm(int aSearchMethod) throws Exception {
		return searchForm(aSearchMethod, 7, 14);
	}

	public static PageBookingPortalController searchForm(int aSearchMethod, int aDeparture, int aReturn) throws Exception {
		PageBookingPortalController portal = openPortal();
		pickStation(portal, R.id.departure, "TPE");
		pickStation(portal, R.id.arrival, "NRT");
		pickDates(portal, aDeparture, aReturn);
		choose(portal, R.id.search_condition, aSearchMethod);
		return portal;
	}

	/** Runs the search and shows the booking flow activity it starts. */
	public static PageBookingController search(PageBookingPortalController aPortal) {
		next(aPortal);
		return AppFixture.next(aPortal, PageBookingController.class);
	}

	/**
	 * Round trip TPE-NRT by flight (CI106 out on a Tuesday, Thursday or Saturday, CI101 back a week later) with one adult
	 * and these extra passengers, flights and fares taken as offered: the passenger page with its cards.
	 */
	public static PageBookingController toPassengers(int aAdultPlus, int aChildPlus) throws Exception {
		return toPassengers(true, aAdultPlus, aChildPlus);
	}

	/** The same, or one way (CI106 only) when aReturn is false. */
	public static PageBookingController toPassengers(boolean aReturn, int aAdultPlus, int aChildPlus) throws Exception {
		int out = dayOn(7, "246");
		PageBookingPortalController portal = openPortal();
		pickStation(portal, R.id.departure, "TPE");
		pickStation(portal, R.id.arrival, "NRT");
		if (!aReturn) {
			AppFixture.click(portal, R.id.one_way);
		}
		pickDates(portal, aReturn ? new int[] { out, out + 7 } : new int[] { out });
		passengers(portal, aAdultPlus, aChildPlus);
		PageBookingController flow = search(portal);
		ListView departures = shown(flow, "the departure flights", R.id.list);
		tapFlight(departures, 1);
		next(flow);
		if (aReturn) {
			AppFixture.waitFor("the return flights", () -> shown(flow, "list", R.id.list) != departures);
			next(flow);
		}
		shown(flow, "the fares", R.id.price_info);
		next(flow);
		int count = 1 + aAdultPlus + aChildPlus;
		AppFixture.waitFor("the passenger cards", () -> cards(flow).size() == count);
		return flow;
	}

	/** Fills a passenger card as a person types it (title: male or female radio). */
	public static void fill(PageBookingMemberInfoItemView aCard, boolean aMale, String aLast, String aFirst, String aBirthday) {
		aCard.titleGroup.check(aMale ? R.id.men_title : R.id.female_title);
		aCard.lastNameField.setText(aLast);
		aCard.firstNameField.setText(aFirst);
		aCard.birthdayField.setText(aBirthday);
	}

	/** The round trip of one adult (toPassengers) on to the payment page. */
	public static PageBookingController toPayment() throws Exception {
		return toPayment(toPassengers(0, 0));
	}

	/** The passenger page of one adult filled with its contact, "next" pressed: the payment page. */
	public static PageBookingController toPayment(PageBookingController aFlow) {
		PageBookingMemberInfoItemView card = cards(aFlow).get(0);
		fill(card, true, "wang", "da ming", "1980-02-03");
		card.emailField.setText("da.ming@example.com");
		card.phoneNationalCodeField.setText("886");
		card.phoneField.setText("911222333");
		next(aFlow);
		shown(aFlow, "the payment choice", R.id.price_info_view);
		return aFlow;
	}

	/** Test only: the payment a person would make on the card or PayPal page, recorded on the booking stand-in. */
	public static void markPaid(BookingService aBackend, String aPnr, String aCardType, String aCardNumber, String aCardExpiry, String aCardHolder) {
		BookingService.Booking booking = aBackend.booking(aPnr);
		booking.cardType = aCardType;
		booking.cardNumber = aCardNumber;
		booking.cardExpiry = aCardExpiry;
		booking.cardHolder = aCardHolder;
		booking.approveCode = "A100001";
		booking.paid = true;
	}

	/** The booking stand-in of the running back-end (for test-only calls such as markPaid). */
	@SuppressWarnings("unchecked")
	public static BookingService bookingBackend() throws Exception {
		BackendServer server = AppFixture.backend();
		Field field = BackendServer.class.getDeclaredField("_services");
		field.setAccessible(true);
		for (Object service : (List<Object>) field.get(server)) {
			if (service instanceof BookingService) {
				return (BookingService) service;
			}
		}
		throw new AssertionError("no booking service");
	}

	/** The shown view with this id (pages below the top one keep their views), waited for. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T shown(Activity aActivity, String aWhat, int aId) {
		Object[] found = new Object[1];
		AppFixture.waitFor(aWhat, () -> (found[0] = find(aActivity.getWindow().getDecorView(), aId)) != null);
		return (T) found[0];
	}

	private static View find(View aView, int aId) {
		if (!aView.isShown()) {
			return null;
		}
		if (aView.getId() == aId) {
			return aView;
		}
		if (aView instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) aView).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) aView).getChildAt(i), aId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The passenger cards the passenger page shows. */
	public static List<PageBookingMemberInfoItemView> cards(Activity aActivity) {
		List<PageBookingMemberInfoItemView> cards = new java.util.ArrayList<>();
		collect(aActivity.getWindow().getDecorView(), cards);
		return cards;
	}

	private static void collect(View aView, List<PageBookingMemberInfoItemView> aCards) {
		if (aView instanceof PageBookingMemberInfoItemView && aView.isShown()) {
			aCards.add((PageBookingMemberInfoItemView) aView);
		} else if (aView instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) aView).getChildCount(); i++) {
				collect(((android.view.ViewGroup) aView).getChildAt(i), aCards);
			}
		}
	}

	/** The flights a plane page lists (first leg's carrier of each row). */
	public static String flights(ListView aList) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < aList.getAdapter().getCount(); i++) {
			TextView title = aList.getAdapter().getView(i, null, aList).findViewById(R.id.title);
			sb.append(sb.length() == 0 ? "" : " ").append(title.getText());
		}
		return sb.toString();
	}

	/** Taps row i of a plane page's list. */
	public static void tapFlight(ListView aList, int i) {
		AppFixture.pressRow(aList, i);
	}

	/** The fares a price list shows ("group price" per row, rows left visible). */
	public static String fares(android.view.ViewGroup aList) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < aList.getChildCount(); i++) {
			if (aList.getChildAt(i) instanceof PageBookingSelectOneWayPriceItemView && aList.getChildAt(i).getVisibility() == View.VISIBLE) {
				PageBookingSelectOneWayPriceItemView item = (PageBookingSelectOneWayPriceItemView) aList.getChildAt(i);
				sb.append(sb.length() == 0 ? "" : ", ").append(item.priceLabel.getText());
			}
		}
		return sb.toString();
	}

	/** Taps the radio of the i-th fare row of a price list. */
	public static void tapFare(android.view.ViewGroup aList, int i) {
		int n = 0;
		for (int c = 0; c < aList.getChildCount(); c++) {
			if (aList.getChildAt(c) instanceof PageBookingSelectOneWayPriceItemView && n++ == i) {
				AppFixture.press(((PageBookingSelectOneWayPriceItemView) aList.getChildAt(c)).icon);
				return;
			}
		}
		fail("no fare row " + i);
	}

	/** Days from today to the first day at or after aFrom whose ISO weekday (1 = Monday) is one of these. */
	public static int dayOn(int aFrom, String aWeekdays) {
		for (int d = aFrom;; d++) {
			if (aWeekdays.contains(String.valueOf(java.time.LocalDate.now().plusDays(d).getDayOfWeek().getValue()))) {
				return d;
			}
		}
	}

	/** Waits until a view with this id is shown in the activity. */
	public static void waitForView(Activity aActivity, String aWhat, int aId) {
		AppFixture.waitFor(aWhat, () -> aActivity.findViewById(aId) != null && aActivity.findViewById(aId).isShown());
	}
}
