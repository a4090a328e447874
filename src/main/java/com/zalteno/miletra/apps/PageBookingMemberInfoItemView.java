/*
 * Renders the input block for one passenger and binds it to the public data field. reload copies
 * data into the widgets and save writes the widget values back, so data must be set before either
 * is called, and save does not check it for null. _main_block, changed through setIsMainBlock,
 * decides whether email and phone are shown, filled, saved and returned by getEditText.
 */
package com.zalteno.miletra.apps;

import android.content.Context;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalteno.app.AppLanguage;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;

import java.util.Locale;
import java.util.Vector;

public class PageBookingMemberInfoItemView extends LinearLayout{
	public TextView titleLabel;
	public Button dfpButton;
	public EditText firstNameField;
	public EditText lastNameField;
	public EditText birthdayField;
	public EditText emailField;
	public EditText phoneNationalCodeField;
	public EditText phoneField;
	public RadioGroup titleGroup;
	public RadioButton manTitle;
	public RadioButton femaleTitle;
	
	public CAOrderTicketMemberInfo data;
	/**
	 * Starts true, so a fresh block treats the email and phone rows as shown until
	 * setIsMainBlock(false) is called.
	 */
	public boolean _main_block =true;
	
	public PageBookingMemberInfoItemView(Context aContext) {
		super(aContext);
		
		LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.app_booking_input_member_info_item, this);
		
		setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 10dp to pixels for the bottom gap between stacked blocks; at a density of 2.0
		// that is 20 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, aContext.getResources().getDisplayMetrics());
		layout.setMargins(0, 0, 0, margin);
		setLayoutParams(layout);
		setBackgroundResource(R.drawable.mobile_booking_content_bg1);

		titleLabel = (TextView)findViewById(R.id.passenger);
		dfpButton = (Button)findViewById(R.id.dfp);
		firstNameField = (EditText)findViewById(R.id.first_name);
		lastNameField = (EditText)findViewById(R.id.last_name);
		birthdayField = (EditText)findViewById(R.id.birthday);
		emailField = (EditText)findViewById(R.id.email);
		phoneNationalCodeField = (EditText)findViewById(R.id.phone_national_code);
		phoneField = (EditText)findViewById(R.id.phone);
		titleGroup = (RadioGroup)findViewById(R.id.title);
		manTitle = (RadioButton)findViewById(R.id.men_title);
		femaleTitle = (RadioButton)findViewById(R.id.female_title);

