/*
 * Builds the check-in form from the shared check-in status and submits it. The form shows the
 * booking number, each flight, and every passenger not yet checked in, with a check-in box and
 * gender choice, plus optional return check-in and a seat preference. Passenger edits are written
 * into cloned passenger nodes held in _booking_list. checkIn turns the checked passengers into
 * comma-separated name and gender lists and calls the service off the UI thread. On success the
 * shared status is replaced and detectErrCode grades the result from it, and onBookSucceed shows a
 * message and offers the result page. Two static flags shared by every instance gate the page:
 * until the agreement is accepted, onResume pushes the notice page, and an accepted agreement is
 * consumed on the next resume or once a finished check-in hides this page.
 */
package com.zalteno.miletra.apps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miletra.cimobile.service.eCheckInService;
import com.miletra.cimobile.utils.MileTraUtil;
import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class eCheckInCheckInPage extends AppNavigationPage {
    protected static final String TAG = eCheckInCheckInPage.class
            .getSimpleName();

    /**
     * Login modes; the constructor sets the PNR mode and nothing else shown reads the field.
     */
    static final int LOGIN_FUNCTION_PNR = 0;
    static final int LOGIN_FUNCTION_CARD = 1;

    /**
     * Outcome codes returned by detectErrCode and mapped to messages in onBookSucceed; booking
     * failures take precedence over return-flight failures.
     */
    static final int ALL_BOOKING_SUCCESS = 0;
    static final int ALL_BOOKING_FAIL = 1;
    static final int SOME_BOOKING_FAIL = 2;
    static final int ALL_ARRIVAL_BOOKING_FAIL = 3;
    static final int SOME_ARRIVAL_BOOKING_FAIL = 4;

    EmsNode _pax_info;
    EmsNode _flight_info;
    EmsNode _user_info;
    List<EmsNode> _booking_list;

    int _login_function;

    /**
     * Placeholder only: onCreateView overwrites it with the passenger info's SeatingPref, and the
     * seat radio group then sets it to "A" or "W".
     */
    String _seat_pref = "A";
    /**
     * Stays null when the flight has no return check-in, and checkIn then sends an empty string.
     */
    String _return_check_in = null;

    /**
     * Static, so the agreement and finished state are shared by every instance of the page.
     */
    private static boolean _is_agree_agreement = false;
    private static boolean _is_finish_check_in = false;

    public eCheckInCheckInPage() {
        super();
        _login_function = LOGIN_FUNCTION_PNR;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.page_mobile_checkin_title);
        AppBarButtonItem right_item = new AppBarButtonItem();
        right_item.id = "login";
        right_item.textStringId = R.string.done;
        this.setTitlebarRightItem(right_item);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.echeckin_check_in,
                container, false);

        ViewGroup flight_info_view = (ViewGroup) view.findViewById(R.id.flight_info_view);

        // These three status nodes must already be set, because they are dereferenced below
        // without null checks.
        _pax_info = eCheckInStatus.getInstance().paxInfo;
        _flight_info = eCheckInStatus.getInstance().flightInfo;
        _user_info = eCheckInStatus.getInstance().userInfo;

        // Confirm pnr id
        TextView pnr_id_label = (TextView) view.findViewById(R.id.pnr_id_label);
        String pnr_id = _user_info.getChildValue("PnrId");
        pnr_id_label.setText(String.format("%s%s", this.getString(R.string.page_pnr_info_comfirm_pnr_id), pnr_id));

        // Confirm flight info
        EmsNode all_flight_data = _flight_info.getChild("AllFlightData");
        // With a single flight there is no onward leg, so the onward heading is hidden.
        if (1 == all_flight_data.getChildSize()) {
            view.findViewById(R.id.onward_title_view).setVisibility(View.GONE);
        }
        for (int i = 0; i < all_flight_data.getChildSize(); i++) {

            EmsNode flight_data = all_flight_data.getChild(i);
            // The first flight fills the fixed departure row in the layout; each later flight gets
            // its own inflated onward row appended to the same container.
            if (i == 0) {

                View departure_value_view = flight_info_view.findViewById(R.id.departure_value_view);
                TextView flight_number_label = (TextView) departure_value_view.findViewById(R.id.flight_number_label);
                TextView cabin_class_label = (TextView) departure_value_view.findViewById(R.id.cabin_class_label);

                String flight_number = flight_data.getChildValue("FlightNumber");
                String cabin_description = MileTraUtil.getCabinString(
                        this.getActivity(), flight_data);
                cabin_class_label.setText(cabin_description);
                flight_number_label.setText(flight_number);
            }
            else {

                View onward_value_view = inflater.inflate(R.layout.echeckin_check_in_onward_value_view, flight_info_view, false);
                TextView flight_number_label = (TextView) onward_value_view.findViewById(R.id.flight_number_label);
                TextView cabin_class_label = (TextView) onward_value_view.findViewById(R.id.cabin_class_label);

                String flight_number = flight_data.getChildValue("FlightNumber");
                String cabin_description = MileTraUtil.getCabinString(this.getActivity(), flight_data);
                cabin_class_label.setText(cabin_description);
                flight_number_label.setText(flight_number);
                flight_info_view.addView(onward_value_view);
            }
        }

        // check-in customer
        List<EmsNode> booking_list = new ArrayList<EmsNode>();
        EmsNode all_pax_data = _pax_info.getChild("AllPaxData");
        if (all_pax_data != null)
        for (EmsNode pax_data : all_pax_data) {
            String check_in_status = pax_data.getChildValue("CheckInStatus");
            // Only passengers whose CheckInStatus is missing or exactly "N" are listed; a "Y"
            // passenger is skipped. The clones are what the listeners below edit.
            if (check_in_status != null && (check_in_status.equals("N") == false)) {
                continue; // skip
            }
            booking_list.add(pax_data.clone());
        }

        _booking_list = booking_list;

        ViewGroup customer_block = (ViewGroup) view.findViewById(R.id.customer_block);
        customer_block.removeAllViews();
        for (final EmsNode pax_data : _booking_list) {
            // Each listed passenger must have a Gender child, since its value is read and later
            // set directly.
            final EmsNode gender_node = pax_data.getChild("Gender");
            String gender = gender_node.getValue();
            String pax_name = pax_data.getChildValue("PaxName");
            final EmsNode check_in_status_node = pax_data.getChild("CheckInStatus");

            View item_view = inflater.inflate(R.layout.echeckin_check_in_customer_item, customer_block, false);

            final CheckBox check_box = (CheckBox) item_view.findViewById(R.id.check_box);
            check_box.setText(pax_name);
            // Adds 10dp of left padding converted to pixels, for example 20 px on a screen with
            // density 2.0.
            check_box.setPadding((int) (check_box.getPaddingLeft() + TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                    getActivity().getResources()
                                            .getDisplayMetrics())),
                    check_box.getPaddingTop(),
                    check_box.getPaddingRight(),
                    check_box.getPaddingBottom());
            String check_in_status = check_in_status_node.getValue();
            if (check_in_status != null && check_in_status.equals("Y")) {
                check_box.setChecked(true);
            }
            else {
                check_box.setChecked(false);
            }
            // Attached after the initial setChecked, so only user toggles write "Y" or "N" into
            // the cloned status node that checkIn reads.
            check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        check_in_status_node.setValue("Y");
                    } else {
                        check_in_status_node.setValue("N");
                    }
                }
            });

            RadioGroup gender_view = (RadioGroup) item_view.findViewById(R.id.gender_view);
            // Registered before the initial check below, so that check writes the same code back.
            // A Gender other than M, F or C leaves no button checked and the node unchanged.
            gender_view
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            if (checkedId == R.id.male) {
                                gender_node.setValue("M");
                            } else if (checkedId == R.id.female) {
                                gender_node.setValue("F");
                            } else if (checkedId == R.id.child) {
                                gender_node.setValue("C");
                            }
                        }
                    });
            if (gender != null) {
                if (gender.equals("M")) {
                    gender_view.check(R.id.male);
                } else if (gender.equals("F")) {
                    gender_view.check(R.id.female);
                } else if (gender.equals("C")) {
                    gender_view.check(R.id.child);
                }
            }
            customer_block.addView(item_view);
        }

        // return check in
        final View return_check_in_block = view.findViewById(R.id.return_check_in_block);

        String return_check_in = _flight_info.getChildValue("ReturnCheckIn");
        // The return block is shown only when ReturnCheckIn is exactly "Y"; in that case return
        // check-in defaults to "Y" until the user picks otherwise.
        if (return_check_in == null || return_check_in.equals("Y") == false) {
            return_check_in_block.setVisibility(View.GONE);
        }
        else {
            _return_check_in = "Y"; // 預設, 有回程才能回程報到.
            return_check_in_block.setVisibility(View.VISIBLE);
            RadioGroup return_check_in_view = (RadioGroup) return_check_in_block.findViewById(R.id.return_check_in_view);
            return_check_in_view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.return_check_in_yes) {
                        _return_check_in = "Y";
                    }
                    else {
                        _return_check_in = "N";
                    }
                }
            });
        }

        _seat_pref = _pax_info.getChildValue("SeatingPref");
        RadioGroup seat_pref_view = (RadioGroup) view.findViewById(R.id.seat_pref_view);
        // Listener first so the initial check below can set _seat_pref. Any SeatingPref other than
        // "A", including null, selects the window button, which sets "W".
        seat_pref_view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.seat_pref_a) {
                    _seat_pref = "A";
                }
                else {
                    _seat_pref = "W";
                }
            }
        });

        if (_seat_pref != null && _seat_pref.equals("A")) {
            seat_pref_view.check(R.id.seat_pref_a);
        }
        else {
            seat_pref_view.check(R.id.seat_pref_w);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();

        DebugLogger.println(TAG, "_is_agree_agreement: " + _is_agree_agreement);
        DebugLogger.println(TAG, "_is_finish_check_in: " + _is_finish_check_in);

        // Without agreement the notice page is pushed. With agreement the flags are cleared, so
        // each agreement covers one visit and the next resume asks again.
        if (_is_agree_agreement == false) {

            final eCheckInCheckInNoticePage page = new eCheckInCheckInNoticePage();
            try {
                // posted: no page can be pushed while the fragment manager is resuming this one
                getView().post(new Runnable() { public void run() { getNavigationController().pushPage(page); } });
            }
            catch(Throwable t) {


            }
        }
        else {
            isAgreeAgreement(false);
            _is_finish_check_in = false;

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden by the result page of a finished check-in: the agreement held for that check-in only
        if (hidden && _is_finish_check_in) {
            isAgreeAgreement(false);
        }
    }

    void reloadData() {
        View view = this.getView();
        if (view == null) {
            return;
        }

    }

    @Override
    protected void onTitlebarRightItemClicked(String aItemId) {
        super.onTitlebarRightItemClicked(aItemId);

        checkIn();
    }

    /**
     * Grades the check-in from the shared status that checkIn has just replaced, not from
     * _booking_list. Flight 0 reads each passenger node itself, and flight i > 0 reads that
     * passenger's AllOnwardData child i-1.
     */
    int detectErrCode() {
        int err_code = 0; // succeed
        EmsNode flight_info = eCheckInStatus.getInstance().flightInfo;
        EmsNode all_flight_data = flight_info.getChild("AllFlightData");
        EmsNode pax_info = eCheckInStatus.getInstance().paxInfo;
        EmsNode all_pax_data = pax_info.getChild("AllPaxData");
        EmsNode paxData;

        // 是否全部 或 部分 報到失敗
        boolean all_customer_booking_fail = true;
        boolean some_customer_booking_fail = false;

        // 是否全部 或 部分 回程報到失敗
        boolean all_arrival_booking_fail = true;
        boolean some_arrival_booking_fail = false;

        boolean has_onward = false;
        for (int i = 0; i < all_flight_data.getChildSize(); i++) {
            for (int j = 0; all_pax_data != null && j < all_pax_data.getChildSize(); j++) {
                paxData = all_pax_data.getChild(j);
                if(i > 0) {
                    EmsNode all_onward_data = paxData.getChild("AllOnwardData");
                    paxData = all_onward_data.getChild(i-1);
                }
                String check_in_status = paxData.getChildValue("CheckInStatus");
                String pax_selected = paxData.getChildValue("PaxSelected");
                // Only passengers with both CheckInStatus and PaxSelected equal to "Y" count. One
                // without a seat number marks a partial failure, and one with a seat clears the
                // all-failed flag.
                if (check_in_status != null && check_in_status.equals("Y") && pax_selected != null && pax_selected.equals("Y")) {
                    String seat_number = paxData.getChildValue("SeatNumber");
                    if (seat_number == null || seat_number.length() == 0) {
                        some_customer_booking_fail = true;
                        continue; // 這一個失敗，繼續下一個
                    }
                    else {
                        all_customer_booking_fail = false;
                    }
                }
                else {
                    // 這一個沒有check in
                    continue;
                }
            }
        }

        if (some_customer_booking_fail) {
            err_code = SOME_BOOKING_FAIL;
        }

        // Checked after the partial case so it wins. If two selected passengers both lack seats,
        // the result is ALL_BOOKING_FAIL. If nobody was selected at all, the flag stays true and
        // the result is also ALL_BOOKING_FAIL.
        if (all_customer_booking_fail) {
            err_code = ALL_BOOKING_FAIL;
        }

        if(err_code > 0) {
            return err_code; // 訂位報到失敗優先
        }

        // 判斷回程結果
        if (has_onward) {

            if(some_arrival_booking_fail) {
                err_code = SOME_ARRIVAL_BOOKING_FAIL;
            }

            if(all_arrival_booking_fail) {
                err_code = ALL_ARRIVAL_BOOKING_FAIL;
            }

        }

        return err_code;
    }

    public void checkIn() {
        StringBuilder pax_name_list = new StringBuilder();
        StringBuilder pax_gender_list = new StringBuilder();
        // Joins the checked passengers in list order. For example, A with "M" and B with an empty
        // gender give names "A,B" and genders "M,M". With nobody checked, both strings are empty.
        for (EmsNode pax_data : _booking_list) {
            String check_in_status = pax_data.getChildValue("CheckInStatus");
            if (check_in_status != null && check_in_status.equals("Y")) {
                String pax_name = pax_data.getChildValue("PaxName");
                String gender = pax_data.getChildValue("Gender");
                if (gender == null || gender.length() == 0) {
                    gender = "M";
                }
                if (pax_name_list.length() > 0) {
                    pax_name_list.append(",");
                }
                if (pax_gender_list.length() > 0) {
                    pax_gender_list.append(",");
                }
                pax_name_list.append(pax_name);
                pax_gender_list.append(gender);
            }
        }

        final String return_check_in;
        if (_return_check_in == null) {
            return_check_in = "";
        }
        else {
            return_check_in = _return_check_in;
        }

        final String seat_pref = _seat_pref;
        final eCheckInService service = new eCheckInService();

        final String pax_name = pax_name_list.toString();
        final String gender = pax_gender_list.toString();
        AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                return service.checkIn(getActivity(), pax_name, gender, seat_pref, return_check_in);
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Map<String, Object> aResultObj) {
                super.onPostExecute(aResultObj);

                if (service.isCanceled())
                    return; // canceled

                getDialogManager().hideProgressDialog();

                if (aResultObj != null) {
                    boolean result = (Boolean) aResultObj.get("result");
                    if (result) {
                        // Parse result
                        EmsNode service_result = (EmsNode) aResultObj
                                .get("service_result");
                        EmsNode user_info = service_result.getChild("UserInfo");
                        EmsNode flight_info = service_result
                                .getChild("FlightInfo");
                        EmsNode pax_info = service_result.getChild("PaxInfo");

                        eCheckInStatus.getInstance().userInfo = user_info;
                        eCheckInStatus.getInstance().flightInfo = flight_info;
                        eCheckInStatus.getInstance().paxInfo = pax_info;
                        // The earlier seat-change passenger data is cleared so it is not applied
                        // to the new check-in state.
                        eCheckInStatus.getInstance().changed_seat_paxInfo = null;

                        onBookSucceed();
                    } else {
                        String error_message = (String) aResultObj
                                .get("error_message");
                        getDialogManager().alertErrorMessage(error_message);
                    }
                }
            }
        };
        // Shown before the task runs; cancelling only flags the service, and onPostExecute then
        // returns without hiding the dialog or updating the status.
        getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {

                    @Override
                    public void run() {
                        service.cancel();
                    }
                });
        task.execute("");
    }

    void onBookSucceed() {
        String result_message = null;
        int result_code = detectErrCode();
        switch(result_code) {
            case SOME_BOOKING_FAIL:
                result_message = getString(R.string.page_check_in_part_custom_failed);
                break;
            case ALL_BOOKING_FAIL:
            // default shares the all-failed message, so any code not listed here is reported as a
            // total failure.
            default:
                result_message = getString(R.string.page_check_in_all_custom_failed);
                break;
            case ALL_BOOKING_SUCCESS:
                result_message = getString(R.string.page_check_in_all_custom_succeed);
                break;
            case SOME_ARRIVAL_BOOKING_FAIL:
                result_message = getString(R.string.page_check_in_part_custom_onward_failed);
                break;
            case ALL_ARRIVAL_BOOKING_FAIL:
                result_message = getString(R.string.page_check_in_all_custom_onward_failed);
                break;
        }
        getDialogManager().alertConfirmMessage(null, result_message,
                getString(R.string.review_check_in_status),
                new Runnable() {

                    @Override
                    public void run() {

                        eCheckInCheckInResultPage page = new eCheckInCheckInResultPage();
                        getNavigationController().pushPage(page);
                        DebugLogger.println(TAG, "pushPage");
                    }
                }, null, null);

        // Marks the check-in as finished, so hiding this page behind the result page clears the
        // agreement and onResume resets the flag.
        _is_finish_check_in = true;
    }


    /**
     * Static setter for the shared agreement flag; onResume decides from its value whether to push
     * the notice page.
     */
    public static void isAgreeAgreement(boolean aValue) {
        _is_agree_agreement = aValue;
    }

    public static boolean isAgreeAgreement() {
        return _is_agree_agreement;
    }

    /**
     * Leaving by Back clears the agreement, so opening the page again shows the notice first.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        _is_agree_agreement = false;
    }
}
