/*
 * Runs a three-tab travel page: a portal with three booking lookups, plus lists of locally stored
 * flight-status and timetable subscriptions. The static _now_selected state decides which tab
 * onStart rebuilds, what adjustUIView puts on the shared title-bar right button, and what onClick
 * does with taps on that button, on rows and on delete buttons. Opening a row runs a service call
 * in an AsyncTask and pushes a result page. In edit mode, a row's delete button removes it from
 * its table. Booking lookups call MyFlightService in the background, parse the EmsNode reply
 * through resolve, and render it into _body with showPnrList or showDetail.
 */
package com.zalteno.miletra.apps;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miletra.cimobile.defs.SetWebview;
import com.miletra.cimobile.model.MyFlightCount;
import com.miletra.cimobile.service.FlightStatusService;
import com.miletra.cimobile.service.MyFlightService;
import com.miletra.cimobile.service.TimeTableService;
import com.miletra.cimobile.utils.DebugLogger;
import com.elnetec.apm.uem.mobile.android.ElnetecUEM;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.database.FlightSubscriberTable;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.database.TimeTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.DateTimeUtil;
import com.zalteno.util.NetworkUtil;
import com.zalteno.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The page is itself the OnClickListener for the title-bar right button, the list rows and the row
 * delete buttons. The single onClick tells them apart by identity with _button, by the current
 * state and by the type of each view's tag.
 */
public class PageMyTravelPortal extends AppNavigationPage implements OnClickListener {
	private static final String TAG = "PageMyTravelPortal";
	/**
	 * The activity's shared title-bar right button, cached by setRightButton. onClick compares the
	 * tapped view against it by identity to tell it from row taps.
	 */
	private View _button = null;
	/**
	 * The last parsed booking result. The PNR list item listener reads records from its vector by
	 * the tapped item's index.
	 */
	private MyFlight _my_flight = null;
	/**
	 * Picks the removal confirmation text in dialogContent: _button_my_flight selects the
	 * flight-status message and _button_timetable selects the timetable one. It is set on each tab
	 * switch and again in onStart.
	 */
	private String aLocation = "";
	private ViewGroup _top_button_group = null;
	private RadioGroup _radioGroup = null;
	private Button _loading_cancel = null;
	/**
	 * True while the delete buttons are shown. In that mode onClick acts only on delete-button
	 * taps and ignores row taps.
	 */
	private boolean _status_editable = false;
	/**
	 * Collects the delete button of every row built since onStart, so adjustUIView and controlEdit
	 * can show or hide all of them at once.
	 */
	private List<ImageButton> _delete = null;
	private Button _button_flight_status = null;
	private Button _button_my_flight = null;
	private Button _button_timetable = null;
	/**
	 * The three portal entries inflated by showMyFlight. ListenerMyFlightPortal and TouchListener
	 * tell them apart by identity.
	 */
	private ViewGroup _search_by_dynasty_card_number = null;
	private ViewGroup _search_by_booking = null;
	private ViewGroup _search_by_ticket_number = null;
	/**
	 * Form fields of the card-number and ticket-number search views. They stay null until
	 * ListenerMyFlightPortal inflates the matching view, and onClick reads them only in the
	 * matching query state.
	 */
	private EditText _password = null;
	private EditText _card_no = null;
	private EditText _pnr_id = null;
	private EditText _last_name = null;
	private EditText _first_name = null;
	private EditText _ticket_number = null;
	/**
	 * The single content container. Every show method clears it and inserts its own view tree.
	 */
	private LinearLayout _body = null;
	private TextView _watting_message = null;
	/**
	 * Rows loaded by the last showFlightStatusList or showTimetableList call. adjustUIView and
	 * controlEdit use its size to decide whether edit mode is offered.
	 */
	public ArrayList<ContentValues> _list_data = new ArrayList<ContentValues>();
	/**
	 * Web view and close bar of the booking search. Both are set when that view opens
	 * successfully.
	 */
	WebView mytravel_web = null;
	LinearLayout mytravel_web_viewclose = null;
	private PageMyTravelPortal _this = null;

	private static final int _BUTTON_HEIGHT = 40;
	private static final int _BUTTON_TEXT_SIZE = 16;

	/**
	 * Page states. The current one is kept in _now_selected.
	 */
	private enum SELECTED {
		NONE,
		PORTAL,
		MY_FLIGHT,
		FLIGHT_STATUS,
		TIMETABLE,
		QUERY_BY_CARD_NUMBER,
		QUERY_BY_PNR, QUERY_BY_TICKET_NUMBER, MY_FLIGHT_DETAIL, QUERY_BY_SELECT_PNR
	};

