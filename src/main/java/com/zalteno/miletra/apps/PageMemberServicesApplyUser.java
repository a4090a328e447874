/*
 * A member sign-up form page collects the user's salutation, nationality, names, ID or passport
 * number, birthday, email, country of stay, phone and password, checks them, and submits them
 * through MemberService.applyDfps on an AsyncTask. onCreateView binds the views, adds upper-case
 * input filters, loads the string arrays and calls onRefreshPage, which resets the picker fields
 * and applies loadLayoutSetting for the current nationality position. Each picker dialog writes
 * the shown text into its view and a code into the view's tag, and a null tag means nothing has
 * been picked. onSubmit runs doCheckData first and starts the request only when every check
 * passes; the background task then reads the tags and texts the pickers and fields hold.
 */
package com.zalteno.miletra.apps;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.miletra.cimobile.service.MemberService;
import com.miletra.cimobile.utils.MileTraUtil;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppLanguage;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.CalendarUtils;
import com.zalteno.util.StringUtils;
import com.zalteno.util.Util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PageMemberServicesApplyUser extends PageMemberServicesBase implements View.OnClickListener {

	/**
	 * Compared with positions in the nationality list, so the first two entries of that array
	 * decide which identity fields loadLayoutSetting shows.
	 */
	private static final int TAIWAN = 0;
	private static final int CHINA = 1;

	private ViewGroup _root = null;
	private Button _submit = null;
	private TextView _salutation = null;
	private TextView _nationality = null;
	private ViewGroup _chinese_name_group = null;
	private EditText _chinese_name = null;
	private EditText _lastname = null;
	private EditText _firstname = null;
	private ViewGroup _id_number_group = null;
	private EditText _id_number = null;
	private ViewGroup _passport_number_group = null;
	private EditText _passport_number = null;
	private EditText _birthday = null;
	private EditText _email = null;
	private TextView _stay_country = null;
	private EditText _phone_contry_code = null;
	private EditText _phone_number = null;
	private EditText _password = null;
	private EditText _confirm = null;

	private String[] _display_salutation = null;
	private String[] _namearray = null;
	private String[] _codearray = null;
	private String[] _countryarray = null;

	/**
	 * Both start true, each tap on the matching checkbox flips one, and onSubmit sends it as "Y"
	 * or "N".
	 */
	private boolean _rcv_email = true;
	private boolean _rcv_sms = true;

	/**
	 * Position of the last nationality picked; doSelectNationality reloads the layout only when a
	 * new pick differs from it.
	 */
	private int _current_index = TAIWAN;

	private long _task_id = -1;

	@Override
	protected void onTitlebarBackClicked() {
		// The base handling runs first, then this page is removed from the navigation stack.
		super.onTitlebarBackClicked();		
		getNavigationController().popPage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Uses the back image as the title bar's back button.
		AppBarButtonItem item = new AppBarButtonItem();
		item.backgroundResourceId = R.drawable.back;
		setTitlebarBackItem(item);
		setTitle(R.string.member_services_apply_user_title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_app_member_services_apply_user, container, false);

		_salutation = (TextView) view.findViewById(R.id.salutation);
		_nationality = (TextView) view.findViewById(R.id.nationality);
		_chinese_name_group = (ViewGroup) view.findViewById(R.id.chinese_name_group);
		_chinese_name = (EditText) view.findViewById(R.id.chinese_name);
		_lastname = (EditText) view.findViewById(R.id.lastname);
		_firstname = (EditText) view.findViewById(R.id.firstname);

		// fix input filter (force AllCaps)
		InputFilter[] oldFilters = _firstname.getEditableText().getFilters();
		InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
		int i;
		for (i=0;i<oldFilters.length; i++) { newFilters[i] = oldFilters[i]; }
		newFilters[newFilters.length-1] = new InputFilter.AllCaps();
		_firstname.getEditableText().setFilters(newFilters);
		// The last-name field gets the same array, which was built from the first-name field's
		// filters.
		_lastname.getEditableText().setFilters(newFilters);

		_id_number_group = (ViewGroup) view.findViewById(R.id.id_number_group);
		_id_number = (EditText) view.findViewById(R.id.id_number);

		// fix input filter (force AllCaps)
		oldFilters = _id_number.getEditableText().getFilters();
		newFilters = new InputFilter[oldFilters.length + 1];
		for (i=0;i<oldFilters.length; i++) { newFilters[i] = oldFilters[i]; }
		newFilters[newFilters.length-1] = new InputFilter.AllCaps();
		_id_number.getEditableText().setFilters(newFilters);

		_passport_number_group = (ViewGroup) view.findViewById(R.id.passport_number_group);
		_passport_number = (EditText) view.findViewById(R.id.passport_number);

		// fix input filter (force AllCaps)
		oldFilters = _passport_number.getEditableText().getFilters();
		newFilters = new InputFilter[oldFilters.length + 1];
		for (i=0;i<oldFilters.length; i++) { newFilters[i] = oldFilters[i]; }
		newFilters[newFilters.length-1] = new InputFilter.AllCaps();
		_passport_number.getEditableText().setFilters(newFilters);

		_birthday = (EditText) view.findViewById(R.id.birthday);
		_email = (EditText) view.findViewById(R.id.email);
		_stay_country = (TextView) view.findViewById(R.id.stay_country);
		_phone_contry_code = (EditText) view.findViewById(R.id.phone_country_code);
		_phone_number = (EditText) view.findViewById(R.id.phone_number);

		_password = (EditText) view.findViewById(R.id.password);
		_confirm = (EditText) view.findViewById(R.id.confirm);

		// Tapping these checkbox views only toggles the matching flag and image; the values are
		// read at submit time.
		View _email_check = view.findViewById(R.id.rcv_email);
		_email_check.setOnClickListener(this);

		View _sms_check = view.findViewById(R.id.rcv_sms);
		_sms_check.setOnClickListener(this);

		View _submit = view.findViewById(R.id.submit);
		_submit.setOnClickListener(this);

		_salutation.setOnClickListener(this);
		_nationality.setOnClickListener(this);
		_birthday.setOnClickListener(this);
		_stay_country.setOnClickListener(this);

		// The nationality name, nationality code and phone country code arrays are indexed by the
		// same list position in the picker dialogs.
		_display_salutation = view.getResources().getStringArray(R.array.salutation_array);
		_namearray = view.getResources().getStringArray(R.array.nationality_name);
		_codearray = view.getResources().getStringArray(R.array.nationality_code);
		_countryarray = view.getResources().getStringArray(R.array.tel_country_code);

		onRefreshPage();
		
		return view;
	}

	/**
	 * Clearing the tags makes doCheckData treat these pickers as not yet chosen; _current_index is
	 * not reset, so the identity fields keep the layout of the last picked nationality.
	 */
	public void onRefreshPage() {
		_salutation.setText(R.string.member_services_apply_user_item_title);
		_salutation.setTag(null);
		_nationality.setText(R.string.member_services_apply_user_item_choice_nationality);
		_nationality.setTag(null);
		_stay_country.setText(R.string.member_services_apply_user_item_stay_country);
		_stay_country.setTag(null);
		_phone_contry_code.setText("");

		loadLayoutSetting(_current_index);
	}

	public void onRestorePage() {
		
	}

	public void onPageClosed() {
		
	}

	@Override
	public void onClick(View view) {
		Callback.onClick_ENTER(view);

		// A nationality tap also falls through to the chain below, which matches none of its
		// branches.
		if(view == _nationality) {
			doSelectNationality();
		}

		if(view == _salutation) {
			doSelectSalutation();
		}

		else if(view == _birthday) {
			String default_birthday = _birthday.getText().toString();
			doSelectBirthday(default_birthday);
		}

		else if(view == _stay_country) {
			doSelectStayCountry();
		}

		else if(view.getId() == R.id.rcv_email) {
			// If the flag is currently true the unchecked image is shown, so the image always
			// shows the value the flag is about to take.
			Drawable image;
			if(_rcv_email) {
				image= getActivity().getResources().getDrawable(R.drawable.checkbox_no);
			}
			else {
				image= getActivity().getResources().getDrawable(R.drawable.checkbox_yes);
			}

			int h = image.getIntrinsicHeight();
            int w = image.getIntrinsicWidth();
            // setCompoundDrawables uses the drawable's bounds as they are, so without these bounds
            // the image would draw at zero size.
            image.setBounds( 0, 0, w, h );

			TextView checkText = (TextView)view;
			checkText.setCompoundDrawables(image, null, null, null);
			// The flag is flipped after the image is swapped, which keeps the image and the value
			// in step.
			_rcv_email = !_rcv_email;
		}

		else if(view.getId() == R.id.rcv_sms) {

			Drawable image;
			if(_rcv_sms) {
				image= getActivity().getResources().getDrawable(R.drawable.checkbox_no);
			}
			else {
				image= getActivity().getResources().getDrawable(R.drawable.checkbox_yes);
			}

			int h = image.getIntrinsicHeight();
            int w = image.getIntrinsicWidth();
            image.setBounds( 0, 0, w, h );

			TextView checkText = (TextView)view;
			checkText.setCompoundDrawables(image, null, null, null);
			_rcv_sms = !_rcv_sms;
		}
		else if(view.getId() == R.id.submit) {
			onSubmit();
		}

		Callback.onClick_EXIT(view);
	}

	private void doSelectNationality() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.member_services_apply_user_item_choice_nationality);
		// The position picked indexes both the name array for the label and the code array for the
		// tag.
		builder.setItems(_namearray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				_nationality.setText(_namearray[position]);
				_nationality.setTag(_codearray[position]);

				// Skipping the reload for the same position matters because loadLayoutSetting
				// clears some fields, which would wipe what the user already typed.
				if( _current_index != position ) {
					loadLayoutSetting(position);
					_current_index = position;
				}
			}
		});
		builder.show();
	}

	private void doSelectSalutation() {
		// Codes sent to the service by position: the first display entry maps to "MR" and the
		// second to "MS", so the display array must keep that order.
		final String[] salutation = { "MR" , "MS"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.member_services_apply_user_item_title);
		builder.setItems(_display_salutation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				_salutation.setText(_display_salutation[position]);
				_salutation.setTag(salutation[position]);
			}
		});
		builder.show();
	}

	private void doSelectStayCountry() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.member_services_apply_user_item_choice_stay_country);
		builder.setItems(_namearray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				_stay_country.setText(_namearray[position]);
				_stay_country.setTag(_codearray[position]);
				// The phone country code comes from the same position in _countryarray, so
				// choosing a country of stay overwrites any code typed earlier.
				_phone_contry_code.setText(_countryarray[position]);
			}
		});
		builder.show();
	}

	private void doSelectBirthday(String default_birthday) {
		int year;
		int month;
		int day;
		// With no birthday yet, the picker opens on the date CalendarUtils.getCalendar gives.
		if(default_birthday == null || default_birthday.equals("")) {
			Calendar cal = CalendarUtils.getCalendar();							
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day	= cal.get(Calendar.DAY_OF_MONTH);
		}
		else {
			// Splits the stored "year-month-day" text at the first and last dash; for text ending
			// in "-05-07", month becomes 4 and day 7, because Calendar and DatePickerDialog count
			// months from 0.
			year = Integer.valueOf(default_birthday.substring(0, default_birthday.indexOf("-")));
			month = Integer.valueOf(default_birthday.substring(default_birthday.indexOf("-")+1, default_birthday.lastIndexOf("-"))) - 1;
			day = Integer.valueOf(default_birthday.substring(default_birthday.lastIndexOf("-")+1));				
		}

		DatePickerDialog dialog = new DatePickerDialog(
			getActivity(),
			new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The "00" pattern pads to two digits, so monthOfYear 4 becomes "05";
					// calculateAgeOfDateOfBirth depends on these fixed widths.
					DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
					df.applyPattern("00");
					String date = year + "-" + df.format(monthOfYear + 1) + "-" + df.format(dayOfMonth);

					int age = calculateAgeOfDateOfBirth(date);
					// A date giving an age under 12 shows an error and leaves the birthday field
					// as it was.
					if( age < 12 ) {
						getDialogManager().alertErrorMessage(getString(R.string.member_services_apply_user_alert_age_error));
					}
					else {
						_birthday.setText(date);
					}
				}
			},
			year,
			month,
			day
		);

		dialog.show();
	}

	private boolean doCheckData() {

		// Stays false unless every check below passes.
		boolean passed = false;
		StringBuilder message = new StringBuilder();

		//doSelectSalutation		
		if(_salutation.getTag() == null)
			message.append(getString(R.string.member_services_alert_please_enter_your_saluation));

		// Missing fields are gathered first, each on its own line, so the user sees all of them in
		// one alert.
		if(_nationality.getTag() == null) {
			if(message.length() > 0)
				message.append("\n");
			message.append(getString(R.string.member_services_apply_user_item_choice_nationality));
		}

		//護照中文姓名
		if(_chinese_name_group.getVisibility() == View.VISIBLE) {
			if(_chinese_name.getText().toString().trim().equals("")) {
				if(message.length() > 0)
					message.append("\n");
				message.append(getString(R.string.member_services_alert_please_enter_your_passport_chinese_name));
			}
		}

		//英文姓
		if(_lastname.getText().toString().trim().equals("")) {
			if(message.length() > 0)
				message.append("\n");
			message.append(getString(R.string.member_services_alert_please_enter_your_last_name));
		}

		//英文名
		if(_firstname.getText().toString().trim().equals("")) {
			if(message.length() > 0)
				message.append("\n");
			message.append(getString(R.string.member_services_alert_please_enter_your_first_name));
		}

		//身份證字號
		if(_id_number_group.getVisibility() == View.VISIBLE) {
			if(_id_number.getText().toString().trim().equals("")) {
				if(message.length() > 0)
					message.append("\n");
				message.append(getString(R.string.member_services_alert_please_enter_your_id_num));
			}
		}
		
		//護照號碼
		if(_passport_number_group.getVisibility() == View.VISIBLE) {
			if(_passport_number.getText().toString().trim().equals("")) {
				if(message.length() > 0)
					message.append("\n");
				message.append(getString(R.string.member_services_alert_please_enter_your_passport_num));
			}
		}

		//電子信箱帳號		
		if(_email.getText().toString().trim().equals("")) {
			if(message.length() > 0)
				message.append("\n");
			message.append(getString(R.string.member_services_alert_please_enter_your_email_address));
		}

		if(_stay_country.getTag() == null) {
			if(message.length() > 0)
				message.append("\n");
			message.append(getString(R.string.member_services_apply_user_item_choice_stay_country));
		}

		//行動電話國碼 / 行動電話
		if(	_phone_contry_code.getText().toString().trim().equals("") ||
			_phone_number.getText().toString().trim().equals("") ) {
			if(message.length() > 0)
				message.append("\n");
			message.append(getString(R.string.member_services_alert_please_enter_your_country_code_phone));
		}

		// Password
		if(	_password.getText().toString().trim().equals("")) {
			if(message.length() > 0)
				message.append("\n");
			message.append(getString(R.string.member_services_alert_please_enter_your_dfp_password));
		}

		// Confirm password
		if( _confirm.getText().toString().trim().equals("")) {
			if(message.length() > 0)
				message.append("\n");
			message.append(getString(R.string.member_services_alert_please_reenter_your_dfp_password));
		}

		// Format checks below run only when nothing is missing, and they stop at the first
		// failure, each with its own alert.
		boolean bnot_complete = (message.length() > 0) ? true : false;

		if(bnot_complete) {
			getDialogManager().alertErrorMessage(message.toString());
		}
		else if(_lastname.getText().toString().length() < 2) {
			getDialogManager().alertErrorMessage(getString(R.string.member_services_apply_user_alert_last_name_at_least_two_letters));
		}
		else if((_lastname.getText().toString().trim().length() + _firstname.getText().toString().trim().length()) > 29) {
			getDialogManager().alertErrorMessage(getString(R.string.member_services_apply_user_alert_name_limit));
		}
		else if(_id_number_group.getVisibility() == View.VISIBLE && !MileTraUtil.isValidId(_id_number.getText().toString())) {
			getDialogManager().alertErrorMessage(getString(R.string.member_services_apply_user_alert_id_format_error));			
		}
		else if(!StringUtils.isEmailFormat(_email.getText().toString())) {
			getDialogManager().alertErrorMessage(getString(R.string.member_services_apply_user_alert_email_format_error));
		}
		else {

			//Password 格式：6~8碼英數字合併
			String password = _password.getText().toString();
			String confirm = _confirm.getText().toString();

			// The password must be 6 to 8 characters long, contain at least one ASCII letter and
			// one digit, and contain nothing else; "abc123" passes, "abcdef" fails for lack of a
			// digit, and "abc12!" fails on the "!".
			if( password.equals("") || (password.length()<6 || password.length()>8) || 
					!isContainNumberAndLetter(password) || isContainNumberAndLetterOthers(password) ) {
				getDialogManager().alertErrorMessage(getString(R.string.member_services_apply_user_alert_password_format_err));
			}
			else if(!password.equals(confirm)) {
				getDialogManager().alertErrorMessage(getString(R.string.member_services_apply_user_alert_password_not_match));
			}
			else {
				passed = true;
			}
		}

		return passed;
	}

	/**
	 * 驗證是否同時包含英文字母與數字
	 */
	private boolean isContainNumberAndLetter(String str) {

        // Only ASCII letters and digits count; any other character sets neither flag.
        boolean isNumber = false;
        boolean isLetter = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
				isLetter = true;
            } else if ('0' <= c && c <= '9') {
				isNumber = true;
            }
            // Returns as soon as both kinds have been seen, so the rest of the string is not
            // scanned.
            if (isNumber && isLetter) {
                return true;
            }
        }
        return (isNumber && isLetter);
    }

	/**
	 * 除了英數字以外是否有包含其它
	 */
	private boolean isContainNumberAndLetterOthers(String str) {

        // True on the first character that is not an ASCII letter or digit; an empty string gives
        // false.
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ( !(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9')) ) {
				return true;
			}
        }
        return false;
    }

	/**
	 * Nulls the view references and resets the nationality position to TAIWAN; after this,
	 * onRefreshPage, the click handlers or a running submit task would dereference null views.
	 */
	public void releaseMember() {
		_root = null ;
		_submit = null;
		_salutation = null;
		_nationality = null;
		_chinese_name_group = null;
		_chinese_name = null;
		_lastname = null;
		_firstname = null;
		_id_number_group = null;
		_id_number = null;
		_passport_number_group = null;
		_passport_number = null;
		_birthday = null;
		_email = null;
		_stay_country = null;
		_phone_contry_code = null;
		_phone_number = null;
		_namearray = null;
		_codearray = null;
		_password = null;
		_confirm = null;

		_task_id = -1;

		_current_index = TAIWAN;		
	}

	/**
	 * Builds the date twelve years before the CalendarUtils calendar's current date, in the same
	 * zero-padded "year-month-day" form onDateSet produces.
	 */
	private String getDefaultBirth() {
		Calendar cal = CalendarUtils.getCalendar();
		cal.add(Calendar.YEAR, -12);					
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH)+1;
		int day	= cal.get(Calendar.DAY_OF_MONTH);

		DecimalFormat df = (DecimalFormat)NumberFormat.getInstance();
		df.applyPattern("00");
		String date = year + "-" + df.format(month) + "-" + df.format(day);
		return date;
	}

	/**
	 * Reads the date at fixed character positions, so it needs a four-digit year and two-digit
	 * month and day, as onDateSet writes them.
	 */
	private static int calculateAgeOfDateOfBirth(String date_of_birth) {
		int year_dob = Integer.parseInt(date_of_birth.substring(0, 4));
		int month_dob = Integer.parseInt(date_of_birth.substring(5, 7));
		int day_dob = Integer.parseInt(date_of_birth.substring(8, 10));

		// Today's year, month and day come from the device clock in the default time zone.
		DateFormat dateFormat_1 = new SimpleDateFormat("yyyy");
		Date date_1 = new Date();
		int year_now = Integer.parseInt(dateFormat_1.format(date_1));
		DateFormat dateFormat_2 = new SimpleDateFormat("MM");
		Date date_2 = new Date();
		int month_now = Integer.parseInt(dateFormat_2.format(date_2));
		DateFormat dateFormat_3 = new SimpleDateFormat("dd");
		Date date_3 = new Date();
		int day_now = Integer.parseInt(dateFormat_3.format(date_3));

		// Starts from the year difference and takes one off if this year's birthday has not come
		// yet; born in month 8 on day 20 and checked in month 8 on day 10, a difference of 12
		// gives 11.
		int calculateAge = year_now - year_dob;

		if (month_now < month_dob)
			calculateAge--;

		if (month_now == month_dob && day_now < day_dob)
			calculateAge--;

		return calculateAge;
	}

	/**
	 * Index is a position in the nationality list: 0 shows the Chinese name, passport and ID
	 * groups; 1 shows the Chinese name and passport and hides the ID; any other shows only the
	 * passport.
	 */
	private void loadLayoutSetting(int index) {
		if(index == TAIWAN) {
			_chinese_name_group.setVisibility(View.VISIBLE);

			_passport_number_group.setVisibility(View.VISIBLE);
			// Picking the TAIWAN layout empties the passport field even though it stays visible.
			_passport_number.setText("");
			
			_id_number_group.setVisibility(View.VISIBLE);

			// fix input filter (force AllCaps)
			InputFilter[] oldFilters = _id_number.getEditableText().getFilters();
			InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
			// Each call adds another AllCaps filter to the ones already on the field.
			for (int i=0;i<oldFilters.length; i++) { newFilters[i] = oldFilters[i]; }
			newFilters[newFilters.length-1] = new InputFilter.AllCaps();
			_id_number.getEditableText().setFilters(newFilters);
		}
		else if(index == CHINA) {
			_chinese_name_group.setVisibility(View.VISIBLE);
			
			_passport_number_group.setVisibility(View.VISIBLE);

			// fix input filter (force AllCaps)
			InputFilter[] oldFilters = _passport_number.getEditableText().getFilters();
			InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];
			for (int i=0;i<oldFilters.length; i++) { newFilters[i] = oldFilters[i]; }
			newFilters[newFilters.length-1] = new InputFilter.AllCaps();
			_passport_number.getEditableText().setFilters(newFilters);
			
			_id_number_group.setVisibility(View.GONE);
			// Hidden fields are emptied so doCheckData skips them and onSubmit sends empty text
			// for them.
			_id_number.setText("");
		}
		else {
			_chinese_name_group.setVisibility(View.GONE);
			_chinese_name.setText("");
			
			_passport_number_group.setVisibility(View.VISIBLE);
			
			_id_number_group.setVisibility(View.GONE);
			_id_number.setText("");
		}
	}

	private void onSubmit() {
		// doCheckData shows its own alert on failure, so returning here needs no further message.
		Util.hideKeyboard(_root, getActivity());

		if( !doCheckData() ) {
			return;
		}

		final MemberService service = new MemberService();
		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>(){
			@Override
			protected HashMap<String, Object> doInBackground(String... params) {
				// The stored member profile supplies the device id, with its dashes removed before
				// it is sent.
				ContentValues value = MemberProfileTable.loadMemberProfile(getActivity());
				// Picker tags are non-null here because doCheckData has already rejected any
				// unpicked salutation, nationality or country of stay.
				return	service.applyDfps(getActivity(),
										AppLanguage.getLanguageCodeType2(getActivity()),
										_salutation.getTag().toString(),
										_nationality.getTag().toString(),
										_firstname.getText().toString(),
										_lastname.getText().toString(),									
										_chinese_name.getText().toString(),
										_birthday.getText().toString(),
										_id_number.getText().toString(),
										_passport_number.getText().toString(),										
										_email.getText().toString(),
										_rcv_email ? "Y" :"N",
										_stay_country.getTag().toString(),
										_phone_contry_code.getText().toString(),
										_phone_number.getText().toString(),
										_rcv_sms ? "Y" : "N",
										_password.getText().toString(),
										value.getAsString("device_id").replace("-", "")
									);
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> resultObj) {
				super.onPostExecute(resultObj);

				// When the user cancelled from the progress dialog, the result is dropped and no
				// dialog is shown.
				if(!service.isCanceled()) {
					getDialogManager().hideProgressDialog();

					if(resultObj != null) {
						// The map is read by key: "result" as text, "ems_node" on success, and
						// "error_message" on failure.
						if(resultObj.get("result").toString().equalsIgnoreCase("true")) {
							EmsNode node = (EmsNode)resultObj.get("ems_node");

							// The success text takes the ReturnCardno value from the reply node,
							// and confirming it closes this page.
							getDialogManager().alertConfirmMessage(getString(R.string.member_services_apply_user_alert_succeed, node.getChildValue("ReturnCardno")), new Runnable(){
								@Override
								public void run() {
									getNavigationController().popPage();
								}
							});
						}
						else {
							// If the map has no error message, toString throws, and the catch
							// shows the generic unknown message instead.
							try {
								getDialogManager().alertErrorMessage(resultObj.get("error_message").toString(), new Runnable() {
									@Override
									public void run() {
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
							}							
						}
					}
					else {
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
			}
		};

		// The progress dialog is shown before the task starts, and cancelling it calls
		// service.cancel, which onPostExecute checks through isCanceled.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable(){
			@Override
			public void run() {
				service.cancel();
			}
		});

		// The string passed is not read; doInBackground takes everything from the views and
		// fields.
		task.execute("");
	}
}
