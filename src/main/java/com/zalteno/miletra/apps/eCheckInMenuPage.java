/*
 * Shows the check-in menu page, wires its six action buttons and routes each tap to the next page
 * or dialog, using shared check-in state held by the eCheckInStatus singleton. Every action except
 * the mobile boarding pass path starts with isDoneLogin. When passenger info is missing,
 * isDoneLogin opens the login activity with a request code from 1 to 6. onResume then replays the
 * matching button once the host activity reports that code. The mobile boarding pass action
 * compares the saved boarding info with the current one. It either opens the stored PDF or
 * downloads a new one in a background task. That task saves the PDF, a JSON copy of the boarding
 * info and a database row, then opens the PDF.
 */
package com.zalteno.miletra.apps;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletra.cimobile.defs.SetWebview;
import com.miletra.cimobile.service.eCheckInService;
import com.miletra.cimobile.utils.DebugLogger;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.app.AppStorage;
import com.zalteno.database.MemberBoardingTable;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.AppUtils;
import com.zalteno.util.StringUtils;

import cx.hell.android.pdfview.OpenFileActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page must be hosted by eCheckInMainPage, because onResume casts getActivity() to that type
 * to read and clear the pending request code.
 */
public class eCheckInMenuPage extends AppNavigationPage {
	/** Constants *************************************************************/ 
	public static final String TAG = "eCheckInMenuPage";
	/**
	 * Static, so the banner position is shared by every instance and keeps advancing across page
	 * recreations. Each reloadData shows the entry at this index and then moves one step, wrapping
	 * after the last: 0, 1, 2, 0 and so on.
	 */
	static int _image_index = 0;
	static int[] _image_resource = {
		R.drawable.top_p_02,
		R.drawable.top_p_03,
		R.drawable.top_p_04,
		};
	
	/** Constructor ***********************************************************/
	public eCheckInMenuPage() {
	} 
	
