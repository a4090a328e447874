/*
 * Shows a title and a body text that are handed in before display. setTerm and setContent only
 * store the values, and onStart applies the title and fills the note view it finds through the
 * activity. The setters have to be called before the page starts; values set after onStart are not
 * shown.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.app.AppNavigationPage;

public class PageEmenuNote extends AppNavigationPage implements View.OnClickListener {
	
	/**
	 * Null until setTerm is called; onStart passes it to setTitle as it is.
	 */
	private String _title = null;
	private String _content = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_emenu_note, container, false);
        return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		setTitle(_title);
		TextView text = (TextView) getActivity().findViewById(R.id.note);
		text.setText(_content);
	}
	
	public void onRefreshPage() {

	}

	public void onRestorePage() {

	}

	@Override
	public void onClick(View aView) {
		
	}

	public void setContent(String aContent) {
		_content = aContent;
	}

	public void setTerm(String aValue) {
		_title = aValue;
	}

}
