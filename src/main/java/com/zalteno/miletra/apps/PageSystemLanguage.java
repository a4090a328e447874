/*
 * Lists four language choices as rows in a LinearLayout and marks the one matching the current
 * system language. A tap applies the chosen locale through AppLanguage, stores it in the
 * "MyLanguage" preferences under "language", moves the check mark, and replaces this page with a
 * fresh instance. The locale array in onClick must stay in the same order as _live_name, since a
 * row's index selects both its label and its locale.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppNavigationPage;

import java.util.Locale;

public class PageSystemLanguage extends AppNavigationPage implements View.OnClickListener{

	private LinearLayout _list =null;
	private SharedPreferences _settings = null;
	
	private int[] _live_name = new int[]{
			R.string.page_system_language_taiwan,
			R.string.page_system_language_english,
			R.string.page_system_language_japan,
			R.string.page_system_language_china,
	};
	
	private int[] _name=null;
	private ImageView[] _image=null;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View _view = inflater.inflate(R.layout.promotion_tour_category, null);
		
		return _view;
	}

	@Override
	public void onStart() {
		super.onStart();
	   	_list = (LinearLayout)this.getActivity().findViewById(R.id.list);

	    _name = _live_name;
		_image = new ImageView[_name.length];
		try {
			String language = AppLanguage.getSystemLanguageCode(getActivity());
			// Any language matching none of the four locales falls back to row 0.
			int select_label_name_id = 0;
			if(language.equals(Locale.TRADITIONAL_CHINESE.toString())){
				select_label_name_id = 0;
			}else if(language.equals(Locale.US.toString())){
				select_label_name_id = 1;
			}else if(language.equals(Locale.JAPANESE.toString())){
				select_label_name_id = 2;
			}else if(language.equals(Locale.SIMPLIFIED_CHINESE.toString())){
				select_label_name_id = 3;
			}
			// Rows are rebuilt on every start, so _image always matches the current list.
			_list.removeAllViews();
			for (int i = 0; i < _name.length; i++) {
				ViewGroup _view=(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.app_system_language_item, null);
					_image[i] = (ImageView)_view.findViewById(R.id.select_language);
					TextView _name_label=(TextView)_view.findViewById(R.id.name);
					if (i == select_label_name_id) {
						_image[i].setImageResource(R.drawable.system_cheak);
					}
					_view.setClickable(true);
					_name_label.setText(_name[i]);
					// The row index is stored as a string tag and parsed back in onClick.
					_view.setTag(i+"");
					_view.setOnClickListener(this);
					_list.addView(_view);
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public void onClick(View aView) {
		Callback.onClick_ENTER(aView);
		// Rows without an index tag are ignored.
		if(aView.getTag() != null&&!aView.getTag().equals("")){
			_settings = getActivity().getSharedPreferences("MyLanguage", Activity.MODE_PRIVATE);
			int selded =	Integer.parseInt((String) aView.getTag());
			// The locales in the order of _live_name; the choice is stored as SystemLanguagePage
			// stores it.
			Locale[] locales = {Locale.TRADITIONAL_CHINESE, Locale.US, Locale.JAPANESE, Locale.SIMPLIFIED_CHINESE};
			AppLanguage.setSystemLanguage(getActivity(), locales[selded]);
			_settings.edit().putString("language", locales[selded].toString()).commit();
			this.clickImg(selded);
			// Replaces this page with a fresh instance so the list is rebuilt from the stored
			// language.
			getNavigationController().popAndPushPage(PageSystemLanguage.class,new PageSystemLanguage());
		}
		Callback.onClick_EXIT(aView);
	}
	
	
	/**
	 * set click img
	 * 
	 * @param aIndex
	 */
	private void clickImg(int aIndex) {

		// Only the tapped row keeps the check image; every other row's image is cleared.
		for (int i = 0; i < _name.length; i++) {
			if (aIndex == i) {
				_image[i].setImageResource(R.drawable.system_cheak);
			} else {
				_image[i].setImageBitmap(null);
			}
		}

	}

}
