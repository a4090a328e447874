/*
 * Runs the member login form: the card number and password are checked locally, then sent off the
 * main thread, with the device id from the stored member profile, to
 * MemberService.checkLoginStatus. The right titlebar button drives the whole flow. It validates
 * with doCheckData, shows a cancelable progress dialog, runs an AsyncTask, and on a non-null
 * response hands the response map and the "save" checkbox state back to the caller through
 * setResult before finishing. Callback is notified on entry to each lifecycle override and around
 * the button click.
 */
package com.zalteno.miletra.apps;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.miletra.cimobile.service.MemberService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppNavigationControllerPage;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.util.Util;

import java.util.HashMap;

public class PageMemberServicesLogin extends AppNavigationControllerPage implements View.OnClickListener {
	private ViewGroup _root=null;
	private ViewGroup _cardnumber_group=null;
	private EditText _card_number=null;
	private ViewGroup _password_group=null;
	private EditText _password=null;
	private CheckBox _save=null;
	private long _task_id =-1;
	
	
	@Override
	protected int getContentViewLayout() {
		
		return R.layout.app_member_services_login;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		this._root = (ViewGroup) this.findViewById(R.id.root);
		this._cardnumber_group = (ViewGroup) this.findViewById(R.id.cardnumber_group);
		this._card_number = (EditText) this.findViewById(R.id.cardnumber);
		// Copies the filters already on the field and appends AllCaps rather than replacing them,
		// so any filters set by the layout keep working while typed letters become upper case.
		InputFilter[] filters = this._card_number.getEditableText().getFilters();
		InputFilter[] filters_new = new InputFilter[filters.length+1];
		for(int i=0;i<filters.length;i++){
			filters_new[i] = filters[i];
	    }
		filters_new[filters_new.length-1] = new InputFilter.AllCaps();
		this._card_number.getEditableText().setFilters(filters_new);
		this._password_group = (ViewGroup) this.findViewById(R.id.password_group);
		this._password = (EditText) this.findViewById(R.id.password);
		this._save = (CheckBox) this.findViewById(R.id.save);
		
		filters = this._card_number.getEditableText().getFilters();
		filters_new = new InputFilter[filters.length+1];
		for(int i=0;i<filters.length;i++){
			filters_new[i] = filters[i];
		}
		filters_new[filters_new.length-1] = new InputFilter.AllCaps();
		this._card_number.getEditableText().setFilters(filters_new);
		((TextView) this.findViewById(R.id.navigation_titlebar_title)).setText(R.string.member_services_member_login_title);
		this.setRightButton();
		
	}	
	/**
	 * Wires and shows the right titlebar button; the login request is only ever started from this
	 * click handler.
	 */
	private void setRightButton() {
		 View item_view = this.findViewById(R.id.navigation_titlebar_right_button);
		  item_view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View _btn) {
					Callback.onClick_ENTER(_btn);
					// Hides the keyboard before any alert or progress dialog is shown.
					Util.hideKeyboard(PageMemberServicesLogin.this._root, PageMemberServicesLogin.this);
		    		// When validation fails, doCheckData has already shown the error alert, and
		    		// nothing is sent.
		    		if(doCheckData()){
			    		final MemberService service = new MemberService();
		    			AsyncTask<String,String,HashMap<String,Object>> task = new AsyncTask<String,String,HashMap<String,Object>>() {
								
								@Override
								protected HashMap<String,Object> doInBackground(String... aSource) {
									// The stored profile supplies "device_id"; hyphens are
									// stripped before it is sent with the language code, card
									// number and password.
									ContentValues memberValues = MemberProfileTable.loadMemberProfile(PageMemberServicesLogin.this);
									HashMap<String, Object> data = service.checkLoginStatus(PageMemberServicesLogin.this,AppLanguage.getLanguageCodeType2(PageMemberServicesLogin.this),_card_number.getText().toString(),_password.getText().toString(),memberValues.getAsString("device_id").replace("-", ""));
									return data;
								}
								@Override
								protected void onPostExecute(HashMap<String, Object> aResultObj) {
									
									super.onPostExecute(aResultObj);
									// If the user cancelled through the progress dialog, the
									// result is ignored and the page stays open.
									if(!service.isCanceled()){
										PageMemberServicesLogin.this.getDialogManager().hideProgressDialog();
										// A null response hides the dialog but leaves the page
										// open with no result set.
										if(aResultObj!=null){
											Intent data = new Intent();
											Bundle b = new Bundle();
											b.putSerializable("response", aResultObj);
											b.putBoolean("save",PageMemberServicesLogin.this._save.isChecked());
											data.putExtras(b);
											// The caller receives the
											// raw response map under "response" and the checkbox
											// state under "save".
											PageMemberServicesLogin.this.setResult(RESULT_OK, data);
											PageMemberServicesLogin.this.finish();	
										}
									}
								}						
							};
							// The dialog is shown before the task starts, and its cancel action
							// calls service.cancel(), which onPostExecute checks.
							PageMemberServicesLogin.this.getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable(){
								public void run(){
									service.cancel();
								}
							});
							// The string argument is never read by doInBackground.
							task.execute(new String[]{ ""});	
		    		}
		    		Callback.onClick_EXIT(_btn);
				}	
		    });
		  ((TextView) item_view.findViewById(R.id.text)).setText(getString(R.string.page_login_title));
		  item_view.setVisibility(View.VISIBLE);

	}

	public void onRefreshPage() {
		
	}

	public void onPageClosed() {
		
	}

	@Override
	public void onClick(View aView) {
	}

	/**
	 * Only visible groups are checked. Blank-field messages are collected and joined with a
	 * newline into one alert, and the card format is checked only when no field is blank. Returns
	 * true only when every check passes.
	 */
	private boolean doCheckData() {
		StringBuilder message = new StringBuilder();
		if(this._cardnumber_group.getVisibility()==View.VISIBLE && this._card_number.getText().toString().trim().equals("")){
			message.append(this.getString(R.string.member_services_alert_please_dfp_membership_card_number));
		}
		if(this._password_group.getVisibility()==View.VISIBLE ){
			if(message.length()>0){
				message.append("\n");
			}
			if(this._password.getText().toString().trim().equals("")){
				message.append(this.getString(R.string.member_services_alert_please_enter_your_dfp_password));
			}
		}
		
		boolean result = false;
		if(message.length()>0){
			this.getDialogManager().alertErrorMessage(message.toString());
		}else if(!isValidCardNumber(this._card_number.getText().toString())){
			this.getDialogManager().alertErrorMessage(getString(R.string.member_services_form_cardno_error));
		}else result=true;
		return result; 
	}
	
	public void releaseMember(){
		this._root=null;
		this._cardnumber_group =null;
		this._card_number =null;
		this._password_group=null;
		this._password =null;
		this._save = null;
		this._task_id = -1;
	}
	/**
	 * Accepts exactly nine characters: two ASCII letters of either case followed by seven ASCII
	 * digits. For example "AB1234567" passes, while "A12345678" fails at index 1 and "AB123456"
	 * fails on length.
	 */
	private boolean isValidCardNumber(String aCard) {
		boolean r = false;
		if(aCard.length()==9){
			char ch;

			for (int i = 0; i < 2; i++) {
				ch = aCard.charAt(i);
				if (ch < 'a' || ch > 'z')
					if (ch < 'A' || ch > 'Z')
						return r;
			}
			for (int i = 2; i < 9; i++) {
				ch = aCard.charAt(i);
				if (ch < '0' || ch > '9')
					return r;
			}
			r = true;
		}
		return r;
	}

	/**
	 * Each lifecycle override notifies Callback first and then delegates to the base class.
	 */
	@Override
	public void onPause() {
		Callback.onPause(this);
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		Callback.onPostCreate(this);
		super.onPostCreate(savedInstanceState);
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
