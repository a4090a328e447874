/*
 * Drives a two-mode search screen for flight meal menus, by departure and arrival airports or by a
 * typed flight number, for a departure date picked on a calendar page. Taps land in onClick, which
 * pushes airport-picker or date-picker pages whose listeners write the chosen codes back into the
 * tmp_ fields. menuSearch then asks eMenuService for the matching sectors. In route mode those
 * sectors fill a spinner and the start button opens the selected one. In flight-number mode the
 * first sector opens at once. reloadSearch and reloadDepartureDate keep the visible controls in
 * step with search_tag, tmp_flt_item and _departure_date.
 */
package com.zalteno.miletra.apps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletra.cimobile.model.FlightAirport;
import com.miletra.cimobile.model.MenuTable;
import com.miletra.cimobile.model.eMenuMenu;
import com.miletra.cimobile.service.eMenuService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class PageEmenuSearch extends AppNavigationPage implements
		View.OnClickListener {
	private ViewGroup _root;
	private Button _tab_btn_location = null;
	private Button _tab_btn_flight = null;
	private EditText _content_btn_fight_number = null;
	private Button _content_btn_departure = null;
	private Button _content_btn_arrival = null;
	private Button _emenu_btn_location_fltnum = null;
	private Spinner _emenu_spin_location_fltnum = null;
	private Button _content_btn_start_search = null;
	private String tmp_departure_code = "";
	private String tmp_departure_name = "";
	private String tmp_arrival_name = "";
	private String tmp_arrival_code = "";
	/**
	 * Index into fltInfo of the sector the user picked, or -1 when none is chosen; reloadSearch
	 * and the start button both test it against zero.
	 */
	private int tmp_flt_item = -1;
	private Calendar _departure_date;
	private FrameLayout _calendar_block;
	private int search_tag = 0;// 0: search by route, 1: search by flight number.
	/**
	 * Both meal vectors are recreated in onRefreshPage and emptied at the start of each
	 * menuSearch, but nothing in this class adds to them.
	 */
	public Vector<MenuTable> airport_meal_first = null;
	public Vector<MenuTable> airport_meal_custom = null;
	/**
	 * Built in refreshFltnumSpinner so that spin_data[i] is the flight number of fltInfo.get(i),
	 * which lets a spinner position be used directly as an index into fltInfo.
	 */
	private String[] spin_data = null;
	Vector<eMenuMenu> fltInfo = null;

	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.emenu_view_menu);
	}

	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer,
			Bundle aSavedInstanceState) {
		View v = aInflater.inflate(R.layout.app_emenu_search, aContainer, false);
		return v;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up and listeners registered only while _root is null, that is, on first
		// start or after releaseMember cleared it, so repeated starts do not rebind.
		if (_root == null) {
			try {
				adjustUiControlStatus();
				_root = (ViewGroup) getActivity().findViewById(R.id.root);
				_tab_btn_location = (Button) getActivity().findViewById(
						R.id.btn_location);
				_tab_btn_flight = (Button) getActivity().findViewById(
						R.id.btn_flight);
				_content_btn_fight_number = (EditText) getActivity()
						.findViewById(R.id.emenu_btn_fight_number);
				_content_btn_departure = (Button) getActivity().findViewById(
						R.id.emenu_btn_departure);
				_content_btn_arrival = (Button) getActivity().findViewById(
						R.id.emenu_btn_arrival);
				_content_btn_start_search = (Button) getActivity()
						.findViewById(R.id.emenu_start_search);
				_emenu_spin_location_fltnum = (Spinner) getActivity()
						.findViewById(R.id.emenu_spin_location_fltnum);
				_emenu_btn_location_fltnum = (Button) getActivity()
						.findViewById(R.id.emenu_btn_location_fltnum);
				// set OnClickListener
				_tab_btn_location.setOnClickListener(this);
				_tab_btn_flight.setOnClickListener(this);
				_content_btn_departure.setOnClickListener(this);
				_content_btn_arrival.setOnClickListener(this);
				_content_btn_start_search.setOnClickListener(this);
				_emenu_btn_location_fltnum.setOnClickListener(this);
				_calendar_block = (FrameLayout) getActivity().findViewById(
						R.id.calendar_block);
				_calendar_block.setOnClickListener(this);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs after the views are bound because reloadDepartureDate writes into the
			// departure, arrival and flight-number controls.
			this.onRefreshPage();
		}

	}

	void reloadSearch() {

		if (search_tag == 0) {// search by route
			_tab_btn_location.setBackgroundResource(R.drawable.plan4);
			_tab_btn_flight.setTextColor(Color.rgb(50, 50, 50));
			_tab_btn_location.setTextColor(Color.WHITE);
			_tab_btn_flight.setBackgroundResource(R.drawable.plan5);
			_content_btn_departure.setVisibility(View.VISIBLE);
			_content_btn_arrival.setVisibility(View.VISIBLE);
			_content_btn_fight_number.setVisibility(View.GONE);
			// In route mode the spinner's parent is shown only once a sector is chosen; until then
			// the placeholder button stands in its place and tapping it explains which station is
			// still missing.
			if (tmp_flt_item < 0) {
				((View) _emenu_spin_location_fltnum.getParent())
						.setVisibility(View.GONE);
				_emenu_btn_location_fltnum.setVisibility(View.VISIBLE);
			} else {
				((View) _emenu_spin_location_fltnum.getParent())
						.setVisibility(View.VISIBLE);
				_emenu_btn_location_fltnum.setVisibility(View.GONE);
			}

		} else {// search by flight number
			_tab_btn_flight.setBackgroundResource(R.drawable.plan4);
			_tab_btn_location.setTextColor(Color.rgb(50, 50, 50));
			_tab_btn_flight.setTextColor(Color.WHITE);
			_tab_btn_location.setBackgroundResource(R.drawable.plan5);
			_content_btn_departure.setVisibility(View.GONE);
			_content_btn_arrival.setVisibility(View.GONE);
			_content_btn_fight_number.setVisibility(View.VISIBLE);
			((View) _emenu_spin_location_fltnum.getParent())
					.setVisibility(View.GONE);
			// Flight-number mode hides both the spinner block and its placeholder, since the
			// flight number alone selects the sector.
			_emenu_btn_location_fltnum.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View aView) {

		Callback.onClick_ENTER(aView);
		// The keyboard is hidden before dispatch so that pickers and error dialogs are not covered
		// by it.
		Util.hideKeyboard((ViewGroup) getView(), getActivity());

		if (aView == _tab_btn_location) {

			search_tag = 0;
			reloadSearch();
		} else if (aView == _tab_btn_flight) {
			search_tag = 1;
			reloadSearch();
		} else if (aView == _content_btn_departure) {

			// An empty string is sent when no date has been set yet, otherwise the date as
			// yyyyMMdd.
			String departure_date = "";
			if (_departure_date != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				departure_date = formatter.format(_departure_date.getTime());
			}

			// The progress dialog is cancelable, and cancelling it aborts the pending airport
			// request through cancelGetAirport.
			getDialogManager().showProgressDialog(
					getString(R.string.alert_message_waiting), true,
					new Runnable() {
						@Override
						public void run() {
							eMenuService.getInstance().cancelGetAirport();
						}
					});

			eMenuService.getInstance().getAirport(getActivity(),
					departure_date, new eMenuService.Listener() {
						@Override
						public void onSucceed(Object aResult) {
							getDialogManager().hideProgressDialog();
							PageFlightScheduleSelectAirportCode page = new PageFlightScheduleSelectAirportCode();
							page.setTitle(getString(R.string.emenu_view_menu));
							// Departure lookups use datasource 5, while arrival lookups below use
							// 4.
							page.setDatasource(5);
							page.setListener(new PageFlightScheduleSelectAirportCode.SelectFlightAirportCodeListener() {
								@Override
								public void onSelect(FlightAirport aAirport) {
									tmp_departure_name = aAirport.getName();
									tmp_departure_code = aAirport.getCode();
									// Picking a departure only records it; the menu search waits
									// until an arrival is picked.
									_content_btn_departure
											.setText(tmp_departure_name);
								}
							});
							getNavigationController().pushPage(page);
						}

						@Override
						public void onFailed(int aErrorCode,
								final String aErrorMessage) {

							// This failure callback switches to the UI thread before touching
							// dialogs; the arrival failure callback below updates them directly.
							runOnUiThread(new Runnable() {
								public void run() {
									getDialogManager().hideProgressDialog();
									getDialogManager().alertErrorMessage(
											aErrorMessage);
								}
							});
						}

					});

		} else if (aView == _content_btn_arrival) {
			// Arrival airports are fetched by departure code, so an arrival cannot be chosen
			// before a departure.
			if (tmp_departure_code.equalsIgnoreCase("")) {
				getDialogManager().alertErrorMessage(
						getString(R.string.flight_departure_station_empty));
			} else {
				String departure_date = "";
				if (_departure_date != null) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMdd");
					departure_date = formatter.format(_departure_date
							.getTime());
				}
				getDialogManager().showProgressDialog(
						getString(R.string.alert_message_waiting), true,
						new Runnable() {
							@Override
							public void run() {
								eMenuService.getInstance()
										.cancelGetAirportByDep();
							}
						});

				eMenuService.getInstance().getAirportByDep(getActivity(),
						departure_date, tmp_departure_code,
						new eMenuService.Listener() {
							@Override
							public void onSucceed(Object aResult) {
								getDialogManager().hideProgressDialog();
								PageFlightScheduleSelectAirportCode page = new PageFlightScheduleSelectAirportCode();
								page.setTitle(getString(R.string.emenu_view_menu));
								page.setDatasource(4);
								page.setListener(new PageFlightScheduleSelectAirportCode.SelectFlightAirportCodeListener() {
									@Override
									public void onSelect(FlightAirport aAirport) {
										tmp_arrival_code = aAirport.getCode();
										tmp_arrival_name = aAirport.getName();
										_content_btn_arrival
												.setText(tmp_arrival_name);
										// Choosing an arrival completes the route, so the sector
										// search starts immediately and fills the flight-number
										// spinner.
										menuSearch();
									}
								});
								getNavigationController().pushPage(page);

							}

							@Override
							public void onFailed(int aErrorCode,
									String aErrorMessage) {
								getDialogManager().hideProgressDialog();

								getDialogManager().alertErrorMessage(
										aErrorMessage);
							}
						});

			}

		} else if (aView == _emenu_btn_location_fltnum) {
			// This button is only visible while no sector is chosen, so it only ever reports an
			// error: either the departure is missing, or the arrival still needs choosing.
			if (tmp_departure_code.equalsIgnoreCase("")) {
				getDialogManager().alertErrorMessage(
						getString(R.string.flight_departure_stationsearch_and_arrival_station_empty));
			} else {
				getDialogManager().alertErrorMessage(
						getString(R.string.flight_arrival_station_empty));
			}

		} else if (aView == _content_btn_start_search) {

			if (search_tag == 0) {
				// Route mode opens a menu only with both codes set and a sector chosen in the
				// spinner; otherwise it names the first missing piece.
				if (!tmp_departure_code.equalsIgnoreCase("")
						&& !tmp_arrival_code.equalsIgnoreCase("")
						&& tmp_flt_item >= 0) {
					showMenu();
				} else {
					if (tmp_departure_code.equalsIgnoreCase("")) {
						getDialogManager()
								.alertErrorMessage(
										getString(R.string.flight_departure_stationsearch_and_arrival_station_empty));
					} else {
						getDialogManager()
								.alertErrorMessage(
										getString(R.string.flight_arrival_station_empty));
					}
				}
			} else {
				if (_content_btn_fight_number.getText().toString().trim()
						.length() == 0) {
					getDialogManager()
							.alertErrorMessage(
									getString(R.string.flight_search_flight_number_empty));
				} else {
					// Flight-number mode runs the search here, and menuSearch then opens the menu
					// for the first returned sector itself.
					menuSearch();
				}
			}
		} else if (aView == _calendar_block) {
			onSelectCalendarClicked();
		}
		Callback.onClick_EXIT(aView);
	}

	private void showMenu() {
		PageEmenuViewMenu page = new PageEmenuViewMenu();
		// The menu page gets no flight info, only the chosen sector from fltInfo, so tmp_flt_item
		// must be a valid index when this runs.
		page.operation = 0;
		page.setFlightInfo(null);
		page.setData(fltInfo.get(tmp_flt_item));
		getNavigationController().pushPage(page);
	}

	private void menuSearch() {

		Util.hideKeyboard((ViewGroup) getView(), getActivity());
		// Clearing the vectors in place empties them for any holder of the same references, rather
		// than swapping in new ones.
		if (airport_meal_first != null)
			airport_meal_first.clear();
		if (airport_meal_custom != null)
			airport_meal_custom.clear();

		String flight_number = "";
		String flight_sector = "";

		if (search_tag == 0) {
			if (tmp_departure_code.equalsIgnoreCase("")
					|| tmp_arrival_code.equalsIgnoreCase("")) {
				return;
			}
			// The sector key is the two codes joined with nothing between them; for example,
			// departure "AAA" and arrival "BBB" give "AAABBB", and flight_number stays empty.
			flight_sector = tmp_departure_code + tmp_arrival_code ;
		} else {
			flight_number = this._content_btn_fight_number.getText().toString()
					.trim();
			if (flight_number.length() == 0) {
				// A blank flight number returns without a request, so no callback runs and nothing
				// is hidden or shown.
				return;
			}
		}

		// _departure_date must already be set here; reloadDepartureDate fills it with today when
		// it is null.
		int departure_year = _departure_date.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added; a MONTH of 0 becomes 01 in the yyyyMMdd
		// string.
		int departure_month = _departure_date.get(Calendar.MONTH) + 1;
		int departure_day = _departure_date.get(Calendar.DATE);
		String departure_date = String.format("%04d%02d%02d", departure_year,
				departure_month, departure_day);
		eMenuService.getInstance().getMenuInfo(getActivity(), flight_sector,
				flight_number, departure_date, new eMenuService.Listener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSucceed(Object aResult) {
						// A reply without sectors leaves nothing to list or open.
						if (aResult == null || ((Vector<eMenuMenu>) aResult).size() == 0) {
							getDialogManager().hideProgressDialog();
							getDialogManager().alertErrorMessage(getString(R.string.emenu_sector_not_menu));
							return;
						}
						if (search_tag == 0) {
							refreshFltnumSpinner((Vector<eMenuMenu>) aResult);
						} else {
							// In flight-number mode the first returned sector is taken as the
							// selection without asking the user.
							tmp_flt_item = 0;
							fltInfo = (Vector<eMenuMenu>) aResult;
							showMenu();
						}
					}

					@Override
					public void onFailed(int aErrorCode, String aErrorMessage) {
						getDialogManager().hideProgressDialog();
						getDialogManager().alertErrorMessage(aErrorMessage);

					}
				});

	}

	private void refreshFltnumSpinner(Vector<eMenuMenu> aResult) {

		// fltInfo is replaced before the spinner is rebuilt, so later spinner positions index this
		// new result.
		fltInfo = aResult;
		spin_data = new String[fltInfo.size()];
		int len = fltInfo.size();
		for (int i = 0; i < len; i++) {
			spin_data[i] = fltInfo.get(i).flightNumber;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.emenusearch_spinner_bakground, spin_data);
		adapter.setDropDownViewResource(R.layout.emenusearch_spinner_item);
		_emenu_spin_location_fltnum.setAdapter(adapter);
		_emenu_spin_location_fltnum
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						Callback.onItemSelected_ENTER(view, position);
						// The selected position is stored for the start button, which passes
						// fltInfo.get(tmp_flt_item) to showMenu.
						tmp_flt_item = position;
						Callback.onItemSelected_EXIT(view, position);
					}

					public void onNothingSelected(AdapterView parent) {

					}
				});

		((View) _emenu_spin_location_fltnum.getParent())
				.setVisibility(View.VISIBLE);
		_emenu_btn_location_fltnum.setVisibility(View.GONE);
		// The progress dialog is hidden here on the route path, after the spinner is ready; the
		// flight-number path does not reach this method.
		this.getDialogManager().hideProgressDialog();
	}

	private void adjustUiControlStatus() {
	};

	/**
	 * Resets the date display and the selections tied to it, then starts both meal vectors empty.
	 */
	public void onRefreshPage() {
		this.reloadDepartureDate();
		airport_meal_custom = new Vector<MenuTable>();
		airport_meal_first = new Vector<MenuTable>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// reloadSearch runs first to restyle the tabs, and reloadDepartureDate then clears the
		// selections and calls reloadSearch again with tmp_flt_item at -1.
		this.reloadSearch();
		reloadDepartureDate();
	}

	public void onPageBack() {
		this.releaseMember();
	}

	/**
	 * Dropping the view references and setting _root to null makes the next onStart look the views
	 * up again and re-register the listeners.
	 */
	private void releaseMember() {
		_root = null;
		_tab_btn_location = null;
		_tab_btn_flight = null;
		_content_btn_fight_number = null;
		_content_btn_departure = null;
		_content_btn_arrival = null;
		_content_btn_start_search = null;
		_departure_date = null;
		_emenu_btn_location_fltnum = null;
		_emenu_spin_location_fltnum = null;
	}

	private void onSelectCalendarClicked() {
		PageSelectDate page = new PageSelectDate();
		// The picker opens at the current departure date; cancelling leaves that date and every
		// selection unchanged.
		page.setStartDate(_departure_date);
		page.setListener(new PageSelectDate.Listener() {
			@Override
			public void onDone(Calendar aStartDate, Calendar aEndDate) {
				_departure_date = aStartDate;
				// The new date goes through reloadDepartureDate, which also clears the chosen
				// departure, the field texts and the selected sector.
				reloadDepartureDate();
			}

			@Override
			public void onCanceled() {
			}
		});
		getNavigationController().pushPage(page);
	}

	private void reloadDepartureDate() {
		TextView departure_year_label = (TextView) getActivity().findViewById(
				R.id.departure_year);
		// When the year label cannot be found, nothing runs here: the date is not defaulted and no
		// selection is cleared.
		if (null != departure_year_label) {

			TextView departure_week_label = (TextView) getActivity()
					.findViewById(R.id.departure_week);
			TextView departure_date_label = (TextView) getActivity()
					.findViewById(R.id.departure_date);

			if (_departure_date == null) {
				_departure_date = Calendar.getInstance();
			}
			SimpleDateFormat year_formatter = new SimpleDateFormat("yyyy");
			SimpleDateFormat date_formatter = new SimpleDateFormat("MM/dd");

			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week - 1 indexes
			// week_resource; for example, Wednesday is 4 and maps to index 3, R.string.wednesday.
			int week = _departure_date.get(Calendar.DAY_OF_WEEK);

			departure_year_label.setText(year_formatter.format(_departure_date
					.getTime()));
			departure_date_label.setText(date_formatter.format(_departure_date
					.getTime()));

			int[] week_resource = { R.string.sunday, R.string.monday,
					R.string.tuesday, R.string.wednesday, R.string.thursday,
					R.string.friday, R.string.saturday };

			departure_week_label.setText(week_resource[week - 1]);

			// The departure code and name, the field texts and the selected sector are cleared;
			// tmp_arrival_code is not reset here.
			tmp_departure_name = "";
			tmp_departure_code = "";
			_content_btn_departure.setText("");
			_content_btn_arrival.setText("");
			_content_btn_fight_number.setText("");
			// With no sector selected, the following reloadSearch hides the spinner in route mode
			// and shows the placeholder button again.
			tmp_flt_item = -1;
			reloadSearch();
		}
	}
}
