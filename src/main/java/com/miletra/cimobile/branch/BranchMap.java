/*
 * Activity that shows a single marker on a map for one office. onCreate finds which city key in
 * the intent extras holds that city's location string resource id. It splits that string at commas
 * into temp. addMarker parses the first two parts as latitude and longitude, moves the camera
 * there at zoom 15 and adds the marker. If no key matches, the kaohsiung location is used.
 * Lifecycle methods report to Callback before calling super.
 */
package com.miletra.cimobile.branch;

import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalteno.app.AppPage;
import com.zalteno.miletra.apps.R;

public class BranchMap extends AppPage {

	private GoogleMap mMap;
	/**
	 * onCreate sets this before addMarker reads it, and it holds the comma-split location string.
	 */
	String[] temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_map);


		mMap = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();

		//衛星地圖(MAP_TYPE_SATELLITE)、地形地圖(MAP_TYPE_TERRAIN)
		//一般地圖(MAP_TYPE_NORMAL)、混合地圖(MAP_TYPE_HYBRID)
		//沒有顯示地圖(MAP_TYPE_NONE)
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		//接收傳來的值
		Bundle getbundle=this.getIntent().getExtras();

		// Bundle.getInt returns 0 for a missing key, so a test passes only when the caller stored
		// that city's own resource id under that city's key. The checks run in the order taipei,
		// chungli, hsinchu, taichung, tainan.
		if(getbundle.getInt("taipei")==R.string.page_contact_us_detail_address_location_taipei){
			temp=this.getString(R.string.page_contact_us_detail_address_location_taipei).split(",");
			addMarker();
		}else if(getbundle.getInt("chungli")==R.string.page_contact_us_detail_address_location_chungli){
			temp=this.getString(R.string.page_contact_us_detail_address_location_chungli).split(",");
			addMarker();
		}else if(getbundle.getInt("hsinchu")==R.string.page_contact_us_detail_address_location_hsinchu){
			temp=this.getString(R.string.page_contact_us_detail_address_location_hsinchu).split(",");
			addMarker();
		}else if(getbundle.getInt("taichung")==R.string.page_contact_us_detail_address_location_taichung){
			temp=this.getString(R.string.page_contact_us_detail_address_location_taichung).split(",");
			addMarker();
		}else if(getbundle.getInt("tainan")==R.string.page_contact_us_detail_address_location_tainan){
			temp=this.getString(R.string.page_contact_us_detail_address_location_tainan).split(",");
			addMarker();
		}else {
			// Reached when none of the five keys holds its matching id.
			temp=this.getString(R.string.page_contact_us_detail_address_location_kaohsiung).split(",");
			addMarker();
		}


	}
	private void addMarker(){
		//MarkerOptions用來設定標註點,把座標設定加上去
		MarkerOptions markerOpt = new MarkerOptions();
		//把字串轉換成 double(使用Double.parseDouble)
		double lat=Double.parseDouble(temp[0]);
		// For example, "12.5,34.25" gives temp {"12.5", "34.25"}; any parts after the second are
		// ignored, and text that is not a number throws NumberFormatException.
		double lng=Double.parseDouble(temp[1]);
		//讓map把標註點加上去
		markerOpt.position(new LatLng(lat, lng));
		//將標註點設定icon圖示
		markerOpt.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.dflt_map_mark));
		//將地圖移動標註點頂端
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(lat, lng), 15));
		//在地圖上加上標註點
		mMap.addMarker(markerOpt);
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

}
