/*
 * Confirmation page shown before a credit-card payment. onCreateView fills a passenger summary and
 * a list of flight segments from the shared booking instance through reloadData, and turns Back
 * into a give-up prompt. The titlebar "next" button clones the booking, stamps today's order date,
 * and runs MobileBookingService.issueTKTCredit on an AsyncTask while a cancellable progress dialog
 * is shown. A true result pushes PageBookingCompleted with the service's data; any other or null
 * result shows the server's ErrMsg or a generic message.
 */
package com.zalteno.miletra.apps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.service.MobileBookingService;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;
import com.zalteno.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class PageBookingPayConfirm extends PageBooking {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.pay_confirm);

		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.mobile_booking_do_pay;
		setTitlebarRightItem(right_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vRoot = inflater.inflate(R.layout.app_booking_pay_confirm, container, false);
		super.onCreate(savedInstanceState);

		// Any exception while filling the views is printed and swallowed, so the page still
		// appears, possibly only partly filled.
		try {
			this.reloadData(vRoot);

			// The root has to be focusable in touch mode, or the key listener below would not
			// receive the Back key.
			vRoot.setFocusableInTouchMode(true);
			vRoot.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back is consumed on both key down and key up so the default handling never
					// runs, but the prompt opens only on ACTION_UP, so one press shows it once.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							onPageBack();
						}
						return true;
					}
					return false;
				}
			});
		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
		}

		return vRoot;
	}

	/**
	 * Writes one "label:value" line per passenger, then the e-mail and phone of the first
	 * passenger only, then the card number. It also fills "total(currency):amount" into the price
	 * label. If either view or the booking data is missing, it returns without touching either
	 * label.
	 */
	private void loadMemberInfo(View aRoot) {
		TextView member_info_label = (TextView) aRoot.findViewById(R.id.member_info_list);
		if (member_info_label == null)
			return;

		TextView total_price_label = (TextView) aRoot.findViewById(R.id.total_price);
		if (total_price_label == null) {
			return;
		}

		CAOrderTicketInstance data = getDataInstance();
		if (data == null) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		int len = data.getMemberInfosSize();
		for (int i = 0; i < len; i++) {
			CAOrderTicketMemberInfo member_info = data.getMemberInfo(i);
			// The separator goes before every item except the first, so two passengers give
			// "Name:A B\nName:C D" with no leading or trailing newline.
			if (builder.length() > 0) {
				builder.append("\n");
			}

			builder.append(String.format("%s:%s %s", getString(R.string.passenger_name), member_info.getLastName(), member_info.getFirstName()));
		}

		CAOrderTicketMemberInfo first_member = null;
		if (data.getMemberInfosSize() > 0) {
			first_member = data.getMemberInfo(0);
		}

		if (first_member != null) {
			if (builder.length() > 0) {
				builder.append("\n");
			}

			builder.append(String.format("%s:%s", getString(R.string.email), first_member.getEmail()));

			// The e-mail line was just appended, so this check always passes and the phone number
			// lands on its own line.
			if (builder.length() > 0) {
				builder.append("\n");
			}

			builder.append(String.format("%s:%s", getString(R.string.mobile_booking_mobile_phone), first_member.getCallPhone()));
		}

		// An empty card number leaves the card line out entirely.
		if (data.getCardInfo().getNumber().length() > 0) {
			if (builder.length() > 0) {
				builder.append("\n");
			}

			builder.append(String.format("%s:%s", getString(R.string.mobile_booking_credit_card_number), data.getCardInfo().getNumber()));
		}

		member_info_label.setText(builder.toString());

		total_price_label.setText(String.format("%s(%s):%s", getString(R.string.total_price), data.getCurrency(), formatPrice(data.getTotalAmount())));
	}

	/**
	 * Appends one flight segment to aList. aIndex is the running position across both departure
	 * and return legs, and a dashed divider is inflated before every segment except the first.
	 */
	private void addflightItemView(LinearLayout aList, CAOrderTicketFlightPart aPart, int aIndex) {
		if (aIndex > 0) {
			this.getActivity().getLayoutInflater().inflate(R.layout.dash_line_divider, aList);
		}

		LinearLayout vParent = (LinearLayout) this.getActivity().getLayoutInflater().inflate(R.layout.app_booking_pay_confirm_item, null);
		vParent.setOrientation(LinearLayout.VERTICAL);
		aList.addView(vParent);

		TextView location_label = (TextView) vParent.findViewById(R.id.location);
		TextView detail_label = (TextView) vParent.findViewById(R.id.detail);

		String vDepartureAirportCode = aPart.getDepartureAirportCode();
		String vArrivalAirportCode = aPart.getArrivalAirportCode();
		String vLocation = String.format("%s:%s\n%s:%s", getString(R.string.page_flight_area_from), formatStringFromAirportCode(vDepartureAirportCode),
				getString(R.string.page_flight_area_to), formatStringFromAirportCode(vArrivalAirportCode));
		location_label.setText(vLocation);

		// Falls back to the carrier when no operating carrier is given. A missing stop-over shows
		// the "no vias" text instead of an airport name.
		String operate_by = aPart.getOperateBy();
		if (operate_by == null || operate_by.length() == 0) {
			operate_by = aPart.getCarrier();
		}
		String stopOverAirportCode = aPart.getStopOver();
		if (stopOverAirportCode == null || stopOverAirportCode.length() == 0) {
			stopOverAirportCode = getString(R.string.page_flight_route_no_vias);
		} else {
			stopOverAirportCode = formatStringFromAirportCode(stopOverAirportCode);
		}

		// Eight "label:value" lines with 17 %s slots; the departure and arrival times share one
		// line. The argument list below must stay in the same order and count.
		String vDetailFormat = "%s:%s\n%s:%s\n%s:%s\n%s:%s %s\n%s:%s\n%s:%s\n%s:%s\n%s:%s";
		String vDetail = String.format(vDetailFormat, getString(R.string.passenger), getPassengerCountString(), getString(R.string.departure_flight_number),
				aPart.getCarrier(), getString(R.string.flight_operating_by), operate_by, getString(R.string.departure_and_arrival_time), aPart.getDepartureTime(),
				aPart.getArrivalTime(), getString(R.string.page_flight_route_flight_duration), aPart.getTravel(), getString(R.string.stop_over), stopOverAirportCode,
				getString(R.string.cabin), getCabin(), getString(R.string.aircraft), aPart.getCraft());
		detail_label.setText(vDetail);
	}

	public void loadFlightData(View aRoot) {
		LinearLayout list = (LinearLayout) aRoot.findViewById(R.id.flight_info_list);
		if (list == null)
			return;

		// Clears earlier rows so that calling reloadData again does not duplicate segments.
		list.removeAllViews();

		CAOrderTicketInstance data = getDataInstance();
		if (data == null) {
			return;
		}

		// index keeps counting across both loops; with two departure segments and one return
		// segment, the return segment gets index 2 and so still gets a divider.
		int index = 0;
		for (int i = 0, len = data.getDepartureFlightsSize(); i < len; i++) {
			CAOrderTicketFlightData flight_data = data.getDepartureFlight(i);
			for (int j = 0, len2 = flight_data.getPartsSize(); j < len2; j++) {
				addflightItemView(list, flight_data.getPart(j), index);
				index++;
			}
		}

		for (int i = 0, len = data.getReturnFlightsSize(); i < len; i++) {
			CAOrderTicketFlightData flight_data = data.getReturnFlight(i);
			for (int j = 0, len2 = flight_data.getPartsSize(); j < len2; j++) {
				addflightItemView(list, flight_data.getPart(j), index);
				index++;
			}
		}

	}

	public void reloadData(View aRoot) {
		this.loadMemberInfo(aRoot);
		this.loadFlightData(aRoot);
	}

	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);

		// The request is built on a clone, so the order date set here is not written into the
		// page's own booking instance.
		CAOrderTicketInstance data = (CAOrderTicketInstance) getDataInstance().clone();
		// The order date is today's date from CalendarUtils, formatted as year-month-day joined by
		// dashes.
		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		data.setOrderDate(fmt.format(CalendarUtils.getCalendar().getTime()));

		final MobileBookingService service = new MobileBookingService();
		service.setData(data);
		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				return service.issueTKTCredit(getActivity(), "CREDIT");
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				// If the user cancelled through the progress dialog, this returns before hiding
				// the dialog or reporting any outcome.
				if (service.isCanceled()) {
					return;
				}

				getDialogManager().hideProgressDialog();

				if (aResultObj != null) {
					// The "result" value is compared by its string form; only "true", in any
					// letter case, counts as success.
					if (Boolean.parseBoolean(aResultObj.get("result").toString())) {
						PageBookingCompleted page = new PageBookingCompleted();
						page.setDataInstance(service.getData());
						getNavigationController().pushPage(page);
					} else {
						if (aResultObj.get("ErrMsg") != null) {
							getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
						} else {
							getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
						}
					}
				} else {
					getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
				}
			}
		};
		// The dialog is shown before execute so it covers the whole background call. Its cancel
		// action calls service.cancel(), which onPostExecute detects through isCanceled().
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {

			@Override
			public void run() {
				service.cancel();

			}
		});
		task.execute("");
	}

	/**
	 * Giving up pops back to the portal page. Continuing has an empty handler, so the dialog just
	 * closes and the user stays on this page.
	 */
	public void onPageBack() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.command_cancel));
		builder.setMessage(getString(R.string.mobile_booking_sure_to_give_up_pay));
		builder.setPositiveButton(R.string.mobile_booking_command_give_up, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				popToPortal();
			}
		});
		builder.setNegativeButton(R.string.mobile_booking_command_continue, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
