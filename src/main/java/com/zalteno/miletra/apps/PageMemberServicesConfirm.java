/*
 * Shows a confirmation page for one of four member-service requests, chosen by the page type
 * passed to the constructor. Type 0 fetches and lists mileage details. Types 1 and 2 list name,
 * birthday and e-mail, then call MemberService.sendCrdQryMail or sendPwdQryMail. Type 3 also adds
 * password fields and calls sendAppPwdMail. onCreateView picks the title and icon, then calls
 * queryData, which either starts the mileage request or renders at once through onRefreshPage from
 * the map returned by getDataInstance. The right title-bar button starts the second step in
 * onTitlebarRightItemClicked. Each remote call runs in an AsyncTask behind a cancellable progress
 * dialog, and its result handler checks the service's cancel flag before touching the UI.
 */
package com.zalteno.miletra.apps;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miletra.cimobile.service.MemberService;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppLanguage;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.Util;

import java.util.HashMap;

/**
 * The page type selects both the rendered rows and the action of the right title-bar button.
 * Values outside 0 to 3 get no title, no rows and no action.
 */
public class PageMemberServicesConfirm extends PageMemberServicesBase implements
		View.OnClickListener {
	private static final String TAG = "PageMemberServicesConfirm";

	private ViewGroup _root = null;
	private ViewGroup _container = null;
	private ImageView _img_qmileage = null;
	private ImageView _img_qcardnumber = null;
	private ImageView _img_qpassword = null;
	private ImageView _img_forgotpassword = null;
	private EditText _password = null;
	private EditText _confirm = null;

	private long _task_id = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The id "search" is the one onTitlebarRightItemClicked matches, so both must change
		// together. Type 0 labels the button as log out, because for that page it clears the
		// stored return flag and leaves. Every other type labels it OK.
		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "search";
		setTitlebarRightItem(right_item);

		if (getPageType() == 0) {
			right_item.textStringId = R.string.command_log_out;
		} else {
			right_item.textStringId = R.string.command_ok;
		}

	}

	/**
	 * The page type must be set here because onCreate, onCreateView and every click handler read
	 * it.
	 */
	public PageMemberServicesConfirm(int aPageType) {
		setPageType(aPageType);
	}

	public void onInitPage() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false and returned for the caller to attach.
		View view = inflater.inflate(R.layout.app_member_services_confirm,
				container, false);

		_root = (ViewGroup) view.findViewById(R.id.root);
		_container = (ViewGroup) view.findViewById(R.id.container);
		_img_qmileage = (ImageView) view.findViewById(R.id.img_qmildeage);
		_img_qcardnumber = (ImageView) view.findViewById(R.id.img_qcardnumber);
		_img_qpassword = (ImageView) view.findViewById(R.id.img_qpassword);
		_img_forgotpassword = (ImageView) view
				.findViewById(R.id.img_forgotpassword);

		// Only the icon matching the page type is made visible. The others keep the visibility set
		// in the layout.
		if (getPageType() == 0) {
			setTitle(R.string.member_services_mileage_search_title);
			_img_qmileage.setVisibility(View.VISIBLE);
		} else if (getPageType() == 1) {
			setTitle(R.string.member_services_card_search_title);
			_img_qcardnumber.setVisibility(View.VISIBLE);
		} else if (getPageType() == 2) {
			setTitle(R.string.member_services_pwd_search_title);
			_img_qpassword.setVisibility(View.VISIBLE);
		} else if (getPageType() == 3) {
			setTitle(R.string.member_services_apply_pwd_title);
			_img_forgotpassword.setVisibility(View.VISIBLE);
		}

		// This runs after the views are bound, because onRefreshPage appends rows to _container.
		queryData();

		return view;
	}

	/**
	 * Appends one title/content row per field to _container and never removes earlier rows, so
	 * calling it twice shows every row twice. Each map value read with toString must be present,
	 * or a NullPointerException is thrown.
	 */
	public void onRefreshPage() {

		LayoutInflater inflater = getActivity().getLayoutInflater();

		if (getPageType() == 0) {

			// Type 0 reads the return_ keys that queryMileage stored with setDataInstance, not the
			// keys supplied before this page opened.
			ViewGroup item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			TextView title = (TextView) item.findViewById(R.id.title);
			TextView content = (TextView) item.findViewById(R.id.content);

			title.setText(R.string.member_services_confirm_item_title_name);
			content.setText(getDataInstance().get("return_show_name")
					.toString());
			_container.addView(item);

			/* 卡號 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_cardnumber);
			content.setText(getDataInstance().get("return_card_no").toString());
			_container.addView(item);

			/* 卡別 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_cardtype);
			content.setText(getDataInstance().get("return_card_type")
					.toString());
			_container.addView(item);

			/* 有效期限 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_validdate);
			content.setText(getDataInstance().get("return_expire").toString());
			_container.addView(item);

			/* 飛行哩程 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_mileage);
			// Example: a mileage value of 12000 displays as 12000, a space, then the unit string.
			content.setText(getDataInstance().get("return_mileage").toString()
					+ " "
					+ getString(R.string.member_services_confirm_item_mileage));
			_container.addView(item);

		} else if (getPageType() == 1) {

			// Types 1 to 3 take the e-mail from the ReturnEmail child of the stored EmsNode,
			// falling back to an empty string. Name and birthday come straight from the map.
			EmsNode child = (EmsNode) getDataInstance().get("ems_node");
			/* 姓名 */
			ViewGroup item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			TextView title = (TextView) item.findViewById(R.id.title);
			TextView content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_name);
			// The name shows as last name, a slash, then first name.
			content.setText(getDataInstance().get("lastname").toString() + "/"
					+ getDataInstance().get("firstname").toString());
			_container.addView(item);

			/* 出生日期 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_birthday);
			content.setText(getDataInstance().get("birthday").toString());
			_container.addView(item);

			/* 電子郵件 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_email);
			content.setText(child.getChildValue("ReturnEmail", ""));
			_container.addView(item);

		} else if (getPageType() == 2) {

			EmsNode child = (EmsNode) getDataInstance().get("ems_node");
			/* 卡號 */
			ViewGroup item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			TextView title = (TextView) item.findViewById(R.id.title);
			TextView content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_cardnumber);
			content.setText(getDataInstance().get("card_no").toString());
			_container.addView(item);

			/* 姓名 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_name);
			content.setText(getDataInstance().get("lastname").toString() + "/"
					+ getDataInstance().get("firstname").toString());
			_container.addView(item);

			/* 出生日期 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_birthday);
			content.setText(getDataInstance().get("birthday").toString());
			_container.addView(item);

			/* 電子郵件 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_email);
			content.setText(child.getChildValue("ReturnEmail", ""));
			_container.addView(item);

		} else if (getPageType() == 3) {

			EmsNode child = (EmsNode) getDataInstance().get("ems_node");
			/* 卡號 */
			ViewGroup item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			TextView title = (TextView) item.findViewById(R.id.title);
			TextView content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_cardnumber);
			content.setText(getDataInstance().get("card_no").toString());
			_container.addView(item);

			/* 姓名 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_name);
			content.setText(getDataInstance().get("lastname").toString() + "/"
					+ getDataInstance().get("firstname").toString());
			_container.addView(item);

			/* 出生日期 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_birthday);
			content.setText(getDataInstance().get("birthday").toString());
			_container.addView(item);

			/* 電子郵件 */
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_item, null);
			title = (TextView) item.findViewById(R.id.title);
			content = (TextView) item.findViewById(R.id.content);
			title.setText(R.string.member_services_confirm_item_title_email);
			content.setText(child.getChildValue("ReturnEmail", ""));
			_container.addView(item);

			// Only type 3 creates the password fields. _password and _confirm stay null for other
			// types, and for type 3 until this method has run.
			item = (ViewGroup) inflater.inflate(
					R.layout.app_member_services_confirm_password, null);
			_password = (EditText) item.findViewById(R.id.password);
			_confirm = (EditText) item.findViewById(R.id.confirm);
			_container.addView(item);

		}

	}

	/**
	 * Sets the root view from onCreateView as the activity content and gives it focus. It needs
	 * _root, which releaseMember clears.
	 */
	public void onRestorePage() {
		showNotificationBadge();
		getActivity().setContentView(_root);
		_root.requestFocus();
	}

	public void onPageClosed() {
	}

	@Override
	public void onClick(View aView) {
	}

	/**
	 * Returns true only for type 3 with a valid, confirmed password; every other type returns
	 * false. Checks run in order and only the first failure is reported: blank after trimming,
	 * then length 6 to 8 with at least one ASCII letter, one digit and nothing else, then equality
	 * with the confirm field. Example: abc123 passes, abcdef fails for lacking a digit, ab_123
	 * fails for the underscore, and abc123456 fails for being 9 long.
	 */
	private boolean doCheckData() {

		boolean result = false;
		if (getPageType() == 3) {

			String pwd1 = _password.getText().toString();
			String pwd2 = _confirm.getText().toString();

			if (pwd1.trim().length() == 0) {
				getDialogManager()
						.alertErrorMessage(
								getString(R.string.member_services_alert_please_enter_your_dfp_password));
			} else if (pwd1.length() < 6 || pwd1.length() > 8
					|| !isContainNumberAndLetter(pwd1)
					|| isContainNumberAndLetterOthers(pwd1)) {
				getDialogManager()
						.alertErrorMessage(
								getString(R.string.member_services_confirm_alert_password_format));
			}

			else if (!pwd1.equals(pwd2)) {
				getDialogManager()
						.alertErrorMessage(
								getString(R.string.member_services_confirm_alert_password_not_match));
			} else {
				result = true;
			}
		}
		return result;

	}

	/**
	 * Only ASCII a to z, A to Z and 0 to 9 count, so accented letters or full-width digits add
	 * nothing. An empty string gives false. The loop stops once both kinds are seen, and the check
	 * after it sets the same result either way.
	 */
	private boolean isContainNumberAndLetter(String aStr) {
		boolean result = false;

		boolean hasAlpha = false;
		boolean hasNumber = false;

		for (int i = 0; i < aStr.length(); i++) {
			char c = aStr.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				hasAlpha = true;

			} else if ((c >= '0' && c <= '9')) {
				hasNumber = true;
			}
			if (hasAlpha && hasNumber) {
				result = true;
				break;
			}
		}

		if (hasAlpha && hasNumber) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Returns true as soon as any character falls outside ASCII letters and digits, such as a
	 * space or punctuation. Returns false for an empty string.
	 */
	private boolean isContainNumberAndLetterOthers(String aStr) {
		boolean result = false;
		for (int i = 0; i < aStr.length(); i++) {
			char c = aStr.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Drops the references to the inflated views. onCreateView must run again before any method
	 * that uses these fields.
	 */
	public void releaseMember() {
		_root = null;
		_container = null;
		_img_qmileage = null;
		_img_qcardnumber = null;
		_img_qpassword = null;
		_img_forgotpassword = null;
		_password = null;
		_confirm = null;
	}

	private void showNotificationBadge() {

	}

	/**
	 * Type 0 needs the server's mileage answer before it can render, so rendering waits for
	 * queryMileage. Other types render at once from the data map.
	 */
	private void queryData() {
		if (getPageType() == 0) {
			queryMileage();
		} else {
			onRefreshPage();
		}
	}

	private void queryMileage() {

		final MemberService service = new MemberService();

		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... aArgs) {

				// Runs off the main thread. The stored profile supplies return_flag when the map
				// has none, and it always supplies device_id.
				ContentValues cv = MemberProfileTable
						.loadMemberProfile(getActivity());
				String card_no = "";
				String return_flag = "";
				// The card number comes from card_no when present, else from return_card_no, the
				// key a successful mileage result carries.
				if (getDataInstance().get("card_no") == null) {
					card_no = getDataInstance().get("return_card_no")
							.toString();
				} else {
					card_no = getDataInstance().get("card_no").toString();
				}

				if (getDataInstance().get("return_flag") == null) {
					return_flag = cv.getAsString("return_flag");
				} else {
					return_flag = getDataInstance().get("return_flag")
							.toString();
				}

				// Hyphens are stripped from the device id; for example, ab-12-cd becomes ab12cd.
				return service.inquireMeleage(getActivity(),
						AppLanguage.getLanguageCodeType2(getActivity()),
						card_no, return_flag,
						cv.getAsString("device_id").replace("-", ""));
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				// A cancelled request is ignored entirely, because the dialog's cancel action has
				// already stopped the service and popped the page.
				if (!service.isCanceled()) {

					getDialogManager().hideProgressDialog();
					if (aResultObj != null) {

						// Success means the result value's text equals true, ignoring case. The
						// whole result map then replaces the data map that onRefreshPage reads.
						if (aResultObj.get("result").toString()
								.equalsIgnoreCase("true")) {

							setDataInstance(aResultObj);
							onRefreshPage();

						} else {
							try {
								// On a refused query the stored return flag is cleared before the
								// error shows, and dismissing the error pops the page. Any
								// exception, including a missing error_message, falls back to the
								// generic message.
								MemberProfileTable table = new MemberProfileTable(
										getActivity());
								table.clearReturnFlag(getActivity());
								table.close();

								getDialogManager().alertErrorMessage(
										aResultObj.get("error_message")
												.toString(), new Runnable() {
											@Override
											public void run() {
												getNavigationController()
														.popPage();
											}
										});

							} catch (Exception e) {
								e.printStackTrace();

								getDialogManager()
										.alertErrorMessage(
												getActivity().getString(
														R.string.unknown_msg));
							}
						}
					} else {
						// A null result gets the generic unknown message, and the page stays open.
						getDialogManager()
								.alertErrorMessage(
										getActivity().getString(
												R.string.unknown_msg));
					}
				}
			}
		};

		// The dialog is shown before execute, so it is visible for the whole request. Its cancel
		// action stops the service and leaves the page, since type 0 has nothing to show without
		// the answer.
		getDialogManager().showProgressDialog(
				getString(R.string.alert_message_loging), true,
				new Runnable() {
					@Override
					public void run() {
						service.cancel();
						getNavigationController().popPage();
					}
				});
		task.execute("");
	}

	/**
	 * Only the search id set in onCreate is handled; a null or other id does nothing.
	 */
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {

		if (aItemId != null
				&& aItemId
						.equals("search")) {

			switch (getPageType()) {
			case 0:
				// Type 0 acts as log out: it empties the data map and clears the stored return
				// flag. A table failure is only printed, so the page still closes.
				setDataInstance(null);
				try {
					MemberProfileTable table = new MemberProfileTable(
							getActivity());
					table.clearReturnFlag(getActivity());
					table.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				getNavigationController().popPage();
				break;
			case 1:
				sendCrdQryMail();
				break;
			case 2:
				sendPwdQryMail();
				break;
			case 3:
				// The request is sent only when validation passes. On failure, doCheckData has
				// already shown its error.
				Util.hideKeyboard(_root, getActivity());
				if (doCheckData()) {
					sendAppPwdMail();
				}
				break;
			}

		}
	}

	/**
	 * Sends first name, last name, birthday, the ReturnEmail value and the cleaned device id.
	 * Unlike the other two requests, it sends no card number.
	 */
	private void sendCrdQryMail() {
		final MemberService service = new MemberService();

		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... aArgs) {
				ContentValues cv = MemberProfileTable
						.loadMemberProfile(getActivity());
				EmsNode child = (EmsNode) getDataInstance().get("ems_node");
				return service.sendCrdQryMail(
						getActivity(),
						AppLanguage.getLanguageCodeType2(getActivity()),
						getDataInstance().get("firstname").toString(),
						getDataInstance().get("lastname").toString(),
						getDataInstance().get("birthday").toString(),
						child.getChildValue("ReturnEmail", ""), cv
								.getAsString("device_id").replace("-", ""));
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);

				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();

					if (aResultObj != null) {

						if (aResultObj.get("result").toString()
								.equalsIgnoreCase("true")) {

							// Confirming the success message pops two pages: this page and the one
							// below it.
							getDialogManager()
									.alertConfirmMessage(
											getString(R.string.member_services_confirm_alert_inquire_card_no),
											new Runnable() {
												@Override
												public void run() {
													getNavigationController()
															.popPage();
													getNavigationController()
															.popPage();
												}
											});

						} else {
							try {
								getDialogManager().alertErrorMessage(
										aResultObj.get("error_message")
												.toString(), new Runnable() {
											@Override
											public void run() {
												getNavigationController()
														.popPage();
											}
										});

							} catch (Exception e) {
								e.printStackTrace();

								getDialogManager()
										.alertErrorMessage(
												getActivity().getString(
														R.string.unknown_msg));
							}
						}

					} else {
						getDialogManager()
								.alertErrorMessage(
										getActivity().getString(
												R.string.unknown_msg));
					}
				}
			}
		};

		// Cancelling here stops the service but stays on the page, unlike queryMileage.
		getDialogManager().showProgressDialog(
				getString(R.string.alert_message_loging), true,
				new Runnable() {
					@Override
					public void run() {
						service.cancel();
					}
				});
		task.execute("");
	}

	/**
	 * Follows the same flow as sendCrdQryMail, but adds the card number, chosen as in
	 * queryMileage. On success it pops only this page.
	 */
	private void sendPwdQryMail() {
		final MemberService service = new MemberService();

		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... aArgs) {

				ContentValues cv = MemberProfileTable
						.loadMemberProfile(getActivity());
				EmsNode child = (EmsNode) getDataInstance().get("ems_node");
				String card_no = "";

				if (getDataInstance().get("card_no") == null) {
					card_no = getDataInstance().get("return_card_no")
							.toString();
				} else {
					card_no = getDataInstance().get("card_no").toString();
				}

				return service.sendPwdQryMail(
						getActivity(),
						AppLanguage.getLanguageCodeType2(getActivity()),
						card_no, getDataInstance().get("firstname").toString(),
						getDataInstance().get("lastname").toString(),
						getDataInstance().get("birthday").toString(),
						child.getChildValue("ReturnEmail", ""), cv
								.getAsString("device_id").replace("-", ""));
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();

					if (aResultObj != null) {

						if (aResultObj.get("result").toString()
								.equalsIgnoreCase("true")) {

							getDialogManager()
									.alertConfirmMessage(
											getString(R.string.member_services_confirm_alert_inquire_password),
											new Runnable() {
												@Override
												public void run() {
													getNavigationController()
															.popPage();
												}
											});

						} else {
							try {
								getDialogManager().alertErrorMessage(
										aResultObj.get("error_message")
												.toString(), new Runnable() {
											@Override
											public void run() {
												getNavigationController()
														.popPage();
											}
										});

							} catch (Exception e) {
								e.printStackTrace();

								getDialogManager()
										.alertErrorMessage(
												getActivity().getString(
														R.string.unknown_msg));
							}
						}

					} else {
						getDialogManager()
								.alertErrorMessage(
										getActivity().getString(
												R.string.unknown_msg));
					}
				}
			}
		};

		getDialogManager().showProgressDialog(
				getString(R.string.alert_message_loging), true,
				new Runnable() {
					@Override
					public void run() {
						service.cancel();
					}
				});
		task.execute("");
	}

	/**
	 * Sends the same fields as sendPwdQryMail plus the untrimmed password text, which doCheckData
	 * has already checked. It relies on onRefreshPage having created _password.
	 */
	private void sendAppPwdMail() {

		final MemberService service = new MemberService();

		AsyncTask<String, String, HashMap<String, Object>> task = new AsyncTask<String, String, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(String... aArgs) {
				ContentValues cv = MemberProfileTable
						.loadMemberProfile(getActivity());
				EmsNode child = (EmsNode) getDataInstance().get("ems_node");
				String card_no = "";

				if (getDataInstance().get("card_no") == null) {
					card_no = getDataInstance().get("return_card_no")
							.toString();
				} else {
					card_no = getDataInstance().get("card_no").toString();
				}

				return service.sendAppPwdMail(
						getActivity(),
						AppLanguage.getLanguageCodeType2(getActivity()),
						card_no, getDataInstance().get("firstname").toString(),
						getDataInstance().get("lastname").toString(),
						getDataInstance().get("birthday").toString(),
						child.getChildValue("ReturnEmail", ""), _password
								.getText().toString(), cv
								.getAsString("device_id").replace("-", ""));
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				if (!service.isCanceled()) {

					getDialogManager().hideProgressDialog();
					if (aResultObj != null) {

						if (aResultObj.get("result").toString()
								.equalsIgnoreCase("true")) {

							getDialogManager()
									.alertConfirmMessage(
											getString(R.string.member_services_confirm_alert_apply_password),
											new Runnable() {
												@Override
												public void run() {
													getNavigationController()
															.popPage();
												}
											});

						} else {
							try {
								getDialogManager().alertErrorMessage(
										aResultObj.get("error_message")
												.toString(), new Runnable() {
											@Override
											public void run() {
												getNavigationController()
														.popPage();
											}
										});

							} catch (Exception e) {
								e.printStackTrace();

								getDialogManager()
										.alertErrorMessage(
												getActivity().getString(
														R.string.unknown_msg));
							}
						}

					} else {
						getDialogManager()
								.alertErrorMessage(
										getActivity().getString(
												R.string.unknown_msg));
					}
				}
			}
		};

		getDialogManager().showProgressDialog(
				getString(R.string.alert_message_loging), true,
				new Runnable() {
					@Override
					public void run() {
						service.cancel();
					}
				});
		task.execute("");

	}

}
