package com.zalteno.ui.component;

import java.util.Calendar;

public interface CalendarChoiceListener {
	
	/**
	 * received when user choice a day. 
	 * @param calendar
	 */
	public void onDateChoiced(Calendar calendar);
	
}
