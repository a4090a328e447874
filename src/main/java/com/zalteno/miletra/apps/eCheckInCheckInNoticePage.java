package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppNavigationPage;

/**
 * Check-in notice (terms) that eCheckInCheckInPage pushes until the user agrees. Agree records the
 * agreement on eCheckInCheckInPage and returns to it; decline or back leaves check-in for the menu.
 * The buttons sit in the page itself.
 */
public class eCheckInCheckInNoticePage extends AppNavigationPage {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.page_mobile_checkin_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.echeckin_check_in_notice, container, false);

		view.findViewById(R.id.agree_button).setOnClickListener(_agree_listener);
		view.findViewById(R.id.decline_button).setOnClickListener(_decline_listener);

		return view;
	}

	@Override
	public void onBackPressed() {
		decline();
	}

	void decline() {
		getNavigationController().popToPage(eCheckInMenuPage.class);
	}

	View.OnClickListener _agree_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			eCheckInCheckInPage.isAgreeAgreement(true);
			getNavigationController().popPage();
			Callback.onClick_EXIT(v);
		}
	};

	View.OnClickListener _decline_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			decline();
			Callback.onClick_EXIT(v);
		}
	};
}
