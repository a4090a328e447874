/*
 * Lists the flights of the current booking held by the eMenu service singleton and lets the user
 * open the menu of one of them. onStart filters the booking's flights into _data using the action
 * field, binds a FlightAdapter to that vector and shows a hint when no listed flight is orderable.
 * A row tap goes to onFlightInfoSelected, which fetches the menus for that flight behind a
 * progress dialog. On success it replaces this page with a PageEmenuViewMenu. The adapter and the
 * click handler both index _data by position, so _data is filled before the adapter is set.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.model.eMenuFlightInfo;
import com.miletra.cimobile.model.eMenuMenu;
import com.miletra.cimobile.model.eMenuPnrInfo;
import com.miletra.cimobile.service.eMenuService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class PageEmenuSelectFlight extends AppNavigationPage {

	/**
	 * Flights shown in the list, in the order the booking holds them; rebuilt from scratch on
	 * every onStart and read by position by both the adapter and the click handler.
	 */
	private Vector<eMenuFlightInfo> _data = null;
	private ListView _flight_list = null;
	private Calendar _departure_date;
	private FlightAdapter _adapter;

	public int action = 0; // 0: list flights without an ordered menu, otherwise flights with one
	public static final String TAG = "PageEmenuSelectFlight";
	private TextView _allDisabled_hint = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_emenu_select_flight,
				container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		_data = new Vector<eMenuFlightInfo>();
		
		eMenuPnrInfo pnr_info = eMenuService.getInstance().pnrInfo;
		// With no booking info the list stays empty, so the empty view appears, and the
		// all-disabled hint shows because isAllDisabled returns true for an empty list.
		if (pnr_info != null) {
			DebugLogger.println("pnr info flight count:"+pnr_info.flightInfos.size());

			// Action 0 keeps only flights whose menu data has no sectors, and any other value
			// keeps those with at least one, so each flight fits exactly one of the two lists.
			if (action == 0) {
				for (eMenuFlightInfo flight_info: pnr_info.flightInfos) {
					if (flight_info.menuData.allSectors.size() == 0)
						_data.add(flight_info);
				}
			} else {
				for (eMenuFlightInfo flight_info: pnr_info.flightInfos) {
					if (flight_info.menuData.allSectors.size() > 0)
						_data.add(flight_info);
				}
			}
		}
		

		adjustUiControlStatus();

		_flight_list = (ListView) getView().findViewById(
				R.id.meals_item_List);
		View empty_view = getView().findViewById(R.id.meals_item_List_empty);
		// setEmptyView makes the ListView show that view in place of the rows whenever the adapter
		// count is zero.
		_flight_list.setEmptyView(empty_view);
		_adapter = new FlightAdapter(getActivity());
		_flight_list.setAdapter(_adapter);
		_flight_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> aParent, View aView,
					int aPosition, long aId) {
				Callback.onItemClick_ENTER(aView, aPosition);
				DebugLogger.println(TAG, "onItemClick");
				eMenuFlightInfo flight_info = _data.get(aPosition);
				onFlightInfoSelected(flight_info);
				Callback.onItemClick_EXIT(aView, aPosition);
			}
		});
		
		_allDisabled_hint = (TextView) getView().findViewById(R.id.meals_all_disabled);
		if (isAllDisabled()) {
			_allDisabled_hint.setVisibility(View.VISIBLE);
		} else {
			_allDisabled_hint.setVisibility(View.GONE);
		}

		onRefreshPage();
	}

	public void onFlightInfoSelected(final eMenuFlightInfo aFlightInfo) {
		// The service takes the departure date as year, month and day run together without
		// separators.
		final SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd");
		
		String departure_date = date_format.format(aFlightInfo.departureDate);
		String flight_number = aFlightInfo.flightNumber;
		String flight_sector = aFlightInfo.flightSector;
		// The runnable handed to the progress dialog cancels the pending menu request on the
		// service.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_waiting), true, new Runnable() {
			
			@Override
			public void run() {
				eMenuService.getInstance().cancelGetMenuInfo();
			}
		});
		eMenuService.getInstance().getMenuInfo(getActivity(), flight_sector, flight_number, departure_date, new eMenuService.Listener() {
			
			@Override
			public void onSucceed(Object aResult) {
				// The dialog is hidden first on both outcomes; a null or empty menu list then
				// leaves the user on this page with no further message.
				getDialogManager().hideProgressDialog();
				Vector<eMenuMenu> menu_list = (Vector<eMenuMenu>)aResult;
				if (menu_list != null && menu_list.size() > 0) {
					// Only the first returned menu is passed on, and the next page gets operation
					// 1 when this page lists flights without a menu, or 5 otherwise.
					eMenuMenu menu = menu_list.get(0);
					PageEmenuViewMenu page = new PageEmenuViewMenu();
					page.setFlightInfo(aFlightInfo);
					page.setData(menu);
					if (action == 0)
						page.operation = 1;
					else
						page.operation = 5;
					getNavigationController().popAndPushPage(PageEmenuSelectFlight.class, page);
					}
				}
			
			@Override
			public void onFailed(int aErrorCode, String aErrorMessage) {
				getDialogManager().hideProgressDialog();
				getDialogManager().alertErrorMessage(aErrorMessage);
			}
		});
	}

	private void adjustUiControlStatus() {
		setTitle(R.string.emenu_title);
	}

	/**
	 * Sets _departure_date to the current time the first time it runs and leaves it unchanged on
	 * later calls.
	 */
	public void onRefreshPage() {
		if (_departure_date == null) {
			_departure_date = Calendar.getInstance();
		}
		
	}
	
	/**
	 * Returns true unless at least one listed flight is orderable, stopping at the first one
	 * found; an empty _data gives true.
	 */
	public boolean isAllDisabled() {
		boolean allDisabled_result = true;
		for (eMenuFlightInfo dataTtem : this._data) {
			if (dataTtem.isFlightOrderable())
			{
				allDisabled_result = false;
				break;
			}
		}
		
		return allDisabled_result;
	}

	class FlightAdapter extends BaseAdapter {

		private LayoutInflater _inflater = null;
		/**
		 * Rows show dates as yyyy-MM-dd, unlike the unseparated form sent to the service.
		 */
		private SimpleDateFormat _date_format = new SimpleDateFormat(
				"yyyy-MM-dd");

		public FlightAdapter(Context aContext) {
			_inflater = LayoutInflater.from(aContext);
		}

		@Override
		public int getCount() {
			return _data.size();
		}

		@Override
		public Object getItem(int aPosition) {
			return _data.get(aPosition);
		}

		@Override
		public long getItemId(int aPosition) {
			return 0;
		}

		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			ViewHolder vh = null;
			// A row is inflated only when the ListView offers no recycled view; its views are
			// found once and cached in a ViewHolder kept as the tag, which the else branch reads
			// back.
			if (aConvertView == null) {
				aConvertView = _inflater.inflate(
						R.layout.app_emenu_select_flight_item_view, null);

				// Row height is fixed at 60 density-independent pixels converted for the screen,
				// e.g. 120 px on a display with density 2.0.
				int listview_item_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						60, // 60dp height in pixels
						getActivity().getResources().getDisplayMetrics());
				aConvertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						listview_item_height));

				vh = new ViewHolder();
				vh.date = (TextView) aConvertView
						.findViewById(R.id.booking_flight_item_departure_date);
				vh.number = (TextView) aConvertView
						.findViewById(R.id.booking_flight_item_number);
				vh.travel = (TextView) aConvertView
						.findViewById(R.id.booking_flight_item_travel);
				vh.block = (LinearLayout) aConvertView
						.findViewById(R.id.booking_flight_list_block);
				aConvertView.setTag(vh);
			} else {
				vh = (ViewHolder) aConvertView.getTag();
			}

			eMenuFlightInfo flight_info = _data.get(aPosition);
			String travel_str = "";
			// Seat class F, W or C, compared ignoring case, picks its own cabin string, and every
			// other value falls to the cabin_class_y string; the sector goes on the first line and
			// the cabin on the second.
			if (flight_info.paxSeatClass.equalsIgnoreCase("F"))
			{
				travel_str = flight_info.flightSector + "\n" + getActivity().getString(R.string.cabin_class_f);
			}
			else if (flight_info.paxSeatClass.equalsIgnoreCase("W"))
			{
				travel_str = flight_info.flightSector + "\n" + getActivity().getString(R.string.cabin_class_w);
			}
			else if (flight_info.paxSeatClass.equalsIgnoreCase("C"))
			{
				travel_str = flight_info.flightSector + "\n" + getActivity().getString(R.string.cabin_class_c);
			}
			else
			{
				travel_str = flight_info.flightSector + "\n" + getActivity().getString(R.string.cabin_class_y);
			}
			vh.travel.setText(travel_str);
			vh.date.setText(_date_format.format(flight_info.departureDate));
			vh.number.setText(flight_info.carrier + flight_info.flightNumber);

			// Orderable flights get black text and no background resource, and others get white
			// text over the shop_bg2 drawable; both branches set every colour so a recycled row
			// never keeps the previous row's styling.
			if (flight_info.isFlightOrderable())	{
				vh.travel.setTextColor(0xFF000000);	
				vh.date.setTextColor(0xFF000000);	
				vh.number.setTextColor(0xFF000000);
				
				vh.block.setBackgroundResource(0);
			}
			else {
				vh.travel.setTextColor(0xFFFFFFFF);	
				vh.date.setTextColor(0xFFFFFFFF);	
				vh.number.setTextColor(0xFFFFFFFF);
				vh.block.setBackgroundResource(R.drawable.shop_bg2);
			}

			return aConvertView;
		}

		private class ViewHolder {
			public TextView number = null;
			public TextView date = null;
			public TextView travel = null;
			public LinearLayout block = null;
		}

		/**
		 * Returning false makes the ListView ask isEnabled for each row, so rows for flights that
		 * are not orderable cannot be clicked and never reach onFlightInfoSelected.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false; 
		}

		@Override
		public boolean isEnabled(int position) {
			eMenuFlightInfo flight_info = _data.get(position);
			return flight_info.isFlightOrderable();
		}

	}

}
