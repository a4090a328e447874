/*
 * Shows one month as a six-by-seven grid of day cells and colours each cell as unavailable, plain,
 * or part of a selected range. The cell views are built once, at construction. setCalendar picks
 * the month. reloadDate then fills _days with 42 consecutive dates, and refreshView pairs each
 * date with its cell's Bundle tag and works out the cell's state. The selected and available
 * limits are stored as normalized copies and take effect only at the next refreshView.
 * findDateByEvent maps a touch point back to the date held by the cell under it.
 */
package com.zalteno.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class CalendarView extends LinearLayout
{
	/**
	 * Cell states kept in each cell's Bundle. refreshView chooses one per cell, and the
	 * one-argument reloadItemType maps it to colours, with maximum and minimum styled alike.
	 */
	public static final int TYPE_DISABLE = 0;
	public static final int TYPE_NORMAL = 1;
	public static final int TYPE_SELECTED = 2;
	public static final int TYPE_SELECTED_MAXIMUM = 3;
	public static final int TYPE_SELECTED_MINIMUM = 4;

	/**
	 * Tag object attached to every day cell, holding the date the cell currently shows and its
	 * state; new cells start as TYPE_NORMAL.
	 */
	private class Bundle
	{
		public Calendar	date;
		public int			type;

		public Bundle()
		{
			type = CalendarView.TYPE_NORMAL;
		}
	}

	/**
	 * Month being shown; only its year and month shape the grid, and it is the caller's own
	 * instance, not a copy.
	 */
	private Calendar								_calendar;
	/**
	 * Converted to pixels in createColumnView as each cell's minimum size.
	 */
	private float										_minimum_height = 40; // unit: dp
	private float										_minimum_width = 40; // unit: dp
	/**
	 * The six rows in top-to-bottom order, each holding seven cell TextViews; getColumnView and
	 * findDateByEvent index into them.
	 */
	private Vector<LinearLayout>		_row_views = new  Vector<LinearLayout>();
	/**
	 * Grid dates indexed [row][column], filled by reloadDate and read by refreshView; entries stay
	 * null until the first reloadDate.
	 */
	private Calendar[][]						_days = new Calendar[6][7];
	private SimpleDateFormat				_day_formatter = new SimpleDateFormat("dd");
	private Calendar								_maximum_selected_date = null;
	private Calendar								_minimum_selected_date = null;
	private Calendar								_minimum_available_date = null;
	private Calendar								_maximum_available_date = null;

	/**
	 * Pixels, used both as the outer padding and as each cell's margin, so the grey background
	 * shows as thin lines between the white cells.
	 */
	private int											_base_padding = 1;

	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initial();
	}

	public CalendarView(Context context)
	{
		super(context);

		initial();
	}

	/**
	 * Builds the fixed six-by-seven view tree once; later month changes only rewrite the text and
	 * colours of these same cells.
	 */
	private void initial()
	{
		_base_padding = 1;

		setOrientation(LinearLayout.VERTICAL);
		setPadding(_base_padding, _base_padding, _base_padding, _base_padding);
		setBackgroundColor(0xFFC0C0C0);

		for (int m = 0; m < 6; m++)
		{
			LinearLayout row_view = createRowView();

			_row_views.add(row_view);

			addView(row_view);
		}
	}

	private LinearLayout createRowView()
	{
		LinearLayout row_view = new LinearLayout(getContext());

		row_view.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// Weight 1 on every row lets the six rows split the grid's height equally.
		layout.weight = 1;

		row_view.setLayoutParams(layout);

		for (int m = 0; m < 7; m++)
		{
			row_view.addView(createColumnView());
		}

		return row_view;
	}

	private TextView createColumnView()
	{
		TextView button = new TextView(getContext());

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		layout.setMargins(_base_padding, _base_padding, _base_padding, _base_padding);
		// Equal weight on each of the seven cells splits a row's width evenly.
		layout.weight = 1;

		button.setLayoutParams(layout);
		button.setPadding(0, 0, 0, 0);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		button.setTypeface(button.getTypeface(), Typeface.BOLD);
		button.setSingleLine();
		// The tag must be a Bundle before reloadItemType runs, because the state is read from it.
		button.setTag(new Bundle());
		button.setClickable(true);
		button.setGravity(Gravity.CENTER);

		// Applies the TYPE_NORMAL colours to the new cell.
		reloadItemType(button);

		// For example, 40 dp becomes 80 px on a screen with density 2.0.
		button.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _minimum_height, getContext().getResources().getDisplayMetrics()));
		button.setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _minimum_width, getContext().getResources().getDisplayMetrics()));

		return button;
	}

	private View getColumnView(int row, int column)
	{
		return _row_views.get(row).getChildAt(column);
	}

	/**
	 * Sets the hour, minute and second to 01:01:01 in place, so before/after checks between stored
	 * dates depend on the day rather than the time of day given. Milliseconds are left unchanged,
	 * and null is ignored.
	 */
	public static void regular(Calendar aCalendar)
	{
		if (aCalendar != null)
		{
			aCalendar.set(Calendar.HOUR_OF_DAY, 1);
			aCalendar.set(Calendar.MINUTE, 1);
			aCalendar.set(Calendar.SECOND, 1);
		}
	}

	/**
	 * Get maximum selected date
	 * 
	 * @return - maximum selected date, the stored instance, not a clone.
	 */
	public Calendar getMaximumSelectedDate()
	{
		return _maximum_selected_date;
	}

	/**
	 * Set maximum selected date
	 * 
	 * @param aDate - maximum selected date.
	 */
	public void setMaximumSelectedDate(Calendar aDate)
	{
		if (aDate == null)
		{
			_maximum_selected_date = null;
		}
		else
		{
			// A normalized copy is stored, so later changes to the caller's Calendar don't move
			// the selection; the grid is not redrawn until refreshView is called.
			_maximum_selected_date = (Calendar) aDate.clone();

			regular(_maximum_selected_date);
		}
	}

	/**
	 * Get minimum selected date
	 * 
	 * @return - minimum selected date, the stored instance, not a clone.
	 */
	public Calendar getMinimumSelectedDate()
	{
		return _minimum_selected_date;
	}

	/**
	 * Set minimum selected date
	 * 
	 * @param aDate - minimum selected date.
	 */
	public void setMinimumSelectedDate(Calendar aDate)
	{
		if (aDate == null)
		{
			_minimum_selected_date = null;
		}
		else
		{
			// Copied and normalized like the maximum; takes effect at the next refreshView.
			_minimum_selected_date = (Calendar) aDate.clone();

			regular(_minimum_selected_date);
		}
	}

	/**
	 * Days after this one are disabled at the next refreshView; null removes the upper limit. The
	 * argument is copied and normalized.
	 */
	public void setMaximumAvailableDate(Calendar aDate)
	{
		if (aDate == null)
		{
			_maximum_available_date = null;
		}
		else
		{
			_maximum_available_date = (Calendar) aDate.clone();

			regular(_maximum_available_date);
		}
	}

	/**
	 * Days before this one are disabled at the next refreshView; null removes the lower limit.
	 */
	public void setMinimumAvailableDate(Calendar aDate)
	{
		if (aDate == null)
		{
			_minimum_available_date = null;
		}
		else
		{
			_minimum_available_date = (Calendar) aDate.clone();

			regular(_minimum_available_date);
		}
	}

	/**
	 * Set calendar, the day of month is not changed.
	 * 
	 * @param aCalendar - calendar.
	 */
	public void setCalendar(Calendar aCalendar)
	{
		// The caller's instance is stored, and regular changes its time fields in place; passing
		// null makes reloadDate fall back to today.
		_calendar = aCalendar;

		regular(_calendar);

		reloadDate();

		refreshView();
	}

	/**
	 * Get calendar.
	 * 
	 * @return - calendar, the stored instance, not a clone.
	 */
	public Calendar getCalendar()
	{
		return _calendar;
	}

	/**
	 * Fills _days with 42 consecutive dates, starting on the Sunday on or before the first of
	 * _calendar's month. For example, if the first falls on a Wednesday, DAY_OF_WEEK is 4 and
	 * index is 3, so the grid starts three days earlier in the previous month. Six rows always
	 * reach past the month's end, since at most 6 + 31 = 37 cells are needed.
	 */
	private void reloadDate()
	{
		if (_calendar == null)
		{
			_calendar = (Calendar) Calendar.getInstance().clone();

			regular(_calendar);
		}

		// Works on a copy, so _calendar keeps its own day of month.
		Calendar aDate = (Calendar) _calendar.clone();

		aDate.set(Calendar.DAY_OF_MONTH, 1);

		int index = aDate.get(Calendar.DAY_OF_WEEK) - 1;

		aDate.add(Calendar.DAY_OF_MONTH, -index);

		for (int m = 0; m < 6; m++)
		{
			for (int n = 0; n < 7; n++)
			{
				// Each cell needs its own clone because aDate keeps advancing.
				_days[m][n] = (Calendar) aDate.clone();

				aDate.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	/**
	 * Needs _calendar and _days to be set by setCalendar first. Sets each cell's Bundle date,
	 * decides its availability and selection state, restyles it and writes the two-digit day
	 * number.
	 */
	public void refreshView()
	{
		int month = _calendar.get(Calendar.MONTH);

		for (int m = 0; m < 6; m++)
		{
			for (int n = 0; n < 7; n++)
			{
				Calendar aDate = _days[m][n];

				int aDateMonth = aDate.get(Calendar.MONTH);

				TextView aView = (TextView) getColumnView(m, n);
				Bundle aBundle = (Bundle) aView.getTag();

				aBundle.date = aDate;

				boolean isAvailable = true;

				// Days from the neighbouring months that pad the grid are always disabled.
				if (aDateMonth != month)
					isAvailable = false;

				if (isAvailable && _minimum_available_date != null)
				{
					// The same-day check comes first, so the boundary day itself stays available
					// whatever its time of day.
					if (!dateEquals(aDate, _minimum_available_date))
					{
						if (aDate.before(_minimum_available_date))
							isAvailable = false;
					}
				}

				if (isAvailable && _maximum_available_date != null)
				{
					if (!dateEquals(aDate, _maximum_available_date))
					{
						if (aDate.after(_maximum_available_date))
							isAvailable = false;
					}
				}

				// calculate type

				int type;

				// The order sets priority: disabled wins, then the minimum day, then the maximum,
				// then days strictly between both ends. Example: with minimum the 3rd and maximum
				// the 7th, the 3rd is TYPE_SELECTED_MINIMUM, the 4th to 6th are TYPE_SELECTED and
				// the 7th is TYPE_SELECTED_MAXIMUM. With only one end set, no day is
				// TYPE_SELECTED.
				if (!isAvailable)
					type = TYPE_DISABLE;
				else if (_minimum_selected_date != null && dateEquals(_minimum_selected_date, aDate))
					type = TYPE_SELECTED_MINIMUM;
				else if (_maximum_selected_date != null && dateEquals(_maximum_selected_date, aDate))
					type = TYPE_SELECTED_MAXIMUM;
				else if (_maximum_selected_date != null && _minimum_selected_date != null && aDate.after(_minimum_selected_date) && aDate.before(_maximum_selected_date))
					type = TYPE_SELECTED;
				else
					type = TYPE_NORMAL;

				reloadItemType(aView, type);

				// The dd pattern gives two digits, e.g. 05.
				aView.setText(_day_formatter.format(aDate.getTime()));
			}
		}
	}

	/**
	 * find corresponding day by corresponding event
	 * 
	 * @param anEvent - event
	 * @return - day corresponds event
	 */
	public Calendar findDateByEvent(MotionEvent anEvent)
	{
		// The row's hit rect is in this view's coordinates, while cell rects are in row
		// coordinates, hence the subtraction of the row's left and top. Returns the same Calendar
		// instance stored in _days, or null when no cell is hit or the hit cell is disabled.
		Rect rect = new Rect();
		Rect rect2 = new Rect();
		int i = 0;

		for (LinearLayout view : _row_views)
		{
			view.getHitRect(rect);
			i++;

			if (rect.contains((int) anEvent.getX(), (int) anEvent.getY()))
			{
				for (int n = 0; n < view.getChildCount(); n++)
				{
					final TextView aView = (TextView) view.getChildAt(n);

					aView.getHitRect(rect2);

					if (rect2.contains((int) anEvent.getX() - view.getLeft(), (int) anEvent.getY() - view.getTop()))
					{
						Bundle aBundle = (Bundle) aView.getTag();

						if (aBundle.type == TYPE_DISABLE)
							return null;

						return aBundle.date;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Compares year, month and day of month only, ignoring the time fields.
	 */
	private boolean dateEquals(Calendar aDate1, Calendar aDate2)
	{
		return aDate1.get(Calendar.YEAR) == aDate2.get(Calendar.YEAR) && aDate1.get(Calendar.MONTH) == aDate2.get(Calendar.MONTH) && aDate1.get(Calendar.DAY_OF_MONTH) == aDate2.get(Calendar.DAY_OF_MONTH);
	}

	public int Differ(int str_date, int end_date)
	{
		return str_date - end_date + 1;
	}

	/**
	 * Restyles only when the state changes, so refreshView skips cells whose state is unchanged.
	 */
	private void reloadItemType(TextView aView, int aType)
	{
		Bundle aBundle = (Bundle) aView.getTag();

		if (aBundle.type != aType)
		{
			aBundle.type = aType;

			reloadItemType(aView);
		}
	}

	/**
	 * TYPE_NORMAL and any unlisted value fall through to default: a white cell with dark text.
	 */
	private void reloadItemType(TextView aView)
	{
		Bundle aBundle = (Bundle) aView.getTag();

		switch (aBundle.type)
		{
		case TYPE_DISABLE:
			aView.setBackgroundColor(0xFFFFFFFF);
			aView.setTextColor(0xFFC0C0C0);
			break;
		default:
			aView.setBackgroundColor(0xFFFFFFFF);
			aView.setTextColor(0xFF404040);
			break;
		case TYPE_SELECTED:
			aView.setBackgroundColor(0xFF30A8E0);
			aView.setTextColor(0xFFFFFFFF);
			break;
		case TYPE_SELECTED_MAXIMUM:
			aView.setBackgroundColor(0xFF183797);
			aView.setTextColor(0xFFFFFFFF);
			break;
		case TYPE_SELECTED_MINIMUM:
			aView.setBackgroundColor(0xFF183797);
			aView.setTextColor(0xFFFFFFFF);
			break;
		}
	}
}
