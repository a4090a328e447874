/*
 * Form page for the member-service requests: card-number lookup, password lookup, password
 * application, and the mileage login form. The page type given to the constructor decides the
 * title and which input groups stay visible. `doCheckData` checks only the visible fields. Tapping
 * the "search" title-bar button sends the matching request to `MemberService` on a background
 * task. On success, that task stores the result map through `setDataInstance` and pushes a confirm
 * page of the matching type.
 */
package com.zalteno.miletra.apps;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.miletra.cimobile.service.MemberService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppLanguage;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.util.CalendarUtils;
import com.zalteno.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;

public class PageMemberServicesForm extends PageMemberServicesBase implements View.OnClickListener, View.OnFocusChangeListener {
	private ViewGroup _root							= null;
	private ViewGroup _cardnumber_group				= null;
	private EditText _card_number					= null;
	private ViewGroup _password_group				= null;
	private EditText _password						= null;
	private CheckBox _save							= null;
	private ViewGroup _lastname_group				= null;
	private EditText _lastname						= null;
	private ViewGroup _firstname_group				= null;
	private EditText _firstname						= null;
	private ViewGroup _birthday_group				= null;
	private EditText _birthday						= null;
	
	/**
	 * Only ever reset to -1 here; no request reads or writes it.
	 */
	private long _task_id								= -1;

