/*
 * Collects passenger details for a booking flow and submits them to create a reservation. Adult,
 * child and infant counts from the shared booking instance become member info objects in _infos.
 * The first of these is prefilled from private preferences, and each one gets an item view in
 * _items whose edit texts are chained for up/down focus. Focus listeners keep a hint label showing
 * while _focus_count is above zero. The "next" title button validates every item, saves it, and
 * runs the PNR request in the background behind a cancellable progress dialog. On success it
 * stores the first passenger for next time and pushes the payment page.
 */
package com.zalteno.miletra.apps;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.miletra.cimobile.service.MobileBookingService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketPaxPnr;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTmpInfo;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.ui.component.CustomLinearLayout;
import com.zalteno.ui.component.CustomLinearLayoutListener;
import com.zalteno.util.CalendarUtils;
import com.zalteno.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class PageBookingMemberInfo extends PageBooking {

	public static final String TAG="PageBookingMemberInfo";

	/**
	 * Name of the private preferences file that saveInfo writes after a successful booking and
	 * loadInfo reads into the first passenger.
	 */
	private static final String preference_name = "ca_mobile_booking";
	
	/**
	 * Hint label whose text each focus listener swaps in; its visibility follows _focus_count
	 * through addFocusCount and decFocusCount.
	 */
	private TextView _note_label;
	
	/**
	 * One listener instance is shared by every passenger's first-name field: gaining focus shows
	 * the first-name note and counts up, losing focus counts down.
	 */
	private View.OnFocusChangeListener _on_first_name_focus_listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				_note_label.setText(R.string.first_name_note);
				addFocusCount();
			}else{
				decFocusCount();
			}
		}
	};
	
	private View.OnFocusChangeListener _on_last_name_focus_listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				_note_label.setText(R.string.last_name_note);
				addFocusCount();
			}else{
				decFocusCount();
			}
		}
	};
	
	/**
	 * Non-null only while a birthday picker is showing, so further focus events on a birthday
	 * field do not open a second dialog; the date chosen is written into
	 * _last_focus_birthday_field.
	 */
	DatePickerDialog _date_picker_dialog = null;
	EditText _last_focus_birthday_field = null;
	
	/**
	 * Opens a date picker for the focused birthday field, starting from the field's current
	 * yyyy-MM-dd value, or today when it is empty or unparsable.
	 */
	private View.OnFocusChangeListener _on_birthday_focus_listener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if(hasFocus){
				if(_date_picker_dialog == null)
				{
					_last_focus_birthday_field = (EditText)v;
					_note_label.setText(R.string.birthday_note);
					addFocusCount();

					/** 設定 Dialog 的 Date **/
					String selected_date_string = _last_focus_birthday_field.getText().toString();
					Date date = null;
					if(selected_date_string.length()>0)
					{
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						try
						{
							date = format.parse(selected_date_string);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					if(date == null)
					{
						date = new Date();
					}
					// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so
					// month is passed without adjustment.
					Calendar cal = CalendarUtils.getCalendar();
					cal.setTime(date);
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH);
					int day = cal.get(Calendar.DAY_OF_MONTH);
					
					/** 實做 Listener **/
					_date_picker_dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							if(_last_focus_birthday_field != null) {
								// monthOfYear is zero-based, hence the +1: year 1990, monthOfYear
								// 0, dayOfMonth 5 gives "1990-01-05", the same pattern parsed
								// above when the picker reopens.
								_last_focus_birthday_field.setText(String.format("%04d-%02d-%02d", year, monthOfYear+1, dayOfMonth));
								// Dropping focus runs this listener's else branch, which lowers
								// the focus count, and lets a later tap refocus the field and
								// reopen the picker.
								_last_focus_birthday_field.clearFocus();
							}
							_date_picker_dialog = null;
						}
					}, year, month, day);
					// Dismiss runs after a date is set and also on cancel or back, so the field
					// always loses focus and the target reference and dialog guard are both reset.
					_date_picker_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							if(_last_focus_birthday_field != null) {
								_last_focus_birthday_field.clearFocus();
								_last_focus_birthday_field = null;
							}
							_date_picker_dialog = null;
						}
					});
					_date_picker_dialog.show();
				}
			}
			else{
				decFocusCount();
			}
		}
	};
	
	private View.OnFocusChangeListener _on_email_focus_listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				_note_label.setText(R.string.email_note);
				addFocusCount();
			}else{
				decFocusCount();
			}
		}
	};
	
	private View.OnFocusChangeListener _on_phone_national_focus_listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				_note_label.setText(R.string.country_code_note);
				addFocusCount();
			}else{
				decFocusCount();
			}
		}
	};
	
	private View.OnFocusChangeListener _on_phone_focus_listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				_note_label.setText(R.string.phone_note);
				addFocusCount();
			}else{
				decFocusCount();
			}
		}
	};
	
	/**
	 * Number of note-showing fields currently counted as focused; the note label is visible only
	 * while this is above zero.
	 */
	private int _focus_count = 0;

	/**
	 * Edit texts from all item views in build order; reloadMemberInfoItemView gives them
	 * sequential ids and up/down focus links in this order.
	 */
	private Vector<EditText> _edit_texts = new Vector<EditText>();

	/**
	 * yyyy-MM-dd formatter used for the default birthdays and for the order date sent with the
	 * PNR.
	 */
	SimpleDateFormat _format = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * One entry per passenger: adults first, then children, then infants. buildData fills it only
	 * when it is empty, and onPageClosed does not clear it, so a recreated view reuses these same
	 * objects.
	 */
	private Vector<CAOrderTicketMemberInfo> _infos = new Vector<CAOrderTicketMemberInfo>();
	/**
	 * Item views in the same order as _infos; save and createOnewayPNR read their input from this
	 * list.
	 */
	private Vector<PageBookingMemberInfoItemView> _items = new Vector<PageBookingMemberInfoItemView>();
	private EmsNode _pax_pnr = null;

	/**
	 * 點擊 Title 右邊的 Item 時建立訂位。
	 */
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		super.onTitlebarRightItemClicked(aItemId);
		// The only title bar item this page sets is "next" in onCreate, so any right-item click
		// starts booking.
		createOnewayPNR();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "next";
		right_item.textStringId = R.string.next;
		setTitlebarRightItem(right_item);
		setTitle(R.string.member_info);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_booking_input_member_info,
				container, false);
		super.onCreate(savedInstanceState);
		
		DebugLogger.println(TAG, "data:" + getDataInstance());
		
		_note_label = (TextView) view.findViewById(R.id.note);

		try
		{
			loadFlightInfo(view);

			TextView flight_info = (TextView) view.findViewById(R.id.flight_info);
			if(flight_info != null)
			{
				// The displayed sum is departure subtotal + return subtotal (only when a return is
				// included) + departure Tax_And_Q, which defaults to "0" when absent. For example,
				// 3000 + 2800 + 500 appends "6300.0" with the departure currency. Any parse
				// failure jumps to the catch below, leaving the flight text as loadFlightInfo set
				// it.
				float tax_and_q = Float.parseFloat(getDataInstance().getDepFare(0).getEmsNode().getChildValue("Tax_And_Q", "0"));
				float return_sub_total = 0f;
				if(getDataInstance().getContainsReturn())
				{
					return_sub_total = Float.parseFloat(getDataInstance().getRetFare(0).getSubTotal());
				}
				
				DebugLogger.println(TAG, "Dep sub_total: " + Float.parseFloat(getDataInstance().getDepFare(0).getSubTotal()));
				DebugLogger.println(TAG, "Ret sub_total: " + return_sub_total);
				DebugLogger.println(TAG, "Dep Tax_And_Q: " + tax_and_q);
				float sub_total = Float.parseFloat(getDataInstance().getDepFare(0).getSubTotal()) + return_sub_total + tax_and_q;

				flight_info.setText(flight_info.getText() + "\n" + getString(R.string.page_booking_sum) + "(" + getDataInstance().getDepFare(0).getCurrency() + "): " + sub_total);
			}
			
		} 
		catch (Throwable aThrowable)
		{
			DebugLogger.println(TAG, aThrowable);
		}

		// Kept in its own try so a failure in the flight summary does not stop the passenger list
		// from being built.
		try
		{
			loadDataFromInstance(view);
		}
		catch (Throwable aThrowable)
		{
			DebugLogger.println(TAG, aThrowable);
		}

		getDataInstance();

		CustomLinearLayout frame = (CustomLinearLayout) view.findViewById(R.id.frame);
		
		final View info_view = view.findViewById(R.id.flight_info);
		final View list_view = view.findViewById(R.id.list);
		
		if (null != frame){
			// A height drop is taken as the soft keyboard opening: the flight info is hidden to
			// give the list room, and it is shown again when height grows. requestLayout is posted
			// so the list re-measures after the visibility change is applied.
			frame.setCustomListener(new CustomLinearLayoutListener() {
				public void onSizeChanged(int w, int h, int oldw, int oldh) {
					if (h < oldh) {
						// 鍵盤開始
						info_view.setVisibility(View.GONE);
						info_view.post(new Runnable() {
							public void run() {
								list_view.requestLayout();
							}
						});
					} else {
						// 鍵盤結束
						info_view.setVisibility(View.VISIBLE);
						info_view.post(new Runnable() {
							public void run() {
								list_view.requestLayout();
							}
						});
					}
				}
			});
		}
		return view;
	}
	
	public void onPageClosed()
	{
		super.onPageClosed();
		// Resets the focus count and drops view references; _infos is kept, so a rebuilt page
		// shows the same passenger objects.
		_focus_count = 0;
		_note_label = null;
		_items.clear();
	}

	private void loadDataFromInstance(View aRoot)
	{
		// buildData must run first because reloadMemberInfoItemView iterates _infos.
		buildData();
		reloadMemberInfoItemView(aRoot);
	}

	/**
	 * Stores the entered member number and password on the item's member info, then fetches member
	 * details off the main thread. On success it fills the name fields from the returned passenger
	 * name.
	 */
	private void queryMemberInfo(final PageBookingMemberInfoItemView aItemView, String username, String password)
	{
		Util.hideKeyboard((ViewGroup)getView(), getActivity());
		final CAOrderTicketMemberInfo member_info = aItemView.data;
		member_info.setDfpNumber(username);
		member_info.setDfpPassword(password);
		
		final MobileBookingService service = new MobileBookingService();
		
		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>()
		{
			@Override
			protected HashMap<String, Object> doInBackground(String... params)
			{
				// The service reads the credentials set above from member_info and returns a map
				// whose "result" entry signals success, with "ErrMsg" optionally carrying the
				// failure text.
				return service.getDFPInfo(getActivity(), member_info);
			}
			
			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj)
			{
				super.onPostExecute(aResultObj);
				// If the user cancelled through the progress dialog, the result is ignored
				// entirely.
				if(service.isCanceled())
				{
					return;
				}
				getDialogManager().hideProgressDialog();
				
				if(aResultObj == null)
				{
					getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					return;
				}
				
				// Only a value whose text equals "true", ignoring case, counts as success;
				// anything else goes to the error branch.
				boolean result = Boolean.parseBoolean(aResultObj.get("result").toString());
				if(result)
				{
					String pax_name = member_info.getPaxName();
					// The name is split at the first '/': "LAST/FIRST" gives last name "LAST" and
					// first name "FIRST". Without a slash the whole string becomes the first name
					// and the last name is emptied.
					int divider_index = pax_name.indexOf('/');
					if(divider_index >= 0)
					{
						member_info.setLastName(	pax_name.substring(0, divider_index));
						member_info.setFirstName(	pax_name.substring(divider_index+1));
					}
					else
					{
						member_info.setFirstName(pax_name);
						member_info.setLastName("");
					}
					aItemView.reload(getActivity());
				}
				else
				{
					if(aResultObj.get("ErrMsg") != null)
					{
						getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
					}
					else
					{
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
					}
				}
			}
		};

		// Shown before the task starts; its cancel action tells the service to cancel, which makes
		// onPostExecute return early.
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable()
		{
			@Override
			public void run()
			{
				service.cancel();
			}
		});
		
		// The string parameter is not read by doInBackground.
		task.execute(new String[]{""});
	}
	
	private void queryMemberInfo(final PageBookingMemberInfoItemView aItemView)
	{
		// Asks for member number and password in a dialog, prefilled with any values already
		// stored on the item's member info.
		final View input_account_view = getActivity().getLayoutInflater().inflate(R.layout.app_booking_input_member_info_dialog, null);
		TextView username_field = (TextView) input_account_view.findViewById(R.id.username);
		username_field.setText(aItemView.data.getDfpNumber());
		TextView password_field = (TextView) input_account_view.findViewById(R.id.password);
		password_field.setText(aItemView.data.getDfpPassword());

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(input_account_view)
				.setPositiveButton(R.string.command_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						TextView username_field = (TextView) input_account_view.findViewById(R.id.username);
						TextView password_field = (TextView) input_account_view.findViewById(R.id.password);
						String username = username_field.getText().toString().trim();
						String password = password_field.getText().toString().trim();
						
						// Both fields filled starts the lookup. An empty number clears the stored
						// credentials and warns. A number with an empty password just closes the
						// dialog.
						if(username.length() > 0 && password.length() > 0)
						{
							queryMemberInfo(aItemView, username, password);
						}
						else if(username.length() == 0)
						{
							aItemView.data.setDfpNumber("");
							aItemView.data.setDfpPassword("");
							getDialogManager().alertWarnningMessage(getString(R.string.mobile_booking_dfp_number_clean));
						}
					}
				})
				.setNegativeButton(R.string.command_cancel, null).create();
		dialog.show();
	}
	
	/**
	 * 建立欲顯示的 item
	 */
	private void buildView(ViewGroup parentView, CAOrderTicketMemberInfo aMemberInfo, int index)
	{
		final PageBookingMemberInfoItemView item_view = new PageBookingMemberInfoItemView(getActivity());
		item_view.data = aMemberInfo;

		String type_title;
		// Type codes are 0 adult, 1 child, 2 infant; any other value is shown as adult.
		int type = aMemberInfo.getType();
		// 0: 成人, 1: 兒童, 2: 嬰兒
		if(type == 1)
		{
			type_title = getString(R.string.child);
		}
		else if(type == 2)
		{
			type_title = getString(R.string.infant);
		}
		else
		{
			type_title = getString(R.string.adult);
		}
		
		// With the string resources, index 1 of type 1 reads as passenger "2" followed by the
		// child label in parentheses.
		item_view.titleLabel.setText(String.format("%s %d (%s)", getString(R.string.passenger), index+1, type_title));
		// Only the first item is the main block, matching save, which requires contact fields only
		// on the first item.
		item_view.setIsMainBlock(index==0);
		
		item_view.dfpButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Callback.onClick_ENTER and onClick_EXIT bracket the click handling.
				Callback.onClick_ENTER(v);
				queryMemberInfo(item_view);
				Callback.onClick_EXIT(v);
			}
		});
		
		// The same listener objects serve every item, which is why _focus_count is page-wide
		// rather than per field.
		item_view.firstNameField.setOnFocusChangeListener(_on_first_name_focus_listener);
		item_view.lastNameField.setOnFocusChangeListener(_on_last_name_focus_listener);
		item_view.birthdayField.setOnFocusChangeListener(_on_birthday_focus_listener);
		item_view.emailField.setOnFocusChangeListener(	_on_email_focus_listener);
		item_view.phoneField.setOnFocusChangeListener(_on_phone_focus_listener);
		item_view.phoneNationalCodeField.setOnFocusChangeListener(_on_phone_national_focus_listener);
		
		item_view.reload(getActivity());

		// Appends this item's edit texts to _edit_texts; the append order sets the focus chain
		// built afterwards.
		item_view.getEditText(_edit_texts);
		parentView.addView(item_view);
		_items.add(item_view);
	}

	/**
	 * 組成各個 CAOrderTicketMemberInfo 物件
	 */
	private void buildData()
	{
		CAOrderTicketInstance data = getDataInstance();
		if (_infos.size() <= 0)
		{
			Date now = new Date();
			// Defaults are relative to today: infants get today, adults the date 20 years back,
			// children the date 11 years back.
			String max_infant_birthday 	= _format.format(now);
			
			Calendar calendar = CalendarUtils.getCalendar();
			calendar.setTime(now);
			calendar.add(Calendar.YEAR, -20);
			String max_adult_birthday 	= _format.format(calendar.getTime());
			calendar.setTime(now);
			calendar.add(Calendar.YEAR, -11);
			String max_child_birthday 	= _format.format(calendar.getTime());
			
			for (int i = 0 , len = data.getAdultCount(); i < len; i++)
			{
				CAOrderTicketMemberInfo memberInfo = new CAOrderTicketMemberInfo();
				memberInfo.setType(0);
				memberInfo.setBirthday(max_adult_birthday);
				_infos.add(memberInfo);
			}
			for (int i = 0, len = data.getChildCount(); i < len; i++)
			{
				CAOrderTicketMemberInfo memberInfo = new CAOrderTicketMemberInfo();
				memberInfo.setType(1);
				memberInfo.setBirthday(max_child_birthday);
				_infos.add(memberInfo);
			}
			for (int i = 0, len = data.getInfantCount(); i < len; i++)
			{
				CAOrderTicketMemberInfo memberInfo = new CAOrderTicketMemberInfo();
				memberInfo.setType(2);
				memberInfo.setBirthday(max_infant_birthday);
				_infos.add(memberInfo);
			}

			CAOrderTicketMemberInfo first_item = null;
			if(_infos.size() > 0)
			{
				first_item = _infos.get(0);
			}
			if (null != first_item)
			{
				// Only the first passenger is prefilled from preferences; its birthday keeps the
				// default when none is stored.
				loadInfo(first_item);
			}
		}
	}
	
	/**
	 * 儲存第一筆資料
	 */
	private void saveInfo(CAOrderTicketMemberInfo aInfo)
	{
		// Called after a successful booking with the first passenger; commit writes synchronously
		// before returning.
		SharedPreferences preference = getActivity().getSharedPreferences(preference_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		//保留姓名
		editor.putString("last_name", aInfo.getLastName());
		editor.putString("first_name", aInfo.getFirstName());
		editor.putString("birthday", aInfo.getBirthday());
		editor.putString("phone", aInfo.getCallPhone());
		editor.putString("email", aInfo.getEmail());
		editor.putString("promo_code", aInfo.getPromotCode());
		editor.commit();
	}
	
	/**
	 * 載入上次的資訊至第一個
	 */
	public void loadInfo(CAOrderTicketMemberInfo aInfo)
	{
		// Keys missing from preferences leave empty strings, except birthday, which keeps the
		// value already on aInfo.
		SharedPreferences preference = getActivity().getSharedPreferences(preference_name, Context.MODE_PRIVATE);
		aInfo.setTitle(preference.getString("title", ""));
		aInfo.setLastName(preference.getString("last_name", ""));
		aInfo.setFirstName(preference.getString("first_name", ""));
		aInfo.setBirthday(preference.getString("birthday", aInfo.getBirthday()));
		aInfo.setCallPhone(preference.getString("phone", ""));
		aInfo.setEmail(preference.getString("email", ""));
		aInfo.setPromotCode(preference.getString("promo_code", ""));
	}
	
	/**
	 * 移除 list 容器的舊有內容，並將 _infos Vector 內容顯示在畫面上
	 */
	private void reloadMemberInfoItemView(View aRoot)
	{
		ViewGroup list = (ViewGroup) aRoot.findViewById(R.id.list);
		// Old views and both lists are cleared first so ids and the focus chain cover only the
		// items built now.
		list.removeAllViews();
		_items.clear();
		_edit_texts.clear();
		for (int i = 0, len = _infos.size(); i < len; i++)
		{
			CAOrderTicketMemberInfo memberInfo = _infos.get(i);
			buildView(list, memberInfo, i);
		}
		// Ids run from 1000 upward. Each field links up to the previous one and down to the next,
		// and the last wraps down to the first. With three fields: 1000 to 1001 to 1002, and back
		// down to 1000.
		int id = 1000;
		for (int i = 0, len = _edit_texts.size(); i < len; i++) 
		{
			EditText edit_text = _edit_texts.get(i);
			edit_text.setId(id);
			if (i > 0) 
			{
				edit_text.setNextFocusUpId(id -1);
			}
			if (i < len - 1) 
			{
				edit_text.setNextFocusDownId(id +1);
			}
			else
			{
				edit_text.setNextFocusDownId(1000);
			}
			id++;
		}

	}

	/**
	 * 儲存時，做一些判斷，比如說第一張旅客卡上的資料，使用者是否填寫所有必要的欄位！ 通過就儲存
	 */
	private boolean save()
	{
		// [1] 檢查
		for (PageBookingMemberInfoItemView item_view : _items)
		{
			// Every item is validated before any item's save() runs, so a failure leaves nothing
			// saved; -1 means no title radio button is checked.
			if (-1 == item_view.titleGroup.getCheckedRadioButtonId())
			{
				getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_member_info_title_empty_alert));
				return false;
			}
			
			if(item_view.lastNameField.getText().toString().trim().length() == 0){
				getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_member_info_err));
				return false;
			}
			
			if(item_view.firstNameField.getText().toString().trim().length() == 0){
				getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_member_info_err));
				return false;
			}
			
			if(item_view.birthdayField.getText().toString().trim().length() == 0){
				getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_member_info_err));
				return false;
			}
			
			// Items after the first need only title, names and birthday; email and phone are
			// required just for the first.
			if (item_view != _items.firstElement())
			{
				continue;
			}
			//主要聯絡方式 電子信箱
			if(item_view.emailField.getText().toString().trim().length() == 0){
				getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_member_info_err));
				return false;
			}
			if(item_view.phoneNationalCodeField.getText().toString().trim().length() == 0){
				getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_member_info_err));
				return false;
			}
			if(item_view.phoneField.getText().toString().trim().length() == 0){
				getDialogManager().alertErrorMessage(getString(R.string.mobile_booking_member_info_err));
				return false;
			}
		}
		// [2] 儲存
		for (PageBookingMemberInfoItemView item_view : _items)
		{
			// Runs only after every item has passed the checks above.
			item_view.save();
		}
		return true;
	}

	private void createOnewayPNR()
	{
		// The keyboard is hidden first; the request is built only when save() succeeds.
		Util.hideKeyboard((ViewGroup)getView(), getActivity());
		
		if (save())
		{
			getDataInstance();
			final MobileBookingService service = new MobileBookingService();
			
			AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>()
			{
				@Override
				protected HashMap<String, Object> doInBackground(String... params)
				{					
					// The service works on the clone, and on success that object becomes the data
					// for the payment page.
					CAOrderTicketInstance aInstance = (CAOrderTicketInstance) getDataInstance().clone();
					service.setData(aInstance);

					CAOrderTicketTmpInfo info = new CAOrderTicketTmpInfo();
					info.setDepartureFlightNumber(getDeparturnFlightNumber(aInstance));
					info.setReturnFlightNumber(getReturnFlightNumber(aInstance));
					info.setDepartureDate(		getDeparturnDate(aInstance));
					// Return date and return segment are sent as empty strings for one-way trips.
					info.setReturnDate(aInstance.getContainsReturn() ? getReturnDate(aInstance) : "");
					info.setAdultCount(			aInstance.getAdultCount());
					info.setChildCount(			aInstance.getChildCount());
					info.setInfantCount(		aInstance.getInfantCount());
					info.setDepartureSegment(	getDepartureSegment(aInstance));	// 取出去程旅程編號
					String return_trip = aInstance.getContainsReturn() ? getReturnSegment(aInstance) : "";
					info.setReturnSegment(return_trip);
					info.setFirstFlightNumber(		getFirstFlightNumber(aInstance));
					info.setFirstSegment(			getFirstSegment(aInstance));
					info.setDepartureAirportCode(	aInstance.getDepartureAirportCode());
					info.setRbd(getDepartureRbds(aInstance));
					info.setKeynum(getKeynum(aInstance));
					
					CAOrderTicketPaxPnr pax_pnr = new CAOrderTicketPaxPnr();		
					// The order date is today, formatted yyyy-MM-dd.
					pax_pnr.setOrderDate(_format.format(CalendarUtils.getCalendar().getTime()));
					pax_pnr.setDepartureAirportCode(getDataInstance().getDepartureAirportCode());

					// Each passenger's member info is cloned in display order, so the first added
					// is passenger 1.
					for (int i = 0, len = _items.size(); i < len; i++)
					{
						CAOrderTicketMemberInfo member_info = _items.get(i).data;
						pax_pnr.addMemberInfo((CAOrderTicketMemberInfo) member_info.clone());
					}
					return service.createOnewayPNR(getActivity(), info, pax_pnr);
				}
				
				@Override
				protected void onPostExecute(HashMap<String, Object> aResultObj)
				{
					super.onPostExecute(aResultObj);
					if(service.isCanceled())
					{
						return;
					}
					getDialogManager().hideProgressDialog();
					
					if(aResultObj == null)
					{
						getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
						return;
					}
					
					// Same success rule as the member lookup: only the text "true", ignoring case,
					// counts.
					boolean result = Boolean.parseBoolean(aResultObj.get("result").toString());
					if(result)
					{
						//保留
						CAOrderTicketMemberInfo first_item = null;
						// The first member from the service's data is stored so loadInfo can
						// prefill the next booking.
						if(service.getData().getMemberInfosSize() > 0)
						{
							first_item = service.getData().getMemberInfo(0);
						}
						if (null != first_item)
						{
							saveInfo(first_item);
						}
						
						//進入下一頁
						PageBookingSelectPayment page = new PageBookingSelectPayment();
						// The payment page receives the service's data instance, not this page's.
						page.setDataInstance(service.getData());
						getNavigationController().pushPage(page);
					}
					else
					{
						if(aResultObj.get("ErrMsg") != null)
						{
							getDialogManager().alertErrorMessage(aResultObj.get("ErrMsg").toString());
						}
						else
						{
							getDialogManager().alertErrorMessage(getActivity().getString(R.string.unknown_msg));
						}
					}
				}
			};

			getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable()
			{
				@Override
				public void run()
				{
					service.cancel();
				}
			});
			
			task.execute(new String[]{""});
		}
	}

	/**
	 * On the 0 to 1 transition the note label is shown; later increments only count.
	 */
	public void addFocusCount()
	{
		if(_focus_count == 0)
		{
			_note_label.setVisibility(View.VISIBLE);
		}
		_focus_count++;
	}
	
	/**
	 * On reaching zero the note label is hidden.
	 */
	public void decFocusCount()
	{
		_focus_count--;
		if(_focus_count == 0)
		{
			_note_label.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the given node in _pax_pnr.
	 */
	public void setPaxPnr(EmsNode aNode)
	{
		_pax_pnr = aNode;
	}

}
