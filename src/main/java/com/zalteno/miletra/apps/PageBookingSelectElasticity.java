/*
 * Shows a fare calendar as a grid of buttons, with one row per return date and one column per
 * departure date, plus a header row and a header column of dates that scroll in step with the
 * grid. onCreateView calls reloadCells first, because reloadInfo, the two header builders and
 * reloadContentView all read the _cells, _row, _column and _currency values it fills. Tapping a
 * priced cell records it through onButtonSelected. The title-bar "next" item then sends the
 * selected dates to MobileBookingService on a background task and pushes
 * PageBookingSelectOneWayPrice if that succeeds. scrollToSelectedCell centres the recorded cell,
 * both half a second after the view is built and when the lowest-price button is pressed.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.service.MobileBookingService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketCalendarCell;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.ui.component.CustomHorizontalScrollView;
import com.zalteno.ui.component.CustomScrollView;
import com.zalteno.ui.component.CustomScrollViewListener;
import com.zalteno.ui.component.OnScrollChangedListener;

import java.util.HashMap;

public class PageBookingSelectElasticity extends PageBooking {
	
	
	private final static String TAG = "PageBookingSelectElasticity";
	
	private TextView _note_f_label;
	private TextView _note_n_label;
	
	private TextView _flight_date_label;
	private TextView _flight_detail_label;
	
	/**
	 * Only onButtonSelected sets these two fields. While _selected_cell is null, the "next" item
	 * does nothing.
	 */
	private MyButton _selected_button;
	private CAOrderTicketCalendarCell _selected_cell;
	
	private CustomScrollView _vertical_view = null;
	private CustomHorizontalScrollView _horizontal_view = null;
	private ViewGroup _horizontal_view_content_view = null;
	private ViewGroup _vertical_view_content_view = null;
	
	private CustomScrollView _content_vertical_view = null;
	private CustomHorizontalScrollView _content_horizontal_view = null;
	private LinearLayout _content_view = null;
	private Button _lowest_price_button = null;
	
	/**
	 * Indexed [y][x], so a row is a return date and a column is a departure date. Grid positions
	 * that no cell fills stay null.
	 */
	private CAOrderTicketCalendarCell[][] _cells = null;
	/**
	 * Holds the currency of the first cell seen by reloadCells, and reloadCells never resets it.
	 * Only onPageClosed clears it.
	 */
	private String _currency = null;
	/**
	 * Each is one more than the largest cell y (for _row) or x (for _column), so they give the
	 * grid size, not the largest index.
	 */
	private int _row = 0;
	private int _column = 0;
	
	/**
	 * Each is 100dp converted to pixels. Grid buttons, header labels and the scroll arithmetic all
	 * use these, so they must stay equal across all three.
	 */
	private int _item_width = 0;
	private int _item_height = 0;
	
	/**
	 * Both default to 0, so with no selection scrollToSelectedCell scrolls to the top-left corner.
	 */
	private int _selected_row = 0;
	private int _selected_column = 0;
	
	private View.OnClickListener _next_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	

	
	/**
	 * Acts on any item id it receives. The only right item registered, in onCreate, is "next".
	 */
	@Override
	protected void onTitlebarRightItemClicked (String aItemId)
	{
		super.onTitlebarRightItemClicked(aItemId);

		if(_selected_cell == null || getDataInstance() == null )
			return ;
		
		// The request is built on the object returned by clone(): its cells are cleared and the
		// dates are taken from the selected cell.
		final CAOrderTicketInstance instance = (CAOrderTicketInstance) getDataInstance().clone();
		
		instance.cleanCells();

		instance.setDepartureDate(_selected_cell.getDepartureDate());
		// A return date is copied only for a round trip.
		if( instance.getContainsReturn() )
		{
			instance.setReturnDate(_selected_cell.getReturnDate());
		}
		
		final MobileBookingService service = new MobileBookingService();
		
		// The service call runs in doInBackground, off the UI thread. onPostExecute handles the
		// resulting map back on the UI thread.
		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {

			@Override
			protected  HashMap<String, Object> doInBackground(String... params)
			{
				service.setData(instance);

				return service.getOnewayOnewayPriceByFlt(getActivity() ,false);
			}

			
			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj)
			{
				super.onPostExecute(aResultObj);
				
				// If the user cancelled the progress dialog, its runnable has already called
				// service.cancel(), so the result is dropped here without any alert.
				if(!service.isCanceled())
				{
					getDialogManager().hideProgressDialog();

					if (aResultObj != null) {
						// Boolean.parseBoolean is true only for the text "true" (any case). Any
						// other value leads to the error branch.
						if(Boolean.parseBoolean(aResultObj.get("result").toString()))
						{
							PageBookingSelectOneWayPrice page  = new PageBookingSelectOneWayPrice();
							page.setDataInstance(service.getData());
							getNavigationController().pushPage(page);
						}
						else 
						{
							// Shows the server's ErrMsg when present, and otherwise the generic
							// unknown message.
							if(aResultObj.get("ErrMsg") != null)
								getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
							else
								getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
						}
					}
					else
					{
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
			}
		};
		
		// The dialog is shown before execute, so it covers the whole request. Its cancel action is
		// the only caller of service.cancel() here.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {

			@Override
			public void run() {

				service.cancel();

			}
		});

		task.execute("");
		
	}
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppBarButtonItem right_item  = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.next;
		this.setTitlebarRightItem(right_item);
		
		this.setTitle(R.string.mobile_booking);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root  = inflater.inflate(R.layout.app_booking_select_elasticity, container, false);
		
		super.onCreate(savedInstanceState);
		
		DebugLogger.println("select elastivity open");
		
		
		// For example, on a screen of density 2.0 this gives 200 pixels for both width and height.
		_item_width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());
		_item_height = (int) TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP, 100, getActivity().getResources().getDisplayMetrics());

		_note_f_label = (TextView) root.findViewById(R.id.note_f);
		_note_n_label = (TextView) root.findViewById(R.id.note_n);
		
		_flight_date_label = (TextView) root.findViewById(R.id.flight_date);
		_flight_detail_label = (TextView) root.findViewById(R.id.flight_detail);
		_lowest_price_button =  (Button) root.findViewById(R.id.low_price_button);
		
		_lowest_price_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);

				scrollToSelectedCell();


				Callback.onClick_EXIT(v);
			}
		});
		
		_vertical_view = (CustomScrollView) root.findViewById(R.id.vertical_view);
		_vertical_view_content_view = (ViewGroup) root.findViewById(R.id.vertical_view_content_view);
		
		_content_vertical_view = (CustomScrollView) root.findViewById(R.id.content_vertical_view);
		
		// Keep the date column and the price grid scrolled together vertically
		_vertical_view.setOnScrollChangedListener(new CustomScrollViewListener() {
			
			@Override
			public void onScrollChaged(int x, int y) {
				_content_vertical_view.scrollTo(x, y);
			}
		});
		
		_content_vertical_view.setOnScrollChangedListener(new CustomScrollViewListener() {
			
			@Override
			public void onScrollChaged(int x, int y) {

				_vertical_view.scrollTo(x,y);
			}
		});
		
		_horizontal_view = (CustomHorizontalScrollView) root.findViewById(R.id.horizontal_view);
		_horizontal_view_content_view  = (ViewGroup) root.findViewById(R.id.horizontal_view_content_view);
		
		_content_horizontal_view = (CustomHorizontalScrollView) root.findViewById(R.id.content_horizontal_view);
		
		// Keep the date row and the price grid scrolled together horizontally
		_horizontal_view.setOnScrollChangeListener(new OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged(View aView, int l, int t, int oldl, int oldt) {
				_content_horizontal_view.scrollTo(l,t);
			}
		});
		
		_content_horizontal_view.setOnScrollChangeListener(new OnScrollChangedListener() {
			
			@Override
			public void onScrollChanged(View aView, int l, int t, int oldl, int oldt) {

				_horizontal_view.scrollTo(l,t);
			}
		});
		
		_content_view = (LinearLayout) root.findViewById(R.id.content_view);
		
		// The order matters: reloadCells must run before the others. Any failure is only printed,
		// and the partly built view is still returned.
		try {
			
			reloadCells();
			reloadInfo();
			reloadVerticalView();
			reloadHorozontalView();
			
			reloadContentView();

		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		
		// getWidth and getHeight are 0 until layout has run. Sleeping 500ms on a separate thread
		// lets scrollToSelectedCell run after onCreateView has returned.
		Thread t = new Thread() {
			@Override
			public void run() {

				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Activity activity = getActivity();
				// The page may have been detached during the sleep, and then there is no activity
				// to post to.
				if (activity == null)
					return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						
						scrollToSelectedCell();
					}
				});
			}
		};
		t.start();
		
		
		return root;
	}


	/**
	 * Drops the view and cell references. scrollToSelectedCell checks _content_vertical_view for
	 * null so that a late call after this returns early.
	 */
	@Override
	public void onPageClosed() {
		super.onPageClosed();
		
		_note_f_label = null;
		_note_n_label = null;
		_currency = null;
		_flight_date_label = null;
		_flight_detail_label = null;
		_horizontal_view_content_view = null;
		_vertical_view_content_view = null;
		_lowest_price_button = null;
		_cells = null;
		_vertical_view = null;
		_horizontal_view = null;
		_content_vertical_view = null;
		_content_horizontal_view = null;
		_content_view = null;
		
	}






	/**
	 * Round trips get two date lines and four detail lines, one-way trips one and three. It reads
	 * _currency, so reloadCells must run first.
	 */
	private void reloadInfo()
	{
		CAOrderTicketInstance instance = this.getDataInstance();
		
		if(instance != null && _flight_date_label != null && _flight_detail_label != null )
		{
			if( instance.getContainsReturn() )
			{
				_flight_date_label.setText(String.format("%s:%s\n%s:%s",
										getString(R.string.outbound_date),instance.getDepartureDate(),
										getString(R.string.return_date),instance.getReturnDate()));
				
				_flight_detail_label.setText(String.format("%s:%s\n%s:%s\n%s:%s\n%s:%s",
													getString(R.string.mobile_booking_departure),getDeparture(),
													getString(R.string.mobile_booking_return),getArrival(),
													getString(R.string.mobile_booking_ticket_number),getTicketString(),
													getString(R.string.mobile_booking_currency),_currency));
			}
			else
			{
				_flight_date_label.setText(String.format("%s:%s",
									getString(R.string.outbound_date),instance.getDepartureDate()));
				
				_flight_detail_label.setText(String.format("%s:%s\n%s:%s\n%s:%s",
													getString(R.string.mobile_booking_departure),getDeparture(),
													getString(R.string.mobile_booking_ticket_number),getTicketString(),
													getString(R.string.mobile_booking_currency),_currency));
				
			}

		}
		
		
	}

	/**
	 * Makes two passes over the instance's cells. The first finds the grid size, the currency and
	 * the lowest-price cell. The second places each cell at _cells[y][x].
	 */
	private void reloadCells() {
		
		_cells = null;
		_row = 0;
		_column = 0;
		
		CAOrderTicketInstance instance = this.getDataInstance();
		
		if(instance != null)
		{
			// Only the first cell whose getLowerPrice is "Y" sets the price, and an empty price
			// string gives 0. If no cell is marked, the button shows formatPrice(Float.MAX_VALUE).
			double lowest_price = Float.MAX_VALUE;
			boolean find_lowest_price = false;
			for(int i = 0,len = instance.getCellsSize(); i < len; i++)
			{
				CAOrderTicketCalendarCell cell  = instance.getCell(i); 
				
				if(_currency == null)
					_currency = cell.getCurrency();
				
				String lowest_price_string = cell.getLowerPrice();
				
				if(!find_lowest_price)
				{

					if(lowest_price_string != null && lowest_price_string.equals("Y"))
					{
						find_lowest_price = true;
						
						String price_string = cell.getPrice();
						DebugLogger.println("cell lowst price=" + price_string);
						
						double cell_lowest_price = 0;
						if(price_string != null && price_string.length() > 0)
							cell_lowest_price = Double.parseDouble(price_string);
						
						lowest_price  = cell_lowest_price;
					}
				}
							
				// For example, if the largest x is 6 and the largest y is 4, the grid becomes 5
				// rows by 7 columns.
				int x = cell.getX() + 1;
				int y = cell.getY() + 1;

				if(x > _column)
					_column = x;
				if(y > _row)
					_row = y;
			}
	
			// _lowest_price_button must already be bound, which onCreateView does before calling
			// this.
			_lowest_price_button.setText(String.format("%s\n%s",getString(R.string.lowest_price),formatPrice(lowest_price)));
			
			DebugLogger.println("row=" + _row + " column=" + _column);
			
			_cells  = new CAOrderTicketCalendarCell[_row][];
			for(int i = 0; i < _row ; i++)
			{
				_cells[i] = new CAOrderTicketCalendarCell[_column];
			}
			
			for(int i = 0,len = instance.getCellsSize(); i < len; i++)
			{
				CAOrderTicketCalendarCell cell  = instance.getCell(i); 
				
				int x = cell.getX();
				int y = cell.getY();
				// If two cells share the same x and y, the later one in the list replaces the
				// earlier one.
				_cells[y][x] = cell;
			}
		}
		else{
			// With no instance, the grid is empty and _row and _column stay 0, so both header
			// builders add nothing.
			_cells = new CAOrderTicketCalendarCell[0][];
			DebugLogger.println("instance = null");
		}
	}

	/**
	 * Builds the left header, one label per grid row, from the return date of that row's
	 * first-column cell. This relies on column 0 holding a cell in every row. Rows whose return
	 * date is blank get no label.
	 */
	private void reloadVerticalView()
	{
		if(_cells != null)
		{
			if(_column != 0)
			{
				_vertical_view_content_view.removeAllViews();
				
				for(int i = 0;i < _row; i++)
				{
					CAOrderTicketCalendarCell cell = _cells[i][0];
					String return_date = cell.getReturnDate();
					
					if(return_date.trim().length() == 0)
						continue;
					
					TextView text_view  = new TextView(this.getActivity());
					text_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _item_height));
					text_view.setTextColor(Color.BLACK);
					text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					text_view.setGravity(Gravity.CENTER);
					
					// substring(5,10) keeps characters 5 to 9. A value shaped yyyy-MM-dd...
					// becomes MM/dd.
					String date  = return_date.substring(5,10).replace('-', '/');
					String week  = getWeekString2(return_date);
					
					text_view.setText(String.format("%s\n%s\n(%s)",date,getString(R.string.return_way),week));
					
					_vertical_view_content_view.addView(text_view);
					
					DebugLogger.println("add:" + return_date);
				}
			}
		}
		
		
		
	}
	
	/**
	 * Builds the top header, one label per column, from the departure date in row 0. Labels are
	 * _item_width wide so they line up with the grid buttons, and 80dp tall.
	 */
	private void reloadHorozontalView()
	{
		if(_cells != null)
		{
			if(_row != 0)
			{
				_horizontal_view_content_view.removeAllViews();
				
				for(int i = 0;i < _column; i++)
				{
					CAOrderTicketCalendarCell cell = _cells[0][i];
					String departure_date = cell.getDepartureDate();
					
					TextView text_view  = new TextView(this.getActivity());
					text_view.setLayoutParams(new ViewGroup.LayoutParams(_item_width, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getActivity().getResources().getDisplayMetrics())));
					text_view.setTextColor(Color.BLACK);
					text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					text_view.setGravity(Gravity.CENTER);
					
					String date  = departure_date.substring(5,10).replace('-', '/');
					String week  = getWeekString2(departure_date);
					
					text_view.setText(String.format("%s\n%s(%s)",date,getString(R.string.departure_way),week));
					
					_horizontal_view_content_view.addView(text_view);
					
					DebugLogger.println("add:" + departure_date);
				}
			}
		}
	}
	
	
	/**
	 * Every grid button has the same _item_width by _item_height size. scrollToSelectedCell relies
	 * on this to turn an index times the size into a pixel offset.
	 */
	private MyButton createButton()
	{
		MyButton button = new MyButton(this.getActivity());
		
		button.setLayoutParams(new ViewGroup.LayoutParams(_item_width, _item_height));
		button.setTextColor(Color.BLACK);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		
		return button;
	}

	/**
	 * Adds one horizontal row layout per grid row and one button per cell. A null cell gives an
	 * invisible placeholder, so the columns stay aligned. A blank status shows a price, status "N"
	 * shows N, and any other status shows F.
	 */
	private void reloadContentView()
	{
		_content_view.removeAllViews();

		CAOrderTicketInstance instance = getDataInstance();
		// These are the dates already on the booking. The cell that matches both of them is
		// preselected below.
		String return_date = instance.getReturnDate();
		String departure_date = instance.getDepartureDate();
		
		for(int row = 0; row < _cells.length; row ++ )
		{
			LinearLayout row_view = new LinearLayout(this.getActivity());
			row_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, _item_height));
			row_view.setBaselineAligned(false);

			boolean contains_N = false;
			boolean contains_F = false;
			
			CAOrderTicketCalendarCell[] cell_row = _cells[row];
			
			for(int column = 0; column < cell_row.length; column++)
			{
				final CAOrderTicketCalendarCell cell = cell_row[column];

				MyButton button = createButton();
				// Copied into final locals so the click listener can capture them.
				final int button_row  = row;
				final int button_column = column;

				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Callback.onClick_ENTER(v);
						
						onButtonSelected(button_row, button_column, (MyButton) v, cell);

						Callback.onClick_EXIT((MyButton) v);
					}
				});

				row_view.addView(button);
			
				// setOnClickListener has just made the button clickable. Because these setters run
				// after it, setToEmpty, setToN and setToF can turn clicks off again.
				if(cell == null)
				{
					button.setToEmpty();
				}
				else
				{
					final String status = cell.getStatus();
					
					if(status  == null || status.length() == 0)
					{
						final String lower_price = cell.getLowerPrice();

						if ( lower_price != null && lower_price.equals("Y")) {

							button.setToLowestPrice();
						} else {

							button.setToNormal();
						}
						
						button.setText(formatPrice(cell.getPrice()));

						String cell_departure_date = cell.getDepartureDate();
						String cell_return_date = cell.getReturnDate();

						if (cell_departure_date.equals(departure_date)
								&& cell_return_date.equals(return_date)) {

							// 要選上
							onButtonSelected(row, column, button, cell);
						}
					}
					else
					{
						if(status.equals("N"))
						{
							contains_N = true;
							button.setToN();
						}
						else
						{
							contains_F = true;
							button.setToF();
						}
					}
					
					
				}
				
				
			}
			
			if(contains_N)
			{
				_note_n_label.setVisibility(View.VISIBLE);
			}
			else
			{
				_note_n_label.setVisibility(View.GONE);
			}
			
			
			if(contains_F)
			{
				_note_f_label.setVisibility(View.VISIBLE);
			}
			else
			{
				_note_f_label.setVisibility(View.GONE);
			}

			_content_view.addView(row_view);
			
		}
		
		
	}
	
	/**
	 * Clears the highlight from the previous button before marking the new one, so at most one
	 * button is shown as selected. It also records the cell and its grid position for "next" and
	 * for scrolling.
	 */
	private void onButtonSelected(int row, int column, MyButton aButton, CAOrderTicketCalendarCell aCell)
	{
		if(_selected_button != null)
			_selected_button.setToUnselected();
		_selected_button = aButton;

		if(_selected_button != null)
			_selected_button.setToSelected();
		_selected_cell = aCell;
		
		_selected_row = row;
		_selected_column = column;
	}
	
	
	/**
	 * Converts the selected grid index to pixels, subtracts half of the spare viewport so the cell
	 * sits in the centre, then clamps at 0. For example, column 3 with 200px items and a 600px
	 * viewport gives 600 - 200 = 400.
	 */
	private void scrollToSelectedCell() {
        final int scroll_x = _selected_column * _item_width;
        final int scroll_y = _selected_row * _item_height;

		DebugLogger.println("scroll (" + scroll_x + "," + scroll_y + ")");
		
		if (_content_vertical_view == null ) {
			DebugLogger.println(TAG, " Detect _content_vertical_view is null, force return");
            return;
        }
		
		int content_width = _content_vertical_view.getWidth();
		int content_height = _content_vertical_view.getHeight();
		
		DebugLogger.println("content size (" + content_width + "," + content_height + ")");
		
		// Center the selected cell within the visible area
		int offset_x = (content_width - _item_width) / 2;
		int offset_y = (content_height - _item_height) / 2;
		
		int final_scroll_x = scroll_x - offset_x;
		int final_scroll_y = scroll_y - offset_y;

		final_scroll_x = Math.max(final_scroll_x, 0);
		final_scroll_y = Math.max(final_scroll_y, 0);
		
		DebugLogger.println("scroll to (" + final_scroll_x + "," + final_scroll_y + ")");
		
		// Each scroll view is moved only along its own axis, and the header views get the same
		// offsets so the labels match the grid.
		_content_horizontal_view.scrollTo(final_scroll_x, 0);
        _content_vertical_view.scrollTo(0, final_scroll_y);
        
        _horizontal_view.scrollTo(final_scroll_x, 0);
        _vertical_view.scrollTo(0, final_scroll_y);
        
        
    }
	
	/**
	 * Button whose setters switch a grid cell between the empty, priced, lowest-price, N and F
	 * looks, and between selected and unselected.
	 */
	private class MyButton extends Button{

		public MyButton(Context context) {
			super(context);
		}
		
		private void setToNormal()
		{
			setVisibility(View.VISIBLE);
			this.setClickable(true);
			
			// The enabled+selected state uses bt4, and the plain enabled state uses bt1.
			// setToSelected flips between them through setSelected.
			StateListDrawable state_list = new StateListDrawable();
			state_list.addState(View.ENABLED_SELECTED_STATE_SET, 
            		getResources().getDrawable(R.drawable.booking_money_bt4));
            state_list.addState(View.ENABLED_STATE_SET, 
            		getResources().getDrawable(R.drawable.booking_money_bt1));
            
            this.setBackgroundDrawable(state_list);
		}
		
		private void setToEmpty()
		{
			this.setVisibility(View.INVISIBLE);
			this.setClickable(false);
		}
		
		private void setToLowestPrice()
		{
			setVisibility(View.VISIBLE);
			this.setClickable(true);
			
			// Same as setToNormal, but the unselected look uses bt2, so the lowest-price cell
			// stands out.
			StateListDrawable state_list = new StateListDrawable();
			state_list.addState(View.ENABLED_SELECTED_STATE_SET, 
            		getResources().getDrawable(R.drawable.booking_money_bt4));
            state_list.addState(View.ENABLED_STATE_SET, 
            		getResources().getDrawable(R.drawable.booking_money_bt2));
            
            this.setBackgroundDrawable(state_list);
		}
		
		/**
		 * N and F cells get a fixed background and cannot be clicked, so they can never become the
		 * selected cell.
		 */
		private void setToN()
		{
			setVisibility(View.VISIBLE);
			this.setClickable(false);
			
			this.setText("N");
			this.setBackgroundResource(R.drawable.booking_money_bt3);
		}
		
		private void setToF()
		{

			setVisibility(View.VISIBLE);
			this.setClickable(false);
			
			this.setText("F");
			this.setBackgroundResource(R.drawable.booking_money_bt3);
		}
		
		/**
		 * setSelected(true) makes the state list show its selected drawable. The text turns white
		 * to stay readable on it.
		 */
		private void setToSelected()
		{
			this.setSelected(true);
			this.setTextColor(Color.WHITE);
		}
		
		private void setToUnselected()
		{
			this.setSelected(false);
			this.setTextColor(Color.BLACK);
		}
	}
	
}
