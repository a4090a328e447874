package com.zalteno.ui.component;

public interface CalendarDialogListener {
	
	/**
	 * Called on {@link CalendarDialog} is dismissed, selected date will return to the caller. 
	 * @param selected did a date be selected.
	 * @param year
	 * @param month 0~11
	 * @param date 1~31
	 */
	public void onCalendarDialogDismissWithSelectedDate(
			boolean selected, 
			int year, 
			int month, 
			int date
		);
	
}
