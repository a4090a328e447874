/*
 * Screen that lists foreign branch offices grouped under branch headings. onCreate runs queryData,
 * which joins the office and category tables for branch_type 2 in the device language and orders
 * the rows by branch, then by office. It inserts a heading object with one field before each new
 * branch name. The list is stored in the static _valuelist and handed to CustomAdapter. The
 * adapter tells headings from offices by their field count and wires each phone number to a dial
 * intent. Every lifecycle method reports to Callback before calling the superclass.
 */
package com.miletra.cimobile.branch;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppPage;
import com.zalteno.miletra.apps.R;
import com.zalteno.database.BranchOfficeTable;
import com.zalteno.model.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class BranchForeignPage extends AppPage {

	/**
	 * This is the platform's call action string; it dials at once, with no confirmation step.
	 */
	private static final String CALL = "android.intent.action.CALL";
	public static final String TAG = "BranchForeignPage";
	List<ContentValues> _values = new ArrayList<ContentValues>();
	/**
	 * Because this is static, every instance shares one list, and each run of queryData replaces
	 * it.
	 */
	public static ArrayList<ValueObject> _valuelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_foreign);
		
		TextView foreign_tab = (TextView)findViewById(R.id.navigation_titlebar_title);
		foreign_tab.setText(R.string.page_contact_us_other_button);
		
		ListView listview = (ListView)findViewById(R.id.select_list);
		// queryData fills _valuelist, so it has to run before the adapter is built from that list.
		queryData();
		
		if(_valuelist != null){
			listview.setAdapter(new CustomAdapter(_valuelist));
		}
	}

	private void queryData() {		
		String columns = "branch_name, office_name, office_tel_1, office_tel_2, office_address, branch_sort, office_sort";
		
		// Rows are kept only when android_i18n equals the device's language code, so each language
		// sees its own office texts.
		String wheres = " WHERE cimobile_branch_category.branch_type = 2 AND cimobile_branch_office.android_i18n = '"
				+ AppLanguage.getSystemLanguageCode(this) + "'";
		
		// Sorting by branch_sort first keeps each branch's offices next to each other, which the
		// heading loop below depends on.
		String order_by = " ORDER BY branch_sort, office_sort ASC";
		
		String sql = "SELECT " + columns + " FROM cimobile_branch_office INNER JOIN cimobile_branch_category" +
				" ON cimobile_branch_office.branch_id = cimobile_branch_category.branch_id" +
				wheres + order_by;
		
		BranchOfficeTable table = new BranchOfficeTable(this);
		ArrayList<ValueObject> records = (ArrayList<ValueObject>)table.loadAll(sql);
		table.close();
		
		String brand_name = null;
		_valuelist = new ArrayList<ValueObject>();
		
		// insert a one-entry category row before each new branch
		for(int i = 0; records != null && i < records.size(); i++){
			// Branch names are compared case-insensitively. For example, rows A, A, B become
			// heading A, office, office, heading B, office: five entries. A branch that shows up
			// again after a different one would get a second heading.
			if(brand_name == null || !brand_name.equalsIgnoreCase(records.get(i).getString("branch_name"))){
				brand_name = records.get(i).getString("branch_name");
				ValueObject category = new ValueObject();
				category.put("branch_name", brand_name);
				_valuelist.add(category);
			} 
			
			_valuelist.add(records.get(i));
		}
		
		// The whole list, headings included, is written to the debug log.
		DebugLogger.println(TAG, _valuelist.toString());
	}

	@Override
	public void onPause() {
		Callback.onPause(this);
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		Callback.onPostCreate(this);
		super.onPostCreate(bundle);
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

	private class CustomAdapter extends BaseAdapter{

		private ArrayList<ValueObject> mData = new ArrayList<ValueObject>();
		private LayoutInflater mInflater;

		public CustomAdapter(ArrayList<ValueObject> aData ) { 
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = aData;
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public int getCount() {
			return mData.size();
		}

		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// get the current object
			final ValueObject object = (ValueObject)getItem(position);

			View view = null;

			// Heading objects hold only branch_name, while office records carry all seven selected
			// columns, so a size of one chooses the heading layout.
			if(1 == object.size()){
				// A new view is inflated on each call, and convertView is not reused.
				view = mInflater.inflate(R.layout.area, null);

				TextView branch_name = (TextView)view.findViewById(R.id.branch_name);
				branch_name.setText(object.getString("branch_name"));
			} else {
				view = mInflater.inflate(R.layout.app_contact_us_other_item, null);

				TextView office_name = (TextView)view.findViewById(R.id.office_name);
				office_name.setText(object.getString("office_name"));

				TextView office_address = (TextView)view.findViewById(R.id.office_address);
				office_address.setText(object.getString("office_address"));

				TextView office_tel_1 = (TextView)view.findViewById(R.id.office_tel_1);
				office_tel_1.setText(object.getString("office_tel_1"));
				office_tel_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Callback.onClick_ENTER(v);
						// The listener captures the final row object, so each number dials the
						// office it is shown beside.
						Intent call = new Intent(CALL,
								Uri.parse("tel:" + object.getString("office_tel_1")));
						startActivity(call);
						Callback.onClick_EXIT(v);
					}
				});

				TextView office_tel_2 = (TextView)view.findViewById(R.id.office_tel_2);

				// When the second number is an empty string, its view is hidden and gets no click
				// listener.
				if(object.getString("office_tel_2").length() == 0){
					office_tel_2.setVisibility(View.GONE);
				} else {
					office_tel_2.setText(object.getString("office_tel_2"));
					office_tel_2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Callback.onClick_ENTER(v);
							Intent call = new Intent(CALL,
									Uri.parse("tel:" + object.getString("office_tel_2")));
							
							startActivity(call);	
							Callback.onClick_EXIT(v);
						}
					});
				}
			}
			return view;
		}	
	}
}
