/*
 * Runs the check-in login page, where the user signs in either with a booking reference and
 * passenger names or with a card number and password. The field _login_function holds the chosen
 * mode: the two tab listeners set it, reloadData restyles the tabs and shows the matching input
 * group, and the title-bar "login" item sends the request to loginByPnr or loginByCardNo. Each
 * login method runs an eCheckInService call on an AsyncTask behind a cancellable progress dialog.
 * On success it stores the returned EmsNode parts in the eCheckInStatus singleton, then pushes the
 * next page. A card token returned by a card-number login is saved in the member profile under
 * "return_flag"; picking card mode later with a saved token logs in by token at once, and a
 * rejected token is blanked.
 */
package com.zalteno.miletra.apps;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.miletra.cimobile.service.eCheckInService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.Util;

import java.util.Map;

public class eCheckInLoginInputPage extends AppNavigationPage
{

    /**
     * Mode values for _login_function; reloadData and onTitlebarRightItemClicked treat any value
     * other than LOGIN_FUNCTION_PNR as card mode.
     */
    static final int LOGIN_FUNCTION_PNR = 0;
    static final int LOGIN_FUNCTION_CARD = 1;
    /**
     * Starts in booking-reference mode, so a fresh page shows the reference and name fields first.
     */
    int _login_function = LOGIN_FUNCTION_PNR;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.page_mobile_checkin_title);

        // The id "login" must match the string tested in onTitlebarRightItemClicked; if the two
        // differ, tapping Done does nothing.
        AppBarButtonItem right_item = new AppBarButtonItem();
        right_item.id = "login";
        right_item.textStringId = R.string.done;
        this.setTitlebarRightItem(right_item);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.echeckin_login_input_page, container, false);

        View login_by_pnr_button = view.findViewById(R.id.login_by_pnr_button);
        View login_by_card_button = view.findViewById(R.id.login_by_card_button);

        // The listeners are fields set up when the page object is built, so they already exist
        // when the view is inflated here.
        login_by_pnr_button.setOnClickListener(_login_by_pnr_listener);
        login_by_card_button.setOnClickListener(_login_by_card_listener);

        final EditText pnr_field = (EditText) view.findViewById(R.id.pnr_field);
        final EditText pnr_last_name_field = (EditText) view.findViewById(R.id.pnr_last_name_field);
        final EditText pnr_first_name_field = (EditText) view.findViewById(R.id.pnr_first_name_field);
        final EditText card_number_field = (EditText) view.findViewById(R.id.card_number_field);
        final EditText card_password_field = (EditText) view.findViewById(R.id.card_password_field);

        return view;
    }



    @Override
    public void onResume()
    {
        super.onResume();

       	// Re-applies the current mode to the tab styles and field visibility each time the page
       	// comes back to the front.
       	reloadData();
    }


    View.OnClickListener _login_by_pnr_listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Callback.onClick_ENTER(v);
            // The mode is set before reloadData so the redraw shows the booking-reference fields.
            _login_function = LOGIN_FUNCTION_PNR;
            reloadData();
            Callback.onClick_EXIT(v);
        }

    };



    View.OnClickListener _login_by_card_listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Callback.onClick_ENTER(v);
            _login_function = LOGIN_FUNCTION_CARD;
            // The form switches to card mode first, so if no token is saved the user just sees the
            // card number fields.
            reloadData();
            // A stored card token allows logging in without entering the card number again
            ContentValues member_profile = MemberProfileTable.loadMemberProfile(getActivity());
            if(null != member_profile) {
            	String return_flag = member_profile.getAsString("return_flag");
            	// A null or empty flag, for example after a rejected token was blanked, leaves the
            	// user on the card form. A non-empty one starts a token login without waiting for
            	// Done.
            	if(null != return_flag && 0 < return_flag.length() ) {
            		loginByCardToken();
            	}
            }
            Callback.onClick_EXIT(v);
        }

    };



    /**
     * Brings the tab styles and the visible input group into line with _login_function. It does
     * nothing when the page has no view yet.
     */
    void reloadData()
    {
        View view = this.getView();
        if (null != view)
        {

            final Button login_by_pnr_button = (Button) view.findViewById(R.id.login_by_pnr_button);
            final Button login_by_card_button = (Button) view.findViewById(R.id.login_by_card_button);

            final View pnr_view = view.findViewById(R.id.pnr_view);
            final View card_number_view = view.findViewById(R.id.card_number_view);

            // The selected tab gets the blue background with white text and the other gets the
            // white background with black text; only one of pnr_view and card_number_view stays
            // visible.
            if (_login_function == LOGIN_FUNCTION_PNR)
            {
                login_by_pnr_button.setBackgroundResource(R.drawable.my_upbutton_blue);
                login_by_pnr_button.setTextColor(Color.WHITE);
                login_by_card_button.setBackgroundResource(R.drawable.my_upbutton_w);
                login_by_card_button.setTextColor(Color.BLACK);

                pnr_view.setVisibility(View.VISIBLE);
                card_number_view.setVisibility(View.GONE);
            }
            else
            {
                login_by_pnr_button.setBackgroundResource(R.drawable.my_upbutton_w);
                login_by_pnr_button.setTextColor(Color.BLACK);
                login_by_card_button.setBackgroundResource(R.drawable.my_upbutton_blue);
                login_by_card_button.setTextColor(Color.WHITE);

                pnr_view.setVisibility(View.GONE);
                card_number_view.setVisibility(View.VISIBLE);
            }

        }
    }



    @Override
    protected void onTitlebarRightItemClicked(String aItemId)
    {
        super.onTitlebarRightItemClicked(aItemId);

        // The keyboard is hidden before any login starts, so it does not cover the progress dialog
        // or the next page.
        Util.hideKeyboard((ViewGroup) this.getView(), this.getActivity());

        if (aItemId.equals("login"))
        {

            // Done sends the request to the login matching the tab currently shown.
            if (_login_function == LOGIN_FUNCTION_PNR)
            {
                loginByPnr();
            }
            else
            {
                loginByCardNo();
            }

        }

    }



    /**
     * Sends a booking-reference login using the reference, last name and first name as typed,
     * including empty text.
     */
    void loginByPnr()
    {

        View view = getView();

        final EditText pnr_field = (EditText) view.findViewById(R.id.pnr_field);
        final EditText pnr_last_name_field = (EditText) view.findViewById(R.id.pnr_last_name_field);
        final EditText pnr_first_name_field = (EditText) view.findViewById(R.id.pnr_first_name_field);

        // The field text is read here on the UI thread and captured as finals, because
        // doInBackground runs off the UI thread.
        final String pnr = pnr_field.getText().toString();
        final String last_name = pnr_last_name_field.getText().toString();
        final String first_name = pnr_first_name_field.getText().toString();

        // A single service instance is shared by the background call, the result handler and the
        // cancel Runnable, so a cancel is seen by isCanceled in onPostExecute.
        final eCheckInService service = new eCheckInService();
        AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>()
        {
            @Override
            protected Map<String, Object> doInBackground(String... params)
            {
                return service.loginByPnr(getActivity(), pnr, last_name, first_name);
            }

            @Override
            protected void onPostExecute(Map<String, Object> aResultObj)
            {
                super.onPostExecute(aResultObj);

                // After a cancel the result is dropped: this code does not hide the dialog, show
                // an error or navigate.
                if (service.isCanceled())
                    return;

                getDialogManager().hideProgressDialog();

                // A null result hides the dialog but shows no message and stays on this page.
                if (null == aResultObj)
                    return;

                // The map must hold a Boolean under "result"; if the key is missing, unboxing it
                // throws.
                boolean result = (Boolean) aResultObj.get("result");
                if (result)
                {
                    EmsNode service_result = (EmsNode) aResultObj.get("service_result");

                    // UserInfo and FlightInfo are stored in the shared status before the
                    // order-info page is created and pushed.
                    EmsNode user_info = service_result.getChild("UserInfo");
                    eCheckInStatus.getInstance().userInfo = user_info;
                    
                    EmsNode flight_info = service_result.getChild("FlightInfo");
                    eCheckInStatus.getInstance().flightInfo = flight_info;
                    
                    eCheckInOrderInfoPage page = new eCheckInOrderInfoPage();
                    getNavigationController().pushPage(page);
                }
                else
                {
                    String error_message = (String) aResultObj.get("error_message");
                    getDialogManager().alertErrorMessage(error_message);
                }
            }
        };

        // The dialog is shown before execute, so it is already up when onPostExecute hides it.
        getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable()
        {
            @Override
            public void run()
            {
                // 將取消通知傳給底層
                service.cancel();
            }
        });

        // The string argument is not read by doInBackground; all inputs come from the captured
        // finals.
        task.execute("");
    }



    /**
     * Reads the card number and password from the form and hands them to the two-argument
     * overload, which does the request.
     */
    void loginByCardNo()
    {
        View view = getView();

        final EditText card_number_field = (EditText) view.findViewById(R.id.card_number_field);
        final EditText card_password_field = (EditText) view.findViewById(R.id.card_password_field);

        final String card_no = card_number_field.getText().toString();
        final String password = card_password_field.getText().toString();

        loginByCardNo(card_no, password);

    }
    
    /**
     * Logs in with the saved card token and no user input, since only the activity is passed to
     * the service. On success it stores UserInfo and PnrListInfo and opens the booking-selection
     * page, as a card-number login does.
     */
    void loginByCardToken() {
    	
    	final eCheckInService service = new eCheckInService();
        AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>()
        {
            @Override
            protected Map<String, Object> doInBackground(String... params)
            {
                return service.loginByCardToken(getActivity());
            }

            @Override
            protected void onPostExecute(Map<String, Object> aResultObj)
            {
                super.onPostExecute(aResultObj);

                // Same guards as the other logins: a cancelled call is dropped, and a null result
                // closes the dialog and stops.
                if (service.isCanceled())
                    return;

                getDialogManager().hideProgressDialog();

                if (null == aResultObj)
                    return;

                boolean result = (Boolean) aResultObj.get("result");
                if (result)
                {
                    EmsNode service_result = (EmsNode) aResultObj.get("service_result");

                    EmsNode user_info = service_result.getChild("UserInfo");
                    eCheckInStatus.getInstance().userInfo = user_info;

                    // Token and card logins store PnrListInfo rather than FlightInfo, and lead to
                    // the booking-selection page instead of the order-info page.
                    EmsNode pnr_list_info = service_result.getChild("PnrListInfo");
                    eCheckInStatus.getInstance().pnrListInfo = pnr_list_info;

                    eCheckInSelectPnrPage page = new eCheckInSelectPnrPage();
                    getNavigationController().pushPage(page);

                }
                else
                {
                    String error_message = (String) aResultObj.get("error_message");
                    getDialogManager().alertErrorMessage(error_message);
                    // The stored card token was rejected, so forget it
                    MemberProfileTable memberProfileTable = new MemberProfileTable(eCheckInLoginInputPage.this.getActivity());
                    ContentValues member_profile = memberProfileTable.loadMemberProfile();
                    if(null != member_profile) {
                    	// An empty string is stored rather than removing the key, so the length
                    	// check in the card listener fails and no token login starts on the next
                    	// card-tab tap.
                    	member_profile.put("return_flag", "");
                        memberProfileTable.saveMemberProfile(getActivity(), member_profile);
                    }
                    memberProfileTable.close();
                }
            }
        };

        getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable()
        {
            @Override
            public void run()
            {
                // 將取消通知傳給底層
                service.cancel();
            }
        });

        task.execute("");
    	
    
    }


    /**
     * Card-number login with explicit credentials. On success it saves any non-empty card token
     * together with the card number, then continues like the token login.
     */
    void loginByCardNo(final String aCardId, final String aPassword) {

        final eCheckInService service = new eCheckInService();
        AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>()
        {
            @Override
            protected Map<String, Object> doInBackground(String... params)
            {
                return service.loginByCardId(getActivity(), aCardId, aPassword);
            }

            @Override
            protected void onPostExecute(Map<String, Object> aResultObj)
            {
                super.onPostExecute(aResultObj);

                if (service.isCanceled())
                    return;

                getDialogManager().hideProgressDialog();

                if (null == aResultObj)
                    return;

                boolean result = (Boolean) aResultObj.get("result");
                if (result)
                {
                    EmsNode service_result = (EmsNode) aResultObj.get("service_result");

                    EmsNode user_info = service_result.getChild("UserInfo");
                    if(null != user_info) {
                		String card_token = user_info.getChildValue("CardToken");
                		// A token is saved only when UserInfo exists and its CardToken is
                		// non-empty; otherwise the profile is left unchanged.
                		if(null != card_token && 0 < card_token.length() ) {
                			// Remember the card token for later logins
                			MemberProfileTable memberProfileTable = new MemberProfileTable(eCheckInLoginInputPage.this.getActivity());
                            ContentValues member_profile = memberProfileTable.loadMemberProfile();
                            if(null != member_profile) {
                                // The card number and token are written in the same save, so the
                                // stored token and card number stay paired.
                                member_profile.put("card_no", aCardId);
                                member_profile.put("return_flag", card_token);
                                memberProfileTable.saveMemberProfile(getActivity(), member_profile);
                            }
                            memberProfileTable.close();
                            ContentValues profile = memberProfileTable.loadMemberProfile();
                        }
                    }
                    // UserInfo is stored even when it is null, replacing any value left from an
                    // earlier login.
                    eCheckInStatus.getInstance().userInfo = user_info;

                    EmsNode pnr_list_info = service_result.getChild("PnrListInfo");
                    eCheckInStatus.getInstance().pnrListInfo = pnr_list_info;

                    eCheckInSelectPnrPage page = new eCheckInSelectPnrPage();
                    getNavigationController().pushPage(page);

                }
                else
                {
                    String error_message = (String) aResultObj.get("error_message");
                    getDialogManager().alertErrorMessage(error_message);
                }
            }
        };

        getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable()
        {
            @Override
            public void run()
            {
                // 將取消通知傳給底層
                service.cancel();
            }
        });

        task.execute("");

    }

}
