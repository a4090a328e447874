/*
 * Lets the checked-in passengers of a booking pick replacement seats on a seat map and then
 * submits the change. onCreateView builds the passenger list from the shared eCheckInStatus
 * passenger data, draws one row per passenger, and lays out the seat grid from the node given to
 * setData (or restored from the saved bundle). Each passenger (PaxItem) and each seat cell
 * (SeatItem) hold state that points at one another through seat numbers, view tags and the old and
 * new seat views, and the click handlers redraw both sides after each choice. The title-bar button
 * calls done, which sends the chosen seats as comma lists on a background task, chains a flight
 * reassignment after success, stores the returned data in eCheckInStatus and opens the result
 * page.
 */
package com.zalteno.miletra.apps;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.service.eCheckInService;
import com.miletra.cimobile.utils.MileTraUtil;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.ui.component.CustomHorizontalScrollView;
import com.zalteno.ui.component.OnScrollChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class eCheckInChangeSeatPage extends AppNavigationPage {
	private static final String TAG = eCheckInChangeSeatPage.class
			.getSimpleName();

	/**
	 * Seat map node whose AllRowData child drives the grid and whose FlightNumber is shown and
	 * sent; set by setData or restored from the bundle, and it must be set before onCreateView
	 * runs.
	 */
	EmsNode _seat_map_info;
	/**
	 * Flight node used only to build the cabin class label text.
	 */
	EmsNode _flight_data;
	/**
	 * Passengers whose CheckInStatus is "Y", in source order; list index plus one is the number
	 * shown on passenger rows and seat badges.
	 */
	List<PaxItem> _pax_datas;
	/**
	 * Passenger that seat taps apply to; starts as the first checked-in passenger and is null when
	 * none is checked in.
	 */
	PaxItem _selected_pax_item;
	/**
	 * Filled by layoutSeatMap with every non-empty seat number; a repeated seat number overwrites
	 * the earlier entry.
	 */
	Map<String, SeatItem> _seat_item_map = new HashMap<String, SeatItem>();

	public eCheckInChangeSeatPage() {
		super();
	}

	/**
	 * Must be called before the view is created, because onCreateView and layoutSeatMap read
	 * _seat_map_info without a null check.
	 */
	public void setData(EmsNode aInfo, EmsNode aFlightData) {
		_seat_map_info = aInfo;
		_flight_data = aFlightData;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The EmsNode values are stored as Serializable under the same keys that onCreate reads
		// back.
		outState.putSerializable("seat_map_info", _seat_map_info);
		outState.putSerializable("flight_data", _flight_data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The bundle is non-null only on re-creation, so a first launch keeps the values passed to
		// setData.
		if (savedInstanceState != null) {
			_seat_map_info = (EmsNode) savedInstanceState
					.getSerializable("seat_map_info");
			_flight_data = (EmsNode) savedInstanceState
					.getSerializable("flight_data");
		}

		this.setTitle(R.string.page_mobile_checkin_title);

		// The item id is not checked when clicked; onTitlebarRightItemClicked always calls done.
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "select";
		right_item.textStringId = R.string.done;
		this.setTitlebarRightItem(right_item);
	}

	void intialData() {
		List<PaxItem> buffer = new ArrayList<PaxItem>();

		EmsNode all_pax_data = eCheckInStatus.getInstance().paxInfo
				.getChild("AllPaxData");

		_selected_pax_item = null;
		// A missing AllPaxData node gives an empty list and a null selection rather than an
		// exception.
		int len = all_pax_data != null ? all_pax_data.getChildSize() : 0;
		for (int i = 0; i < len; ++i) {
			EmsNode pax_data = all_pax_data.getChild(i);
			// The "" default makes a passenger with no CheckInStatus count as not checked in
			// instead of throwing.
			if (pax_data.getChildValue("CheckInStatus", "").equals("Y")) {
				String pax_name = pax_data.getChildValue("PaxName");
				String seat_number = pax_data.getChildValue("SeatNumber");
				PaxItem item = new PaxItem();
				item.paxName = pax_name;
				item.seatNumber = seat_number;
				item.newSeatNumber = "";
				buffer.add(item);

				if (_selected_pax_item == null)
					_selected_pax_item = item;
			}
		}

		_pax_datas = buffer;
	}

	/**
	 * Inflating with attachToRoot true returns the parent, so the new row is fetched as the last
	 * child; rows end up in the same order as _pax_datas, which refreshPaxInfo relies on.
	 */
	void layoutPaxInfo(ViewGroup aView) {
		for (PaxItem item : _pax_datas) {

			getActivity().getLayoutInflater().inflate(
					R.layout.echeckin_change_seat_pax_info, aView, true);

			View pax_view = aView.getChildAt(aView.getChildCount() - 1);

			TextView pax_name_label = (TextView) pax_view
					.findViewById(R.id.pax_name_label);

			pax_name_label.setText(item.paxName);

			pax_view.setOnClickListener(_pax_info_listener);
			// The tag lets _pax_info_listener find the passenger a row belongs to.
			pax_view.setTag(item);
		}
	}

	void refreshPaxInfo() {
		ViewGroup pax_info_view = (ViewGroup) this.getView().findViewById(
				R.id.pax_info_view);
		this.refreshPaxInfo(pax_info_view);
	}

	/**
	 * Assumes child i of aView is the row for passenger i, as built by layoutPaxInfo; rows must
	 * not be reordered or interleaved with other children.
	 */
	void refreshPaxInfo(ViewGroup aView) {
		int len = _pax_datas.size();
		for (int i = 0; i < len; ++i) {
			View pax_view = aView.getChildAt(i);
			PaxItem item = _pax_datas.get(i);

			TextView seat_number_label = (TextView) pax_view
					.findViewById(R.id.seat_number_label);
			TextView new_seat_number_label = (TextView) pax_view
					.findViewById(R.id.new_seat_number_label);
			TextView seat_number_index_label = (TextView) pax_view
					.findViewById(R.id.seat_number_index_label);
			TextView new_seat_number_index_label = (TextView) pax_view
					.findViewById(R.id.new_seat_number_index_label);
			View new_seat_view = pax_view.findViewById(R.id.new_seat_view);

			seat_number_label.setText(item.seatNumber);
			// Numbers are one-based, so the second passenger shows 2 on both labels, matching the
			// badge number reloadSeatView puts on that passenger's seat.
			seat_number_index_label.setText(String.valueOf(i + 1));
			new_seat_number_index_label.setText(String.valueOf(i + 1));

			// INVISIBLE rather than GONE keeps the row height steady when a new seat is chosen or
			// cleared.
			if (item.newSeatNumber.length() == 0){
				new_seat_view.setVisibility(View.INVISIBLE);
			} else {
				new_seat_view.setVisibility(View.VISIBLE);
				new_seat_number_label.setText(item.newSeatNumber);
			}

			// Highlight the selected passenger
			if (item == _selected_pax_item) {
				// ARGB colour with alpha 0x19, a faint blue tint; 0 is fully transparent and
				// clears the highlight of rows no longer selected.
				pax_view.setBackgroundColor(0x190000FF);
			} else {
				pax_view.setBackgroundColor(0);
			}
		}
	}

	/**
	 * Each seat view is placed absolutely in a FrameLayout by margins, using a square cell of 60dp
	 * converted to pixels; at density 2.0 the cell is 120 px, so row 2, column 3 gets top 240 and
	 * left 360.
	 */
	public void layoutSeatMap(View aView) {
		EmsNode all_row_data = _seat_map_info.getChild("AllRowData");

		List<String> number_buffer = new ArrayList<String>();
		List<String> letter_buffer = new ArrayList<String>();
		List<String> attr_buffer = new ArrayList<String>();

		int seat_map_view_width = (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity()
						.getResources().getDisplayMetrics()));

		int column_size = 0;

		FrameLayout seat_map_view = (FrameLayout) aView
				.findViewById(R.id.seat_map_view);

		for (int i = 0; i < all_row_data.getChildSize(); ++i) {
			EmsNode row_data = all_row_data.getChild(i);
			EmsNode all_seat_data = row_data.getChild("AllSeatData");

			int j;
			String status;
			String attr;
			String seat_number;
			String number;
			String letter;
			View seat_item_view;

			boolean isExit = false;
			boolean isAirFoil = false;
			boolean isUClass = false;

			int data_size = all_seat_data.getChildSize();

			if (data_size > column_size) {
				column_size = data_size;
			}

			for (j = 0; j < data_size; ++j) {
				EmsNode data = all_seat_data.getChild(j);
				{
					status = data.getChildValue("SeatStatus", "");
					attr = data.getChildValue("SeatAttributes", "");
					seat_number = data.getChildValue("SeatNumber", "");
					// Splits a seat number into digits and letters, so "12C" gives number "12" and
					// letter "C"; an empty seat number, used for gaps, gives two empty strings.
					number = seat_number.replaceAll("[a-zA-Z]", "");
					letter = seat_number.replaceAll("[0-9]", "");

					// Row label i is added by the first cell of the row, even if empty, and later
					// replaced by any non-empty number in that row, so a leading gap cell does not
					// leave the label blank.
					if (number_buffer.size() <= i) {
						number_buffer.add(number);
					} else if (number.length() > 0) {
						number_buffer.set(i, number);
					}

					// Column label j is shared by all rows; any row with a non-empty letter in
					// that column replaces the earlier value.
					if (letter_buffer.size() <= j) {
						letter_buffer.add(letter);
					} else if (letter.length() > 0) {
						letter_buffer.set(j, letter);
					}

					// The row attribute is read only from the first cell; the E, - and U flags it
					// sets are copied into every later seat of that row and reset for the next
					// row.
					if (j == 0) {
						attr_buffer.add(attr);

						if (attr.equals("E")) {
							isExit = true;
						} else if (attr.equals("-")) {
							isAirFoil = true;
						} else if (attr.equals("U")) {
							isUClass = true;
						}
					}

					SeatItem seat_item = new SeatItem();
					seat_item.seatNumber = seat_number;
					seat_item.status = status;
					seat_item.attributes = attr;
					seat_item.isAirFoil = isAirFoil;
					seat_item.isExit = isExit;
					seat_item.isUClass = isUClass;

					seat_item_view = getActivity().getLayoutInflater().inflate(
							R.layout.echeckin_change_seat_seat_view,
							seat_map_view, false);

					FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) seat_item_view
							.getLayoutParams();

					layout.topMargin = i * seat_map_view_width;
					layout.leftMargin = j * seat_map_view_width;

					seat_item_view.setLayoutParams(layout);
					seat_map_view.addView(seat_item_view);
					seat_item_view.setTag(seat_item);

					// Cells with no seat number get no click listener and no map entry, so they
					// are inert.
					if (seat_number.length() > 0) {
						_seat_item_map.put(seat_number, seat_item);
						seat_item_view.setOnClickListener(_seat_item_listener);
						
						// The passenger already sitting here records this view as oldSeatView,
						// which the seat handler uses to recognise a tap that undoes a choice.
						int pax_index = indexOfSeatNumber(seat_number);
						if (pax_index >= 0){
							PaxItem pax_item = _pax_datas.get(pax_index);
							pax_item.oldSeatView = seat_item_view;
						}
					}

					// Draws the initial image and badge from the SeatItem just attached as the
					// tag.
					reloadSeatView(seat_item_view);
				}
			}
		}

		{
			LinearLayout row_block = (LinearLayout) aView
					.findViewById(R.id.row_block);

			// One label per row, with height equal to the cell size so it lines up with the seat
			// rows.
			for (int i = 0; i < number_buffer.size(); ++i) {
				String number = number_buffer.get(i);
				String attr = attr_buffer.get(i);

				TextView col = new TextView(getActivity());
				col.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						seat_map_view_width));
				col.setSingleLine(true);
				col.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				col.setGravity(Gravity.CENTER);
				col.setTextSize(18);
				col.setText(number);
				col.setTextColor(0xFFFFFFFF);

				// Uses startsWith on the row attribute, while the seat flags above use equals, so
				// an attribute such as "E1" gets the exit icon but not the isExit flag.
				if (attr.startsWith("-")) {
					col.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.c_airfoil),
							null);
					col.setCompoundDrawablePadding((int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
									getActivity().getResources()
											.getDisplayMetrics()));
				} else if (attr.startsWith("E")) {
					col.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.c_ex), null);
					col.setCompoundDrawablePadding((int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
									getActivity().getResources()
											.getDisplayMetrics()));
				}

				row_block.addView(col);
			}
		}

		{
			LinearLayout column_block = (LinearLayout) aView
					.findViewById(R.id.column_block);

			// One label per column, with width equal to the cell size so it lines up with the seat
			// columns.
			for (int i = 0; i < letter_buffer.size(); ++i) {
				String letter = letter_buffer.get(i);

				TextView col = new TextView(getActivity());
				col.setLayoutParams(new ViewGroup.LayoutParams(seat_map_view_width,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				col.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
				col.setGravity(Gravity.CENTER);
				col.setTextSize(18);
				col.setText(letter);
				col.setTextColor(0xFFFFFFFF);

				column_block.addView(col);
			}
		}
	}

	/* UI Event Handler */

	void reloadSeatView(View aView) {
		// isActive takes precedence over the status code: it marks a seat chosen as a new seat and
		// shows badge chair_o_02 with the passenger's number. Status X shows chair_01, or chair_04
		// in a U row; O shows chair_02; U and unknown codes clear the image.
		SeatItem item = (SeatItem) aView.getTag();
		String seat_number = item.seatNumber;
		int chairImageName = 0;
		int badge_image_res = 0;
		int badge_number = 0;
		boolean badge_hidden = true;

		if (item.isActive) {
			chairImageName = R.drawable.chair_03;
			badge_image_res = R.drawable.chair_o_02;
			int index = indexOfSeatNumber(seat_number);
			badge_hidden = false;
			// An active seat is some passenger's newSeatNumber, so the index is found; a pick for
			// the second passenger shows badge 2.
			badge_number = index + 1;
		}
		else if (item.status.equals("O")) {
			chairImageName = R.drawable.chair_02;
		} else if (item.status.equals("U")) {
			chairImageName = 0;
		} else if (item.status.equals("X")) {
			if (item.isUClass == true) {
				chairImageName = R.drawable.chair_04;
			} else {
				chairImageName = R.drawable.chair_01;
			}
		} else if (item.status.startsWith("@")) {
			// A status beginning with "@" gets the passenger badge only when the seat belongs to
			// someone in the list; otherwise it is drawn like status O.
			int index = indexOfSeatNumber(seat_number);
			if (index >= 0) {
				chairImageName = R.drawable.chair_03;
				badge_image_res = R.drawable.chair_o_01;
				badge_hidden = false;
				badge_number = index + 1;
			} else {
				chairImageName = R.drawable.chair_02;
			}
		}

		TextView badge_label = (TextView) aView.findViewById(R.id.badge_label);
		
		if (badge_hidden){
			badge_label.setVisibility(View.INVISIBLE);
		} else {			
			badge_label.setVisibility(View.VISIBLE);
			badge_label.setBackgroundResource(badge_image_res);
			badge_label.setText(String.valueOf(badge_number));
		}

		ImageView seat_image_view = (ImageView) aView
				.findViewById(R.id.seat_image_view);

		// Zero is the no-image marker, so the image view is cleared instead of keeping a stale
		// chair.
		if (chairImageName == 0) {
			seat_image_view.setImageDrawable(null);
		} else {
			seat_image_view.setImageResource(chairImageName);
		}
	}

	/**
	 * Linear search by exact name; returns the first match or -1.
	 */
	int indexOfPaxName(String aPaxName) {
		int len = _pax_datas.size();

		for (int i = 0; i < len; ++i) {
			PaxItem item = _pax_datas.get(i);

			if (item.paxName.equals(aPaxName))
				return i;
		}

		return -1;
	}

	/**
	 * Returns the first passenger whose current or pending seat equals the argument, or -1; an
	 * empty argument matches the first passenger who has no new seat.
	 */
	int indexOfSeatNumber(String aSeatNumber) {
		int len = _pax_datas.size();

		for (int i = 0; i < len; ++i) {
			PaxItem item = _pax_datas.get(i);

			if (item.seatNumber.equals(aSeatNumber)
					|| item.newSeatNumber.equals(aSeatNumber))
				return i;
		}

		return -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.echeckin_change_seat, container,
				false);

		// Must run before layoutPaxInfo and layoutSeatMap, which both read _pax_datas.
		this.intialData();

		String flight_number = _seat_map_info.getChildValue("FlightNumber");

		TextView flight_number_label = (TextView) view
				.findViewById(R.id.flight_number_label);
		TextView cabin_class_label = (TextView) view
				.findViewById(R.id.cabin_class_label);

		flight_number_label.setText(getString(R.string.page_check_in_change_seat_flight_number) + flight_number);
		cabin_class_label.setText(MileTraUtil.getCabinString(getActivity(), _flight_data));

		ViewGroup pax_info_view = (ViewGroup) view
				.findViewById(R.id.pax_info_view);
		this.layoutPaxInfo(pax_info_view);
		// Fills seat labels and the highlight after the rows exist.
		this.refreshPaxInfo(pax_info_view);

		this.layoutSeatMap(view);

		CustomHorizontalScrollView _hs1 = (CustomHorizontalScrollView) view
				.findViewById(R.id.hs1);
		CustomHorizontalScrollView _hs2 = (CustomHorizontalScrollView) view
				.findViewById(R.id.hs2);

		// hs1 ignores touches and only follows hs2 through _scroll_listener, keeping the two
		// scroll views in step.
		_hs1.setEnableTouchScroll(false);
		_hs2.setOnScrollChangeListener(_scroll_listener);

		View info_button = view.findViewById(R.id.info_button);
		info_button.setOnClickListener(_info_listener);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		reloadData();
	}

	void reloadData() {
		this.getView();
	}

	// ScrollView Event Handler
	OnScrollChangedListener _scroll_listener = new OnScrollChangedListener() {

		@Override
		public void onScrollChanged(View aView, int l, int t, int oldl, int oldt) {
			CustomHorizontalScrollView number_scroll_view = (CustomHorizontalScrollView) getView()
					.findViewById(R.id.hs1);
			CustomHorizontalScrollView seat_map_scroll_View = (CustomHorizontalScrollView) getView()
					.findViewById(R.id.hs2);

			ImageView _arrow_l = (ImageView) getView().findViewById(
					R.id.arrow_l);
			ImageView _arrow_r = (ImageView) getView().findViewById(
					R.id.arrow_r);
			ViewGroup seat_map_view = (ViewGroup) getView().findViewById(
					R.id.seat_map_view);

			// Copies the seat map's scroll offset onto the other scroll view. The arrows show
			// whether more seats lie to each side: scrollX 0 hides the left arrow, and scrollX 300
			// with width 700 against a 1000 px map hides the right one.
			number_scroll_view.scrollTo(l, t);

			if (seat_map_scroll_View.getScrollX() <= 0) {
				_arrow_l.setVisibility(View.GONE);
			} else {
				_arrow_l.setVisibility(View.VISIBLE);
			}

			if (seat_map_scroll_View.getScrollX()
					+ seat_map_scroll_View.getWidth() >= seat_map_view
					.getMeasuredWidth()) {
				_arrow_r.setVisibility(View.GONE);
			} else {
				_arrow_r.setVisibility(View.VISIBLE);
			}
		}
	};

	// PassengerList ClickEvent Handler
	View.OnClickListener _pax_info_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			// Changing the selection only moves the highlight; no seat state changes.
			_selected_pax_item = (PaxItem) v.getTag();

			ViewGroup pax_info_view = (ViewGroup) getView().findViewById(
					R.id.pax_info_view);
			refreshPaxInfo(pax_info_view);
			Callback.onClick_EXIT(v);
		}
	};

	// Seat ClickEvent Handler
	View.OnClickListener _seat_item_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			SeatItem seat_item = (SeatItem) v.getTag();
			String seat_number = seat_item.seatNumber;
			String status = seat_item.status;

			// Tapping the selected passenger's own original seat cancels the pending choice: the
			// previously chosen seat is released and redrawn, and the confirmation shows the
			// original seat number.
			if (_selected_pax_item != null && _selected_pax_item.oldSeatView == v) {
				_selected_pax_item.newSeatNumber = "";

				if (_selected_pax_item.newSeatView != null){
					SeatItem new_seat_item = (SeatItem)_selected_pax_item.newSeatView.getTag();
					new_seat_item.isActive = false;
					reloadSeatView(_selected_pax_item.newSeatView);
										
					_selected_pax_item.newSeatView = null;
				}

				refreshPaxInfo();
				getDialogManager().alertConfirmMessage(getString(
						R.string.page_check_in_change_seat_your_choose)
						+ seat_number);
			} else {

				// Only status X seats can be chosen, and only with a passenger selected; every
				// other case, including no selection, shows the not-free error.
				if (status.equals("X") && _selected_pax_item != null) {
					// An active seat is already someone's pending choice, including this
					// passenger's own, so it cannot be taken twice.
					if (seat_item.isActive){
						getDialogManager().alertErrorMessage(
								getString(R.string.page_check_in_change_seat_duplicate));
						
					} else {
						_selected_pax_item.newSeatNumber = seat_item.seatNumber;

						// The passenger's earlier pick is released before the new one is set, so
						// each passenger holds at most one active seat.
						if (_selected_pax_item.newSeatView != null){
							SeatItem new_seat_item = (SeatItem)_selected_pax_item.newSeatView.getTag();
							new_seat_item.isActive = false;
							reloadSeatView(_selected_pax_item.newSeatView);
						}
												
						_selected_pax_item.newSeatView = v;
						
						seat_item.isActive = true;						
						reloadSeatView(_selected_pax_item.newSeatView);
						
						refreshPaxInfo();
						getDialogManager()
								.alertConfirmMessage(
										getString(R.string.page_check_in_change_seat_your_choose)
												+ seat_number);
					}
				} else {
					getDialogManager()
							.alertErrorMessage(
									getString(R.string.page_check_in_change_seat_not_free_seat));
				}
			}
			Callback.onClick_EXIT(v);
		}
	};

	// Show Information Button Event Handler
	View.OnClickListener _info_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			eCheckInChangeSeatInfoPage page = new eCheckInChangeSeatInfoPage();

			getNavigationController().pushPage(page);
			Callback.onClick_EXIT(v);
		}
	};

	/* /UI Event Handler */

	/* OnTitlebarItemClickListener Handler */

	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		done();
	}

	/* /OnTitlebarItemClickListener Handler */

	void done() {
		// Builds two parallel comma lists from passengers with a new seat, in list order, skipping
		// the others; new seats 12C for A and 14A for C give "A,C" and "12C,14A".
		StringBuilder pax_names = new StringBuilder();
		StringBuilder new_seat_numbers = new StringBuilder();
		
		for(PaxItem pax_item : _pax_datas){
			if (pax_item.newSeatNumber.length() > 0){
				if(pax_names.length() > 0) {
					pax_names.append(",");
					new_seat_numbers.append(",");
				}
				
				pax_names.append(pax_item.paxName);
				new_seat_numbers.append(pax_item.newSeatNumber);
			}
		}
		
		// With no seat chosen, no request is sent.
		if(new_seat_numbers.length() == 0){
			getDialogManager().alertErrorMessage(
				getString(R.string.echeckin_please_select_new_seat));
		
		} else {
			final String pax_name_list = pax_names.toString();
			final String new_seat_number_list = new_seat_numbers.toString();
			
			final String flight_number = _seat_map_info.getChildValue("FlightNumber");
			
			// The same service instance is shared by the task and the progress dialog's cancel
			// action, so isCanceled reflects a tap on cancel.
			final eCheckInService service = new eCheckInService();
			
			AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
				@Override
				protected Map<String, Object> doInBackground(String... params) {
					Map<String, Object> aResultObj = service.changeSeat(getActivity(),
							pax_name_list, flight_number, new_seat_number_list);
					// The map's "result" entry is unboxed directly, so the service must always put
					// a Boolean there.
					boolean result = (Boolean) aResultObj.get("result");

					// Keeps the seat change result when it fails, so onPostExecute shows its
					// error message.
					Map<String, Object> aResultObj2 = aResultObj;
					
					// After a successful seat change, reload the flight assignment
					if (result){
						// After a successful change, the changed passenger data is kept in
						// eCheckInStatus and the assignFlight result replaces the return value, so
						// onPostExecute reads assignFlight's outcome.
						EmsNode pax_info = ((EmsNode)aResultObj.get("service_result")).getChild("PaxInfo");
						eCheckInStatus.getInstance().changed_seat_paxInfo = pax_info;

						aResultObj2 = service.assignFlight(getActivity());
					}
					
					return aResultObj2;
				}

				@Override
				protected void onPostExecute(Map<String, Object> aResultObj) {
					super.onPostExecute(aResultObj);

					// After a cancel, the result is dropped and this code does not hide the
					// progress dialog.
					if (!service.isCanceled()) {
						getDialogManager().hideProgressDialog();

						if (aResultObj != null) {
							boolean result = (Boolean) aResultObj.get("result");

							if (result) {
								EmsNode service_result = (EmsNode)aResultObj.get("service_result");
								
								EmsNode user_info = service_result.getChild("UserInfo");
								EmsNode flight_info = service_result.getChild("FlightInfo");
								EmsNode pax_info = service_result.getChild("PaxInfo");
								
								// Overwrites the shared status so the result page, and any later
								// call to intialData, see the refreshed passenger data.
								eCheckInStatus.getInstance().userInfo = user_info;
								eCheckInStatus.getInstance().flightInfo = flight_info;
								eCheckInStatus.getInstance().paxInfo = pax_info;

								eCheckInCheckInResultPage page = new eCheckInCheckInResultPage();
								page.isChangeSeat = true;
								getNavigationController().pushPage(page);
							} else {
								String error_message = (String) aResultObj.get("error_message");
								getDialogManager().alertErrorMessage(error_message);
							}
						}
					}
				}
			};
			
			// The dialog is shown before the task starts, and its cancel action calls
			// service.cancel.
			getDialogManager().showProgressDialog(
					getString(R.string.alert_message_loging), true,
					new Runnable() {
						@Override
						public void run() {
							service.cancel();
						}
					});
			
			// The argument is ignored by doInBackground.
			task.execute("");
		}
	}
	
	/**
	 * Per-passenger state: oldSeatView is the view of the current seat set by layoutSeatMap, while
	 * newSeatNumber and newSeatView hold the pending choice, with an empty string meaning none.
	 */
	class PaxItem {
		String paxName;
		String seatNumber;
		String newSeatNumber;
		
		View oldSeatView;
		View newSeatView;

		PaxItem() {
			newSeatNumber = "";
		}
	}

	/**
	 * Per-cell state copied from the seat map; the row flags come from the row's first seat, and
	 * isActive is true while the seat is some passenger's pending choice.
	 */
	class SeatItem {
		String seatNumber;
		String status;
		String attributes;
		boolean isAirFoil;
		boolean isExit;
		boolean isUClass;
		
		boolean isActive;
	}
}
