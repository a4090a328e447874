/*
 * Shows the text of one raw resource, picked with setNote from the four language constants, under
 * an optional custom title and optional confirm and cancel titlebar buttons. Every setter must be
 * called before the page is created, because onCreate reads the title and button texts and
 * onCreateView reads the resource id. A right-button click runs the Runnable from
 * setOnClickListener, and a back click runs the cancel listener, each after the base class has
 * handled the click.
 */
package com.zalteno.miletra.apps;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.app.AppBarButtonItem;
import com.zalteno.util.FileUtil;

import java.io.InputStream;

public class PageNotice extends PageBooking{
	public static final int NOTICE_TW = R.raw.privacy_security_term_tw;
	public static final int NOTICE_CN = R.raw.privacy_security_term_cn;
	public static final int NOTICE_JP = R.raw.privacy_security_term_jp;
	public static final int NOTICE_EN = R.raw.privacy_security_term_en;
	private int _selected_id =  0;
	private Runnable _listener = null;
	TextView _note_label = null;
	private String _title = null;
	private String _confirm_text = null;
	private String _cancel_text = null;
	private View.OnClickListener _cancel_listener = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		// A button is added only when its text was set; otherwise the titlebar keeps the base
		// class's items.
		if(_confirm_text!=null){
			AppBarButtonItem confirm = new AppBarButtonItem();
			confirm.id = "next";
			confirm.text = _confirm_text;
			
			setTitlebarRightItem(confirm);
		}
		if(_cancel_text!=null){
			AppBarButtonItem cancel = new AppBarButtonItem();
			cancel.id = "next";
			cancel.text = _cancel_text;
			
			setTitlebarBackItem(cancel);
		}
		
		// Without setTitleLabel, the default booking-note string is used as the title.
		if(_title!=null){
			setTitle(_title);
		}else{
			setTitle(R.string.mobile_booking_note);
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.app_notice, container, false);
		
		super.onCreate(savedInstanceState);
		_note_label = (TextView) _view.findViewById(R.id.notice);
		
		// Stays empty if the resource cannot be read. If setNote was never called, id 0 matches no
		// resource, so the exception is caught and the label shows nothing.
		String text = "";
        InputStream in_s = null;
        try {
           Resources res = getActivity().getResources();
           in_s = res.openRawResource(_selected_id);
           byte[] b = new byte[in_s.available()];
           in_s.read(b);
           // Decoded with the platform default charset, and Windows line endings are turned into
           // "\n" for the TextView.
           text = new String(b);
           text = text.replaceAll("(\\r\\n)", "\n");;
           
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(in_s);
        }
        
        _note_label.setText(text);
        
        return _view;
	}
	
    @Override
	public void onPageClosed() {
		
		super.onPageClosed();
		
		// Drops the label reference once the page closes.
		_note_label = null; 
	}

	public void setNote(int _selected_id) {
		this._selected_id = _selected_id;
	}

	public void setOnClickListener(Runnable runnable) {
		_listener = runnable;
	}
	public void setTitleLabel(String aStr) {
		_title = aStr;
	}

	public void setConfirm(String aStr) {
		_confirm_text = aStr;
	}
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
		if(_listener != null){
			_listener.run();
		}
	}
	public void setCancel(String aStr) {
		_cancel_text = aStr;
	}
	public void setCancelOnClickListener(View.OnClickListener listener) {
		_cancel_listener = listener;
	}
	
	/**
	 * The cancel listener runs after the base class handles the click, with null as the view.
	 */
	@Override
	protected void onTitlebarBackClicked() {
		super.onTitlebarBackClicked();
		if(_cancel_listener != null){
			_cancel_listener.onClick(null);
		}
	}
	
}