	/**
	 * Static, so the last chosen tab outlives this page instance and onStart rebuilds the same tab
	 * when the page is shown again. onBackPressed resets it to NONE only when it finishes the
	 * activity.
	 */
	private static SELECTED _now_selected = SELECTED.NONE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_my_travel_portal, container, false);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		_this = this;
		try {

			// Views are looked up here rather than in onCreateView, so every view field is null
			// before the first onStart. The whole setup is wrapped, so a failing lookup only
			// prints a stack trace and adjustUIView still runs.
			_top_button_group = (ViewGroup) findViewById(R.id.top_button);

			_loading_cancel = (Button) findViewById(R.id.loading_cancel);
			_loading_cancel.setOnClickListener(this);
			_watting_message = (TextView) findViewById(R.id.watting_message);

			setTitle(R.string.myflight);

			_button_flight_status = (Button) findViewById(R.id.button_flight_status);
			_button_my_flight = (Button) findViewById(R.id.button_my_flight);
			_button_timetable = (Button) findViewById(R.id.button_timetable);

			// One listener instance serves all three tab buttons and tells them apart by identity.
			ListenerTopButton linstener = new ListenerTopButton();
			_button_flight_status.setOnClickListener(linstener);
			_button_timetable.setOnClickListener(linstener);
			_button_my_flight.setOnClickListener(linstener);
			_body = (LinearLayout) findViewById(R.id.list);
			_body.setVisibility(View.VISIBLE);

			// A fresh list on each start, since the show methods below build new row views.
			_delete = new ArrayList<ImageButton>();

			// Rebuilds the tab held in the static state. aLocation is set here because it is an
			// instance field and starts empty on a new instance. All query states and
			// MY_FLIGHT_DETAIL fall back to the portal, since search forms and result views are
			// not rebuilt.
			switch (_now_selected) {
			case FLIGHT_STATUS:
				aLocation = "_button_my_flight";
				showFlightStatusList();
				break;
			case TIMETABLE:
				aLocation = "_button_timetable";
				showTimetableList();
				break;
			case QUERY_BY_CARD_NUMBER:
			case QUERY_BY_PNR:
			case QUERY_BY_TICKET_NUMBER:
			case MY_FLIGHT_DETAIL:
				showMyFlight();
				break;
			default:
				showMyFlight();
				break;
			}
		} catch (Throwable t) { t.printStackTrace(); }

		// Runs after the tab is built, so the right button matches both the restored state and the
		// _list_data just loaded.
		adjustUIView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title bar redraw in super hides the shared right button; set it again for this state.
		adjustUIView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reapplies the right-button state when the page becomes visible again, since other pages
		// use the same title-bar button.
		if (!hidden) adjustUIView();
	}

	private void setRightButton(String aText, boolean aHidden) {
		// The right button lives in the activity's title bar, not in this page's layout, so it is
		// looked up through getActivity().
		View right_item_view = getActivity().findViewById(R.id.navigation_titlebar_right_button);

		_button = right_item_view;
		// Hiding keeps the button's listener and text. When showing it, a null aText keeps
		// whatever label the button already has.
		if (aHidden) right_item_view.setVisibility(View.GONE);
		else {
			right_item_view.setOnClickListener(this);
			TextView text = (TextView) right_item_view.findViewById(R.id.text);
			if (aText != null) text.setText(aText);
			right_item_view.setVisibility(View.VISIBLE);
		}
	}

	private void adjustUIView() {
		// Always leaves edit mode first: the flag is cleared and every collected delete button is
		// hidden, so a state change never leaves delete buttons showing.
		_status_editable = false;
		if (_delete != null) for (ImageButton del : _delete) del.setVisibility(View.INVISIBLE);
		// The right button follows the state. It shows the search label for the card, PNR and
		// ticket states. For the two subscription tabs it shows edit when rows exist and is hidden
		// otherwise. It is hidden on the portal. NONE, PORTAL and the other states leave it
		// unchanged.
		if (_now_selected == SELECTED.QUERY_BY_CARD_NUMBER || _now_selected == SELECTED.QUERY_BY_PNR
				|| _now_selected == SELECTED.QUERY_BY_TICKET_NUMBER) {
			setRightButton(getString(R.string.search), false);
		} else if (_now_selected == SELECTED.FLIGHT_STATUS || _now_selected == SELECTED.TIMETABLE) {
			if (_list_data == null || _list_data.size() == 0) setRightButton(null, true);
			else setRightButton(getString(R.string.edit), false);
		} else if (_now_selected == SELECTED.MY_FLIGHT) setRightButton(null, true);
	}

	@Override
	public void onBackPressed() {
		// Card and booking searches first restore the title and tool bars, which the booking web
		// view hides, then fall through into the ticket case so all three return to the portal.
		// Any other state clears the stored tab to NONE, so the next visit opens the portal, and
		// finishes the activity.
		switch (_now_selected) {
		case QUERY_BY_CARD_NUMBER:
		case QUERY_BY_PNR:
			getActivity().findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.tool_bar).setVisibility(View.VISIBLE);
		case QUERY_BY_TICKET_NUMBER:
			showMyFlight();
			// PORTAL has no branch in adjustUIView, so the right button keeps the hidden state
			// that showMyFlight just set.
			_now_selected = SELECTED.PORTAL;
			break;
		default:
			_now_selected = SELECTED.NONE;
			getActivity().finish();
			break;
		}
		// Runs in both branches. The card-number result view and the booking web view hide this
		// group.
		_top_button_group.setVisibility(View.VISIBLE);
	}

	private void showMyFlight() {

		// Highlights the my-flight tab. The other tabs' text colours are reset by
		// ListenerTopButton, not here.
		_button_my_flight.setTextColor(Color.WHITE);
		_button_flight_status.setBackgroundResource(R.drawable.my_upbutton_w);
		_button_timetable.setBackgroundResource(R.drawable.my_upbutton_w);
		_button_my_flight.setBackgroundResource(R.drawable.my_upbutton_blue);

		// With a non-null root, inflate attaches the layout to _body and returns _body itself, so
		// the lookups below search the entries just added.
		_body.removeAllViews();
		View view = getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_booking_record_portal, _body);

		_search_by_dynasty_card_number = (ViewGroup) view.findViewById(R.id.search_by_dynasty_card_number);
		_search_by_booking = (ViewGroup) view.findViewById(R.id.search_by_booking);
		_search_by_ticket_number = (ViewGroup) view.findViewById(R.id.search_by_ticket_number);

		ListenerMyFlightPortal linstener2 = new ListenerMyFlightPortal();
		_search_by_dynasty_card_number.setOnClickListener(linstener2);
		_search_by_booking.setOnClickListener(linstener2);
		_search_by_ticket_number.setOnClickListener(linstener2);

		// The touch listener only swaps icons and colours. It returns false, so the click listener
		// set above still fires.
		TouchListener touchListener = new TouchListener();
		_search_by_dynasty_card_number.setOnTouchListener(touchListener);
		_search_by_booking.setOnTouchListener(touchListener);
		_search_by_ticket_number.setOnTouchListener(touchListener);

		MyFlightData.loadLoginData();

		// The portal has no right-button action.
		setRightButton(null, true);
	}

	private void showFlightStatusList() {
		_button_flight_status.setTextColor(Color.WHITE);
		_button_flight_status.setBackgroundResource(R.drawable.my_upbutton_blue);
		_button_timetable.setBackgroundResource(R.drawable.my_upbutton_w);
		_button_my_flight.setBackgroundResource(R.drawable.my_upbutton_w);
		// Loads all stored subscriptions and closes the table before any view work. A null or
		// empty result shows the no-record text and builds no rows.
		FlightSubscriberTable table = new FlightSubscriberTable(getActivity());
		_list_data = table.load(getActivity());
		table.close();
		if (_list_data == null || _list_data.size() == 0) {
			showNoRecord();
			return;
		}
		_body.removeAllViews();
		// Rows go into a vertical LinearLayout inside a ScrollView, so long lists scroll within
		// _body.
		ScrollView scrollView = new ScrollView(getActivity());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(layoutParams);
		LinearLayout layout = new LinearLayout(getActivity());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);
		_body.addView(scrollView);
		try {
			for (int x = 0; x < _list_data.size(); x++) {
				ContentValues data = _list_data.get(x);
				View view = getActivity().getLayoutInflater().inflate(R.layout.app_travel_management_element, null);
				// The row carries its ContentValues as its tag. onClick casts the tag back to open
				// the flight-status page.
				view.setOnClickListener(this);
				view.setTag(data);
				final ViewGroup body = (ViewGroup) view.findViewById(R.id.body);
				TextView flight_name = (TextView) view.findViewById(R.id.flight_name);
				TextView flight_number = (TextView) view.findViewById(R.id.flight_number);
				// flight_no is split after two characters, so AB123 shows AB and 123. A value
				// shorter than two characters throws, and the catch below stops adding further
				// rows.
				String flight_no = data.getAsString("flight_no");
				flight_name.setText(flight_no.subSequence(0, 2));
				flight_number.setText(flight_no.subSequence(2, flight_no.length()));

				TextView year = (TextView) view.findViewById(R.id.filght_dynamics_saep_schedule_year);
				TextView date = (TextView) view.findViewById(R.id.filght_dynamics_saep_schedule_data);
				// flight_date is read as yyyy-MM-dd. Characters 0 to 3 give the year, and
				// characters 5 to 9 give month and day with the dash turned into a slash, so MM-dd
				// shows as MM/dd. A value under ten characters throws and ends the loop.
				String flight_date = data.getAsString("flight_date");
				year.setText(flight_date.substring(0, 4));

				date.setText(flight_date.substring(5, 10).replace("-", "/"));

				// The delete button starts in the current edit state and is tagged with
				// subscriber_id as text. That string reaches cancelSubscribe and then
				// FlightSubscriberTable.delete. A missing id becomes the text null through
				// String.valueOf.
				ImageButton del = (ImageButton) view.findViewById(R.id.delete_flight);
				if (_status_editable) del.setVisibility(View.VISIBLE);
				else del.setVisibility(View.INVISIBLE);
				del.setOnClickListener(this);
				del.setTag(String.valueOf(data.getAsString("subscriber_id")));
				_delete.add(del);

				TextView view_1 = (TextView) view.findViewById(R.id.departure);
				view_1.setText(data.getAsString("departure_station_name"));

				TextView view_2 = (TextView) view.findViewById(R.id.aim);
				view_2.setText(data.getAsString("arrival_station_name"));

				// Pressed and moving states swap the row background. Returning false lets the
				// click through to onClick.
				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							body.setBackgroundResource(R.drawable.mylist_s_2);
							break;
						default:
							body.setBackgroundResource(R.drawable.mylist_s);
							break;
						}

						return false;
					}
				});
				layout.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showTimetableList() {
		_button_timetable.setTextColor(Color.WHITE);
		_button_flight_status.setBackgroundResource(R.drawable.my_upbutton_w);
		_button_timetable.setBackgroundResource(R.drawable.my_upbutton_blue);
		_button_my_flight.setBackgroundResource(R.drawable.my_upbutton_w);
		// Builds the list the same way as showFlightStatusList, but rows come from TimeTable and
		// the right button is set here directly: hidden when the list is empty, edit otherwise.
		TimeTable table = new TimeTable(getActivity());
		_list_data = table.load(getActivity());
		table.close();
		if (_list_data == null || _list_data.size() == 0) {
			showNoRecord();
			setRightButton(null, true);
			return;
		}
		setRightButton(getString(R.string.edit), false);
		_body.removeAllViews();
		ScrollView scrollView = new ScrollView(getActivity());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(layoutParams);
		LinearLayout layout = new LinearLayout(getActivity());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);
		_body.addView(scrollView);
		try {

			for (int x = 0; x < _list_data.size(); x++) {
				final ContentValues aData = _list_data.get(x);
				View view = getActivity().getLayoutInflater().inflate(
						R.layout.app_travel_management_flight_time_element, null);
				view.setOnClickListener(this);
				view.setTag(aData);

				TextView year = (TextView) view.findViewById(R.id.filght_dynamics_saep_schedule_year);
				TextView date = (TextView) view.findViewById(R.id.filght_dynamics_saep_schedule_data);
				String flight_date = aData.getAsString("flight_date");
				year.setText(flight_date.subSequence(0, 4));
				// Unlike the flight-status list, the month-day part keeps its dash here.
				date.setText(flight_date.subSequence(5, 10));

				final LinearLayout body = (LinearLayout) view.findViewById(R.id.right_body);

				// Tagged with table_id, the key that TimeTable.delete receives through
				// cancelSubscribe.
				ImageButton del = (ImageButton) view.findViewById(R.id.delete_flight);
				del.setVisibility(View.INVISIBLE);
				del.setOnClickListener(this);
				del.setTag(String.valueOf(aData.getAsString("table_id")));
				if (_status_editable) del.setVisibility(View.VISIBLE);
				else del.setVisibility(View.INVISIBLE);
				_delete.add(del);
				TextView view_1 = (TextView) view.findViewById(R.id.departure);
				// Each station label combines code and name through formatStringFromAirportCode.
				view_1.setText(formatStringFromAirportCode(aData.getAsString("departure_station"),
						aData.getAsString("departure_station_name")));
				TextView view_2 = (TextView) view.findViewById(R.id.aim);
				view_2.setText(formatStringFromAirportCode(aData.getAsString("arrival_station"),
						aData.getAsString("arrival_station_name")));

				view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View aView, MotionEvent aEvent) {
						switch (aEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							body.setBackgroundResource(R.drawable.mytravel_timetablelist_d);
							break;
						default:
							body.setBackgroundResource(R.drawable.mytravel_timetablelist_u);
							break;
						}
						return false;
					}
				});

				layout.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showNoRecord() {
		// Hiding the right button means edit mode cannot be entered on an empty list.
		setRightButton(null, true);
		_body.removeAllViews();
		TextView view = new TextView(getActivity());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(layoutParams);
		// 18 sp is converted to pixels with the display metrics, then applied as pixels. With a
		// scaled density of 2 this gives 36 px, the same size setTextSize(18) would produce.
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setText(getString(R.string.no_record));
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		_body.addView(view);
	}

	private void controlEdit() {
		// Toggles edit mode for the current list. With no rows it does nothing, and the flag keeps
		// its value. Showing the buttons sets the flag to true and hiding them sets it to false.
		// The flag then steers onClick between opening rows and deleting them.
		if (_list_data == null || _list_data.size() == 0) return;
		if (_status_editable) {

			for (int x = 0; x < _delete.size(); x++)
				_delete.get(x).setVisibility(View.INVISIBLE);

			_status_editable = false;
		} else {

			for (int x = 0; x < _delete.size(); x++) {

				_delete.get(x).setVisibility(View.VISIBLE);
			}
			_status_editable = true;
		}
	}

	@Override
	public void onClick(View aView) {

		// Each click handler in this class is bracketed by Callback.onClick_ENTER and
		// onClick_EXIT. The validation breaks below leave only the switch, so they still reach the
		// EXIT call.
		Callback.onClick_ENTER(aView);

		// Right-button tap. The action depends on the state; in the subscription tabs and the
		// other states it toggles edit mode.
		if (aView == _button) {
			switch (_now_selected) {
			case QUERY_BY_CARD_NUMBER:
				Util.hideKeyboard((ViewGroup) getView(), getActivity());
				queryByCardNumber();
				break;
			case QUERY_BY_PNR:
				break;
			case QUERY_BY_TICKET_NUMBER:
				Util.hideKeyboard((ViewGroup) getView(), getActivity());
				String ticketNumber = _ticket_number.getText().toString();
				String lastName = _last_name.getText().toString();
				String firstName = _first_name.getText().toString();
				// Validation order decides the message. All three fields blank gives the combined
				// prompt, then a blank ticket number, then either name blank. Whitespace-only
				// input counts as blank, but the untrimmed text is what gets sent.
				if (ticketNumber.trim().equals("") && lastName.trim().equals("") && firstName.trim().equals("")) {
					getDialogManager().alertConfirmMessage(
							getString(R.string.please_key_in_ticket_number_and_name));
					break;
				}
				if (ticketNumber.trim().equals("")) {
					getDialogManager().alertConfirmMessage(getString(R.string.please_key_in_ticket_number));
					break;
				}
				if (lastName.trim().equals("") || firstName.trim().equals("")) {
					getDialogManager().alertConfirmMessage(getString(R.string.please_key_in_name));
					break;
				}
				queryByTicketNumber(ticketNumber, lastName, firstName);
				break;
			default:
				controlEdit();
				break;
			}
		} else {
			// Any other view is a row or a delete button. Outside edit mode a tap opens the row,
			// but only with a network connection. Without one, a warning offers to open the
			// wireless settings screen.
			if (!_status_editable) {
				if (!NetworkUtil.checkInternetConnection(getActivity())) getDialogManager()
						.alertWarnningMessage(null, getString(R.string.alert_network_hint),
								getString(R.string.command_setup), new Runnable() {
					@Override
					public void run() {
						getActivity().startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
					}
				}, getString(R.string.command_cancel), null);
				else {
					// Only rows carry a ContentValues tag here, since delete buttons are invisible
					// outside edit mode.
					if (aView.getTag() != null) {
						_watting_message.setText(getString(R.string.alert_message_searching));
						if (_now_selected == SELECTED.TIMETABLE) {
							ContentValues data = (ContentValues) aView.getTag();
							// A timetable entry dated before yesterday is not queried. The
							// stale-entry notice is followed, once confirmed, by the no-results
							// notice.
							if (!checkDate(data)) {
								getDialogManager().alertConfirmMessage(
										getString(R.string.This_rasult_has_been_too_late_suggest_to_remove_it),
										new Runnable() {
							@Override
							public void run() {
								getDialogManager().alertConfirmMessage(
										getString(R.string.No_matching_results_were_found_Please_try_your_search_again));
							}
						});
							} else showTimetablePage((ContentValues) aView.getTag());
						} else if (_now_selected == SELECTED.FLIGHT_STATUS) {
							final ContentValues data = (ContentValues) aView.getTag();
							// A stale flight-status entry is still queried once the notice is
							// confirmed. data is final so the dialog callback can use it.
							if (!checkDate(data)) {
								getDialogManager().alertConfirmMessage(
										getString(R.string.This_rasult_has_been_too_late_suggest_to_remove_it),
										new Runnable() {
							@Override
							public void run() {
								showFlightStatusPage(data);
							}
						});
							} else showFlightStatusPage((ContentValues) aView.getTag());
						}
					}
				}
			} else {
				// In edit mode only delete buttons act, and row taps are ignored. The tag is the
				// subscriber_id or table_id string set when the row was built. Removal waits for
				// the confirm dialog.
				if (aView instanceof ImageButton && aView.getTag() != null) {
					final String id = aView.getTag().toString();
					getDialogManager().alertConfirmMessage(null, dialogContent(),
							getString(R.string.command_ok), new Runnable() {
						@Override
						public void run() {
							cancelSubscribe(id);
						}
					}, getString(R.string.command_cancel), null);
				}
			}
		}
		Callback.onClick_EXIT(aView);
	}

	private String dialogContent() {
		String content = "";
		// An aLocation matching neither value yields an empty message.
		if (aLocation.equals("_button_my_flight")) content = getString(R.string.be_sureto_remove_this_flight_status_subscript);
		else if (aLocation.equals("_button_timetable")) content = getString(R.string.be_sureto_remove_this_time_table_subscript);
		return content;
	}

	public void showFlightStatusPage(final ContentValues aData) {
		final FlightStatusService service = new FlightStatusService();
		final String fltno = aData.getAsString("flight_no");
		// The first two characters of flight_no go in as the carrier part, and the rest as the
		// number, as in the list rows.
		final String aircd = fltno.substring(0, 2);
		// subscriber_id is split on dashes. The first piece is sent twice as the date option, and
		// the last piece as the leading argument. For X-Y that is X and Y; with no dash, both are
		// the whole id.
		final String[] tmp = aData.getAsString("subscriber_id").split("-");
		Log.e("aData", "" + aData);
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				String DATE_OPTION = tmp[0];
				return service.getFlightInfo(getActivity(), tmp[tmp.length - 1], aircd, fltno.substring(2,
						fltno.length()), aData.getAsString("departure_station"),
						aData.getAsString("arrival_station"), aData.getAsString("flight_date"), DATE_OPTION,
						DATE_OPTION, "0");
			}

			@Override
			protected void onPostExecute(Map<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				// A cancelled service means the progress dialog's cancel action ran, so nothing is
				// shown.
				if (service.isCanceled()) { return; }

				getDialogManager().hideProgressDialog();

				// result must be present as a Boolean. Exactly one child in service_result opens
				// its detail page directly; zero or several children open the search-result list.
				// A null map only hides the progress dialog.
				if (aResultObj != null) {
					boolean result = (Boolean) aResultObj.get("result");
					if (result) {
						EmsNode service_result = (EmsNode) aResultObj.get("service_result");
						if (service_result.getChildSize() == 1) {
							EmsNode item_data = service_result.getChild(0);
							FlightStatusDetailPage page = new FlightStatusDetailPage();
							page.setData(item_data, tmp[tmp.length - 1], aircd, fltno,
									aData.getAsString("departure_station"),
									aData.getAsString("arrival_station"),
									aData.getAsString("flight_date"), "1", "1");
							getNavigationController().pushPage(page);
						} else {
							FlightStatusSearchResultPage page = new FlightStatusSearchResultPage();
							page.setData(service_result, tmp[tmp.length - 1], aircd, fltno,
									aData.getAsString("departure_station"),
									aData.getAsString("arrival_station"),
									aData.getAsString("flight_date"), "1", "1");
							getNavigationController().pushPage(page);
						}
					} else {
						String error_message = (String) aResultObj.get("error_message");
						getDialogManager().alertErrorMessage(error_message);
					}
				}
			}
		};

		// Shown before execute. Its cancel action cancels the service call, which onPostExecute
		// checks before showing anything.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		task.execute("");
	}

	private void showTimetablePage(final ContentValues aData) {
		final TimeTableService service = new TimeTableService();
		String dep = aData.getAsString("departure_station");
		String arr = aData.getAsString("arrival_station");
		final String flght_date = aData.getAsString("flight_date");
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				// The query uses the app language code, the stored date and the two station codes.
				return service.getTimeTableInfo(getActivity(), AppLanguage.getLanguageCodeType1(getActivity()),
						flght_date, dep, arr);
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				if (service.isCanceled()) { return; }

				getDialogManager().hideProgressDialog();

				if (aResultObj != null) {
					boolean result = (Boolean) aResultObj.get("result");
					if (result) {
						// service_result is cast to an ArrayList of EmsNode, the unchecked cast
						// the annotation covers, and handed to the result page as is.
						ArrayList<EmsNode> service_result = (ArrayList<EmsNode>) aResultObj.get("service_result");
						TimeTableSearchResultPage page = new TimeTableSearchResultPage();
						page.setData(flght_date, dep, arr, service_result, false);
						getNavigationController().pushPage(page);
					} else {
						String error_message = (String) aResultObj.get("error_message");
						getDialogManager().alertErrorMessage(error_message);
					}
				}
			}
		};
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		task.execute("");
	}

	private void cancelSubscribe(String aString) {

		// The current tab picks the table: FLIGHT_STATUS removes a flight subscription through
		// remove, and any other state removes a timetable row. After a successful delete the list
		// is rebuilt, which reloads _list_data. The edit flag is not cleared, so the new rows'
		// delete buttons appear in edit mode.
		if (_now_selected == SELECTED.FLIGHT_STATUS) {
			remove(aString);

		} else {

			TimeTable table = new TimeTable(getActivity());
			boolean result = table.delete(aString);
			table.close();
			if (result) {
				getDialogManager().alertConfirmMessage(getString(R.string.remove_success));
				showTimetableList();
			} else getDialogManager().alertConfirmMessage(getString(R.string.unknown_msg));

		}
	}

	private void remove(String aString) {
		// Unlike the timetable branch, a throw here is caught and logged, and the user sees the
		// generic message.
		try {

			FlightSubscriberTable table = new FlightSubscriberTable(getActivity());
			boolean result = table.delete(aString);
			table.close();
			if (result) {
				getDialogManager().alertConfirmMessage(getString(R.string.remove_success));
				showFlightStatusList();
			} else getDialogManager().alertConfirmMessage(getString(R.string.unknown_msg));

		} catch (Throwable aThrowable) {
			DebugLogger.println(TAG, aThrowable);
			getDialogManager().alertConfirmMessage(getString(R.string.unknown_msg));
		}
	}

	private void queryByCardNumber() {
		final ContentValues value = MemberProfileTable.loadMemberProfile(getActivity());
		String return_flag = value.getAsString("return_flag");
		final String cardID = _card_no.getText().toString();
		final String password = _password.getText().toString();
		// A non-empty return_flag in the stored member profile skips the input checks, so blank
		// fields may be sent.
		if (return_flag == null || return_flag.trim().length() == 0) {
			if (cardID.trim().equals("") && password.trim().equals("")) {
				getDialogManager().alertConfirmMessage(
						getString(R.string.please_key_in_member_number_and_password));
				return;
			}
			if (cardID.trim().equals("")) {
				getDialogManager().alertConfirmMessage(getString(R.string.please_key_in_member_number));
				return;
			}
			if (password.trim().equals("")) {
				getDialogManager().alertConfirmMessage(getString(R.string.please_key_in_password));
				return;
			}
		}

		// vector and myFlight are filled in onPostExecute on the main thread, and only then handed
		// to showPnrList.
		final Vector<MyFlightCount> vector = new Vector<MyFlightCount>();
		final MyFlight myFlight = new MyFlight();

		final MyFlightService service = new MyFlightService();
		final AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
					// device_id is sent with its dashes removed.
					HashMap<String, Object> result = service.queryByCardNumber(getActivity(), cardID, password,
						value.getAsString("device_id").replace("-", ""));
				// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a
				// cancelled search shows nothing. The null here also covers a cancel that lands
				// during the service call.
				if (isCancelled()) { result = null; }
				return result;
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				if (aResultObj != null) {
					try {
						// A false result with a non-empty error_message is shown and ends
						// handling. A false result without one still goes on to parse ems_node.
						if (!Boolean.parseBoolean(aResultObj.get("result").toString())) {
							if (aResultObj.get("error_message") != null) {
								String errorMessage = aResultObj.get("error_message").toString();
								if (!errorMessage.equals("")) {
									getDialogManager().hideProgressDialog();
									getDialogManager().alertErrorMessage(errorMessage);
									return;
								}
							}
						}

						// Each child of the ResultData node holds one MyFlight_Count record. A
						// missing node, a missing child or an unparsable Part throws, and the
						// catch turns that into the remote-access error.
						EmsNode response = (EmsNode) aResultObj.get("ems_node");
						response = response.searchNodeByName("ResultData");
						int size = response.getChildSize();
						for (int i = 0; i < size; i++) {
							EmsNode node = response.getChild(i);
							MyFlightCount myFlightCount = new MyFlightCount();
							resolve(myFlightCount, node.getChild("MyFlight_Count"));
							vector.add(myFlightCount);
							DebugLogger.println(TAG, myFlightCount.toString());
						}

						myFlight.vector = vector;

						MyFlightData.saveLoginData();
					} catch (Throwable t) {
						DebugLogger.println(TAG, t);
						getDialogManager().hideProgressDialog();
						getDialogManager().alertErrorMessage(
							getString(R.string.alert_message_searching_mis_remote_access_failed));
						return;
					}

					// Card results list the bookings. The tab buttons and the right button are
					// hidden, and picking a booking runs queryByPnr.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_top_button_group.setVisibility(View.GONE);
							_button.setVisibility(View.GONE);
							showPnrList(myFlight);
							getDialogManager().hideProgressDialog();
						}
					});
				} else {
					getDialogManager().hideProgressDialog();
					getDialogManager().alertErrorMessage(
						getString(R.string.alert_message_searching_mis_remote_access_failed));
				}
			}
		}.execute("");

		// Shown after execute, which still precedes onPostExecute, since that runs later on the
		// main thread. Its cancel action cancels the task and closes the dialog.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable() {
			@Override
			public void run() {
				task.cancel(true);
				getDialogManager().hideProgressDialog();
			}
		});
	}

	private void queryByPnr(final String aPnrID, final String aLastName, final String aFirstName) {
		final Vector<MyFlightCount> vector = new Vector<MyFlightCount>();
		final MyFlightService service = new MyFlightService();
		final MyFlight myFlight = new MyFlight();
		final AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				// The member profile is read on the background thread here, whereas the card
				// search reads it before starting.
				final ContentValues member_profile = MemberProfileTable.loadMemberProfile(getActivity());
				HashMap<String, Object> result = service.queryByPnr(getActivity(), aPnrID, aLastName, aFirstName,
						member_profile.getAsString("device_id").replace("-", ""));
				if (isCancelled()) { result = null; }
				return result;
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				if (aResultObj != null) {
					try {
						if (!Boolean.parseBoolean(aResultObj.get("result").toString())) {
							if (aResultObj.get("error_message") != null) {
								String errorMessage = aResultObj.get("error_message").toString();
								if (!errorMessage.equals("")) {
									getDialogManager().hideProgressDialog();
									getDialogManager().alertErrorMessage(errorMessage);
									return;
								}
							}
						}

						EmsNode response = (EmsNode) aResultObj.get("ems_node");
						// The whole response tree is kept, so showDetail's info buttons can look
						// up branch contact nodes by name.
						myFlight.emsNode = response;
						response = response.searchNodeByName("ResultData");
						int size = response.getChildSize();
						for (int i = 0; i < size; i++) {
							EmsNode node = response.getChild(i);
							MyFlightCount myFlightCount = new MyFlightCount();
							resolve(myFlightCount, node.getChild("MyFlight_Count"));
							vector.add(myFlightCount);
							DebugLogger.println(TAG, myFlightCount.toString());
						}

						myFlight.vector = vector;
						// Search inputs are kept in the static MyFlightData, which outlives page
						// instances and pre-fills the ticket form.
						MyFlightData._first_name = aFirstName;
						MyFlightData._last_name = aLastName;
						MyFlightData._pnr_id = aPnrID;
						MyFlightData.saveLoginData();
					} catch (Throwable t) {
						t.printStackTrace();
						getDialogManager().hideProgressDialog();
						getDialogManager().alertErrorMessage(
								getString(R.string.alert_message_searching_mis_remote_access_failed));
						return;
					}

					// Shows the detail and restores the tab buttons that the card-number result
					// view hid.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDetail(myFlight);
							_top_button_group.setVisibility(View.VISIBLE);
							getDialogManager().hideProgressDialog();
						}
					});

				} else {
					getDialogManager().hideProgressDialog();
					getDialogManager().alertErrorMessage(
							getString(R.string.alert_message_searching_mis_remote_access_failed));
				}
			}

		}.execute("");
		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable() {
			@Override
			public void run() {
				task.cancel(true);
				getDialogManager().hideProgressDialog();
			}
		});
	}

	private Vector queryByTicketNumber(final String aTicketNumber, final String aLastName, final String aFirstName) {
		// The returned vector is the one filled in onPostExecute. At return the task has only
		// started, so the vector is still empty.
		final Vector<MyFlightCount> vector = new Vector<MyFlightCount>();
		final MyFlight myFlight = new MyFlight();
		final MyFlightService service = new MyFlightService();
		final AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				final ContentValues member_profile = MemberProfileTable.loadMemberProfile(getActivity());
				HashMap<String, Object> result = service.queryByTicketNumber(getActivity(), aTicketNumber, aLastName,
						aFirstName, member_profile.getAsString("device_id").replace("-", ""));
				if (isCancelled()) { result = null; }
				return result;
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				if (aResultObj != null) {
					try {
						if (!Boolean.parseBoolean(aResultObj.get("result").toString())) {
							if (aResultObj.get("error_message") != null) {
								String errorMessage = aResultObj.get("error_message").toString();
								if (!errorMessage.equals("")) {
									getDialogManager().hideProgressDialog();
									getDialogManager().alertErrorMessage(errorMessage);
									return;
								}
							}
						}

						EmsNode response = (EmsNode) aResultObj.get("ems_node");
						myFlight.emsNode = response;
						response = response.searchNodeByName("ResultData");
						int size = response.getChildSize();
						for (int i = 0; i < size; i++) {
							EmsNode node = response.getChild(i);
							MyFlightCount myFlightCount = new MyFlightCount();
							resolve(myFlightCount, node.getChild("MyFlight_Count"));
							vector.add(myFlightCount);
							DebugLogger.println(TAG, myFlightCount.toString());
						}

						myFlight.vector = vector;
						MyFlightData._first_name = aFirstName;
						MyFlightData._last_name = aLastName;
						// Stores the ticket number where the PNR search stores the PNR id.
						MyFlightData._ticket_number = aTicketNumber;
						MyFlightData.saveLoginData();
					} catch (Throwable t) {
						t.printStackTrace();
						getDialogManager().hideProgressDialog();
						getDialogManager().alertErrorMessage(
								getString(R.string.alert_message_searching_mis_remote_access_failed));
						return;
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDetail(myFlight);
							_top_button_group.setVisibility(View.VISIBLE);
							getDialogManager().hideProgressDialog();
						}
					});
				} else {
					getDialogManager().hideProgressDialog();
					getDialogManager().alertErrorMessage(
							getString(R.string.alert_message_searching_mis_remote_access_failed));
				}
			}
		}.execute("");
		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable() {
			@Override
			public void run() {
				task.cancel(true);
				getDialogManager().hideProgressDialog();
			}
		});
		return vector;
	}

	protected void resolve(MyFlightCount aData, EmsNode aNode) {
		// Copies each known child of a MyFlight_Count node into the record. Absent children become
		// empty strings, and Part defaults to 1. A non-numeric Part throws NumberFormatException,
		// which the query callers report as a remote-access error.
		aData.setPart(Integer.parseInt(aNode.getChildValue("Part", "1")));
		aData.setMyPnr(aNode.getChildValue("My_Pnr", ""));
		aData.setMyName(aNode.getChildValue("My_Name", ""));
		aData.setMyTktNo(aNode.getChildValue("My_TktNo", ""));
		aData.setMyFlightNo(aNode.getChildValue("My_FlightNo", ""));
		aData.setMyOperated(aNode.getChildValue("My_Operated", ""));
		aData.setMyRbd(aNode.getChildValue("My_Rbd", ""));
		aData.setMySeat(aNode.getChildValue("My_Seat", ""));
		aData.setMyFltdt(aNode.getChildValue("My_Fltdt", ""));
		aData.setMyArrdt(aNode.getChildValue("My_Arrdt", ""));
		aData.setMyItinerary(aNode.getChildValue("My_Itinerary", ""));
		aData.setDepartureTerminal(aNode.getChildValue("Departure_Terminal", ""));
		aData.setArrivalTerminal(aNode.getChildValue("Arrival_Terminal", ""));
		aData.setMyTktCondition(aNode.getChildValue("My_TktCondition", ""));
		aData.setMyCabin(aNode.getChildValue("My_Cabin", ""));
		aData.setMyStationInfo(aNode.getChildValue("My_StationInfo", ""));
		aData.setMyIfTktFirst(aNode.getChildValue("My_IfTktFirst", ""));
		aData.setMyMeat(aNode.getChildValue("My_Meat", ""));
		aData.setMyTktStatus(aNode.getChildValue("My_TktStatus", ""));
		aData.setMyMail(aNode.getChildValue("My_Mail", ""));
	}

	private void showPnrList(MyFlight aData) {
		_my_flight = aData;
		Vector<MyFlightCount> aVector = _my_flight.vector;
		// An empty result only logs. The body, and the bars the caller hid, stay as they are.
		if (aVector.size() == 0) {
			logOut("[showPnrList] aVector size is zero.");
			return;
		}
		ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.app_my_travel_booking_record_pnr_list, null);
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.radio_group);

		_body.removeAllViews();
		_body.addView(view);

		// One selectable item per booking, tagged with its index in the vector and followed by a
		// separator image.
		for (int i = 0; i < aVector.size(); i++) {
			MyFlightCount data = aVector.get(i);
			View item = getRadioButtion(i, data.getMyPnr(), data.getMyFlightNo(), data.getMyItinerary(),
					data.getMyFltdt());
			item.setTag(String.valueOf(i));
			layout.addView(item);
			ImageView image = getSepratorImage();
			layout.addView(image);
		}
	}

	private ImageView getSepratorImage() {

		ImageView image = new ImageView(getActivity());
		// The separator spans the group width, with 15 dp side margins and 7 dp below.
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(Util.convertDipToPixel(getActivity(), 15), 0,
				Util.convertDipToPixel(getActivity(), 15), Util.convertDipToPixel(getActivity(), 7));
		image.setLayoutParams(lp);
		image.setImageResource(R.drawable.l_r04);
		image.setScaleType(ScaleType.CENTER_CROP);
		return image;
	}

	private TextView getDateTextView(String aDate) {
		TextView tv = new TextView(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(lp);
		tv.setText(aDate);
		// Opaque dark grey text at 12 sp in a monospace face.
		tv.setTextColor(0xFF373737);
		tv.setTextSize(12);
		tv.setTypeface(Typeface.MONOSPACE);
		return tv;
	}

	private LinearLayout getRadioButtion(int aId, final String aPnrId, String aFlightNumber, String aSegment,
			String aDate) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams biglayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A 20 dp left margin for the whole item. The inner padding of 10 is in raw pixels.
		biglayoutParams.setMargins(Util.convertDipToPixel(getActivity(), 20), 0, 0, 0);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setPadding(10, 0, 10, 0);
		layout.setLayoutParams(biglayoutParams);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setOrientation(LinearLayout.VERTICAL);
		DebugLogger.println(TAG, "set id:" + aId);
		// The list index doubles as the view id.
		layout.setId(aId);
		LinearLayout textLayout = new LinearLayout(getActivity());
		textLayout.setLayoutParams(layoutParams);
		textLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(textLayout);
		TextView view = new TextView(getActivity());
		view.setLayoutParams(layoutParams);
		// PNR, flight number and itinerary are joined by three spaces and shown in bold monospace.
		// The text view is tagged with the PNR.
		view.setText(aPnrId + "   " + aFlightNumber + "   " + aSegment);
		view.setTextColor(0xFF000000);
		view.setTextSize(18);
		view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		view.setTag(aPnrId);
		textLayout.addView(view);

		TextView tv = getDateTextView(aDate);
		layout.setClickable(true);

		layout.addView(tv);

		layout.setBackgroundResource(R.drawable.background_my_travel_my_flight_pnr_list_item);

		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View aView) {
				Callback.onClick_ENTER(aView);
				// The tag set by showPnrList is the item's index into _my_flight.vector.
				int id = Integer.parseInt(aView.getTag().toString());
				DebugLogger.println(TAG, id + "");
				MyFlightCount data = _my_flight.vector.get(id);
				// My_Name is split on the slash. The part before is passed as the last name and
				// the part after as the first name, so SURNAME/GIVEN gives SURNAME and GIVEN. A
				// name without a slash throws ArrayIndexOutOfBoundsException.
				String[] name = data.getMyName().split("/");
				queryByPnr(data.getMyPnr(), name[0], name[1]);
				Callback.onClick_EXIT(aView);
			}
		});
		return layout;
	}

	private void showDetail(final MyFlight aData) {
		_my_flight = aData;
		Vector<MyFlightCount> aVector = _my_flight.vector;
		// The right button is hidden before the empty check, so even an empty result leaves it
		// hidden.
		setRightButton(null, true);
		if (aVector.size() == 0) {
			logOut("[showDetail] aVector size is zero.");
			return;
		}

		ViewGroup view = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.app_my_travel_booking_record_detail, null);

		TextView myName = (TextView) view.findViewById(R.id.my_name);
		TextView myTktNo = (TextView) view.findViewById(R.id.my_tkt_no);
		myTktNo.setVisibility(View.GONE);
		TextView myPnr = (TextView) view.findViewById(R.id.my_pnr);

		// Name and PNR come from the first record only. Every record then becomes one segment row
		// below.
		MyFlightCount myFlightCount = aVector.get(0);
		myName.setText(":" + myFlightCount.getMyName());
		myPnr.setText(":" + myFlightCount.getMyPnr());

		ViewGroup list = (ViewGroup) view.findViewById(R.id.list);
		_body.removeAllViews();
		_body.addView(view);

		for (int i = 0; i < aVector.size(); i++) {
			MyFlightCount data = aVector.get(i);

			View item = getActivity().getLayoutInflater().inflate(
					R.layout.app_my_travel_booking_record_detail_element, null);
			ImageButton info = (ImageButton) item.findViewById(R.id.info_button);
			info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View aView) {
					Callback.onClick_ENTER(aView);
					// Contact lines come from the whole response tree, found by node name, and
					// each missing node becomes an empty string in the message. Every segment's
					// info button shows the same dialog. MyContact_Info_Count is only logged.
					EmsNode MyContact_Info_Count = aData.emsNode.searchNodeByName("MyContact_Info_Count");
					DebugLogger.println(TAG, "" + MyContact_Info_Count);
					String branch_Info;
					if (aData.emsNode.searchNodeByName("Branch_Info") == null) branch_Info = "";
					else branch_Info = aData.emsNode.searchNodeByName("Branch_Info").getValue();

					String branch_Adress;
					if (aData.emsNode.searchNodeByName("Branch_Adress") == null) branch_Adress = "";
					else branch_Adress = aData.emsNode.searchNodeByName("Branch_Adress").getValue();

					String Branch_Phone;
					if (aData.emsNode.searchNodeByName("Branch_Phone") == null) Branch_Phone = "";
					else Branch_Phone = aData.emsNode.searchNodeByName("Branch_Phone").getValue();

					String Branch_Fax;
					if (aData.emsNode.searchNodeByName("Branch_Fax") == null) Branch_Fax = "";
					else Branch_Fax = aData.emsNode.searchNodeByName("Branch_Fax").getValue();

					String Branch_Booking_Phone;
					if (aData.emsNode.searchNodeByName("Branch_Booking_Phone") == null) Branch_Booking_Phone = "";
					else Branch_Booking_Phone = aData.emsNode.searchNodeByName("Branch_Booking_Phone").getValue();

					String s;
					if (aData.emsNode.searchNodeByName("Branch_Booking_Fax") == null) s = "";
					else s = aData.emsNode.searchNodeByName("Branch_Booking_Fax").getValue();

					String message = "%s\n%s\nPhone:%s\nFax:%s\nBooking Phone:%s\nBooking Fax:%s";
					getDialogManager().alertConfirmMessage(
							String.format(message, branch_Info, branch_Adress, Branch_Phone, Branch_Fax,
									Branch_Booking_Phone, s));
					Callback.onClick_EXIT(aView);
				}
			});
			info.setVisibility(View.VISIBLE);

			TextView flight_name_number = (TextView) item.findViewById(R.id.my_flight_no);

			TextView seat = (TextView) item.findViewById(R.id.my_seat);
			TextView cabin = (TextView) item.findViewById(R.id.my_cabin);
			TextView ticket_use = (TextView) item.findViewById(R.id.my_tkt_staus);

			flight_name_number.setText(data.getMyFlightNo());
			seat.setText(":" + data.getMySeat());
			cabin.setText(data.getMyCabin());
			ticket_use.setText(":" + data.getMyTktCondition());

			// Departure: first three letters of the itinerary
			View view1 = item.findViewById(R.id.view1);
			TextView location_name = (TextView) view1.findViewById(R.id.name);

			TextView time = (TextView) view1.findViewById(R.id.time);
			TextView year = (TextView) view1.findViewById(R.id.year);

			// An itinerary under three characters throws here, and one under six throws at the
			// arrival lookup. AAABBB shows AAA here and BBB for arrival.
			location_name.setText(data.getMyItinerary().substring(0, 3));
			// My_Fltdt must contain a space. The part before it fills the year view and the part
			// after fills the time view; without a space, datetime[1] throws.
			String[] datetime = data.getMyFltdt().split(" ");
			year.setText(datetime[0]);
			time.setText(datetime[1]);

			// Arrival: next three letters of the itinerary
			View view2 = item.findViewById(R.id.view2);
			TextView location_name2 = (TextView) view2.findViewById(R.id.name);

			TextView time2 = (TextView) view2.findViewById(R.id.time);
			TextView year2 = (TextView) view2.findViewById(R.id.year);

			location_name2.setText(data.getMyItinerary().substring(3, 6));
			// My_Arrdt is split the same way and needs a space as well.
			datetime = data.getMyArrdt().split(" ");
			year2.setText(datetime[0]);
			time2.setText(datetime[1]);

			list.addView(item);
		}

	}

	private void logOut(String aLog) {
		DebugLogger.println(aLog);
	}

	class ListenerTopButton implements OnClickListener {

		@Override
		public void onClick(View aView) {
			Callback.onClick_ENTER(aView);
			Util.hideKeyboard((ViewGroup) getView(), getActivity());
			// All three labels turn black, then the chosen tab's label turns white.
			_button_flight_status.setTextColor(Color.BLACK);
			_button_timetable.setTextColor(Color.BLACK);
			_button_my_flight.setTextColor(Color.BLACK);
			if (aView == _button_flight_status) {
				_now_selected = SELECTED.FLIGHT_STATUS;
				_button_flight_status.setTextColor(Color.WHITE);
				// Flight status uses aLocation _button_my_flight, which dialogContent maps to the
				// flight-status removal message.
				aLocation = "_button_my_flight";
				showFlightStatusList();
			} else if (aView == _button_timetable) {
				_now_selected = SELECTED.TIMETABLE;
				_button_timetable.setTextColor(Color.WHITE);
				aLocation = "_button_timetable";
				showTimetableList();
			} else {
				_now_selected = SELECTED.MY_FLIGHT;
				_button_my_flight.setTextColor(Color.WHITE);
				aLocation = "_button_my_flight";
				showMyFlight();
			}
			adjustUIView();
			// adjustUIView has just left edit mode. Setting the flag and calling controlEdit flips
			// it back to false and hides all delete buttons when _list_data has rows. With no
			// rows, controlEdit returns at once and the flag stays true.
			_status_editable = true;
			controlEdit();
			Callback.onClick_EXIT(aView);
		}

	}

	class ListenerMyFlightPortal implements OnClickListener {

		@Override
		public void onClick(View aView) {
			Callback.onClick_ENTER(aView);
			if (aView == _search_by_dynasty_card_number) {
				// Card search form. The card number is pre-filled from MyFlightData, and the
				// password is left blank.
				_now_selected = SELECTED.QUERY_BY_CARD_NUMBER;
				View view = getActivity().getLayoutInflater().inflate(
						R.layout.app_my_travel_search_by_dynasty_card_number, null);

				_card_no = (EditText) view.findViewById(R.id.card_no);
				_password = (EditText) view.findViewById(R.id.password);
				_card_no.setText(MyFlightData._card_no);
				// This label is replaced by adjustUIView at the end of onClick, which shows the
				// search label in this state.
				setRightButton(getString(R.string.edit), false);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				view.setLayoutParams(params);
				_body.removeAllViews();
				_body.addView(view);
			}
			else if (aView == _search_by_booking) {
				_now_selected = SELECTED.QUERY_BY_PNR;

				// A throw-away WebView, passed to registerWebView, is created only to read its
				// user-agent string. If that string contains the fixed marker below, the booking
				// page is not opened and a warning is shown, though _now_selected already holds
				// QUERY_BY_PNR.
				WebView testwebv = new WebView(getActivity());
				ElnetecUEM.registerWebView(testwebv);
				if (testwebv.getSettings().getUserAgentString().contains("534.30")) {
					getDialogManager().alertWarnningMessage(getString(R.string.alert_message_webviewversion),
							new Runnable() {
						@Override
						public void run() {
						}
					});
				} else {
					View view = getActivity().getLayoutInflater().inflate(R.layout.app_my_travel_search_by_pnr, null);
					try {
						// SetWebview sets up the web view with id mytravel_web from the inflated
						// layout. The title bar, tool bar and tab buttons are hidden so the page
						// fills the screen; the close bar and onBackPressed restore them. Any
						// exception is logged, and the body keeps the portal.
						SetWebview swv = new SetWebview(view, R.id.mytravel_web, "MyTravel",
								getActivity());
						mytravel_web = swv.getWebView();
						mytravel_web_viewclose = (LinearLayout) view.findViewById(R.id.mytravel_web_viewclose);
						mytravel_web.setVisibility(View.VISIBLE);
						mytravel_web_viewclose.setVisibility(View.VISIBLE);
						_top_button_group.setVisibility(View.GONE);
						getActivity().findViewById(R.id.title_bar).setVisibility(View.GONE);
						getActivity().findViewById(R.id.tool_bar).setVisibility(View.GONE);
						mytravel_web_viewclose.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View aView) {
								Callback.onClick_ENTER(aView);
								_top_button_group.setVisibility(View.VISIBLE);
								getActivity().findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
								getActivity().findViewById(R.id.tool_bar).setVisibility(View.VISIBLE);
								showMyFlight();

								Callback.onClick_EXIT(aView);
							}
						});

						_body.removeAllViews();
						_body.addView(view);
					} catch (Exception e) {
						Log.e("e", e.toString());
					}

				}
			} else {

				// Any other entry is the ticket-number search. Its three fields are pre-filled
				// from MyFlightData, which the last successful PNR or ticket search updated.
				_now_selected = SELECTED.QUERY_BY_TICKET_NUMBER;

				View view = getActivity().getLayoutInflater().inflate(
						R.layout.app_my_travel_search_by_ticket_number, null);

				_ticket_number = (EditText) view.findViewById(R.id.ticket_number);
				_last_name = (EditText) view.findViewById(R.id.last_name);
				_first_name = (EditText) view.findViewById(R.id.first_name);
				_ticket_number.setText(MyFlightData._ticket_number);
				_last_name.setText(MyFlightData._last_name);
				_first_name.setText(MyFlightData._first_name);
				setRightButton(getString(R.string.edit), false);
				_body.removeAllViews();
				_body.addView(view);
			}
			adjustUIView();
			Callback.onClick_EXIT(aView);
		}

	}

	class TouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View aView, MotionEvent aEvent) {
			// Each portal entry must contain title, icon and arrow views for the lookups below.
			ViewGroup layout = (ViewGroup) aView;
			TextView title = (TextView) layout.findViewById(R.id.title);
			ImageView icon = (ImageView) layout.findViewById(R.id.icon);
			ImageView arrow = (ImageView) layout.findViewById(R.id.arrow);
			switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Pressed or moving: the white icon variant for the touched entry, a white title
				// and arrow_1. Any other action restores the normal icon, a black title and
				// arrow_2. Returning false leaves the click to ListenerMyFlightPortal.
				if (aView == _search_by_dynasty_card_number) icon.setImageResource(R.drawable.myflight3_vip_w);
				else if (aView == _search_by_booking) icon.setImageResource(R.drawable.myflight3_number_w);
				else icon.setImageResource(R.drawable.myflight3_ticket_w);

				title.setTextColor(Color.WHITE);
				arrow.setImageResource(R.drawable.arrow_1);
				break;
			default:
				if (aView == _search_by_dynasty_card_number) icon.setImageResource(R.drawable.myflight3_vip);
				else if (aView == _search_by_booking) icon.setImageResource(R.drawable.myflight3_number);
				else icon.setImageResource(R.drawable.myflight3_ticket);

				title.setTextColor(Color.BLACK);
				arrow.setImageResource(R.drawable.arrow_2);
				break;
			}
			return false;
		}

	}

	/**
	 * Result of one booking query: the response tree, which PNR and ticket queries set and the
	 * card query does not, plus the parsed records in reply order.
	 */
	class MyFlight {
		public EmsNode emsNode = null;
		public Vector<MyFlightCount> vector = null;
		public int _select_index;
	}

	/**
	 * Static fields hold the last search inputs across page instances, and the search forms are
	 * pre-filled from them.
	 */
	private static class MyFlightData {
		public static String _card_no = "";
		public static String _pnr_id = "";
		public static String _last_name = "";
		public static String _first_name = "";
		public static String _ticket_number = "";

		public static void loadLoginData() {}

		public static void saveLoginData() {}
	}

	public void clear() {
		// Leaves edit mode by flag only. The delete buttons keep their current visibility.
		_status_editable = false;
	}

	// True when the flight date is yesterday or later.
	public static boolean checkDate(ContentValues aObject) {
		ContentValues data = aObject;
		String aDateString = data.getAsString("flight_date");
		long targetTime = 0;
		try {
			// Slashes become dashes before parsing, so yyyy/MM/dd and yyyy-MM-dd both reach
			// parseDateString. If parsing throws, targetTime stays 0, the epoch, which lies before
			// yesterday and gives false.
			targetTime = DateTimeUtil.parseDateString(aDateString.replace("/", "-")).getTime();
		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
		}
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTimeInMillis(targetTime);
		Calendar calendar = Calendar.getInstance();
		// calendar is now minus one day, with the time of day kept. A target with the same year
		// and day-of-year counts as yesterday and passes whatever its hours. Otherwise the target
		// must lie after that instant: a date two days back fails, and any time today or later
		// passes.
		calendar.add(Calendar.DATE, -1);
		if (calendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == targetCalendar.get(Calendar.DAY_OF_YEAR)) return true;
		return calendar.before(targetCalendar);
	}

	public String formatStringFromAirportCode(String aAirportCode, String aName) {
		// A null or empty code gives an empty string whatever the name. Otherwise a non-empty name
		// is appended after a space, so AAA with Name gives AAA Name, and an empty name leaves the
		// code alone. A null name with a non-empty code throws NullPointerException.
		if (aAirportCode == null || aAirportCode.length() == 0) aAirportCode = "";
		else if (aName.length() != 0) aAirportCode = String.format("%s %s", aAirportCode, aName);
		return aAirportCode;
	}
}
