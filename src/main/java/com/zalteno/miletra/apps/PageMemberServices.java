/*
 * Shows the member-services menu: five tappable rows, each opening a different member flow. One
 * touch listener swaps each row between pressed and unpressed artwork, and onClick picks the flow
 * by comparing the clicked view with the row fields. Four rows push a page onto the navigation
 * controller directly. The mileage row first checks the shared data instance and the stored
 * profile, and otherwise starts a login activity. That activity's result comes back through
 * onActivityResult, which stores the response as the data instance and then pushes the confirm
 * page.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.database.MemberProfileTable;

import java.util.HashMap;

/**
 * Registered as click listener for every row; onClick matches rows by reference, so the row fields
 * must be assigned in onCreateView before any click arrives.
 */
public class PageMemberServices extends PageMemberServicesBase implements OnClickListener {

	private ViewGroup _apply_member = null;
	private ViewGroup _inquire_mileage = null;
	private ViewGroup _inquire_cardno = null;
	private ViewGroup _inquire_password = null;
	private ViewGroup _apply_password = null;

	private ImageButton _more = null;
	private ImageButton _timetable = null;
	private ImageButton _flight_status = null;
	private ImageButton _my_travel = null;
	private ImageButton _mobile_check_in = null;

	private long _task_id = -1;


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only when the page becomes visible again is the host activity's title bar background
		// reset; hiding leaves it as is.
		if(!hidden) {
			getActivity().findViewById(R.id.title_bar).setBackgroundResource(R.drawable.navigation_titlebar_background);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the view exists, so the title is set once per fragment instance rather than
		// per view creation.
		setTitle(R.string.page_portal_item_member_service);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View view = inflater.inflate(R.layout.app_member_services, container, false);

		adjustUiControlStatus();

		//setup UI widgets
		_apply_member = (FrameLayout)view.findViewById(R.id.apply_member);
		// Each id must resolve to a FrameLayout in app_member_services, or the cast throws
		// ClassCastException.
		_inquire_mileage = (FrameLayout)view.findViewById(R.id.inquire_mileage);
		_inquire_cardno = (FrameLayout)view.findViewById(R.id.inquire_cardno);
		_inquire_password = (FrameLayout)view.findViewById(R.id.inquire_password);
		_apply_password = (FrameLayout)view.findViewById(R.id.apply_password);


		_apply_password.setOnClickListener(this);


		_apply_member.setOnClickListener(this);
		_inquire_mileage.setOnClickListener(this);
		_inquire_cardno.setOnClickListener(this);
		_inquire_password.setOnClickListener(this);
		
		// One listener instance serves all five rows; each row must contain child views with ids
		// arrow and text, which it restyles on every touch event.
		OnTouchListener touchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View aView, MotionEvent event) {
				FrameLayout layout = (FrameLayout)aView;

				ImageView arrow = (ImageView)layout.findViewById(R.id.arrow);
				
				// DOWN and MOVE both show the pressed look, so a finger sliding off the row keeps
				// it pressed until UP or CANCEL, which fall to the else branch and restore the
				// unpressed look.
				if(event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {//image pressed
					
					layout.setBackgroundResource(R.drawable.vip_bt1_s);					
					arrow.setImageResource(R.drawable.arrow_1);

					TextView text = (TextView)layout.findViewById(R.id.text);
					text.setTextColor(Color.WHITE);

					// A view that is none of the five rows still gets the background, arrow and
					// colour change, but its icon stays as it was.
					if(aView == PageMemberServices.this._apply_member) {
						//icon
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon1_s, 0, 0, 0);
					}
					else if(aView == PageMemberServices.this._inquire_mileage) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon2_s, 0, 0, 0);
					}
					else if(aView == PageMemberServices.this._inquire_cardno) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon3_s, 0, 0, 0);
					}
					else if(aView == PageMemberServices.this._inquire_password) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon4_s, 0, 0, 0);
					}
					else if(aView == PageMemberServices.this._apply_password) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon5_s, 0, 0, 0);
					}
				}
				else {
					layout.setBackgroundResource(R.drawable.vip_bt1_u);					
					arrow.setImageResource(R.drawable.arrow_2);

					TextView text = (TextView)layout.findViewById(R.id.text);
					text.setTextColor(Color.BLACK);

					if(aView == PageMemberServices.this._apply_member) {
						//icon
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon1_u, 0, 0, 0);
					}
					else if(aView == PageMemberServices.this._inquire_mileage) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon2_u, 0, 0, 0);
					}
					else if(aView == PageMemberServices.this._inquire_cardno) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon3_u, 0, 0, 0);
					}
					else if(aView == PageMemberServices.this._inquire_password) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon4_u, 0, 0, 0);
					}
					else if(aView == PageMemberServices.this._apply_password) {
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_icon5_u, 0, 0, 0);
					}
				}
				
				// Returning false leaves the event unconsumed, so the view's own handling still
				// runs and the click listener fires on release.
				return false;
			}
		};
		
		_apply_member.setOnTouchListener(touchListener);
		_inquire_mileage.setOnTouchListener(touchListener);
		_inquire_cardno.setOnTouchListener(touchListener);
		_inquire_password.setOnTouchListener(touchListener);
		_apply_password.setOnTouchListener(touchListener);
		
		return view;
	}
	
	public void onRefreshPage() {
		
	}
	
	public void onRestorePage() {
		
	}
	
	public void onPageClosed() {
		
	}

	private void adjustUiControlStatus() {
	}

	@Override
	public void onClick(View aView) {
		// ENTER and EXIT bracket the whole handler; no branch returns early, so EXIT runs after
		// every branch unless a call throws.
		Callback.onClick_ENTER(aView);
		
		if(aView == _apply_member) {
			PageMemberServicesApplyUser page = new PageMemberServicesApplyUser();
			page.releaseMember();
			getNavigationController().pushPage(page);
		}
		else if(aView == _inquire_mileage) {

			// The table is opened before the check and closed at the end on both branches.
			MemberProfileTable table = new MemberProfileTable(getActivity());

			// The confirm page needs a login or mileage answer in the shared data instance (the
			// other flows leave their inquiry there, with its ems_node) and a logged-in profile;
			// otherwise the login activity is shown.
			if(getDataInstance() != null && getDataInstance().get("ems_node") == null
					&& table.isLogin()) {
				PageMemberServicesConfirm page = new PageMemberServicesConfirm(0);
				page.releaseMember();
				getNavigationController().pushPage(page);
			}
			else {
				Intent intent = new Intent(getActivity(), PageMemberServicesLogin.class);
				// Request code 0 is the value onActivityResult tests for to recognise this login.
				startActivityForResult(intent, 0);
			}

			table.close();
		}
		else if(aView == _inquire_cardno) {
			// The three form rows share PageMemberServicesForm and differ only in the integer
			// passed: 5, 6 or 7.
			PageMemberServicesForm page = new PageMemberServicesForm(5);
			page.releaseMember();
			getNavigationController().pushPage(page);
		}
		else if(aView == _inquire_password) {
			PageMemberServicesForm page = new PageMemberServicesForm(6);
			page.releaseMember();
			getNavigationController().pushPage(page);
		}
		else if(aView == _apply_password) {
			PageMemberServicesForm page = new PageMemberServicesForm(7);
			page.releaseMember();
			getNavigationController().pushPage(page);
		}
		
		Callback.onClick_EXIT(aView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and request codes other than 0 are ignored, so the page stays as it
		// is.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				Bundle bundle = data.getExtras();
				@SuppressWarnings("unchecked")
				HashMap<String, Object> response = (HashMap<String, Object>)bundle.getSerializable("response");

				// The value is compared through toString, so a Boolean true and the string "True"
				// both pass.
				if(response.get("result").toString().equalsIgnoreCase("true")) {

					//set data instance
					try {
						// The whole response becomes the data instance; card_no and return_flag
						// are then read back from it.
						setDataInstance(response);
						//update return flag
						if(bundle.getBoolean("save")) {
							MemberProfileTable table = new MemberProfileTable(getActivity());
							table.updateReturnFlag(getActivity(), getDataInstance().get("card_no").toString(), getDataInstance().get("return_flag").toString());
							table.close();
						}

						//next
						PageMemberServicesConfirm page = new PageMemberServicesConfirm(0);
						page.releaseMember();
						getNavigationController().pushPage(page);
					}
					catch(Exception e) {
						e.printStackTrace();
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
				else {
					// The server-provided text is shown unchanged as the error dialog message.
					String error_message = response.get("error_message").toString();
					getDialogManager().alertErrorMessage(error_message);
				}
			}
		}
	}
}
