/*
 * Lets the user choose which checked-in passengers to un-check-in, then sends that cancellation.
 * onCreateView reads the user, flight and passenger nodes from the eCheckInStatus singleton, shows
 * the PNR and each flight, and stores a clone of each passenger whose CheckInStatus is "Y" in
 * _booking_list, with one checkbox per stored node. Ticking a box sets that node's CheckInStatus
 * to "N". The title-bar button runs cancelCheckIn, which sends the names of the "N" entries to
 * eCheckInService in the background. On success it replaces the singleton's user, flight and
 * passenger nodes with the server's and returns to eCheckInMenuPage after the user confirms.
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
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class eCheckInCancelCheckInPage extends AppNavigationPage{

    static final int LOGIN_FUNCTION_PNR = 0;
    static final int LOGIN_FUNCTION_CARD = 1;
    
    int _login_function = LOGIN_FUNCTION_PNR;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.page_mobile_checkin_title);
        // The button is labelled done. onTitlebarRightItemClicked calls cancelCheckIn after super
        // without checking this id.
        AppBarButtonItem right_item = new AppBarButtonItem();
        right_item.id = "login";
        right_item.textStringId = R.string.done;
        setTitlebarRightItem(right_item);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.echeckin_cancel_check_in, container, false);
        
        ViewGroup flight_info_view = (ViewGroup)view.findViewById(R.id.flight_info_view);
        
        // The page needs userInfo and flightInfo to be set in the singleton before it is shown,
        // because neither is null-checked here. Only AllPaxData under paxInfo is checked.
        _pax_info = eCheckInStatus.getInstance().paxInfo;
        _flight_info = eCheckInStatus.getInstance().flightInfo;
        _user_info = eCheckInStatus.getInstance().userInfo;
        
        TextView pnr_id_label = (TextView)(view.findViewById(R.id.pnr_id_label));
        String pnr_id = _user_info.getChildValue("PnrId");
        pnr_id_label.setText(String.format("%s%s", getString(R.string.page_pnr_info_comfirm_pnr_id), pnr_id));
        
        EmsNode all_flight_data = _flight_info.getChild("AllFlightData");
        
        // With a single flight, the onward section title is hidden. With more flights, the title
        // stays and one row is added per extra flight.
        if(1 == all_flight_data.getChildSize()){
            View onward_title_view = view.findViewById(R.id.onward_title_view);
            onward_title_view.setVisibility(View.GONE);
        }
        
        // Flight 0 fills the fixed departure row in the layout. Each later flight inflates its own
        // onward row, which is appended in data order.
        for(int i = 0; i < all_flight_data.getChildSize(); i++){
            EmsNode flight_data = all_flight_data.getChild(i);
            
            if(i == 0){
                View departure_value_view = flight_info_view.findViewById(R.id.departure_value_view);
                
                TextView flight_number_label = (TextView)departure_value_view.findViewById(R.id.flight_number_label);
                TextView cabin_class_label = (TextView)departure_value_view.findViewById(R.id.cabin_class_label);
                
                String flight_number = flight_data.getChildValue("FlightNumber");
                
                String cabin_description = MileTraUtil.getCabinString(getActivity(), flight_data);
                cabin_class_label.setText(cabin_description);
                flight_number_label.setText(flight_number);
            }
            else{
                View onward_value_view = inflater.inflate(R.layout.echeckin_check_in_onward_value_view, flight_info_view, false);
                TextView flight_number_label = (TextView)onward_value_view.findViewById(R.id.flight_number_label);
                TextView cabin_class_label = (TextView)onward_value_view.findViewById(R.id.cabin_class_label);
                String flight_number = flight_data.getChildValue("FlightNumber");
                
                String cabin_description = MileTraUtil.getCabinString(getActivity(), flight_data);
                cabin_class_label.setText(cabin_description);
                flight_number_label.setText(flight_number);
                
                flight_info_view.addView(onward_value_view);
            }
        }
        
        _booking_list = new ArrayList<EmsNode>();
        
        EmsNode all_pax_data = _pax_info.getChild("AllPaxData");
        
        // Only passengers whose CheckInStatus is exactly "Y" can be cancelled. Null or any other
        // status leaves a passenger off the list.
        if(all_pax_data != null)
        for(final EmsNode pax_data : all_pax_data){
            
            String check_in_status = pax_data.getChildValue("CheckInStatus");
            if(check_in_status != null && check_in_status.equals("Y")){
                _booking_list.add(pax_data.clone());
            }
        }
        
        ViewGroup customer_block = (ViewGroup)view.findViewById(R.id.customer_block);
        // The block is emptied first so that it holds only the rows built below, one per entry in
        // _booking_list.
        customer_block.removeAllViews();
        
        for(final EmsNode pax_data : _booking_list){
            
            final EmsNode gender_node = pax_data.getChild("Gender");
            String gender = gender_node.getValue();
            
            String pax_name = pax_data.getChildValue("PaxName");
            
            final EmsNode check_in_status_node = pax_data.getChild("CheckInStatus");
            
            View item_view = inflater.inflate(R.layout.echeckin_check_in_customer_item, customer_block, false);
            final CheckBox check_box = (CheckBox)item_view.findViewById(R.id.check_box);
            check_box.setText(pax_name);
            // Adds 10dp to the existing left padding, converted to pixels with the screen density,
            // so on a density of 2 the text moves right by 20 pixels.
            check_box.setPadding((int)(check_box.getPaddingLeft() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics())), check_box.getPaddingTop(), check_box.getPaddingRight(), check_box.getPaddingBottom());
            
            String check_in_status = check_in_status_node.getValue();
            // A box starts ticked only when the status is "N". Every listed passenger was "Y", so
            // all boxes start unticked.
            if(check_in_status==null || !check_in_status.equals("N")){
                check_box.setChecked(false);
            }
            else{
                check_box.setChecked(true);
            }
            
            // The listener writes to the CheckInStatus node of the stored clone, and that node is
            // what cancelCheckIn reads: ticked means "N", selected for cancellation, and unticked
            // means "Y".
            check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if(isChecked){
                        check_in_status_node.setValue("N");
                    }
                    else{
                        check_in_status_node.setValue("Y");
                    }
                }
            });
            
            // The gender group is hidden but still wired. Its listener is set before check()
            // below, so the initial selection writes the same M, F or C back into the gender node.
            RadioGroup gender_view = (RadioGroup)item_view.findViewById(R.id.gender_view);
            gender_view.setVisibility(View.GONE);
            gender_view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if(checkedId == R.id.male){
                        gender_node.setValue("M");
                    }
                    else if(checkedId == R.id.female){
                        gender_node.setValue("F");
                    }
                    else if(checkedId == R.id.child){
                        gender_node.setValue("C");
                    }
                }
            });
            
            if(gender != null){
                if(gender.equals("M")){
                    gender_view.check(R.id.male);
                }
                else if(gender.equals("F")){
                    gender_view.check(R.id.female);
                }
                else if(gender.equals("C")){
                    gender_view.check(R.id.child);
                }
            }
            
            customer_block.addView(item_view);
        }
        
        return view;
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        reloadData();
    }
    
    void reloadData(){
        View view = getView();
        
        if(view == null){
            return;
        }
    }
    
    @Override
    protected void onTitlebarRightItemClicked(String aItemId){
        super.onTitlebarRightItemClicked(aItemId);
        
        cancelCheckIn();
    }
    
    /**
     * These are filled in onCreateView, so cancelCheckIn needs the view to have been created
     * before _booking_list can be read.
     */
    EmsNode _user_info;
    EmsNode _flight_info;
    EmsNode _pax_info;
    List<EmsNode> _booking_list;
    public void cancelCheckIn() {

        // Joins the names of ticked passengers with commas, so ticking A and C but not B gives
        // "A,C". With nothing ticked, an empty string is still sent.
        StringBuilder pax_name_list = new StringBuilder();
        for (final EmsNode pax_data : _booking_list) {

            String check_in_status = pax_data.getChildValue("CheckInStatus");
            if (check_in_status != null && check_in_status.equals("N")) {
                String pax_name = pax_data.getChildValue("PaxName");
                if (pax_name_list.length() > 0) {
                    pax_name_list.append(",");
                }
                pax_name_list.append(pax_name);
            }
        }

        // One service instance is shared by the background call, the dialog's cancel action and
        // the isCanceled() check, which links the cancel button to the result handling.
        final eCheckInService service = new eCheckInService();
        final String pax_name = pax_name_list.toString();

        @SuppressWarnings("unchecked")
        AsyncTask<String, String, Map<String, Object>> task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                return service.cancelCheckIn(getActivity(), pax_name);
            }

            @Override
            protected void onPostExecute(Map<String, Object> aResultObj) {
                super.onPostExecute(aResultObj);

                // A cancelled request is ignored without touching the dialog, and a null result
                // only hides the dialog.
                if (!service.isCanceled()) {
                    getDialogManager().hideProgressDialog();

                    if (aResultObj != null) {
                        boolean result = (Boolean) aResultObj.get("result");
                        if (result) {
                            EmsNode service_result = (EmsNode) aResultObj
                                    .get("service_result");

                            EmsNode user_info = service_result
                                    .getChild("UserInfo");
                            EmsNode flight_info = service_result
                                    .getChild("FlightInfo");
                            EmsNode pax_info = service_result
                                    .getChild("PaxInfo");

                            // Only these three singleton fields are replaced; pnrListInfo and
                            // boardingInfo keep their earlier values.
                            eCheckInStatus.getInstance().userInfo = user_info;
                            eCheckInStatus.getInstance().flightInfo = flight_info;
                            eCheckInStatus.getInstance().paxInfo = pax_info;

                            getDialogManager()
                                    .alertConfirmMessage(
                                            getString(R.string.page_cancel_check_in_cancel_succeed),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Navigation back to the menu page happens only
                                                    // after the user dismisses the success confirmation.
                                                    getNavigationController()
                                                            .popToPage(
                                                                    eCheckInMenuPage.class);
                                                }
                                            });
                        } else {
                            String error_message = (String) aResultObj
                                    .get("error_message");
                            getDialogManager().alertErrorMessage(error_message);
                        }
                    }
                }
            }
        };
        // The progress dialog is shown before execute, and its cancel action marks the service so
        // onPostExecute skips the result.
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
