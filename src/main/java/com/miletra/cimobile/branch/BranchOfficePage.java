/*
 * Navigation page that shows the title, address, phone label and map image for one office, chosen
 * by the Landmarks string argument; any value other than the five named cities shows kaohsiung.
 * The map button opens BranchMap with an int extra holding a location resource id. The phone
 * button dials that office's call-number string. Both click handlers read the argument again when
 * clicked, so it has to stay on the fragment after the view is built.
 */
package com.miletra.cimobile.branch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.miletra.apps.R;

public class BranchOfficePage extends AppNavigationPage{
	
	private static final String CALL = "android.intent.action.CALL";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The layout is inflated with no parent, and the finished view is returned to the fragment
		// at the end.
		View view = inflater.inflate(R.layout.branch_office, null);
		
		ImageView contact_us_detailed_map = (ImageView)view.findViewById(R.id.contact_us_detailed_map);
		ImageButton contact_us_detailed_button = (ImageButton)view.findViewById(R.id.contact_us_detailed_button);
		TextView contact_us_detailed_address = (TextView)view.findViewById(R.id.contact_us_detailed_address);
		Button contact_us_detailed_phone = (Button)view.findViewById(R.id.contact_us_detailed_phone);
		
		// getArguments() and its Landmarks string must both be present, or equals throws a
		// NullPointerException here and in both click handlers.
		if(getArguments().getString("Landmarks").equals("taipei")){
			setTitle(com.zalteno.miletra.apps.R.string.taipei);
			contact_us_detailed_address.setText(R.string.page_contact_us_detail_address_taipei);
			// The shown text comes from the detailed_phone strings, but dialing uses the
			// detailed_call_phone strings, so each pair has to describe the same office.
			contact_us_detailed_phone.setText(R.string.page_contact_us_detailed_phone1);
			contact_us_detailed_map.setImageResource(R.drawable.map_taipei);
		}else if(getArguments().getString("Landmarks").equals("chungli")){
			setTitle(com.zalteno.miletra.apps.R.string.chungli);
			contact_us_detailed_address.setText(R.string.page_contact_us_detail_address_chungli);
			contact_us_detailed_phone.setText(R.string.page_contact_us_detailed_phone2);
			contact_us_detailed_map.setImageResource(R.drawable.map_chungli);
		}else if(getArguments().getString("Landmarks").equals("hsinchu")){
			setTitle(com.zalteno.miletra.apps.R.string.hsinchu);
			contact_us_detailed_address.setText(R.string.page_contact_us_detail_address_hsinchu);
			contact_us_detailed_phone.setText(R.string.page_contact_us_detailed_phone3);
			contact_us_detailed_map.setImageResource(R.drawable.map_hsinchu);
		}else if(getArguments().getString("Landmarks").equals("taichung")){
			setTitle(com.zalteno.miletra.apps.R.string.taichung);
			contact_us_detailed_address.setText(R.string.page_contact_us_detail_address_taichung);
			contact_us_detailed_phone.setText(R.string.page_contact_us_detailed_phone4);
			contact_us_detailed_map.setImageResource(R.drawable.map_taichung);
		}else if(getArguments().getString("Landmarks").equals("tainan")){
			setTitle(com.zalteno.miletra.apps.R.string.tainan);
			contact_us_detailed_address.setText(R.string.page_contact_us_detail_address_tainan);
			contact_us_detailed_phone.setText(R.string.page_contact_us_detailed_phone5);
			contact_us_detailed_map.setImageResource(R.drawable.map_tainan);
		}else {
			setTitle(com.zalteno.miletra.apps.R.string.kaohsiung);
			contact_us_detailed_address.setText(R.string.page_contact_us_detail_address_kaohsiung);
			contact_us_detailed_phone.setText(R.string.page_contact_us_detailed_phone6);
			contact_us_detailed_map.setImageResource(R.drawable.map_kaou);
		}
		
		contact_us_detailed_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// The city name is used as the extra key, and BranchMap compares getInt on that
				// key against the same resource id to choose the location.
				Bundle bundle=new Bundle();
				Intent it=new Intent();
				if(getArguments().getString("Landmarks").equals("taipei")){
					it.setClass(getActivity(), BranchMap.class);
					bundle.putInt("taipei", R.string.page_contact_us_detail_address_location_taipei);
					it.putExtras(bundle);
				}else if(getArguments().getString("Landmarks").equals("chungli")){
					it.setClass(getActivity(), BranchMap.class);
					bundle.putInt("chungli", R.string.page_contact_us_detail_address_location_chungli);
					it.putExtras(bundle);
				}else if(getArguments().getString("Landmarks").equals("hsinchu")){
					it.setClass(getActivity(), BranchMap.class);
					bundle.putInt("hsinchu", R.string.page_contact_us_detail_address_location_hsinchu);
					it.putExtras(bundle);
				}else if(getArguments().getString("Landmarks").equals("taichung")){
					it.setClass(getActivity(), BranchMap.class);
					bundle.putInt("taichung", R.string.page_contact_us_detail_address_location_taichung);
					it.putExtras(bundle);
				}else if(getArguments().getString("Landmarks").equals("tainan")){
					it.setClass(getActivity(), BranchMap.class);
					bundle.putInt("tainan", R.string.page_contact_us_detail_address_location_tainan);
					it.putExtras(bundle);
				}else {
					// This puts the kaohsiung id under the taichung key. BranchMap's taichung test
					// compares it against the taichung id, finds no match, and falls through to
					// its final case, which is kaohsiung.
					it.setClass(getActivity(), BranchMap.class);
					bundle.putInt("taichung", R.string.page_contact_us_detail_address_location_kaohsiung);
					it.putExtras(bundle);
				}
				// BranchMap is always the target; only the extras differ between cities.
				startActivity(it);
				Callback.onClick_EXIT(v);
			}
		});
		contact_us_detailed_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Callback.onClick_ENTER(v);
				// Each branch assigns call, so it is always set by the time startActivity runs.
				Intent call;
				if(getArguments().getString("Landmarks").equals("taipei")){
				call = new Intent(CALL,
						Uri.parse("tel:" + getString(R.string.page_contact_us_detailed_call_phone1)));
				}else if(getArguments().getString("Landmarks").equals("chungli")){
					call = new Intent(CALL,
							Uri.parse("tel:" + getString(R.string.page_contact_us_detailed_call_phone2)));
				}else if(getArguments().getString("Landmarks").equals("hsinchu")){
					call = new Intent(CALL,
							Uri.parse("tel:" + getString(R.string.page_contact_us_detailed_call_phone3)));	
				}else if(getArguments().getString("Landmarks").equals("taichung")){
					call = new Intent(CALL,
							Uri.parse("tel:" + getString(R.string.page_contact_us_detailed_call_phone4)));
				}else if(getArguments().getString("Landmarks").equals("tainan")){
					call = new Intent(CALL,
							Uri.parse("tel:" + getString(R.string.page_contact_us_detailed_call_phone5)));
				}else {
					call = new Intent(CALL,
							Uri.parse("tel:" + getString(R.string.page_contact_us_detailed_call_phone6)));	
				}
				// A tel: URI with the call action dials at once rather than opening a dialer for
				// confirmation.
				getActivity().startActivity(call);
				Callback.onClick_EXIT(v);
			}
		});
		
		return view;
	}

}
