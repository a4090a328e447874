/*
 * Shows the result of a check-in as a sectioned list, with one section per flight. buildData reads
 * pax, flight and user nodes from the shared eCheckInStatus singleton, and turns them into one
 * list of passenger maps per flight. The anonymous SectionAdapter draws each section as a header
 * row, with the flight number and a failed or succeeded count, followed by one row per passenger.
 * onCreateView runs buildData before it attaches the adapter, and wires the two footer buttons to
 * navigation back to eCheckInMenuPage. onResume shows the first flight's Description once as an
 * alert.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.SectionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class eCheckInCheckInResultPage extends AppNavigationPage
{
	/**
	 * Set by the caller before the view is created; it only picks which pair of texts the two
	 * footer buttons show, and the click listeners stay the same either way.
	 */
	public boolean isChangeSeat	=	false;	

	private static final String TAG 
		= eCheckInCheckInResultPage.class.getSimpleName();
	/***************************************************************************
	 * Internal Member and Instance
	 **************************************************************************/
	EmsNode _pax_info;
	EmsNode _flight_info;
	EmsNode _user_info;
	/**
	 * Outer index is the section, which is also the flight index. Each map holds the keys
	 * flight_number, pax_name and seat_number, and buildData never leaves seat_number null: an
	 * empty string marks a passenger without a seat.
	 */
	List< List< Map<String, String> > > _list_data;
	/**
	 * Filled by buildData from the first flight's non-empty Description, then shown and cleared by
	 * the runnable posted in onResume, so each message appears once.
	 */
	String _alert_message;
	
	/**
	 * Row 0 of every section is a header, and rows 1 to n show passengers 0 to n-1 of that
	 * section's list.
	 */
	SectionAdapter _list_adapter 
		= new SectionAdapter()
	{
		@Override
		public long getSectionItemId(int aSection, int aRow) 
		{
			// Every row reports id 0; no row can be selected, since isEnabled returns false.
			return 0;
		}
		
		@Override
		public Map<String, String> getSectionItem(int aSection, int aRow) 
		{
			List< Map<String, String> > section_data 
				= _list_data.get(aSection);
			
			// The header row borrows the first passenger's map, because that is where it reads the
			// flight number. For a section of 3 passengers the rows are 0 to 3, and row 3 maps to
			// index 2.
			return aRow == 0  ? section_data.get(0) : section_data.get(aRow - 1);
		}
		
		@Override
		public int getSectionCount() 
		{
			// _list_data is null until buildData runs, so the list then shows no sections instead
			// of failing.
			return (_list_data == null ? 0 : _list_data.size());
		}
		
		@Override
		public View getRowView(int aSection, int aRow, View convertView,
				ViewGroup parent) 
		{
			Map<String, String> data = getSectionItem(aSection, aRow);
			
			// Header and passenger rows inflate different layouts, which getItemViewType reports
			// as types 0 and 1.
			if (aRow == 0)
			{
				String flight_number = data.get("flight_number");
				
				if (convertView == null)
				{
					convertView = getActivity().getLayoutInflater(
						).inflate(R.layout.echeckin_check_in_result_header_view, 
						parent, false);
				}
				
				TextView flight_number_label 
							= (TextView) convertView.findViewById(R.id.flight_number_label);
				TextView result_label 
							= (TextView) convertView.findViewById(R.id.result_label);
				
				// Section 0 comes from the first entry of AllFlightData; every later section is an
				// onward flight.
				if (aSection == 0)
				{
					flight_number_label.setText(getString(R.string.page_check_in_result_flinght_number) + flight_number);
				}
				else 
				{
					flight_number_label.setText(getString(R.string.page_check_in_result_onward_flinght_number) + flight_number);
				}
				
				// 計算訂位資料有幾筆成功
				List< Map<String, String> > section_data 
					= _list_data.get(aSection);
				
				// Counts every passenger in the section; a non-empty seat counts as success. With
				// 3 passengers of which 1 has no seat, the header reads "1" plus the failed text.
				// Only when none failed does it show the success count, for example "3" plus the
				// ok text.
				int booking_fail_count = 0;
				int booking_success_count = 0;
				for(Map<String, String> map : section_data)
				{
					String seat_number = map.get("seat_number");
					
					if(seat_number.length()>0)
					{
						booking_success_count++;
					}
					else
					{
						booking_fail_count++;
					}
				}			
				// 錯誤筆數>0的狀況
				if(booking_fail_count > 0)
				{
					result_label.setText(String.format("%d %s",
							booking_fail_count, getString(R.string.page_check_in_result_failed_count)));
					
				}
				// 錯誤筆數==0的狀況
				else
				{
					result_label.setText(String.format("%d %s",
							booking_success_count, getString(R.string.page_check_in_result_ok_count)));					
				}
			}
			else
			{
				if (convertView == null)
				{
					convertView = getActivity().getLayoutInflater(
						).inflate(R.layout.echeckin_check_in_result_item_view, 
						parent, false);
				}
				
				String pax_name = data.get("pax_name");
				String seat_number = data.get("seat_number");
				
				TextView pax_name_label 
					= (TextView) convertView.findViewById(R.id.pax_name_label);
				TextView seat_label 
					= (TextView) convertView.findViewById(R.id.seat_label);
				
				pax_name_label.setText(pax_name);
				// An empty seat means no seat was assigned, so the row shows the failed text in
				// its place.
				if (seat_number != null 
					&& seat_number.length() != 0)
				{
					seat_label.setText(seat_number);
				}
				else
				{
					seat_label.setText(getString(R.string.page_check_in_result_failed));
				}
			}
			return convertView;
		}
		
		@Override
		public int getRowCount(int aSection) 
		{
			List< Map<String, String> > section_data 
				= _list_data.get(aSection);
			
			// A section with no passengers gets no rows at all, not even a header; otherwise one
			// extra row holds the header, so 2 passengers give 3 rows.
			return section_data.size() == 0 ? 0 : section_data.size() + 1;
		}
		
		@Override
		public int getItemViewType(int aSection, int aRow) 
		{
			return aRow == 0 ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() 
		{
			return 2;
		}
		
		@Override
		public boolean isEnabled(int aSection, int aRow) 
		{
			return false;
		}
	};

	/***************************************************************************
	 * Override AppNavigationPage
	 **************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.page_mobile_checkin_title);
	}

	void buildData()
	{
		// The pax data from a seat change takes precedence, and the original pax data is the
		// fallback.
		_pax_info 
			= eCheckInStatus.getInstance().changed_seat_paxInfo;
		
		// 安全機點
		if(_pax_info == null)
		{
			_pax_info 
				= eCheckInStatus.getInstance().paxInfo;			
		}
		
		_flight_info 
			= eCheckInStatus.getInstance().flightInfo;
		
		_user_info
			= eCheckInStatus.getInstance().userInfo;
		
		EmsNode all_pax_data 
			= _pax_info.getChild("AllPaxData");
		
		// 安全機點
		String return_check_in_str = _pax_info.getChildValue("ReturnCheckIn");
		
		// Only an exact "Y" turns on onward flights; otherwise the loop stops after flight 0.
		boolean return_check_in = false;		
		if(return_check_in_str!=null && return_check_in_str.equals("Y"))
			return_check_in = true;
		
		EmsNode all_flight_data
			= _flight_info.getChild("AllFlightData");

		List< List< Map<String, String> > > list_data
			= new ArrayList< List< Map<String, String> > >();
		
		int flight_data_size = all_flight_data.getChildSize();
		
		for (int i = 0; i < flight_data_size; i++)
		{
			// 安全機點
			if(!return_check_in && i>0)
				break;
			
			EmsNode flight_data 
				= all_flight_data.getChild(i);
			
			if (i == 0)
			{
				String description 
					= flight_data.getChildValue("Description");
				
				if (description != null 
					&& description.length() > 0)
				{
					_alert_message = description;
				}
			}
			
			String flight_number
				= flight_data.getChildValue("FlightNumber");
			
			List< Map<String, String> > section_data
				= new ArrayList< Map<String, String> >();
			
			// A missing AllPaxData gives every section zero passengers, so the adapter shows
			// nothing for them.
			int all_pax_data_size = all_pax_data != null ? all_pax_data.getChildSize() : 0;
			
			for (int j = 0; j < all_pax_data_size; j++)
			{
				EmsNode pax_data
					= all_pax_data.getChild(j);
				
				String pax_selected 
					= pax_data.getChildValue("PaxSelected");
				String check_in_status
					= pax_data.getChildValue("CheckInStatus");
				
				// A passenger needs both PaxSelected and CheckInStatus equal to "Y"; for example,
				// selected with status "N" is skipped.
				if (pax_selected == null
					|| !pax_selected.equals("Y")
					|| check_in_status == null
					|| !check_in_status.equals("Y"))
				{
					continue;
				}
				
				Map<String, String> row_data
					= new HashMap<String, String>();
				
				// For onward flight i, the passenger's name and seat come from child i-1 of that
				// passenger's AllOnwardData. The flight number is still read from the flight node.
				if (i > 0)
				{
					EmsNode all_onward_data
						= pax_data.getChild("AllOnwardData");
					
					pax_data = all_onward_data.getChild(i - 1);
				}
				
				String pax_name
					= pax_data.getChildValue("PaxName");
				String seat_number
					= pax_data.getChildValue("SeatNumber");
				
				// Turning a missing seat into "" lets the header count call length() without a
				// null check.
				if(seat_number==null)
					seat_number = "";
				
				row_data.put("flight_number", flight_number);
				row_data.put("pax_name", pax_name);
				row_data.put("seat_number", seat_number);
				section_data.add(row_data);
			}

			// Empty sections are still added so that section indexes keep matching flight indexes.
			list_data.add(section_data);
		}
		
		_list_data = list_data;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) 
	{
		DebugLogger.println(TAG, "[onCreateView] is called.");
		
		View view = inflater.inflate(
			R.layout.echeckin_check_in_result, container, false);
		
		// Must run before setAdapter, because every adapter method reads _list_data.
		buildData();
		
		ListView list_view 
			= (ListView) view.findViewById(R.id.list_view);
		
		list_view.setAdapter(_list_adapter);
		
		View footer_view
			= view.findViewById(R.id.foot_view);
		
		Button change_button 
			= (Button) footer_view.findViewById(R.id.change_button);
		Button no_change_button 
			= (Button) footer_view.findViewById(R.id.no_change_button);

		if(isChangeSeat)
		{
			change_button.setText(getString(R.string.page_check_in_change_seat_result_again));
			no_change_button.setText(getString(R.string.page_check_in_change_seat_result_end));
		}
		else
		{
			change_button.setText(getString(R.string.page_check_in_result_change_seat_need));
			no_change_button.setText(getString(R.string.page_check_in_result_change_seat_not_need));			
		}

		change_button.setOnClickListener(_change_listener);
		no_change_button.setOnClickListener(_unchange_listener);
		
		DebugLogger.println(TAG, "[onCreateView] finsih.");
		
		return view;
	}
	
	View.OnClickListener _change_listener 
		= new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Both listeners wrap their work between Callback.onClick_ENTER and onClick_EXIT on
			// the same view.
			Callback.onClick_ENTER(v);
			eCheckInChangeSeatSelectFlightPage page
				= new eCheckInChangeSeatSelectFlightPage();
			
			getNavigationController().popToAndPushPage(
				eCheckInMenuPage.class, page);
			Callback.onClick_EXIT(v);
		}
	};

	View.OnClickListener _unchange_listener 
		= new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Callback.onClick_ENTER(v);
			getNavigationController().popToPage(
				eCheckInMenuPage.class);
			Callback.onClick_EXIT(v);
		}
		};

	@Override
	public void onResume() 
	{
		super.onResume();
		
		DebugLogger.println(TAG, "[onResume] is called.");
		
		reloadData();
		
		// posted: no alert can be shown while the page is being pushed
		getView().post(new Runnable() { public void run() {
		if (_alert_message != null)
		{
			getDialogManager().alertConfirmMessage(_alert_message);
			_alert_message=null;
		}
		}});
	}
	
	/***************************************************************************
	 * Internal Methods
	 **************************************************************************/
	void reloadData()
	{
		getView();
	}

	/***************************************************************************
	 * Override AppNavigationPage
	 **************************************************************************/
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) 
	{
		super.onTitlebarRightItemClicked(aItemId);
	}
}
