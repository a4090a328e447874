/*
 * Shows a static booking note. onCreateView inflates the layout and picks one of four raw text
 * resources by comparing a localized string with known names, then reads that resource line by
 * line into the note label. onPageClosed drops the label reference.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PageBookingNote extends PageBooking {
	/**
	 * Set in onCreateView and cleared in onPageClosed, so it holds a view only while the page's
	 * view exists.
	 */
	TextView _note_label;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.mobile_booking_note);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vRoot = inflater.inflate(R.layout.app_booking_note, container, false);
    	super.onCreate(savedInstanceState);
    	
    	
    	_note_label = (TextView)vRoot.findViewById(R.id.note);
    	
    	// The localized string names the raw resource holding the note text
    	String rawFileName = this.getString(R.string.mobile_booking_member_note_content);
		String aNote = "";
		try
		{
			InputStream is;
			// Any value other than the three matched names, including an untranslated or empty
			// string, falls through to the English resource.
			if(rawFileName.equals("mobile_booking_info_ch"))
			{
				is = this.getActivity().getResources().openRawResource(R.raw.mobile_booking_info_ch);
			}else
			if(rawFileName.equals("mobile_booking_info_ch_s"))
			{
				is = this.getActivity().getResources().openRawResource(R.raw.mobile_booking_info_ch_s);
			}else
			if(rawFileName.equals("mobile_booking_info_jp"))
			{
				is = this.getActivity().getResources().openRawResource(R.raw.mobile_booking_info_jp);
			}else
			{
				is = this.getActivity().getResources().openRawResource(R.raw.mobile_booking_info_en);
			}
		    InputStreamReader isr = new InputStreamReader(is);
		    BufferedReader br = new BufferedReader(isr);
	        String read;
	        StringBuilder sb = new StringBuilder();
	        read = br.readLine();
	                
	        // readLine strips line endings, so a "\n" is appended after every line; a two-line
	        // file "a" and "b" becomes "a\nb\n", trailing newline included.
	        while (read != null) {
	            sb.append(read);
	            sb.append("\n");
	            read = br.readLine();
	        }
	        aNote = sb.toString();
	        br.close();
	        isr.close();
	        is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		_note_label.setText(aNote);
    	
    	return vRoot;
    }
	
	@Override
	public void onPageClosed() {
		super.onPageClosed();
		
		_note_label = null;
	}

}