	/**
	 * The type must be set here because `onCreateView` reads it to decide which groups to hide.
	 */
	public PageMemberServicesForm(int aPageType) {
		this.setPageType(aPageType);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBarButtonItem right_item = new AppBarButtonItem();
		// This id is what `onTitlebarRightItemClicked` matches to start validation and submission.
		right_item.id = "search";
		right_item.textStringId = R.string.search;
		this.setTitlebarRightItem(right_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_member_services_form, container, false);

		try {
			_root = (ViewGroup)view.findViewById(R.id.root);
			/**
			 * Member table view setup
			 */
			_cardnumber_group = (ViewGroup)view.findViewById(R.id.cardnumber_group);
			_card_number = (EditText)view.findViewById(R.id.cardnumber);
			// Copies the field's existing filters and appends `AllCaps`, so any current limits are
			// kept and typed letters become upper case.
			InputFilter[] oldFilters = _card_number.getEditableText().getFilters();
			InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
			int index = 0;
			while (index < oldFilters.length) {
				newFilters[index] = oldFilters[index];
				index++;
			}
			newFilters[newFilters.length - 1] = new InputFilter.AllCaps();
			_card_number.getEditableText().setFilters(newFilters);

			_password_group = (ViewGroup)view.findViewById(R.id.password_group);
			_password = (EditText)view.findViewById(R.id.password);
			_save = (CheckBox)view.findViewById(R.id.save);

			_lastname_group = (ViewGroup)view.findViewById(R.id.lastname_group);
			_lastname = (EditText)view.findViewById(R.id.lastname);
			oldFilters = _lastname.getEditableText().getFilters();
			newFilters = new InputFilter[oldFilters.length + 1];
			index = 0;
			while (index < oldFilters.length) {
				newFilters[index] = oldFilters[index];
				index++;
			}
			newFilters[newFilters.length - 1] = new InputFilter.AllCaps();
			_lastname.getEditableText().setFilters(newFilters);
			
			_firstname_group = (ViewGroup)view.findViewById(R.id.firstname_group);
			_firstname = (EditText)view.findViewById(R.id.firstname);
			// Reuses the last-name array, so first name gets last name's original filters plus
			// `AllCaps`.
			_firstname.getEditableText().setFilters(newFilters);
			
			
			_birthday_group = (ViewGroup)view.findViewById(R.id.birthday_group);
			_birthday = (EditText)view.findViewById(R.id.birthday);
			// Pre-filled with the date twelve years ago, so the picker opens there.
			_birthday.setText(getDefaultBirth());
			//set listeners
			_birthday.setOnFocusChangeListener(this);
			_birthday.setOnClickListener(this);
			
			// Hidden groups are skipped by `doCheckData`. The mileage login shows only card number
			// and password, while card search shows only the name and birthday fields.
			if (this.getPageType() == PageMemberServicesForm.PAGE_MEMBER_SERVICES_FORM_QUERY_MILEAGE) {
				// Appends one more `AllCaps` to the card number's filters for the mileage page.
				oldFilters = _card_number.getEditableText().getFilters();
				newFilters = new InputFilter[oldFilters.length + 1];
				index = 0;
				while (index < oldFilters.length) {
					newFilters[index] = oldFilters[index];
					index++;
				}
				newFilters[newFilters.length - 1] = new InputFilter.AllCaps();
				_card_number.getEditableText().setFilters(newFilters);
				
				this.setTitle(R.string.member_services_member_login_title);
				_lastname_group.setVisibility(View.GONE);
				_firstname_group.setVisibility(View.GONE);
				_birthday_group.setVisibility(View.GONE);
			} else if (this.getPageType() == PageMemberServicesForm.PAGE_MEMBER_SERVICES_FORM_QUERY_CARDNUMBER) {
				this.setTitle(R.string.member_services_card_search_title);
				_cardnumber_group.setVisibility(View.GONE);
				_password_group.setVisibility(View.GONE);
			} else if (this.getPageType() == PageMemberServicesForm.PAGE_MEMBER_SERVICES_FORM_QUERY_PASSWORD) {
				this.setTitle(R.string.member_services_pwd_search_title);
				_password_group.setVisibility(View.GONE);
			} else if (this.getPageType() == PageMemberServicesForm.PAGE_MEMBER_SERVICES_FORM_APPLY_PASSWORD) {
				this.setTitle(R.string.member_services_apply_pwd_title);
				_password_group.setVisibility(View.GONE);
			}
			
			this.showNotificationBadge();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void onRefreshPage() {
	}
	
	@Override
	public void onFocusChange(View aView, boolean hasFocus) {
		if (hasFocus == true) {
			// Hides the soft keyboard first so it does not cover the date picker.
			Util.hideKeyboard(_root, this.getActivity());
		
			if (aView == _birthday) {
				doSelectBirthday(_birthday.getText().toString());
			}
		}
	}
	
	public void onRestorePage() {
		this.showNotificationBadge();
		// Reattaches `_root` as the activity content when the page comes back, then gives it focus
		// so no field is focused.
		this.getActivity().setContentView(_root);
		_root.requestFocus();
	}
	
	public void onPageClosed() {
	}

	@Override
	public void onClick(View aView) {
		Callback.onClick_ENTER(aView);
		if (aView == _birthday) {
			doSelectBirthday(_birthday.getText().toString());
		}
		Callback.onClick_EXIT(aView);
	}
	
	/**
	 * Expects text in "yyyy-MM-dd" form. Month "03" becomes index 2, because `DatePickerDialog`
	 * counts months from zero. Empty or null text opens the picker at today's date.
	 */
	private void doSelectBirthday(String aData) {
		int year = 0;
		int month = 0;
		int day = 0;
		if (aData != null && !aData.equals("")) {
			year = Integer.valueOf(aData.substring(0, aData.indexOf("-")));
			month = Integer.valueOf(aData.substring(aData.indexOf("-")+1, aData.lastIndexOf("-"))) -1;
			day = Integer.valueOf(aData.substring(aData.lastIndexOf("-")+1));
		} else {
			Calendar calendar = CalendarUtils.getCalendar();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog dialog = new DatePickerDialog(this.getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The "00" pattern pads to two digits, and 1 is added back to the zero-based
				// month. For example, month index 2 and day 9 give "03" and "09".
				DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
				df.applyPattern("00");
				_birthday.setText(year + "-" + df.format(monthOfYear + 1) + "-" + df.format(dayOfMonth));
			}
		}, year, month, day);
		dialog.show();
	}
	
	/**
	 * Builds one message with a line per missing visible field. Any missing field shows that
	 * message and blocks submission. With all fields present, the card format is checked only for
	 * page types that take a card number.
	 */
	private boolean doCheckData() {
		Util.hideKeyboard((ViewGroup)this.getView(), this.getActivity());
		StringBuilder errorMessage = new StringBuilder();
		if (_cardnumber_group.getVisibility() == View.VISIBLE && _card_number.getText().toString().trim().equals("")) {
			errorMessage.append(this.getString(R.string.member_services_alert_please_dfp_membership_card_number));
		}
		
		if (_password_group.getVisibility() == View.VISIBLE ) {
			if (errorMessage.length() > 0) {
				errorMessage.append("\n");
			}
			
			if (_password.getText().toString().trim().equals("")) {
				errorMessage.append(this.getString(R.string.member_services_alert_please_enter_your_dfp_password));
			}
		}
		
		if (_lastname_group.getVisibility() == View.VISIBLE && _lastname.getText().toString().trim().equals("")) {
			if (errorMessage.length() > 0) {
				errorMessage.append("\n");
			}
			errorMessage.append(this.getString(R.string.member_services_alert_please_enter_your_last_name));
		}
		
		if (_firstname_group.getVisibility() == View.VISIBLE && _firstname.getText().toString().trim().equals("")) {
			if (errorMessage.length() > 0) {
				errorMessage.append("\n");
			}
			errorMessage.append(this.getString(R.string.member_services_alert_please_enter_your_first_name));
		}
		
		boolean canSubmit = false;
		if (errorMessage.length() > 0) {
			this.getDialogManager().alertErrorMessage(errorMessage.toString(), null);
		} else if (this.getPageType() == PageMemberServicesForm.PAGE_MEMBER_SERVICES_FORM_QUERY_MILEAGE || this.getPageType() == PageMemberServicesForm.PAGE_MEMBER_SERVICES_FORM_QUERY_PASSWORD || this.getPageType() == PageMemberServicesForm.PAGE_MEMBER_SERVICES_FORM_APPLY_PASSWORD) {
			if (this.isValidCardNumber(_card_number.getText().toString()) == false) {
				this.getDialogManager().alertErrorMessage(this.getString(R.string.member_services_form_cardno_error), null);
			} else {
				canSubmit = true;
			}
		} else {
			canSubmit = true;
		}

		return canSubmit;
	}
	
	public void releaseMember() {
		_root							= null;
		_cardnumber_group				= null;
		_card_number					= null;
		_password_group					= null;
		_password						= null;
		_save							= null;
		_lastname_group					= null;
		_lastname						= null;
		_firstname_group				= null;
		_firstname						= null;
		_birthday_group					= null;
		_birthday						= null;
		
		_task_id							= -1;
		
	}

	// Card number: two letters followed by seven digits
	private boolean isValidCardNumber(String aCard) {
		// For example, "AB1234567" passes; "A11234567" fails at index 1; an 8-character string
		// fails the length test. Only ASCII letters and digits count.
		boolean valid = false;
		if (aCard.length() == 9) {
			char ch;
			int index = 0;
			while (index < 2) {
				ch = aCard.charAt(index);
				if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
				} else {
					return valid;
				}
				index ++;
			}
			while (index < 9) {
				ch = aCard.charAt(index);
				if (ch >= '0' && ch <= '9') {
				} else {
					return valid;
				}
				index ++;
			}
			valid = true;
		}
		return valid;
	}
	