	/** Overrides *************************************************************/	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity's tool bar is hidden when the page is created, and nothing in this
		// page shows it again.
		setTitle(R.string.page_mobile_checkin_title);
		//hide
		getActivity().findViewById(R.id.tool_bar).setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.echeckin_menu_page, container, false);
		
		// These six listeners are the same objects that onResume replays for request codes 1 to 6,
		// in this order.
		view.findViewById(R.id.check_in_button).setOnClickListener(_check_in_listener);
		view.findViewById(R.id.cancel_check_in_button).setOnClickListener(_cancel_check_in_listener);
		view.findViewById(R.id.change_seat_button).setOnClickListener(_change_seat_listener);
		view.findViewById(R.id.mobile_booking_button).setOnClickListener(_mobile_booking_listener);
		view.findViewById(R.id.flight_info_button).setOnClickListener(_flight_info_listener);
		view.findViewById(R.id.pax_info_button).setOnClickListener(_pax_info_listener);
		
		// The close area finishes the whole host activity rather than popping only this page.
		web_viewclose=(LinearLayout)view.findViewById(R.id.web_viewclose);
		web_viewclose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View aView) {
				Callback.onClick_ENTER(aView);
				getActivity().finish();
				Callback.onClick_EXIT(aView);
			}
		});
		
		// SetWebview builds the WebView from the inflated view, the view id, the log tag and the
		// activity.
		SetWebview swv = new SetWebview(view, R.id.checkin_web, TAG, getActivity());
		_mobilewebview = swv.getWebView();

		
		return view;
	}	

	@Override
	public void onResume() {
		super.onResume(); 
		// Runs on every resume, including the return from the login activity, so the greeting, the
		// logout item and the banner reflect the current login state.
		reloadData();
		
		// Resume the action that was pending before the login page was opened (request codes 1-6),
		// posted: no page can be pushed while the fragment manager is resuming its pages
		getView().post(new Runnable() { public void run() {
		// Each branch clears the request code after replaying its button, so a later resume does
		// not run the same action again. Any code outside 1 to 6 does nothing.
		try {
			if (1 == ((eCheckInMainPage) getActivity()).getRequestCode()) {
				_check_in_listener.onClick(getView().findViewById(R.id.check_in_button));
				((eCheckInMainPage) getActivity()).clearRequestCode();
			} else if (2 == ((eCheckInMainPage) getActivity()).getRequestCode()) {
				_cancel_check_in_listener.onClick(getView().findViewById(R.id.cancel_check_in_button));
				((eCheckInMainPage) getActivity()).clearRequestCode();
			} else if (3 == ((eCheckInMainPage) getActivity()).getRequestCode()) {
				_change_seat_listener.onClick(getView().findViewById(R.id.change_seat_button));
				((eCheckInMainPage) getActivity()).clearRequestCode();
			} else if (4 == ((eCheckInMainPage) getActivity()).getRequestCode()) {
				_mobile_booking_listener.onClick(getView().findViewById(R.id.mobile_booking_button));
				((eCheckInMainPage) getActivity()).clearRequestCode();
			} else if (5 == ((eCheckInMainPage) getActivity()).getRequestCode()) {
				_flight_info_listener.onClick(getView().findViewById(R.id.flight_info_button));
				((eCheckInMainPage) getActivity()).clearRequestCode();
			} else if (6 == ((eCheckInMainPage) getActivity()).getRequestCode()) {
				_pax_info_listener.onClick(getView().findViewById(R.id.pax_info_button));
				((eCheckInMainPage) getActivity()).clearRequestCode();
			}
		} catch (IllegalStateException aException) {
			// If replaying the action throws IllegalStateException, the page is popped instead of
			// being left half-opened.
			aException.printStackTrace();
			getNavigationController().popPage();
		}
		}});
	}
	
	/**
	 * Does nothing while the page has no view. When logged in, it adds the logout item and greets
	 * by PNR if PNR is non-empty, otherwise by card id. When logged out, it shows the welcome text
	 * and removes the right title bar item.
	 */
	void reloadData() {
		View view = getView();
		if (view != null) {
			TextView welcome_label = (TextView) view.findViewById(R.id.welcome_label);
			if (eCheckInStatus.getInstance().isLogin()) {
				AppBarButtonItem logout_item = new AppBarButtonItem();
				logout_item.id = "logout";
				logout_item.textStringId = R.string.command_log_out;
				setTitlebarRightItem(logout_item);
				EmsNode user_info = eCheckInStatus.getInstance().userInfo;
				String pnr_id = user_info.getChildValue("PnrId");
				String card_id = user_info.getChildValue("CardId");
				if (pnr_id != null && pnr_id.length() > 0) {
					// A Japanese system language puts the PNR into the resource string's format
					// placeholder. Other languages append it after the resource text. In both
					// cases "ab12cd" is shown as "AB12CD".
					if (AppLanguage.getSystemLanguageCode(getActivity()).equalsIgnoreCase(Locale.JAPANESE.toString())) {
						welcome_label.setText(String.format(getString(R.string.page_mobile_checkin_checked_pnr_id), pnr_id.toUpperCase()));
					} else {
						welcome_label.setText(String.format("%s%s", getString(R.string.page_mobile_checkin_checked_pnr_id), pnr_id.toUpperCase()));
					}
				} else {
					welcome_label.setText(String.format(getString(R.string.page_mobile_checkin_pnrid), card_id));
				}
			} else {
				welcome_label.setText(getString(R.string.page_mobile_checkin_welcome));
				setTitlebarRightItem(null);
			}
			
			// Rotates the banner image one step per reload. See _image_index.
			ImageView image_view = (ImageView) view.findViewById(R.id.image_view);
			image_view.setImageResource(_image_resource[_image_index]);
			_image_index++;
			if (_image_index >= _image_resource.length) {
				_image_index = 0;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Login here is judged by whether paxInfo is non-null, not by isLogin(). When it is null, the
	 * login activity is started for a result with aRequestCode and false is returned, so the
	 * caller stops. The action resumes later from onResume.
	 */
	private boolean isDoneLogin(int aRequestCode) {
		boolean is_done_login = true;
		if (eCheckInStatus.getInstance().paxInfo == null) {
			DebugLogger.println(TAG, "[isDoneLogin] aRequestCode: " + aRequestCode);
			Intent intent = new Intent(getActivity(), eCheckInLoginPage.class);
			getActivity().startActivityForResult(intent, aRequestCode);
			is_done_login = false;
		}
		return is_done_login;
	}
	
	/*
	 * Compare two JSONObject whether is identical.
	 */
	boolean compareJSONObject(JSONObject obj1, JSONObject obj2) {
		// Returns true only when both objects are non-null, have the same number of keys, and
		// every key of obj1 exists in obj2 with an equal value. Equal counts together with
		// containment mean the key sets match. For example, {"a":1} and {"a":1} give true, {"a":1}
		// and {"a":2} give false, and either null gives false.
		boolean is_identical = false;
		if (obj1 != null && obj2 != null) {
			if (obj1.length() == obj2.length()) {
				is_identical = true;
				Iterator<String> ki = obj1.keys();
				while(ki.hasNext()) {
					String name = ki.next();
					if (obj2.has(name)) {
						try {
							Object o1 = obj1.get(name);
							Object o2 = obj2.get(name);
							if (o1.equals(o2)) {
								is_identical = true;
							} else {
								is_identical = false;
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							is_identical = false;
							break;
						}
					} else {
						is_identical = false;
						break;
					}
				}
			} else {
				is_identical = false;
			}
		} else {
			is_identical = false;
		}
		return is_identical;
	}
	
	/** Methods ***************************************************************/
	View.OnClickListener _check_in_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {Callback.onClick_ENTER(v);
			// Request code 1. With no unchecked passengers only a message is shown. Otherwise the
			// check-in page is pushed.
			if (isDoneLogin(1)) {
				int pax_uncheck_in_count = eCheckInStatus.getInstance().paxInfo.getChildValueInt("PaxUnCheckInCount");
				if (pax_uncheck_in_count == 0) {
					getDialogManager().alertConfirmMessage(getString(R.string.page_check_in_all_custom_checked));
				} else {
					eCheckInCheckInPage page = new eCheckInCheckInPage();
					getNavigationController().pushPage(page);
				}
			}
			Callback.onClick_EXIT(v);}
	}; 
	
	View.OnClickListener _cancel_check_in_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {Callback.onClick_ENTER(v);
			// Request code 2. Cancelling needs at least one checked-in passenger.
			if (isDoneLogin(2)) {
				int pax_check_in_count = eCheckInStatus.getInstance().paxInfo.getChildValueInt("PaxCheckInCount");
				if (pax_check_in_count == 0) {
					getDialogManager().alertErrorMessage(getString(R.string.page_check_in_all_non_check_in));
				} else {
					eCheckInCancelCheckInPage page = new eCheckInCancelCheckInPage();
					getNavigationController().pushPage(page);
				}
			}
			Callback.onClick_EXIT(v);}
	}; 
	
	View.OnClickListener _change_seat_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {Callback.onClick_ENTER(v);
			// Request code 3. Uses the same checked-in count gate as cancel check-in.
			if (isDoneLogin(3)) {
				int pax_check_in_count = eCheckInStatus.getInstance().paxInfo.getChildValueInt("PaxCheckInCount");
				if (pax_check_in_count == 0) {
					getDialogManager().alertErrorMessage(getString(R.string.page_check_in_all_non_check_in));
				} else {
					eCheckInChangeSeatSelectFlightPage page = new eCheckInChangeSeatSelectFlightPage();
					getNavigationController().pushPage(page);
				}
			}
			Callback.onClick_EXIT(v);}
	}; 
	
	View.OnClickListener _mobile_booking_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {Callback.onClick_ENTER(v);
			// This branch tests isLogin(), unlike the other buttons, so a boarding pass stored
			// earlier can be offered before any login.
			if (!eCheckInStatus.getInstance().isLogin()) {
				MemberBoardingTable table = new MemberBoardingTable(getActivity());
				ContentValues member_boarding = table.load();
				table.close();
				
				// Starts as "" and stays so when no row exists. getAsString can yield null, hence
				// the null test below.
				String boarding_file = "";
				if (member_boarding != null) {
					boarding_file = member_boarding.getAsString("boarding_file");
				}
				if (boarding_file != null && boarding_file.length() > 0) {
					// Offers two choices: read the stored pass offline, or go to login with
					// request code 4.
					getDialogManager().alertConfirmMessage(null, getString(R.string.view_offline_mobile_boarding_pass), getString(R.string.read), new Runnable() {
						@Override
						public void run() {
							openMobileBoardingPassPage();
						}
					}, getString(R.string.page_login_title), new Runnable() {
						@Override
						public void run() {
							DebugLogger.println(TAG, "cancel");
							isDoneLogin(4);
						}
					});
				} else {
					isDoneLogin(4);
				}
			} else {
				if (isDoneLogin(4)) {
					// With neither user info nor flight info loaded, the PNR selection page is
					// pushed first.
					if (eCheckInStatus.getInstance().userInfo == null && eCheckInStatus.getInstance().flightInfo == null) {
						/*
						 * It will push the select PNR page for list PNR uses.
						 */
						eCheckInSelectPnrPage page = new eCheckInSelectPnrPage(); 
						getNavigationController().pushPage(page);
					} else if (eCheckInStatus.getInstance().flightInfo == null && eCheckInStatus.getInstance().paxInfo == null) {
						eCheckInOrderInfoPage page = new eCheckInOrderInfoPage();
						getNavigationController().pushPage(page);
					} else {
						EmsNode pax_info = eCheckInStatus.getInstance().paxInfo;
						DebugLogger.println(TAG, pax_info.toString());
						int pax_check_in_count = pax_info.getChildValueInt("PaxCheckInCount");
						// No checked-in passenger means there is no pass to show, so the user is
						// offered the check-in page instead.
						if (pax_check_in_count == 0) {
							getDialogManager().alertConfirmMessage(null, getString(R.string.page_check_in_all_non_check_in), getString(R.string.page_check_in_start_check_in), new Runnable() {
								@Override
								public void run() {
									eCheckInCheckInPage page = new eCheckInCheckInPage();
									getNavigationController().pushPage(page);
								}
							}, getString(R.string.command_cancel), null);
						} else {
							// Any difference between the current boarding info and the saved one
							// leads to a download prompt that names the user. A null saved_info
							// makes compareJSONObject return false, so that case also reaches the
							// prompt. Matching info opens the stored PDF.
							JSONObject saved_info = eCheckInStatus.getInstance().getSavedBoardingInfo(getActivity());
							JSONObject now_info = eCheckInStatus.getInstance().getBoardingInfo();
							if (compareJSONObject(now_info, saved_info) == false) {
								String uname = "";
								EmsNode user_info = eCheckInStatus.getInstance().userInfo;
								if (user_info != null) {
									uname = user_info.getChildValue("Uname");
								}
								getDialogManager().alertConfirmMessage(null, String.format(getString(R.string.sure_to_download_mobile_boarding_pass), uname), getString(R.string.done), new Runnable() {
									@Override
									public void run() {
										downloadMobileBoardingPass();
									}
								}, getString(R.string.command_cancel), null);
							} else {
								if (saved_info != null) {
									/*
									 * This is the case of saved boarding pass information exist and is same as the remote.
									 */
									openMobileBoardingPassPage();
								} else {
									String uname = "";
									EmsNode user_info = eCheckInStatus.getInstance().userInfo;
									if (user_info != null) {
										uname = user_info.getChildValue("Uname");
									}
									getDialogManager().alertConfirmMessage(null, String.format(getString(R.string.sure_to_download_mobile_boarding_pass), uname), getString(R.string.done), new Runnable() {
										@Override
										public void run() {
											downloadMobileBoardingPass();
										}
									}, getString(R.string.cancel), null);
								}
							}
						}
					}
				}
			}
			Callback.onClick_EXIT(v);}
	}; 
	
	View.OnClickListener _flight_info_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {Callback.onClick_ENTER(v);
			// Request code 5. Only login is required before the flight info page.
			if (isDoneLogin(5)) {
				eCheckInFlightInfoPage page = new eCheckInFlightInfoPage();
				getNavigationController().pushPage(page);
			}
			Callback.onClick_EXIT(v);}
	}; 
	
	View.OnClickListener _pax_info_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {Callback.onClick_ENTER(v);
			// Request code 6. Only login is required before the passenger info page.
			if (isDoneLogin(6)) {
				eCheckInPaxInfoPage page = new eCheckInPaxInfoPage();
				getNavigationController().pushPage(page);
			}
			Callback.onClick_EXIT(v);}
	};
	
	public void openPdf(File f) {
		Log.i("pdfView", "post intent to open file " + f);
		// Sends an explicit intent to OpenFileActivity with a file URI and the PDF MIME type, so
		// the PDF is not handed to another app.
		Intent intent = new Intent();
		intent.setDataAndType(Uri.fromFile(f), "application/pdf");
		intent.setClass(getActivity(), OpenFileActivity.class);
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the host activity is finished, so back leaves the whole
		// check-in flow.
		super.onBackPressed();
		getActivity().finish();
	}
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		// Logout clears the shared status and the profile table's return flag. A database failure
		// is only printed, so the logout still completes. reloadData then restores the welcome
		// text and removes the logout item.
		if (aItemId.equals("logout")) {
			eCheckInStatus.getInstance().clear();
			try {
				MemberProfileTable database = new MemberProfileTable(getActivity());
				database.clearReturnFlag(getActivity());
				database.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			reloadData();
		}
	}
	//開啟行動登機證
	void openMobileBoardingPassPage(){
		// Reads the stored boarding row, whose boarding_file is a path relative to the app data
		// root. With no row or an empty path nothing opens.
		MemberBoardingTable table = new MemberBoardingTable(getActivity());
		ContentValues member_boarding = table.load();
		table.close();
		
		String boarding_file = "";
		if (member_boarding != null) {
			boarding_file = member_boarding.getAsString("boarding_file");
		}
		if (boarding_file != null && boarding_file.length() > 0) {
			File app_data_root = AppStorage.getAppDataRootPath(getActivity());
			File save_path = new File(app_data_root, boarding_file);
			openPdf(save_path);
		}
	}
	
	//下載行動登機證
	void downloadMobileBoardingPass(){
		// The progress dialog is shown before the task runs, and its cancel action calls
		// service.cancel(). onPostExecute checks that flag to drop a cancelled result.
		final eCheckInService service = new eCheckInService();
		AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				// The returned map carries a Boolean under "result" and an EmsNode under
				// "service_result". On success the singleton's user, flight and passenger info are
				// replaced with the response.
				Map<String, Object> result_obj = service.getBoardingPass(getActivity());
				boolean result = (Boolean)result_obj.get("result");
				EmsNode service_result = (EmsNode)result_obj.get("service_result");
				if (result) {
					EmsNode user_info = service_result.getChild("UserInfo");
					EmsNode flight_info = service_result.getChild("FlightInfo");
					EmsNode pax_info = service_result.getChild("PaxInfo");
					eCheckInStatus.getInstance().userInfo = user_info;
					eCheckInStatus.getInstance().flightInfo = flight_info;
					eCheckInStatus.getInstance().paxInfo = pax_info;
					
					// download the File to local directory.
					EmsNode boarding_pass_info = service_result.getChild("BoardingPassInfo");
					EmsNode boarding_pass_data = boarding_pass_info.getChild("BoardingPassData");
					String boarding_pass_url = boarding_pass_data.getValue();
					
					// An empty pass URL keeps result true but adds no "pdf_file", so onPostExecute
					// opens nothing.
					if (boarding_pass_url != null && boarding_pass_url.length() > 0) {
						String boarding_id = UUID.randomUUID().toString();
						
						String flight_date = "";
						EmsNode all_flight_data = flight_info.getChild("AllFlightData");
						if (all_flight_data != null && all_flight_data.getChildSize() > 0) {
							EmsNode flight_data = all_flight_data.getChild(0);
							flight_date = flight_data.getChildValue("DepartureDate");
						}
						
						File app_data_root = AppStorage.getAppDataRootPath(getActivity());
						// The path is /boarding/<departure date without '/' or '-'>/<random
						// UUID>.pdf. For example, a date "ab-cd/ef" gives the folder "abcdef". The
						// random id keeps repeated downloads from overwriting each other.
						String boarding_file = new StringBuilder("/boarding").append("/").append(flight_date.replace("/", "").replace("-", "")).append("/").append(boarding_id).append(".pdf").toString();
						File save_path = new File(app_data_root, boarding_file);
						
						// After a successful download, a .json file with the same base name stores
						// the boarding info. That JSON is what getSavedBoardingInfo can later
						// compare against. A failed download turns the result into an error with
						// the timeout text.
						if (AppUtils.downloadFile(boarding_pass_url, save_path.getPath())) {
							String boarding_info_file = new StringBuilder("/boarding").append("/").append(flight_date.replace("/", "").replace("-", "")).append("/").append(boarding_id).append(".json").toString();
							String info_txt = eCheckInStatus.getInstance().getBoardingInfo().toString();
							try {
								// A failed JSON write is only printed, so the PDF and its database
								// row are still saved.
								StringUtils.writeStringToFile(new File(app_data_root, boarding_info_file), info_txt);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// The row is keyed to the card number, or to the device id when the
							// card number is empty. It stays empty when no profile exists.
							String user_name = "";
							ContentValues member_profile = MemberProfileTable.loadMemberProfile(getActivity());
							if (member_profile != null) {
								String card_no = member_profile.getAsString("card_no");
								if (card_no.length() == 0) {
									user_name = member_profile.getAsString("device_id");
								} else {
									user_name = card_no;
								}
							}
							// One timestamp fills both created_date and updated_date, so a new row
							// starts with them equal.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String now = df.format(new Date());
							ContentValues values = new ContentValues();
							values.put("boarding_id", boarding_id);
							values.put("user_name", user_name);
							values.put("boarding_date", flight_date);
							values.put("boarding_file", boarding_file);
							values.put("created_date", now);
							values.put("updated_date", now);
							MemberBoardingTable table = new MemberBoardingTable(getActivity());
							table.save(values);
							table.close();
							
							result_obj.put("pdf_file", save_path);
						} else {
							result_obj.put("result", false);
							result_obj.put("error_message", getString(R.string.timeout_msg));
						}
					}
					
				} else {
					// On failure, a NextGui value from UserInfo is passed on as a help link for
					// the error dialog.
					EmsNode user_info = service_result.getChild("UserInfo");
					if (user_info != null) {
						result_obj.put("NextGui", user_info.getChildValue("NextGui", ""));
					}
				}
				return result_obj;
			}
			@Override
			protected void onPostExecute(Map<String, Object> aResultObj) {
				super.onPostExecute(aResultObj);
				// A cancelled service ignores the whole result.
				if (!service.isCanceled()) {
					getDialogManager().hideProgressDialog();
					if (aResultObj != null) {
						boolean result = (Boolean)aResultObj.get("result");
						if (result) {
							File pdf_file = (File)aResultObj.get("pdf_file");
							if (pdf_file != null) {
								openPdf(pdf_file);
							}
						} else {
							String error_message = (String )aResultObj.get("error_message");
							// If NextGui is present, the error dialog gets a help button that
							// opens it in a viewer app, or shows the timeout message when it is
							// blank. If NextGui is absent, a plain error is shown.
							final String help_url = (String )aResultObj.get("NextGui");
							if(help_url!=null)
							{
								getDialogManager().alertErrorMessage("", error_message, getString(R.string.command_help), new Runnable() {
									@Override
									public void run() {
										if (help_url.trim().length() != 0) {
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(help_url));
											getActivity().startActivity(intent);	
										}  else {
											getDialogManager().alertErrorMessage(getString(R.string.timeout_msg));
										}	
								}}, getString(R.string.command_cancel), null);
				
							} else {
								getDialogManager().alertErrorMessage(error_message);
							}
						}		
					}
				}
			};
		};
		getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
			@Override
			public void run() {
				service.cancel();
			}
		});
		task.execute("");
	}
	
	/**
	 * Both fields are set in onCreateView.
	 */
	private WebView _mobilewebview = null;
	private LinearLayout web_viewclose = null;
}
