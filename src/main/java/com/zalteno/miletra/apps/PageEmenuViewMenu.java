/*
 * Shows an in-flight meal menu for one flight as a list of sector headers, each followed by its
 * menu cards, and books, changes or cancels the passenger's meal order through the singleton
 * eMenuService. The public operation field picks the mode before the page starts: 0 only views; 1
 * and 3 let the user pick one card per sector; 2 and 4 show just the picks for confirmation; 5
 * shows the flight's stored menu with reselect and cancel buttons. onStart fills the booking
 * header from the shared pnrInfo, reloadData flattens the menu into _content_data, and the adapter
 * and click listener read that list and update each sector's selectedMenu. A title-bar press in a
 * pick mode replaces this page with a fresh confirm-mode page that shares the same menu object. A
 * press in a confirm mode sends an insert request, or a delete followed by an insert, and then
 * reloads the booking.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.model.eMenuCard;
import com.miletra.cimobile.model.eMenuFlightInfo;
import com.miletra.cimobile.model.eMenuMenu;
import com.miletra.cimobile.model.eMenuPaxInfo;
import com.miletra.cimobile.model.eMenuPnrInfo;
import com.miletra.cimobile.model.eMenuSector;
import com.miletra.cimobile.service.eMenuService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PageEmenuViewMenu extends AppNavigationPage
{
	/**
	 * Source of seat class, flight number, dates and sequence numbers; setting it through
	 * setFlightInfo also replaces _data with its menuData.
	 */
	private eMenuFlightInfo _flight_info = null;
	/**
	 * Menu whose sectors and cards are listed; mode 5 reloads it from _flight_info in onStart,
	 * discarding whatever setData gave.
	 */
	private eMenuMenu _data = null;
	private ViewGroup _root = null;
	private LayoutInflater _inflater = null;
	private TextView _title_dep_arr = null;
	private TextView _booking_name = null;
	private TextView _booking_number = null;
	private TextView _flight_number = null;
	private TextView _dep_date = null;
	private LinearLayout _not_order_meal;
	private HashMap<Integer, eMenuCard> inser_meal_stack = null;

	/**
	 * Page mode, read by onStart, reloadData, the adapter, the click listener and the title-bar
	 * handler, so it must be set before the page starts; only 0 to 5 have meaning here.
	 */
	public int operation = 0;
	/**
	 * Flat list of eMenuSector headers, each followed by its eMenuCard rows, rebuilt by
	 * reloadData; the adapter, click listener and insertOrder all index into it.
	 */
	private Vector<Object> _content_data;


	@Override
	protected void onTitlebarRightItemClicked(String aItemId)
	{
		super.onTitlebarRightItemClicked(aItemId);

		// Pick modes 1 and 3 advance to confirm modes 2 and 4; the confirm modes send the order.
		switch (operation)
		{
			case 1:
			{
				// The new page copies this value, so it is changed here first; the new page
				// receives the same menu object, which keeps the selectedMenu picks made on this
				// page.
				operation = 2;
				PageEmenuViewMenu page = new PageEmenuViewMenu();
				page.setFlightInfo(getFlightInfo());
				// setData must come after setFlightInfo, which overwrites _data with the flight's
				// menuData; this order passes on this page's menu instead.
				page.setData(getData());
				page.operation = this.operation;

				getNavigationController().popAndPushPage(PageEmenuViewMenu.class, page);
				break;
			}
			case 2:
				// Mode 2 books the picks, then refreshes the booking and leaves; insertOrder runs
				// this callback only after a 899 reply is confirmed by the user.
				insertOrder(new Runnable()
				{
					@Override
					public void run()
					{
						reloadAndClose(true);
						
					}
				});
				break;
			case 3:
			{
				operation = 4;
				PageEmenuViewMenu page = new PageEmenuViewMenu();
				page.setFlightInfo(getFlightInfo());
				page.setData(getData());
				page.operation = this.operation;

				getNavigationController().popAndPushPage(PageEmenuViewMenu.class, page);
				break;
			}
			case 4:
				//刪除機上餐訂位
				deleteOrder(new Runnable()
				{
					@Override
					public void run()
					{
						
						// The new picks are inserted only once deleteOrder reports status 802; any
						// other reply stops the chain with a warning.
						insertOrder(new Runnable()
						{
							@Override
							public void run()
							{
								reloadAndClose(true);
							}
						});
					
					}
				});
				break;
			case 0:
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.app_emenu_view_menu, container, false);
		return view;
	}

	/**
	 * Builds an airport label as name then code: name Alpha with code ABC gives "Alpha ABC", and a
	 * null or empty name gives the code alone.
	 */
	String getAirportString(String aCode, String aName)
	{
		if (aName == null || aName.length() == 0)
			return aCode;

		return String.format("%s %s", aName, aCode);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The inflater is cached because the adapter needs it for every row it builds.
		_inflater = LayoutInflater.from(getActivity());
		if (operation == 0)
		{
			setTitle(getString(R.string.emenu_view_menu));
		}
		else if (operation == 5)
		{
			// Mode 5 always lists the flight's own menuData, replacing anything passed to setData.
			setTitle(getString(R.string.emenu_order_detail_title));
			_data = null;
			if (_flight_info != null)
			{
				_data = _flight_info.menuData;
			}
		}
		else
		{
			setTitle(getString(R.string.emenu_title));
		}
		_root = (ViewGroup) getView().findViewById(R.id.root);
		_title_dep_arr = (TextView) getView().findViewById(R.id.menu_info_detail_dep_arr_name);
		LinearLayout pax_layout=(LinearLayout)getView().findViewById(R.id.meal_order_detail_pax_block);
		_booking_name = (TextView) getView().findViewById(R.id.meal_order_detail_booking_name);
		_booking_number = (TextView) getView().findViewById(R.id.meal_order_detail_booking_number);
		_flight_number = (TextView) getView().findViewById(R.id.meal_order_detail_flight_number);
		_dep_date = (TextView) getView().findViewById(R.id.meal_order_detail_dep_date);
		_not_order_meal = (LinearLayout) getView().findViewById(R.id.meal_not_booking_oneday_block);

		// Each pick and confirm mode gets a Next button, whose press arrives in
		// onTitlebarRightItemClicked.
		if (operation == 1 || operation == 2 || operation == 3 || operation == 4)
		{
			// 加入按鈕
			AppBarButtonItem right_item = new AppBarButtonItem();
			right_item.id = "next";
			right_item.textStringId = R.string.next;
			setTitlebarRightItem(right_item);
			setTitle(R.string.emenu_title);
		}

		// Booking details appear in every mode but 0, and only when the shared pnrInfo has at
		// least one passenger and this page has flight info; otherwise the block and the
		// not-orderable notice are hidden.
		if (operation != 0)
		{
			eMenuPnrInfo pnr_info = eMenuService.getInstance().pnrInfo;
			pax_layout.setVisibility(View.VISIBLE);
			if (pnr_info != null && _flight_info != null && pnr_info.paxInfos.size() > 0)
			{
				// Only the first passenger is shown, matching the order requests below, which also
				// use paxInfos.get(0).
				eMenuPaxInfo pax_info = pnr_info.paxInfos.get(0);
				_booking_number.setText(getActivity().getString(R.string.emenu_order_detail_booking_number) + pnr_info.paxLocator);
				_booking_name.setText(pax_info.paxName);

				String pax_class;
				// Seat class letters F, W and C map to their own labels, compared without regard
				// to case; any other letter gets the Y label.
				if (_flight_info.paxSeatClass.equalsIgnoreCase("F"))
				{
					pax_class = getActivity().getString(R.string.cabin_class_f);
				}
				else if (_flight_info.paxSeatClass.equalsIgnoreCase("W"))
				{
					pax_class = getActivity().getString(R.string.cabin_class_w);
				}
				else if (_flight_info.paxSeatClass.equalsIgnoreCase("C"))
				{
					pax_class = getActivity().getString(R.string.cabin_class_c);
				}
				else
				{
					pax_class = getActivity().getString(R.string.cabin_class_y);
				}
				// The notice shows only when the flight reports that it cannot be ordered.
				if (!_flight_info.isFlightOrderable())
				{

					_not_order_meal.setVisibility(View.VISIBLE);
				}
				else
				{

					_not_order_meal.setVisibility(View.GONE);
				}

				// A flight number of 100 gives "CI100 " followed by the class label.
				_flight_number.setText(String.format("CI%s %s", _flight_info.flightNumber, pax_class));
				SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");

				_dep_date.setText(getActivity().getString(R.string.emenu_order_detail_departure_date) + date_format.format(_flight_info.departureDate));
			}
			else
			{
				pax_layout.setVisibility(View.GONE);
				_not_order_meal.setVisibility(View.GONE);
			}
		}
		else
		{
			pax_layout.setVisibility(View.GONE);
			_not_order_meal.setVisibility(View.GONE);
		}
		if (_data != null)
		{
			StringBuilder sector_str = new StringBuilder();
			// Joins sector codes with " - ", so codes A, B and C give "A - B - C"; the separator
			// is added only before the second and later codes.
			for (String sector_code : _data.sectorComponents)
			{
				if (sector_str.length() > 0)
				{
					sector_str.append(" - ");
				}

				sector_str.append(sector_code);
			}
			
			// When the booking block is hidden, the flight number appears nowhere else, so the
			// title line carries it with a CI prefix.
			if(pax_layout.getVisibility()!=View.VISIBLE)
			{
				
				_title_dep_arr.setText(String.format("CI%s %s", _data.flightNumber, sector_str.toString()));
			}
			else
			{
				_title_dep_arr.setText(sector_str.toString());				
			}
		}

		// The list must be rebuilt before the adapter is attached below, so that getCount sees the
		// rows for the current mode.
		reloadData();

		ListView content_view = (ListView) getView().findViewById(R.id.menu_detail_content_block);

		// onStart runs again each time the page returns to the foreground; checking the footer
		// count keeps a second row of buttons from being added.
		if (operation == 5 && content_view.getFooterViewsCount() == 0)
		{
			try
			{
				// 如果為正式的訂單

				// 按鈕
				View bottom_view = getActivity().getLayoutInflater().inflate(R.layout.app_emenu_detail_bottom, null);

				// Converts 70 dp to pixels for the current screen; at a density of 2.0 this gives
				// 140 px.
				int bottom_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics());
				bottom_view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bottom_height));

				View reselect_button = bottom_view.findViewById(R.id.emenu_reselect);
				reselect_button.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Callback.onClick_ENTER(v);
						reselectOrder();
						Callback.onClick_EXIT(v);;
					}
				});

				View cancel_button = bottom_view.findViewById(R.id.emenu_cancel);
				cancel_button.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Callback.onClick_ENTER(v);
						cancelOrder(null);
						Callback.onClick_EXIT(v);;
					}
				});

				// The footer is added before setAdapter is called, which some older platform
				// versions require for footers to appear.
				content_view.addFooterView(bottom_view);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		// Setting the adapter on each start makes the list read the freshly rebuilt _content_data.
		content_view.setAdapter(_content_adapter);
		content_view.setOnItemClickListener(_content_click_listener);
	}

	/**
	 * Rebuilds _content_data from _data, listing F cabin sectors first and then C cabin sectors.
	 * Modes 0 and 5 apply no seat filter and show both cabins. Pick and confirm modes show only
	 * the cabin matching the passenger's class F or C, so any other class adds no rows.
	 */
	private void reloadData()
	{
		_content_data = new Vector<Object>();
		String filter_seat_class = null;
		if (operation == 1 || operation == 2 || operation == 3 || operation == 4)
		{
			// 只顯示目前旅客目前系的 Menu
			if (_flight_info != null)
			{
				filter_seat_class = _flight_info.paxSeatClass;
			}
		}
		if (filter_seat_class == null || filter_seat_class.equals("F"))
		{
			for (eMenuSector sector : _data.cabinFsectors)
			{
				_content_data.add(sector);
				// Confirm modes show only the picked card, found by selectedMenu; view and pick
				// modes show every card.
				if (operation == 2 || operation == 4)
				{
					if (sector.menuCards.size() != 0)
					{
						eMenuCard card = sector.menuCards.get(sector.selectedMenu);
						// Each card gets a back-reference to its sector, which the adapter and
						// click listener use to reach selectedMenu and orderable.
						card.sector = sector;
						_content_data.add(card);
					}
				}
				else
				{
					for (eMenuCard card : sector.menuCards)
					{
						card.sector = sector;
						_content_data.add(card);
					}
				}
			}
		}
		if (filter_seat_class == null || filter_seat_class.equals("C"))
		{
			for (eMenuSector sector : _data.cabinCsectors)
			{
				_content_data.add(sector);
				if (operation == 2 || operation == 4)
				{
					// 如果有選取則顯示
					if (sector.menuCards.size() != 0)
					{
						eMenuCard card = sector.menuCards.get(sector.selectedMenu);
						card.sector = sector;
						_content_data.add(card);
					}
				}
				else
				{
					for (eMenuCard card : sector.menuCards)
					{
						card.sector = sector;
						_content_data.add(card);
					}
				}
			}
		}
	}

	/**
	 * Serves two row types: 0 for eMenuSector headers and 1 for everything else. The type is
	 * decided by exact class, so ListView recycles a header view only into another header.
	 */
	BaseAdapter _content_adapter = new BaseAdapter()
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int type = getItemViewType(position);
			View result = null;
			if (type == 0)
			{
				eMenuSector sector = (eMenuSector) this.getItem(position);
				String title_string = "";
				if (convertView == null)
				{
					convertView = _inflater.inflate(R.layout.app_emenu_view_menu_sector_view, null);
					int padding_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());

					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
					convertView.setMinimumHeight(padding_height);
				}
				TextView title_label = (TextView) convertView.findViewById(R.id.menu_info_detail_title_item);

				String dep_airport = getAirportString(sector.departureAirportCode, sector.departureAirportName);
				String arr_airport = getAirportString(sector.arrivalAirportCode, sector.arrivalAirportName);

				// A header with a type description shows that description with an optional menu
				// number and a date message, such as "Lunch(2) " followed by the message. Without
				// a description, class F shows no text, class C shows the C no-menu message, and
				// any other or null class shows the Y one.
				if (sector.typeDesc != null && sector.typeDesc.length() > 0)
				{
					String msg2_item = getActivity().getString(R.string.emenu_menu_to_date);
					SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");

					String date_string = date_format.format(sector.departureDate);

					// The resource string is a format pattern that receives the yyyy-MM-dd
					// departure date.
					String msg2 = String.format(msg2_item, date_string);
					if (sector.menuNumber != null && sector.menuNumber.length() > 0)
					{
						title_string = String.format("%s(%s) %s", sector.typeDesc, sector.menuNumber, msg2);
					}
					else
					{
						title_string = String.format("%s %s", sector.typeDesc, msg2);
					}
				}
				else
				{
					String seat_class = sector.paxSeatClass;
					if (seat_class == null)
					{
						seat_class = "";
					}

					if (seat_class.equals("F"))
					{
						// 如果為 F 則不顯示任何狀況
					}
					else if (seat_class.equals("C"))
					{
						title_string = getActivity().getString(R.string.emenu_cabin_c_not_menu);
					}
					else
					{
						title_string = getActivity().getString(R.string.emenu_cabin_y_not_menu);
					}
				}

				// The header text has two lines: the route, such as "Alpha ABC - Beta DEF", then
				// the title built above.
				String title = String.format("%s - %s\n%s", dep_airport, arr_airport, title_string);

				title_label.setText(title);
				result = convertView;
			}
			else
			{
				eMenuCard card = (eMenuCard) this.getItem(position);
				// For a sector that cannot be ordered, the card numbered A carries a single
				// no-menu row and every other card becomes an empty row, so the message shows once
				// per sector.
				if (!card.sector.orderable)
				{
					if (!card.mealContentSeqNumber.equals("A"))
					{
						result = inflateNullView(convertView);
					}
					else
					{
						result = inflateSectorNoView(convertView);
					}
				}
				else if (operation == 0)
				{
					// View mode hides cards flagged MealEMenuOnly behind an empty row; the other
					// modes show every card.
					if (!card.MealEMenuOnly)
					{
						result = inflateItemView(card, convertView);
					}
					else
					{
						result = inflateNullView(convertView);
					}
				}
				else
				{
					result = inflateItemView(card, convertView);
				}
			}

			return result;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return _content_data.get(position);
		}

		@Override
		public int getItemViewType(int position)
		{
			Object o = this.getItem(position);
			// Uses an exact class comparison, so a subclass of eMenuSector would be treated as a
			// card row.
			return o.getClass() == eMenuSector.class ? 0 : 1;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getCount()
		{
			return _content_data != null ? _content_data.size() : 0;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return false;
		}

		@Override
		public boolean isEnabled(int position)
		{
			// Headers are not clickable, so only card rows reach the click listener; a position
			// beyond the data list reports false.
			if (position < _content_data.size())
			{
				int type = this.getItemViewType(position);
				return type != 0 ? true : false;
			}

			return false;
		}

		private View inflateItemView(eMenuCard card, View convertView)
		{
			// A recycled view without the radio image is inflated anew, because the lookups below
			// need it.
			if (convertView == null || convertView.findViewById(R.id.menu_info_detail_content_radio) == null)
			{
				convertView = _inflater.inflate(R.layout.app_emenu_view_menu_item_view, null);

				// The row is at least 50 dp tall and grows with its text.
				int padding_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getActivity().getResources().getDisplayMetrics());
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				convertView.setMinimumHeight(padding_height);
			}

			TextView sequence_label = (TextView) convertView.findViewById(R.id.menu_info_detail_content_title);
			TextView title_label = (TextView) convertView.findViewById(R.id.menu_info_detail_content_content);
			ImageView radio_image = (ImageView) convertView.findViewById(R.id.menu_info_detail_content_radio);

			// The radio shows only in pick modes; the filled one marks the card whose index within
			// its sector equals selectedMenu.
			if (operation == 1 || operation == 3)
			{
				radio_image.setVisibility(View.VISIBLE);
				eMenuSector sector = card.sector;
				int index = sector.menuCards.indexOf(card);
				if (index == sector.selectedMenu)
				{
					radio_image.setImageResource(R.drawable.radio_enabled);
				}
				else
				{
					radio_image.setImageResource(R.drawable.radio_disabled);
				}
			}
			else
				radio_image.setVisibility(View.GONE);

			sequence_label.setText(card.mealContentSeqNumber + ":");
			title_label.setText(card.mealName);

			return convertView;
		}

		private View inflateNullView(View convertView)
		{
			// Always inflates a new empty row and ignores the recycled view.
			return _inflater.inflate(R.layout.app_emenu_view_menu_item_view_null, null);
		}

		private View inflateSectorNoView(View convertView)
		{
			// Always inflates a fresh item row, fills it with the no-menu message and hides its
			// radio.
			convertView = _inflater.inflate(R.layout.app_emenu_view_menu_item_view, null);

			TextView title_label = (TextView) convertView.findViewById(R.id.menu_info_detail_content_content);
			title_label.setText(getResources().getString(R.string.emenu_sector_not_menu));

			ImageView radio_image = (ImageView) convertView.findViewById(R.id.menu_info_detail_content_radio);
			radio_image.setVisibility(View.GONE);

			return convertView;
		};

	};

	AdapterView.OnItemClickListener _content_click_listener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> view, View arg1, int position, long arg3)
		{
			// In pick modes, tapping a card stores that card's index in its sector as
			// selectedMenu, and notifyDataSetChanged redraws the radios. The size check skips
			// positions beyond the data list, such as a footer.
			Callback.onItemClick_ENTER(arg1, position);
			if (operation == 1 || operation == 3)
			{
				if (position < _content_data.size())
				{
					Object o = _content_data.get(position);
					if (o.getClass() == eMenuCard.class)
					{
						eMenuCard card = (eMenuCard) o;
						eMenuSector sector = card.sector;
						int index = sector.menuCards.indexOf(card);

						card.sector.selectedMenu = index;

						_content_adapter.notifyDataSetChanged();
					}
				}
			}
			Callback.onItemClick_EXIT(arg1, position);
		}

	};

	public void setData(eMenuMenu aData)
	{
		// Call this after setFlightInfo when a different menu is wanted, because setFlightInfo
		// overwrites _data.
		_data = aData;
	}

	public eMenuMenu getData()
	{
		return _data;
	}

	public void setFlightInfo(eMenuFlightInfo aFlightInfo)
	{
		// Also replaces _data with the flight's menuData, or with null when no flight is given.
		_flight_info = aFlightInfo;
		if (_flight_info != null)
		{
			_data = _flight_info.menuData;
		}
		else
		{
			_data = null;
		}
	}

	public eMenuFlightInfo getFlightInfo()
	{
		return _flight_info;
	}

	void print()
	{

	}

	public void onPageBack()
	{
		// Clears the page's references to views and data when the user goes back.
		releaseMember();
	}
    //刪除機上餐訂位
	public void deleteOrder(final Runnable aSucceedCallback)
	{

		// Deletes the flight's meal order for the first passenger. The order is identified by the
		// itinerary, SSR and PONO numbers of the first sector in allSectors that has any cards.
		// Status 802 runs the callback and leaves the progress dialog showing, so a chained
		// insertOrder can take it over; any other status, or a failure, hides the dialog and shows
		// an alert.
		eMenuPnrInfo pnr_info = eMenuService.getInstance().pnrInfo;
		final eMenuPaxInfo pax_info = pnr_info.paxInfos.get(0);

		eMenuMenu menu = _flight_info.menuData;
		eMenuSector sector = null;
		for (eMenuSector s : menu.allSectors)
		{
			if (s.menuCards.size() > 0)
			{
				sector = s;
				break;
			}
		}

		String pax_locater = pnr_info.paxLocator;
		int itinerary_seq_number = sector.itinerarySeqNumber;
		String pax_seq_number = pax_info.paxSeqNumber;
		int ssr_seq_number = sector.ssrSeqNumber;
		String pono_number = sector.cimlPonoNumber;

		// Cancelling the progress dialog cancels the pending delete request.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable()
		{
			@Override
			public void run()
			{
				eMenuService.getInstance().cancelDeleteOrders();
			}
		});
		eMenuService.getInstance().deleteOrders(getActivity(), pax_locater, pax_seq_number, itinerary_seq_number, ssr_seq_number, pono_number, new eMenuService.Listener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(Object aResult)
			{
				Map<String, Object> result_map = (Map<String, Object>) aResult;
				Integer status_code = (Integer) result_map.get("status_code");
				String status_desc = (String) result_map.get("status_desc");
				
				

				if (status_code == 802)
				{
					if (aSucceedCallback != null)
					{
						aSucceedCallback.run();
					}
				}

				else
				{
					getDialogManager().hideProgressDialog();
					getDialogManager().alertWarnningMessage(status_desc);
				}
			}

			@Override
			public void onFailed(int aErrorCode, String aErrorMessage)
			{
				getDialogManager().hideProgressDialog();
				getDialogManager().alertErrorMessage(aErrorMessage);
			}

		});
	}
	//新增訂位
	public void insertOrder(final Runnable aSucceedCallback)
	{
		// Builds order_details from three slots keyed by mealSeqNumber 1 to 3, each holding
		// "seq,code,type", or N,N,N when nothing is picked. Every sector row in _content_data that
		// has cards contributes its selected card, so the list must hold the rows of the current
		// mode.
		eMenuPnrInfo pnr_info = eMenuService.getInstance().pnrInfo;
		eMenuPaxInfo pax_info = pnr_info.paxInfos.get(0);

		String pax_locater = pnr_info.paxLocator;
		int itinerary_seq_number = _flight_info.itinerarySeqNumber;
		String pax_seq_number = pax_info.paxSeqNumber;
		String pax_Sub_SeqNumber = pax_info.paxSubSeqNumber;
		String pax_seat_class = _flight_info.paxSeatClass;
		Vector<eMenuSector> cabin_sectors;
		if (pax_seat_class.equals("F"))
		{
			cabin_sectors = _data.cabinFsectors;
		}
		else
		{
			cabin_sectors = _data.cabinCsectors;
		}

		Map<Integer, String> detail_map = new HashMap<Integer, String>();
		// 預設空值
		detail_map.put(1, "N,N,N");
		detail_map.put(2, "N,N,N");
		detail_map.put(3, "N,N,N");

		for (Object item : _content_data)
		{
			if (item.getClass() == eMenuSector.class)
			{
				eMenuSector sector = (eMenuSector) item;
				if (sector.menuCards.size() == 0)
					continue;
				eMenuCard card = sector.menuCards.get(sector.selectedMenu);

				String detail = String.format("%s,%s,%s", card.mealContentSeqNumber, card.mealCode, card.mealTypeCode);
				// A selected card with mealSeqNumber 2, seq B, code K1 and type T gives
				// "N,N,N;B,K1,T;N,N,N". A later sector with the same mealSeqNumber overwrites the
				// earlier one, and numbers outside 1 to 3 never reach the string.
				detail_map.put(card.mealSeqNumber, detail);
			}
		}

		String order_details = String.format("%s;%s;%s", detail_map.get(1), detail_map.get(2), detail_map.get(3));

		Log.e(pax_Sub_SeqNumber, order_details);
		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable()
		{
			@Override
			public void run()
			{
				// Cancelling the progress dialog cancels the pending insert request.
				eMenuService.getInstance().cancelInsertOrders();
			}
		});

		eMenuService.getInstance().insertOrders(getActivity(), pax_locater, itinerary_seq_number, pax_seq_number, pax_Sub_SeqNumber, pax_seat_class, order_details,
				new eMenuService.Listener()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onSucceed(Object aResult)
					{
						// The dialog is hidden before the status is checked. Only 899 shows a
						// confirm dialog whose OK runs the callback; any other status shows its
						// description as a warning.
						getDialogManager().hideProgressDialog();
						Map<String, Object> result_map = (Map<String, Object>) aResult;
						Integer status_code = (Integer) result_map.get("StatusCode");
						String status_desc = (String) result_map.get("StatusDesc");

						if (status_code == 899)
						{
							getDialogManager().alertConfirmMessage(status_desc, new Runnable()
							{

								@Override
								public void run()
								{
									if (aSucceedCallback != null)
									{
										aSucceedCallback.run();
									}
								}
							});
						}				
						else
						{
							getDialogManager().alertWarnningMessage(status_desc);
						}
					}

					@Override
					public void onFailed(int aErrorCode, String aErrorMessage)
					{
						getDialogManager().hideProgressDialog();
						getDialogManager().alertErrorMessage(aErrorMessage);
					}

				});
	}

	private void reselectOrder()
	{

		  // The menu service is given the departure date as yyyyMMdd, with no separators.
		  SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
		eMenuPnrInfo pnrInfo=	eMenuService.getInstance().pnrInfo;
		String departure_date =date_format.format(_flight_info.departureDate);
		
		String flight_number=_flight_info.flightNumber;
	String flight_sector=_flight_info.flightSector;

		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable()
		{
			@Override
			public void run()
			{
				eMenuService.getInstance().cancelGetMenuInfo();
			}
		});
		// On success this page is replaced by a new mode 3 page, so the user can pick again from
		// the fetched menu.
		eMenuService.getInstance().getMenuInfo(getActivity(), flight_sector, flight_number, departure_date, new eMenuService.Listener()
		{
			@Override
			public void onSucceed(Object aResult)
			{
				getDialogManager().hideProgressDialog();
				@SuppressWarnings("unchecked")
				Vector<eMenuMenu> menu_infos = (Vector<eMenuMenu>) aResult;
				// Only the first menu returned is used. It replaces this page in mode 3 for the
				// same flight. A reply without sectors keeps this page, as flight selection does.
				if (menu_infos == null || menu_infos.size() == 0)
					return;
				eMenuMenu menu = menu_infos.get(0);
				PageEmenuViewMenu page = new PageEmenuViewMenu();
				page.setFlightInfo(getFlightInfo());
				page.setData(menu);
				page.operation = 3;
				getNavigationController().popAndPushPage(PageEmenuViewMenu.class, page);
			}

			@Override
			public void onFailed(int aErrorCode, String aErrorMessage)
			{
				getDialogManager().hideProgressDialog();
				getDialogManager().alertErrorMessage(aErrorMessage);
			}

		});

	}

	private void cancelOrder(final Runnable aSucceedCallback)
	{

		// Deletes the order in the same way as deleteOrder, but always hides the progress dialog
		// first. On 802, the confirm dialog's OK runs reloadAndClose(false), which pops this page
		// once the booking has reloaded. A given callback runs immediately, without waiting for
		// that OK.
		eMenuPnrInfo pnr_info = eMenuService.getInstance().pnrInfo;
		final eMenuPaxInfo pax_info = pnr_info.paxInfos.get(0);

		eMenuMenu menu = _flight_info.menuData;
		eMenuSector sector = null;
		for (eMenuSector s : menu.allSectors)
		{
			if (s.menuCards.size() > 0)
			{
				sector = s;
				break;
			}
		}

		String pax_locater = pnr_info.paxLocator;
		String pax_seq_number = pax_info.paxSeqNumber;
		int itinerary_seq_number = sector.itinerarySeqNumber;
		int ssr_seq_number = sector.ssrSeqNumber;
		String pono_number = sector.cimlPonoNumber;

		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable()
		{
			@Override
			public void run()
			{
				eMenuService.getInstance().cancelDeleteOrders();
			}
		});
		
		
		eMenuService.getInstance().deleteOrders(getActivity(), pax_locater, pax_seq_number, itinerary_seq_number, ssr_seq_number, pono_number, new eMenuService.Listener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(Object aResult)
			{
				getDialogManager().hideProgressDialog();
				Map<String, Object> result_map = (Map<String, Object>) aResult;
				Integer status_code = (Integer) result_map.get("status_code");
				String status_desc = (String) result_map.get("status_desc");

				if (status_code == 802)
				{
					getDialogManager().alertConfirmMessage(status_desc, new Runnable()
					{

						@Override
						public void run()
						{
							reloadAndClose(false);
						}
					});
					
					if (aSucceedCallback != null)
					{
						aSucceedCallback.run();
					}
				}
				else
				{
					
					getDialogManager().alertWarnningMessage(status_desc);
				}
			}

			@Override
			public void onFailed(int aErrorCode, String aErrorMessage)
			{
				getDialogManager().hideProgressDialog();
				getDialogManager().alertErrorMessage(aErrorMessage);
			}

		});
	}

	public void reloadAndClose(final boolean isInsert)
	{

		// Refreshes the shared booking with GetPaxPnr before leaving; a failed refresh only hides
		// the dialog and leaves the page open.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable()
		{
			@Override
			public void run()
			{
				eMenuService.getInstance().cancelDeleteOrders();
			}
		});
		eMenuService.getInstance().GetPaxPnr(getActivity(), new eMenuService.Listener()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(Object aResult)
			{
				getDialogManager().hideProgressDialog();
				Map<String, Object> result_map = (Map<String, Object>) aResult;
				Integer status_code = (Integer) result_map.get("StatusCode");

				// After an insert that returns status 999, the flight is looked up again by flight
				// number in the refreshed pnrInfo. If it is found, this page is replaced by the
				// flight selection page with action 0. If it is not found, and for every other
				// reply, this page is popped.
				if (isInsert && status_code == 999)
				{
					// 如果為新增 則返回重新開啟此網頁
					eMenuPnrInfo pnr_info = eMenuService.getInstance().pnrInfo;

					eMenuFlightInfo flight_info = null;
	

					String flight_number = _flight_info.flightNumber;
				
					for (eMenuFlightInfo search_info : pnr_info.flightInfos)
					{
						if (search_info.flightNumber != null && search_info.flightNumber.equals(flight_number))
						{
							flight_info = search_info;
							break;
						}
					}

					if (flight_info != null)
					{
						// The refreshed flight is stored on this page before the page is replaced.
						setFlightInfo(flight_info);

						PageEmenuSelectFlight page = new PageEmenuSelectFlight();
						page.action = 0;

						getNavigationController().popAndPushPage(PageEmenuViewMenu.class, page);
					}
					else
					{
						getNavigationController().popPage();
					}
				}
				else
				{
					
					getNavigationController().popPage();
				}
			}

			@Override
			public void onFailed(int aErrorCode, String aErrorMessage)
			{
				getDialogManager().hideProgressDialog();
			}

		});
	}

	private void releaseMember()
	{
		// Nulls the view and data references; _content_data, the inflater and operation keep their
		// values.
		_root = null;
		_data = null;
		_title_dep_arr = null;
		_booking_name = null;
		_booking_number = null;
		_flight_number = null;
		_dep_date = null;
		inser_meal_stack = null;
		_flight_info = null;
	}
}