	private String getDefaultBirth() {
		// Subtracts twelve years from the current calendar date and formats the result as
		// "yyyy-MM-dd" with a zero-padded month and day.
		Calendar cal = CalendarUtils.getCalendar();
		cal.add(Calendar.YEAR, -12);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		df.applyPattern("00");
		String date = year + "-" + df.format(month) + "-" + df.format(day);
		return date;
	}
	
	private void showNotificationBadge() {

	}

	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		// A null id or any id other than "search" is ignored.
		if (aItemId != null && aItemId.equals("search")) {
			if (this.doCheckData() == true) {
				// Only these three types start a request; any other type, including mileage login,
				// does nothing after validation passes.
				switch (this.getPageType()) {
					case PageMemberServicesBase.PAGE_MEMBER_SERVICES_FORM_QUERY_CARDNUMBER:
						this.inquireCardNumber();
						break;
					case PageMemberServicesBase.PAGE_MEMBER_SERVICES_FORM_QUERY_PASSWORD:
						this.inquirePassword();
						break;
					case PageMemberServicesBase.PAGE_MEMBER_SERVICES_FORM_APPLY_PASSWORD:
						this.applyPassword();
						break;
				}
			}

		}
	}
	
	/**
	 * Runs the card-number lookup with name and birthday. The progress dialog is shown before the
	 * task starts so that `onPostExecute` has one to hide.
	 */
	private void inquireCardNumber() {
		String msg = this.getString(R.string.alert_message_loging); 
		
		final MemberService service = new MemberService();

		AsyncTask<String,String,HashMap<String,Object>> atask = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... arg0) {
				// Reads the stored profile on the background thread and sends its "device_id" with
				// all hyphens removed.
				ContentValues profile = MemberProfileTable.loadMemberProfile(getActivity());
				return service.inquireCardNumber(getActivity(), AppLanguage.getLanguageCodeType2(getActivity()), _lastname.getText().toString().trim(), _firstname.getText().toString().trim(), _birthday.getText().toString(), profile.getAsString("device_id").replace("-", ""));
			}
			@Override
		    protected void onPostExecute(HashMap<String, Object> aResultObj) {
		        super.onPostExecute(aResultObj);
				// If the user cancelled through the progress dialog, the result is dropped and no
				// page or alert is shown.
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
		
					if (aResultObj != null) {
						// Success is the "result" value equal to "true" in any case. The whole map
						// is published for the confirm page before that page is pushed.
						if (aResultObj.get("result").toString().equalsIgnoreCase("true")) {
							setDataInstance(aResultObj);
							PageMemberServicesConfirm page  = new PageMemberServicesConfirm(PageMemberServicesBase.PAGE_MEMBER_SERVICES_CONFIRM_QUERY_CARDNUMBER);
							page.releaseMember();
							getNavigationController().pushPage(page);
						} else {
							// A missing "error_message" throws here and falls back to the generic
							// unknown message.
							try {
								getDialogManager().alertErrorMessage(aResultObj.get("error_message").toString());
							} catch (Exception e) {
								e.printStackTrace();
								getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
							}
						}
					} else {
						// A null result, for example when the service call returned nothing, shows
						// the generic message.
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
		    }
		};
	
		// Passing true lets the user cancel the dialog, and the `Runnable` then cancels the
		// service so `onPostExecute` skips its handling.
		this.getDialogManager().showProgressDialog(msg,true,new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		atask.execute("");
	}
	
	/**
	 * Same flow as `inquireCardNumber`, but it also sends the card number and opens the password
	 * confirm type.
	 */
	private void inquirePassword() {
		String msg = this.getString(R.string.alert_message_loging); 
		
		final MemberService service = new MemberService();

		AsyncTask<String,String,HashMap<String,Object>> atask = new AsyncTask<String, String, HashMap<String, Object>>() {

			@Override
			protected HashMap<String, Object> doInBackground(String... arg0) {
				ContentValues profile = MemberProfileTable.loadMemberProfile(getActivity());
				// Card number and names are trimmed, while the birthday is sent as displayed.
				return service.inquirePassword(getActivity(), AppLanguage.getLanguageCodeType2(getActivity()), _card_number.getText().toString().trim(), _lastname.getText().toString().trim(), _firstname.getText().toString().trim(), _birthday.getText().toString(), profile.getAsString("device_id").replace("-", ""));
			}
			@Override
		    protected void onPostExecute(HashMap<String, Object> aResultObj) {
		        super.onPostExecute(aResultObj);
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
		
					if (aResultObj != null) {
						if (aResultObj.get("result").toString().equalsIgnoreCase("true")) {
							setDataInstance(aResultObj);
							PageMemberServicesConfirm page  = new PageMemberServicesConfirm(PageMemberServicesBase.PAGE_MEMBER_SERVICES_CONFIRM_QUERY_PASSWORD);
							page.releaseMember();
							getNavigationController().pushPage(page);
						} else {
							try {
								getDialogManager().alertErrorMessage(aResultObj.get("error_message").toString());
							} catch (Exception e) {
								e.printStackTrace();
								getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
							}
						}
					} else {
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
		    }
		};
	
		this.getDialogManager().showProgressDialog(msg,true,new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		atask.execute("");
	}
	
	/**
	 * Same flow again, calling `applyPassword` and opening the apply-password confirm type on
	 * success.
	 */
	private void applyPassword() {
		String msg = this.getString(R.string.alert_message_loging); 
		
		final MemberService service = new MemberService();

		AsyncTask<String,String,HashMap<String,Object>> atask = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... arg0) {
				ContentValues profile = MemberProfileTable.loadMemberProfile(getActivity());
				return service.applyPassword(getActivity(), AppLanguage.getLanguageCodeType2(getActivity()), _card_number.getText().toString().trim(), _lastname.getText().toString().trim(), _firstname.getText().toString().trim(), _birthday.getText().toString(), profile.getAsString("device_id").replace("-", ""));
			}
			@Override
		    protected void onPostExecute(HashMap<String, Object> aResultObj) {
		        super.onPostExecute(aResultObj);
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
		
					if (aResultObj != null) {
						if (aResultObj.get("result").toString().equalsIgnoreCase("true")) {
							setDataInstance(aResultObj);
							// The confirm type is chosen to match this request, so the confirm
							// page can tell which result it shows.
							PageMemberServicesConfirm page  = new PageMemberServicesConfirm(PageMemberServicesBase.PAGE_MEMBER_SERVICES_CONFIRM_APPLY_PASSWORD);
							page.releaseMember();
							getNavigationController().pushPage(page);
						} else {
							try {
								getDialogManager().alertErrorMessage(aResultObj.get("error_message").toString());
							} catch (Exception e) {
								e.printStackTrace();
								getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
							}
						}
					} else {
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
		    }
		};
	
		this.getDialogManager().showProgressDialog(msg,true,new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		atask.execute("");
	}
}
