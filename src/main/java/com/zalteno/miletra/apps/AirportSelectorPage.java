/*
 * Lets the user pick a station from a list grouped by continent and returns its code to the
 * calling activity. The caller chooses the table and direction through a "datasource" extra, plus
 * a departure station code for the flight-status arrival list. reloadData fetches the continents,
 * then the stations under each that match the current search keyword, and flattens them into one
 * list of header and station rows. A search box reruns reloadData on every edit, and tapping a
 * station returns its code and closes the page.
 */
package com.zalteno.miletra.apps;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppPage;

import java.util.ArrayList;
import java.util.List;

public class AirportSelectorPage extends AppPage {
	@Override
	protected void onCreate(  Bundle savedInstanceState) {
// Each lifecycle override here calls the matching Callback method before its super call.
Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_selector_page);

		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			// getInt gives 0 when the key is missing, so extras without a datasource select
			// DATASOURCE_TIMETABLE_DEP.
			_datasource=bundle.getInt("datasource");
			if(bundle.getString("depstncode")!=null)
				_depstncode=bundle.getString("depstncode");
		}

		ListView list_view=(ListView)findViewById(R.id.list_view);
		View list_empty_view=findViewById(R.id.list_empty_view);
		// The empty view is shown while getCount is 0, for example when no station matches the
		// keyword.
		list_view.setEmptyView(list_empty_view);
		list_view.setAdapter(_list_adapter);
		list_view.setOnItemClickListener(_list_onclick_listener);

		EditText search_field=(EditText)findViewById(R.id.search_field);
		search_field.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The keyword is replaced and the whole list rebuilt after every change, including
				// when the text is cleared.
				_keyword=s.toString();
				reloadData();
			}
		});

		// The first load runs with _keyword still null, before anything is typed.
		reloadData();

		TextView title_label=(TextView) findViewById(R.id.navigation_titlebar_title);

		// A caller-supplied title wins; otherwise the timetable area list title string is used.
		if(getIntent().getStringExtra("title")!=null)
			title_label.setText(getIntent().getStringExtra("title"));
		else
			title_label.setText(R.string.page_time_table_area_list_title);
	}

	public static final String TAG=AirportSelectorPage.class.getSimpleName();
	/**
	 * Values the caller passes in the "datasource" extra; each selects a table and whether
	 * departure or arrival stations are listed.
	 */
	public static final int DATASOURCE_TIMETABLE_DEP=0;
	public static final int DATASOURCE_TIMETABLE_ARR=1;
	public static final int DATASOURCE_OLBITINERARY=2;
	public static final int DATASOURCE_AVAILABLE_STN=3;
	public static final int DATASOURCE_GROUP_STN=4;
	public static final int DATASOURCE_FINAL_STN=5;
	public static final int DATASOURCE_FLTSTATUS_DEP_STN=6;
	public static final int DATASOURCE_FLTSTATUS_ARR_STN=7;

	int _datasource=0;
	String _depstncode="";
	/**
	 * Flat list of continent header rows and station rows in display order; it stays null until
	 * reloadData runs and is null for an unknown datasource.
	 */
	List<ContentValues> _list_data=null;
	String _keyword=null;

	/**
	 * Every case follows the same pattern. For each continent from the table, it fetches that
	 * continent's stations filtered by _keyword, then adds the continent row followed by those
	 * stations, dropping continents with no matches. For example, continent X with stations s1 and
	 * s2 and continent Y with none give [X, s1, s2]. The FLTSTATUS cases use their own area and
	 * station queries, and the arrival case passes _depstncode to both.
	 */
	void reloadData()
	{
		List<ContentValues> list_data=null;
		switch(_datasource)
		{
			case DATASOURCE_TIMETABLE_DEP:
			{
				List<ContentValues> buffer=new ArrayList<ContentValues>();
				List<ContentValues> continent_list=RuntimeDatabase.getInstance(this).getTimetableStnTable().getContinentListByStn("DEP");
				for(ContentValues continent:continent_list)
				{
					String continent_name=continent.getAsString("CONTINENT");
					List<ContentValues> stn_list=RuntimeDatabase.getInstance(this).getTimetableStnTable().getStnDataList("DEP",continent_name,_keyword);
					if(stn_list.size()>0)
					{
						buffer.add(continent);
						buffer.addAll(stn_list);
					}
				}
				list_data=buffer;
			}
			break;

			case DATASOURCE_TIMETABLE_ARR:
			{
				List<ContentValues> buffer=new ArrayList<ContentValues>();
				List<ContentValues> continent_list=RuntimeDatabase.getInstance(this).getTimetableStnTable().getContinentListByStn("ARR");
				for(ContentValues continent:continent_list)
				{
					String continent_name=continent.getAsString("CONTINENT");
					List<ContentValues> stn_list=RuntimeDatabase.getInstance(this).getTimetableStnTable().getStnDataList("ARR",continent_name,_keyword);
					if(stn_list.size()>0)
					{
						buffer.add(continent);
						buffer.addAll(stn_list);
					}
				}
				list_data=buffer;
			}
			break;

			case DATASOURCE_OLBITINERARY:
			{
				List<ContentValues> buffer=new ArrayList<ContentValues>();
				List<ContentValues> continent_list=RuntimeDatabase.getInstance(this).getOlbItineraryTable().getContinentListByStn("DEP");
				for(ContentValues continent:continent_list)
				{
					String continent_name=continent.getAsString("CONTINENT");
					List<ContentValues> stn_list=RuntimeDatabase.getInstance(this).getOlbItineraryTable().getStnDataList("DEP",continent_name,_keyword);
					if(stn_list.size()>0)
					{
						buffer.add(continent);
						buffer.addAll(stn_list);
					}
				}
				list_data=buffer;
			}
			break;

			case DATASOURCE_AVAILABLE_STN:
			{
				// Reads the same itinerary table as DATASOURCE_OLBITINERARY, but with ARR instead
				// of DEP.
				List<ContentValues> buffer=new ArrayList<ContentValues>();
				List<ContentValues> continent_list=RuntimeDatabase.getInstance(this).getOlbItineraryTable().getContinentListByStn("ARR");
				for(ContentValues continent:continent_list)
				{
					String continent_name=continent.getAsString("CONTINENT");
					List<ContentValues> stn_list=RuntimeDatabase.getInstance(this).getOlbItineraryTable().getStnDataList("ARR",continent_name,_keyword);
					if(stn_list.size()>0)
					{
						buffer.add(continent);
						buffer.addAll(stn_list);
					}
				}
				list_data=buffer;
			}
			break;

			case DATASOURCE_GROUP_STN:
			{
				List<ContentValues> buffer=new ArrayList<ContentValues>();
				List<ContentValues> continent_list=RuntimeDatabase.getInstance(this).getGroupStnTable().getContinentListByStn("DEP");
				for(ContentValues continent:continent_list)
				{
					String continent_name=continent.getAsString("CONTINENT");
					List<ContentValues> stn_list=RuntimeDatabase.getInstance(this).getGroupStnTable().getStnDataList("DEP",continent_name,_keyword);
					if(stn_list.size()>0)
					{
						buffer.add(continent);
						buffer.addAll(stn_list);
					}
				}
				list_data=buffer;
			}
			break;

			case DATASOURCE_FINAL_STN:
			{
				List<ContentValues> buffer=new ArrayList<ContentValues>();
				List<ContentValues> continent_list=RuntimeDatabase.getInstance(this).getFinalStnTable().getContinentListByStn("ARR");
				for(ContentValues continent:continent_list)
				{
					String continent_name=continent.getAsString("CONTINENT");
					List<ContentValues> stn_list=RuntimeDatabase.getInstance(this).getFinalStnTable().getStnDataList("ARR",continent_name,_keyword);
					if(stn_list.size()>0)
					{
						buffer.add(continent);
						buffer.addAll(stn_list);
					}
				}
				list_data=buffer;
			}
			break;

			case DATASOURCE_FLTSTATUS_DEP_STN:
			{
				List<ContentValues> buffer=new ArrayList<ContentValues>();
				List<ContentValues> continent_list=RuntimeDatabase.getInstance(this).getFltStatusStnTable().getDepAreaList();
				for(ContentValues continent:continent_list)
				{
					String continent_name=continent.getAsString("CONTINENT");
					List<ContentValues> stn_list=RuntimeDatabase.getInstance(this).getFltStatusStnTable().getDepStnDataList(continent_name,_keyword);
					if(stn_list.size()>0)
					{
						buffer.add(continent);
						buffer.addAll(stn_list);
					}
				}
				list_data=buffer;
			}
			break;

			case DATASOURCE_FLTSTATUS_ARR_STN:
			{
				List<ContentValues> buffer=new ArrayList<ContentValues>();
				List<ContentValues> continent_list=RuntimeDatabase.getInstance(this).getFltStatusStnTable().getArrAreaList(_depstncode);
				for(ContentValues continent:continent_list)
				{
					String continent_name=continent.getAsString("CONTINENT");
					List<ContentValues> stn_list=RuntimeDatabase.getInstance(this).getFltStatusStnTable().getArrStnDataList(_depstncode, continent_name,_keyword);
					if(stn_list.size()>0)
					{
						buffer.add(continent);
						buffer.addAll(stn_list);
					}
				}
				list_data=buffer;
			}
			break;
		}

		// An unmatched datasource leaves list_data null, which getCount treats as an empty list.
		_list_data=list_data;
		// Makes the ListView query getCount and getView again against the new list.
		_list_adapter.notifyDataSetChanged();
	}

	BaseAdapter _list_adapter=new BaseAdapter(){
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return _list_data.get(position);
		}

		@Override
		public int getCount() {
			return (_list_data==null)?0:_list_data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With two view types, the ListView only passes back a recycled view of the same type,
			// so a header layout is never reused for a station row.
			int type=getItemViewType(position);
			ContentValues value=_list_data.get(position);

			if(type==0) // category
			{
				if(convertView==null)
				{
					convertView=getLayoutInflater().inflate(R.layout.airport_selector_page_category_view, parent,false);
				}
				TextView continent_label=(TextView)convertView.findViewById(R.id.continent);
				continent_label.setText(value.getAsString("CONTINENT"));
			}
			else
			{
				if(convertView==null)
				{
					convertView=getLayoutInflater().inflate(R.layout.airport_selector_page_item_view, parent,false);
				}
				TextView stn_name_label=(TextView)convertView.findViewById(R.id.stn_name);
				TextView stn_code_label=(TextView)convertView.findViewById(R.id.stn_code);

				// Flight-status stations show name and description joined by an underscore, so
				// name N and description D display as N_D.
				if(_datasource==DATASOURCE_FLTSTATUS_DEP_STN||_datasource==DATASOURCE_FLTSTATUS_ARR_STN)
					stn_name_label.setText(value.getAsString("STNNAME")+"_"+value.getAsString("STNDESC"));
				else
					stn_name_label.setText(value.getAsString("STNNAME"));
				stn_code_label.setText(value.getAsString("STNCODE"));
			}
			return convertView;
		}

		public int getItemViewType(int position) {
			// A row is a station when it has STNNAME and a continent header otherwise; in [X, s1,
			// s2], position 0 is type 0 and positions 1 and 2 are type 1.
			return (_list_data.get(position).containsKey("STNNAME"))?1:0;
		}

		public int getViewTypeCount()
		{
			return 2;
		}

		// Header rows are disabled, so only station rows reach _list_onclick_listener.
		public boolean isEnabled(int position)
		{
			int type=getItemViewType(position);
			return (type!=0);
		}
	};

	AdapterView.OnItemClickListener _list_onclick_listener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
Callback.onItemClick_ENTER(view, position);
			// The position indexes _list_data directly; because headers are disabled, the clicked
			// row is a station row.
			String stncode=_list_data.get(position).getAsString("STNCODE");
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("selected_stncode", stncode);
			intent.putExtras(bundle);
			// The chosen code goes back to the caller as "selected_stncode" in a RESULT_OK result
			// before the page closes.
			setResult(RESULT_OK, intent);
			finish();
Callback.onItemClick_EXIT(view, position);
		}
	};
	@Override
	public void onPause() {
Callback.onPause(this);
		super.onPause();
	}

	@Override
	public void onPostCreate(  android.os.Bundle savedInstanceState) {
Callback.onPostCreate(this);
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
Callback.onPostResume(this);
		super.onPostResume();
	}

	@Override
	public void onRestart() {
Callback.onRestart(this);
		super.onRestart();
	}

	@Override
	public void onResume() {
Callback.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart() {
Callback.onStart(this);
		super.onStart();
	}

	@Override
	public void onStop() {
Callback.onStop(this);
		super.onStop();
	}

}
