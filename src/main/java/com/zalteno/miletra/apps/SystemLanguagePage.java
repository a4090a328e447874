/*
 * Lets the user pick the app language from four fixed choices: traditional Chinese, US English,
 * Japanese and simplified Chinese. onStart rebuilds the list and marks the row that matches the
 * current language. Tapping a row applies that locale, saves it under "language" in the
 * "MyLanguage" preferences, moves the check mark, clears two runtime database tables and finishes
 * the activity. The row index, stored as a string tag, links each row to both the names array and
 * the switch in onClick.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppNavigationPage;

import java.util.Locale;

public class SystemLanguagePage extends AppNavigationPage implements
		View.OnClickListener {
	public static final String TAG = "PageSystemLanguage";
	private LinearLayout _list = null;

	private SharedPreferences _settings = null;

	/**
	 * Order matters: indexes 0 to 3 here must match the locale checks in onStart and the switch
	 * cases in onClick.
	 */
	private int[] _live_name = new int[] { R.string.page_system_language_taiwan,
			R.string.page_system_language_english,
			R.string.page_system_language_japan,
			R.string.page_system_language_china };

	private int[] _name = null;

	private ImageView[] _image = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.system_language, null);
		return view;

	}

	@Override
	public void onStart() {
		super.onStart();
		_list = (LinearLayout) getActivity().findViewById(R.id.list);
		_name = _live_name;
		this.setTitle(R.string.page_system_language_title);
		// One image slot per row, so clickImg can move the check mark later.
		_image = new ImageView[_name.length];
		try {
			String language = null;
			int index = 0;
			language = AppLanguage.getSystemLanguageCode(getActivity());
			DebugLogger.println(TAG, "now Language: " + language);
			// A language matching none of the four leaves index at 0, so the first row is checked.
			if (language.equals(Locale.TRADITIONAL_CHINESE.toString()))
				index = 0;
			else if (language.equals(Locale.US.toString()))
				index = 1;
			else if (language.equals(Locale.JAPANESE.toString()))
				index = 2;
			else if (language.equals(Locale.SIMPLIFIED_CHINESE.toString()))
				index = 3;

			// Rows are cleared first so that starting the page again does not duplicate them.
			_list.removeAllViews();
			for (int i = 0; i < _name.length; i++) {
				ViewGroup view = (ViewGroup) getActivity().getLayoutInflater()
						.inflate(R.layout.app_system_language_item, null);
				_image[i] = (ImageView) view.findViewById(R.id.select_language);
				TextView text = (TextView) view.findViewById(R.id.name);
				if (i == index)
					_image[i].setImageResource(R.drawable.system_cheak);
				view.setClickable(true);
				text.setText(_name[i]);
				// The tag is the row index as a string, for example "2" for the Japanese row, and
				// onClick parses it back.
				view.setTag(i+"");
				view.setOnClickListener(this);
				_list.addView(view);
			}
		} catch (Throwable t) {
			t.printStackTrace();
	
		}
	}

	@Override
	public void onClick(View aView) {
		Callback.onClick_ENTER(aView);
		// Only views with a non-empty tag are handled; the four rows carry tags "0" to "3".
		if (aView.getTag() != null && !aView.getTag().equals("")) {
			// commit writes the choice synchronously, before the activity is finished below.
			_settings = getActivity().getSharedPreferences("MyLanguage", Context.MODE_PRIVATE);
			int index = Integer.parseInt((String) aView.getTag());
			switch (index) {
			case 0:
				AppLanguage.setSystemLanguage(getActivity(),
						Locale.TRADITIONAL_CHINESE);
				_settings.edit()
						.putString("language",
								Locale.TRADITIONAL_CHINESE.toString()).commit();
				break;

			case 1:
				AppLanguage.setSystemLanguage(getActivity(), Locale.US);
				_settings.edit()
						.putString("language", Locale.US.toString()).commit();
				break;

			case 2:
				AppLanguage.setSystemLanguage(getActivity(), Locale.JAPANESE);
				_settings.edit()
						.putString("language", Locale.JAPANESE.toString())
						.commit();
				break;

			case 3:
				AppLanguage.setSystemLanguage(getActivity(),
						Locale.SIMPLIFIED_CHINESE);
				_settings.edit()
						.putString("language",
								Locale.SIMPLIFIED_CHINESE.toString()).commit();
				break;

			}
			DebugLogger.println(TAG, "Language = "
					+ _settings.getString("language", "") + index);

			clickImg(index);
			// The timetable station and itinerary tables are cleared before the activity finishes.
			RuntimeDatabase.getInstance(getActivity()).getTimetableStnTable()
					.clean();
			RuntimeDatabase.getInstance(getActivity()).getOlbItineraryTable()
					.clean();
			getActivity().finish();
		}
		Callback.onClick_EXIT(aView);
	}

	/**
	 * Shows the check image on the row at aIndex and clears the image on every other row.
	 */
	private void clickImg(int aIndex) {
		for (int i = 0; i < _name.length; i++) {
			if (aIndex == i)
				_image[i].setImageResource(R.drawable.system_cheak);
			else
				_image[i].setImageBitmap(null);

		}

	}
}