		// Returning true consumes every editor action on the first-name field, so the keyboard
		// action key has no default effect there.
		firstNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return true;
			}
		});
	}
	
	public void reload(Context aContext) {
		if(data!=null){
			// The gender row is shown only when the system language code matches zh_CN or zh_TW,
			// ignoring case.
			if (AppLanguage.getSystemLanguageCode(aContext).equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString())
					|| AppLanguage.getSystemLanguageCode(aContext).equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString())) {
				findViewById(R.id.gender).setVisibility(VISIBLE);
			} else{
				findViewById(R.id.gender).setVisibility(GONE);
			}
			
			// Type 0 uses adult titles (Mr/Mrs); any other type uses child titles (Mstr/Miss).
			if(data.getType()==0){
				manTitle.setText(R.string.adult_title_mr);
				femaleTitle.setText(R.string.adult_title_mrs);
			}
			else{
				manTitle.setText(R.string.child_title_mstr);
				femaleTitle.setText(R.string.child_title_miss);
			}

			String title = data.getTitle();
			// Title codes map to the radio buttons: MR or MSTR checks the male button, MS or MISS
			// the female one. Any other code leaves the current selection unchanged.
			if ("MR".equals(title) || "MSTR".equals(title)) titleGroup.check(R.id.men_title);
			else if ("MS".equals(title) || "MISS".equals(title)) titleGroup.check(R.id.female_title);
			firstNameField.setText(data.getFirstName());
			lastNameField.setText(data.getLastName());
			String birthday = data.getBirthday();
			if(birthday!=null){
				// Slashes become dashes for display, so "a/b/c" is shown as "a-b-c".
				birthday = birthday.replace('/', '-');
			}
			birthdayField.setText(birthday);
			
			if(_main_block) {
				emailField.setText(data.getEmail());
				String phone_numer = data.getCallPhone();
				// Falls back to the business phone when the call phone is null or empty. If both
				// are empty, the phone fields keep whatever text they already had.
				if (phone_numer==null || phone_numer.length()==0) {
					phone_numer = data.getBussPhone();
				}
				if(phone_numer != null && phone_numer.length() >0) {
					// Splits at the first '-': "86-123 456" gives code "86" and number "123 456".
					// Without a dash the code field is cleared and the whole number, trimmed, goes
					// into the phone field.
					int divider_index = phone_numer.indexOf('-');
					if(divider_index>=0) {
						String national_code = phone_numer.substring(0,divider_index);
						phone_numer = phone_numer.substring(divider_index+1);
						phoneNationalCodeField.setText(national_code);
						phoneField.setText(phone_numer.trim());
					}
					else {
						phoneNationalCodeField.setText("");
						phoneField.setText(phone_numer.trim());
					}
				}
			}
			else {
				emailField.setText("");
				phoneNationalCodeField.setText("");
				phoneField.setText("");
			}
		}
	}
	
	public void save() {
		// Same mapping as reload, chosen by type: type 0 stores MS or MR, other types MISS or
		// MSTR. With no button checked the stored title is left as it was.
		if (titleGroup.getCheckedRadioButtonId() == R.id.female_title) {
			if(data.getType() == 0)
				data.setTitle("MS");
			else
				data.setTitle("MISS");
		}
		else if (titleGroup.getCheckedRadioButtonId() == R.id.men_title) {
			if(data.getType() == 0)
				data.setTitle("MR");
			else
				data.setTitle("MSTR");
		}
		
		// Names are stored upper-cased, and paxName is built from them as "LAST-FIRST".
		data.setFirstName(firstNameField.getText().toString().toUpperCase());
		data.setLastName(lastNameField.getText().toString().toUpperCase());
		data.setBirthday(birthdayField.getText().toString());
		data.setPaxName(String.format("%s-%s", data.getLastName(), data.getFirstName()));
		
		if(_main_block) {
			data.setEmail(emailField.getText().toString());
			String phone = phoneField.getText().toString();
			String national_code = phoneNationalCodeField.getText().toString();
			// The number is joined as "code-number" only when a code is entered, mirroring the
			// split in reload; a block that is not the main one stores empty email and phone.
			if(national_code.length()>0) {
				phone = String.format("%s-%s", national_code, phone);
			}
			data.setCallPhone(phone);
		}
		else {
			data.setEmail("");
			data.setCallPhone("");
		}
	}

	public void setIsMainBlock(boolean isMainBlock) {
		// Visibility is only touched when the flag actually changes; for example, passing true to
		// a fresh block does nothing.
		if(_main_block!=isMainBlock) {
			_main_block = isMainBlock;
			View phone_row = findViewById(R.id.phone_row);
			View email_row = findViewById(R.id.email_row);
			if(_main_block) {
				phone_row.setVisibility(VISIBLE);
				email_row.setVisibility(VISIBLE);
			}
			else {
				phone_row.setVisibility(GONE);
				email_row.setVisibility(GONE);
			}
		}
	}
	
	public void getEditText(Vector<EditText> aContainer) {
		// Appends fields in form order (last name, first name, birthday), and the contact fields
		// only for the main block, so hidden rows are never included.
		aContainer.add(lastNameField);
		aContainer.add(firstNameField);
		aContainer.add(birthdayField);
		
		if(_main_block) {
			aContainer.add(emailField);
			aContainer.add(phoneNationalCodeField);
			aContainer.add(phoneField);
		}
	}
}
