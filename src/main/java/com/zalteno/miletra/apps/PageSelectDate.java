/*
 * Lets the user pick a single date, or a start and end date, from a calendar limited to the next
 * two weeks. The caller sets the mode, any initial dates and a Listener before the page starts.
 * onStart then looks up the views and configures the CalendarSelector, and every tap goes through
 * pushCalendar, which rebuilds the selection and redraws the labels. The done button reports the
 * dates to the listener and pops the page; going back reports a cancel instead.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.ui.component.CalendarChoiceListener;
import com.zalteno.ui.component.CalendarSelector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PageSelectDate extends AppNavigationPage{
	
	/**
	 * onDone receives a null end date in single-date mode; onCanceled is called when the page is
	 * left through back.
	 */
	public interface Listener{
		void onDone(Calendar aStartDate,Calendar aEndDate);
		void onCanceled();
	}
	
	/**
	 * Clears the listener after notifying it, so a later done cannot also report.
	 */
	public void onPageBack(){
		
		if(_listener != null){
			_listener.onCanceled();
		}
		_listener = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBarButtonItem confirm = new AppBarButtonItem();
		confirm.id = "next";
		confirm.textStringId = R.string.done;
		
		setTitlebarRightItem(confirm);
		
		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.app_booking_select_date, container, false);
		
		
		return _view;
	}
	/**
	 * Reports at most once per listener, because the listener is cleared after onDone; the page is
	 * popped in either case.
	 */
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		 super.onTitlebarRightItemClicked(aItemId);
		 if(_listener!=null){
			 if(_contains_end_date){
				 _listener.onDone(_start_date, _end_date);
			 }else {
				 _listener.onDone(_start_date, null);

			 }
			 _listener = null;
		 }
		 
		 getNavigationController().popPage();
	}

	
	/**
	 * Views are looked up in the activity rather than the inflated view, so this page's layout
	 * must already be attached. Until this has run, setStartText, setEndText and setTotalText have
	 * no views to write to.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setTitle(getString(R.string.select_date));
		_text_start_date = (TextView)this.getActivity().findViewById(R.id.Start_Date);
		_text_start_year = (TextView)this.getActivity().findViewById(R.id.Start_Year);
		_text_totalday   = (TextView)this.getActivity().findViewById(R.id.Total_Day);
		
		_text_end_date = (TextView)this.getActivity().findViewById(R.id.End_Date);
		_text_end_year = (TextView)this.getActivity().findViewById(R.id.End_Year);
		
		_str_date_linear = (LinearLayout)this.getActivity().findViewById(R.id.start_date_linearlayout);
		_end_date_linear = (LinearLayout)this.getActivity().findViewById(R.id.end_date_linearlayout);
		_total_day_linear = (LinearLayout)this.getActivity().findViewById(R.id.total_day_linearlayout);
		
		// The start row is always shown; the end and total rows appear only in range mode.
		if(_contains_end_date){
		   _str_date_linear.setVisibility(View.VISIBLE);
		   _end_date_linear.setVisibility(View.VISIBLE);
		   _total_day_linear.setVisibility(View.VISIBLE);
		}else
		{
		   _str_date_linear.setVisibility(View.VISIBLE);
		   _end_date_linear.setVisibility(View.GONE);
		   _total_day_linear.setVisibility(View.GONE);	
		}
		
		initialCalendarSelector();
		
	}


	
	// Same action as the titlebar "done" button
	private View.OnClickListener _forward_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			if(_listener!=null){
				if(_contains_end_date){
					_listener.onDone(_start_date, _end_date);
				}else {
					_listener.onDone(_start_date, null);
				}
				_listener = null;
			}
			getNavigationController().popPage();
			Callback.onClick_EXIT(v);
		}
	};
	private Listener _listener = null;
	private Calendar _end_date = null;
	private Calendar _start_date = null;

	/**
	 * These formatters use the default locale and time zone, and getCalendarFromString and
	 * getStringFromCalendar share _formatter's yyyy-MM-dd pattern.
	 */
	private SimpleDateFormat _year_formatter = new SimpleDateFormat("yyyy");
	private SimpleDateFormat _month_day_formatter = new SimpleDateFormat("MM/dd");
	private  SimpleDateFormat _formatter  = new SimpleDateFormat("yyyy-MM-dd");
	private boolean _contains_end_date   = false;
	private TextView _text_start_date = null;
	private TextView _text_start_year = null;
	private TextView _text_totalday = null;
	private TextView _text_end_date = null;
	private TextView _text_end_year = null;	
	private LinearLayout _str_date_linear = null;
	private LinearLayout _end_date_linear = null;
	private LinearLayout _total_day_linear = null;
	private CalendarSelector _calendar =null;
	
	public void setStartText(String year,String date)
	{
		_text_start_year.setText(year);
		_text_start_date.setText(date);
	}
	
	public void setEndText(String year,String date)
	{
		_text_end_year.setText(year);
		_text_end_date.setText(date);
	}
	
	public void setTotalText(String aTotal)
	{
		_text_totalday.setText(aTotal);
	}
	
	
	/**
	 * Returns null for a null or empty string, or one that does not parse as yyyy-MM-dd.
	 */
	private Calendar getCalendarFromString(String aFormatDate)
	{
		Calendar cal = null;
		Date tmpDate ;
		if(aFormatDate !=  null && aFormatDate.length() != 0){
				try{
					cal = Calendar.getInstance() ;
					tmpDate = _formatter.parse(aFormatDate);
					cal.setTime(tmpDate);
				}
				catch(Exception e){
					e.printStackTrace();
					cal = null;
				}
			}
		return cal;
	}
	
	/**
	 * Returns an empty string for null, otherwise the yyyy-MM-dd form.
	 */
	public String getStringFromCalendar(Calendar aCal)
	{
		String    str = "";
		
	    if(aCal == null){
	    	return str;
	    }
	    
		Date date_time = aCal.getTime();
		str = _formatter.format(date_time);
		
		return str;
	}
	
	public void setContainsEndDate(boolean isContainsReturn){
		this._contains_end_date = isContainsReturn;
	}
	public void setStartDate(Calendar beginDate) {
		this._start_date = beginDate;
		
	}
	public void setEndDate(Calendar returnDate) {
		this._end_date = returnDate;
	}



	public void setListener(Listener aListener) {
		this._listener = aListener;
	}

	/**
	 * In range mode an empty or complete selection starts a new range at the tapped day. When only
	 * one end is set, that day becomes the anchor and the earlier of anchor and tap becomes the
	 * start. For example, anchor day 5 and tap day 2 give start 2 and end 5; tap day 8 gives start
	 * 5 and end 8; tapping day 5 gives a zero-day range. Single-date mode just replaces the start.
	 */
	private void pushCalendar(Calendar aCalendar) {
		if(this._contains_end_date){
			if(_start_date==null && _end_date==null || _start_date!=null && _end_date!=null ){
				_start_date = aCalendar;
				_end_date = null; 
			}else{
				Calendar standard_date = _start_date==null?_end_date:_start_date;
				if(standard_date.after(aCalendar)){
					_start_date = aCalendar;
					_end_date = standard_date;
				}else{
					_start_date = standard_date;
					_end_date = aCalendar;
				}
			}
		}else{
			_start_date = aCalendar;
			_end_date = null;
		}
		 refreshView();
	}
	
	private void initialCalendarSelector() {
		  _calendar = (CalendarSelector)this.getActivity().findViewById(R.id.calendar);

		  // Selectable days run from now to 13 days ahead.
		  Calendar min = Calendar.getInstance();
		  Calendar max = Calendar.getInstance();
		  max.add(Calendar.DATE, 13);
          _calendar.setMinimumAvailableDate(min);
          _calendar.setMaximumAvailableDate(max);
		  // With no start date set, today is preselected, so in range mode the first tap completes
		  // a range rather than starting one.
		  if(_start_date==null){
			  _start_date =Calendar.getInstance();
		  }
		  
		  _calendar.setCalendarChoiceListener(new CalendarChoiceListener(){
					@Override
					public void onDateChoiced(Calendar aNewSelectDate) {
						pushCalendar(aNewSelectDate);
					}
		      
				});
		  
		  
		  _calendar.setCalendar(_start_date);
		  refreshView();
		
	}
	
	private void refreshDepartureDate(){
		
		// "- -" marks an unset date, with the year left blank.
		if(_start_date==null){
			_text_start_date.setText("- -");
			_text_start_year.setText("");
		}else{
			_text_start_date.setText(_month_day_formatter.format(_start_date.getTime()));
			_text_start_year.setText(_year_formatter.format(_start_date.getTime()));
		}
	}

	private void refreshReturnDate(){
		
		if(_end_date==null){
			_text_end_date.setText("- -");
			_text_end_year.setText("");
		}else{
			_text_end_date.setText(_month_day_formatter.format(_end_date.getTime()));
			_text_end_year.setText(_year_formatter.format(_end_date.getTime()));
		}
	}
	

	

	private void refreshTotal() {
		if(_start_date!=null && _end_date!=null){
			// The millisecond difference becomes seconds, and adding half a day before dividing by
			// 86400 rounds to the nearest whole day. For example, day 1 at 09:00 to day 4 at 08:00
			// is 255600 s; (255600+43200)/86400 gives 3. An hour's clock shift therefore does not
			// change the count.
			long days = (_end_date.getTimeInMillis() - _start_date.getTimeInMillis())/1000;
			days = (days+43200)/86400;
			_text_totalday.setText(String.format("%d %s", days,getString(R.string.day_count)));
		}else{
			_text_totalday.setText("- - ");
		}
	}
	
	/**
	 * The selector's highlighted bounds are updated before the labels; in single-date mode the end
	 * bound is null.
	 */
	private void refreshView() {

		_calendar.setMaximumSelectedDate(_end_date);
		_calendar.setMinimumSelectedDate(_start_date);
		_calendar.refresh();
		if(_contains_end_date)			
		{ 
		   refreshDepartureDate();
		   refreshReturnDate();
		   refreshTotal();
		}
		else
		{ 
		   refreshDepartureDate();
		}
		
		
	}
 
}
