/*
 * Lets the user pick a departure date, and for round trips a return date, on a calendar limited to
 * today through one year ahead. The choice is written back to the shared ticket instance when the
 * title bar "done" item is pressed. initialCalendarSelector seeds the dates from the instance's
 * "yyyy-MM-dd" strings, and each calendar tap goes through pushCalendar to update the two date
 * fields. refreshView then redraws the calendar's selected range and the summary text views. Those
 * text view fields are set in onCreateView, so the refresh and set*Text methods need the view to
 * exist first.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.app.AppBarButtonItem;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.ui.component.CalendarChoiceListener;
import com.zalteno.ui.component.CalendarSelector;
import com.zalteno.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PageBookingSelectDate extends PageBooking {
	// ==================================================
	// member variables
	// ==================================================

	private Calendar				_return_date				= null;
	/**
	 * A null return date means either a one-way trip or a round trip where only one end has been
	 * picked.
	 */
	private Calendar				_departure_date				= null;

	private SimpleDateFormat		_year_formatter				= new SimpleDateFormat("yyyy");
	private SimpleDateFormat		_month_day_formatter		= new SimpleDateFormat("MM/dd");

	/**
	 * Used both to parse the instance's stored dates and to write the chosen dates back, so both
	 * sides use the same "yyyy-MM-dd" form.
	 */
	private SimpleDateFormat		_formatter					= new SimpleDateFormat("yyyy-MM-dd");

	private TextView				_text_start_date			= null;
	private TextView				_text_start_year			= null;
	private TextView				_text_totalday				= null;
	private TextView				_text_end_date				= null;
	private TextView				_text_end_year				= null;
	private LinearLayout			_str_date_linear			= null;

	private LinearLayout			_end_date_linear			= null;

	private LinearLayout			_total_day_linear			= null;

	private CalendarSelector		_calendar					= null;

	// ==================================================
	// inherited methods
	// ==================================================
	public PageBookingSelectDate() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "done";
		right_item.textStringId = R.string.done;
		setTitlebarRightItem(right_item);

		// set Page Title
		setTitle(R.string.select_date);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// inflate layout
		View view = inflater.inflate(R.layout.app_booking_select_date, container, false);
		super.onCreate(savedInstanceState);

		_text_start_date = (TextView)view.findViewById(R.id.Start_Date);
		_text_start_year = (TextView)view.findViewById(R.id.Start_Year);
		_text_totalday = (TextView)view.findViewById(R.id.Total_Day);
		_text_end_date = (TextView)view.findViewById(R.id.End_Date);
		_text_end_year = (TextView)view.findViewById(R.id.End_Year);

		_str_date_linear = (LinearLayout)view.findViewById(R.id.start_date_linearlayout);

		_end_date_linear = (LinearLayout)view.findViewById(R.id.end_date_linearlayout);
		_total_day_linear = (LinearLayout)view.findViewById(R.id.total_day_linearlayout);

		// A one-way trip hides the return and total-day blocks, since refreshView never fills them
		// in that case.
		if(getDataInstance().getContainsReturn()) {
			_str_date_linear.setVisibility(View.VISIBLE);
			_end_date_linear.setVisibility(View.VISIBLE);
			_total_day_linear.setVisibility(View.VISIBLE);
		} else {
			_str_date_linear.setVisibility(View.VISIBLE);
			_end_date_linear.setVisibility(View.GONE);
			_total_day_linear.setVisibility(View.GONE);
		} // if

		initialCalendarSelector(view);

		return view;
	}

	// ==================================================
	// private method
	// ==================================================
	private void pushCalendar(Calendar aCalendar) {
		CAOrderTicketInstance ticket_instance = getDataInstance();

		// On a round trip, a tap when both dates or neither date is set starts a new range. When
		// exactly one date is set, the earlier of the two dates becomes the departure. For
		// example, with departure on the 10th, tapping the 5th gives departure 5th and return
		// 10th. Tapping the same day gives the same date for both.
		if(ticket_instance.getContainsReturn()) {
			if((_departure_date != null && _return_date != null) ||
					(_departure_date == null && _return_date == null)) {
				_departure_date = aCalendar;
				_return_date = null;
			} else {
				Calendar base_calendar = _departure_date != null ?
					_departure_date : _return_date;
				if(base_calendar.after(aCalendar)) {
					_departure_date = aCalendar;
					_return_date = base_calendar;
				} else {
					_departure_date = base_calendar;
					_return_date = aCalendar;
				} // if
			} // if
		} else {
			_departure_date = aCalendar;
			_return_date = null;
		} // if

		refreshView();
	}

	/**
	 * / Initial calendar selector
	 * 
	 */
	private void initialCalendarSelector(View aRoot) {

		_calendar = (CalendarSelector)aRoot.findViewById(R.id.calendar);

		Calendar mini_date = CalendarUtils.getCalendar();
		Calendar max_date = CalendarUtils.getCalendar();
		// The upper bound is one year from now.
		max_date.add(Calendar.YEAR, 1);

		_calendar.setMinimumAvailableDate(mini_date);
		_calendar.setMaximumAvailableDate(max_date);

		CAOrderTicketInstance ticket_instance = getDataInstance();

		if(ticket_instance.getContainsReturn()) {
			_departure_date = getCalendarFromString(ticket_instance.getDepartureDate());
			_return_date = getCalendarFromString(ticket_instance.getReturnDate());
		} else {
			_departure_date = getCalendarFromString(ticket_instance.getDepartureDate());
			_return_date = null;
		} // if

		// Falls back to today when the instance has no parseable departure date. The return date
		// may still be null.
		if(_departure_date == null) {
			_departure_date = CalendarUtils.getCalendar();
		} // if

		_calendar.setCalendarChoiceListener(new CalendarChoiceListener() {

			@Override
			public void onDateChoiced(Calendar aDate) {

				pushCalendar(aDate);
			}
		});

		// The calendar opens on the departure date.
		_calendar.setCalendar(_departure_date);

		refreshView();
	}

	private void refreshDepartureDate() {
		if(_departure_date == null) {
			_text_start_date.setText("- -");
			_text_start_year.setText("");
		} else {
			_text_start_date.setText(_month_day_formatter.format(_departure_date.getTime()));
			_text_start_year.setText(_year_formatter.format(_departure_date.getTime()));
		} // if
	}

	private void refreshReturnDate() {
		if(_return_date == null) {
			_text_end_date.setText("- -");
			_text_end_year.setText("");
		} else {
			_text_end_date.setText(_month_day_formatter.format(_return_date.getTime()));
			_text_end_year.setText(_year_formatter.format(_return_date.getTime()));
		} // if
	}

	private void refreshTotal() {
		if(_departure_date == null || _return_date == null) {
			_text_totalday.setText("- - ");
		} else {
			long total_second = (_return_date.getTimeInMillis() - _departure_date.getTimeInMillis()) / 1000;

			// add 12 hours to round to the nearest day
			total_second += 24 * 60 * 60 / 2;

			// Days are rounded to the nearest whole day. For example, a gap of 36 hours is 129600
			// s, plus 43200 gives 172800, and dividing by 86400 gives 2 days.
			long total_count = total_second / (24 * 60 * 60);

			_text_totalday.setText(String.format("%d %s", total_count, getString(R.string.day_count)));
		} // if
	}

	private void refreshView() {
		// A null return date leaves only the departure as the lower bound of the highlighted
		// range.
		_calendar.setMaximumSelectedDate(_return_date);
		_calendar.setMinimumSelectedDate(_departure_date);
		_calendar.refresh();

		CAOrderTicketInstance ticket_instance = getDataInstance();

		if(ticket_instance.getContainsReturn()) {
			refreshDepartureDate();
			refreshReturnDate();
			refreshTotal();
		} else {
			refreshDepartureDate();
		} // if

	}

	public void setStartText(String a_year, String a_date) {
		_text_start_year.setText(a_year);
		_text_start_date.setText(a_date);
	}

	public void setEndText(String a_year, String a_date) {
		_text_end_year.setText(a_year);
		_text_end_date.setText(a_date);
	}

	public void setTotalText(String a_totalday) {
		_text_totalday.setText(a_totalday);
	}

	/**
	 * Get calendar form string
	 * 
	 * @param aDateString
	 * @return
	 */
	private Calendar getCalendarFromString(String aDateString) {
		Calendar calendar;

		// Returns null for an empty or null string. A parse failure is printed and also gives
		// null.
		if(aDateString == null || aDateString.length() == 0) {
			return null;
		} // if

		try {
			calendar = CalendarUtils.getCalendar();

			Date date = _formatter.parse(aDateString);

			calendar.setTime(date);

			return calendar;
		} catch(Exception e) {
			e.printStackTrace();
		} // try

		return null;
	}

	/**
	 * Get string from calendar
	 * 
	 * @param calendar
	 * @return
	 */
	public String getStringFromCalendar(Calendar calendar) {
		// A null calendar is stored as an empty string, for example an unset return date.
		if(null == calendar) {
			return "";
		} // if

		return _formatter.format(calendar.getTime());
	}

	@Override
	protected void onTitlebarRightItemClicked(String a_item_id) {
		super.onTitlebarRightItemClicked(a_item_id);

		CAOrderTicketInstance ticket_instance = getDataInstance();

		// On a one-way trip the instance's return date is left as it was.
		if(ticket_instance.getContainsReturn()) {
			ticket_instance.setDepartureDate(getStringFromCalendar(_departure_date));
			ticket_instance.setReturnDate(getStringFromCalendar(_return_date));
		} else {
			ticket_instance.setDepartureDate(getStringFromCalendar(_departure_date));
		} // if

		// The page is closed only after the dates have been saved into the shared instance.
		getNavigationController().popPage();
	}
}
