/*
 * Main e-menu page with four tappable rows: meal reservation, order detail, menu browsing and a
 * terms note. The shared eMenuService pnrInfo decides two things: whether the title bar shows a
 * log-out item, and whether the first two rows open the login page or go straight to flight
 * selection. Logging out clears pnrInfo, so the next tap on those rows goes through login again.
 * onStart finds the rows, sets the click listeners and adds a touch listener that switches three
 * rows between their pressed and released look.
 */
package com.zalteno.miletra.apps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miletra.cimobile.model.eMenuUserTerm;
import com.miletra.cimobile.service.eMenuService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;

public class PageEmenuMain extends AppNavigationPage implements View.OnClickListener {

	private ViewGroup _reservation_meal = null;
	private ViewGroup _emenu_order_detail = null;
	private ViewGroup _emenu_view_menu = null;
	private ViewGroup _note_button = null;

	/**
	 * Rechecked when the page is shown again, so coming back after a login on a pushed page shows
	 * the log-out item.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){			
			if(null == eMenuService.getInstance().pnrInfo){
				AppBarButtonItem right_item = new AppBarButtonItem();
				right_item.hidden = true;
				setTitlebarRightItem(right_item);	
			}
			else{
				AppBarButtonItem right_item = new AppBarButtonItem();
				right_item.textStringId = R.string.command_log_out;
				setTitlebarRightItem(right_item);	
			}
		}
	}
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
		// The right item is visible only while pnrInfo is set; this handler clears it without
		// checking aItemId and then hides the item.
		eMenuService.getInstance().pnrInfo = null;
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.hidden = true;
		setTitlebarRightItem(right_item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.emenu_title);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_emenu_main, container, false);
        return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Sets a hidden "next" item and the title first; the pnrInfo check below then replaces the
		// right item.
		adjustUiControlStatus();
		
		_reservation_meal = (FrameLayout) getActivity().findViewById(R.id.reservation_meal);
		_emenu_order_detail = (FrameLayout) getActivity().findViewById(R.id.emenu_order_detail);
		_emenu_view_menu = (FrameLayout) getActivity().findViewById(R.id.emenu_view_menu);
		_note_button = (FrameLayout)getActivity().findViewById(R.id.emenu_note_button);

		_reservation_meal.setOnClickListener(this);
		_emenu_order_detail.setOnClickListener(this);
		_emenu_view_menu.setOnClickListener(this);
		_note_button.setOnClickListener(this);
		
		if(null == eMenuService.getInstance().pnrInfo){
			AppBarButtonItem right_item = new AppBarButtonItem();
			right_item.hidden = true;
			setTitlebarRightItem(right_item);	
		}
		else{
			AppBarButtonItem right_item = new AppBarButtonItem();
			right_item.textStringId = R.string.command_log_out;
			setTitlebarRightItem(right_item);	
		}
		// Down or move shows the pressed look: the _s background, arrow_1, white text and the _d
		// icon. Any other action, such as up or cancel, restores the _u background, arrow_2, black
		// text and the _u icon. Returning false lets the click listener still get the tap.
		View.OnTouchListener otl = new View.OnTouchListener() {
			public boolean onTouch(View aView, MotionEvent event) {
				FrameLayout layout = (FrameLayout)aView;
				ImageView arrow = (ImageView) layout.findViewById(R.id.arrow);
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
					layout.setBackgroundResource(R.drawable.vip_bt1_s);
					arrow.setImageResource(R.drawable.arrow_1);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setTextColor(Color.WHITE);
					// Only these three rows get icons; the note button has no touch listener.
					if(aView == _reservation_meal){
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dinner_icon1_d, 0, 0, 0);
					}
					else if(aView == _emenu_order_detail){
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dinner_icon2_d, 0, 0, 0);
					}
					else if(aView == _emenu_view_menu){
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dinner_icon3_d, 0, 0, 0);
					}
				}
				else{
					layout.setBackgroundResource(R.drawable.vip_bt1_u);
					arrow.setImageResource(R.drawable.arrow_2);
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setTextColor(Color.BLACK);
					if(aView == _reservation_meal){
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dinner_icon1_u, 0, 0, 0);
					}
					else if(aView == _emenu_order_detail){
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dinner_icon2_u, 0, 0, 0);
					}
					else if(aView == _emenu_view_menu){
						text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dinner_icon3_u, 0, 0, 0);
					}
				}
				return false;
			}
		};
		_reservation_meal.setOnTouchListener(otl);
		_emenu_order_detail.setOnTouchListener(otl);
		_emenu_view_menu.setOnTouchListener(otl);
	}

	@Override
	public
	void onClick(View aView) {
		Callback.onClick_ENTER(aView);
		// Reservation and order detail route the same way and differ only in action 0 or 1, which
		// is passed on through login or flight selection.
		if (aView == _reservation_meal) {
			if (null == eMenuService.getInstance().pnrInfo) {
				PageEmenuLogin page = new PageEmenuLogin();
				page.action = 0;
				getNavigationController().pushPage(page);
			} else {
				PageEmenuSelectFlight page = new PageEmenuSelectFlight();
				page.action = 0;
				getNavigationController().pushPage(page);
			}
		} 
		else if (aView == _emenu_order_detail) {
			if (null == eMenuService.getInstance().pnrInfo) {
				PageEmenuLogin page = new PageEmenuLogin();
				page.action = 1;
				getNavigationController().pushPage(page);
			} else {
				PageEmenuSelectFlight page = new PageEmenuSelectFlight();
				page.action = 1;
				getNavigationController().pushPage(page);
			}
		} 
		else if (aView == _emenu_view_menu) {
			PageEmenuSearch page = new PageEmenuSearch();
			getNavigationController().pushPage(page);
		} else if (aView == _note_button) {
			// The title is read before the asynchronous request so the callback can use it; the
			// note page gets its title and content through setters before it is pushed.
			final String title = getActivity().getString(R.string.emenu_note);
			eMenuService.getInstance().getMenuUserTerm(getActivity(),
					new eMenuService.Listener() {
						@Override
						public void onSucceed(Object aResult) {
							String content = ((eMenuUserTerm) aResult).UseTermsDesc;
							PageEmenuNote page = new PageEmenuNote();
							page.setTerm(title);
							page.setContent(content);
							getNavigationController().pushPage(page);
						}

						@Override
						public void onFailed(int aErrorCode, String aErrorMessage) {
							getDialogManager().hideProgressDialog();
							getDialogManager().alertErrorMessage(aErrorMessage);
						}
					});
		}
		Callback.onClick_EXIT(aView);
	}

	private void adjustUiControlStatus() {
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.command_ok;
		right_item.hidden = true;
		setTitlebarRightItem(right_item);
		setTitle(getString(R.string.emenu_title));
	}
}
