/*
 * Lets a card holder pick one booking from a list and then loads its details. onCreateView builds
 * one radio row per AllPnrData entry of the singleton's pnrListInfo, gives the buttons consecutive
 * ids starting at FIRST_ID, and keeps them in _selection_group in list order, so list index i
 * matches AllPnrData child i. The title bar item reads the checked index, pairs that booking's
 * PnrId with the CardId from userInfo, and calls eCheckInService.selectPnrByCardId in the
 * background behind a cancellable progress dialog. On success it stores the returned UserInfo and
 * FlightInfo in eCheckInStatus and pushes eCheckInOrderInfoPage, which shows them; on failure it
 * shows the error message.
 */
package com.zalteno.miletra.apps;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miletra.cimobile.service.eCheckInService;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppBarButtonItem;
import com.zalteno.app.AppNavigationPage;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.util.DebugLogger;

import java.util.ArrayList;
import java.util.Map;

public class eCheckInSelectPnrPage extends AppNavigationPage {
	
    static final int LOGIN_FUNCTION_PNR = 0;
    static final int LOGIN_FUNCTION_CARD = 1;
    private final static String TAG = eCheckInSelectPnrPage.class.getSimpleName();
    /**
     * Base id for the radio buttons: row i gets FIRST_ID + i, so the first row has id 10000 and
     * the initial check can target it by this constant.
     */
    static final int FIRST_ID = 10000;
    
    int _login_function = LOGIN_FUNCTION_PNR;
    
    EmsNode _pnr_list;
    /**
     * Stays null when no booking row is built, and selectPnr then does nothing.
     */
    private ArrayList<RadioButton> _selection_group = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.page_mobile_checkin_title);

		AppBarButtonItem right_item = new AppBarButtonItem();
		right_item.id = "select";
		right_item.textStringId = R.string.done;
		setTitlebarRightItem(right_item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.echeckin_select_pnr, container, false);
		 RadioGroup selection_group = (RadioGroup) view.findViewById(R.id.selection_group);
		_pnr_list = eCheckInStatus.getInstance().pnrListInfo;
		// Reset on every view creation so buttons from an earlier view are not mixed with the new
		// ones.
		_selection_group = null;
		
        if (_pnr_list != null){

            
            int button_id = FIRST_ID;
                 EmsNode all_pnr_data = _pnr_list.getChild("AllPnrData");
                     
                 if (all_pnr_data == null){
                     
                     // Without AllPnrData the group is left empty and _selection_group stays null.
                     return view;
                     
                 }else{
                     
                
                 for(EmsNode pnr_data : all_pnr_data){
                     String flight_number = pnr_data.getChildValue("FlightNumber");
                     String departure_date = pnr_data.getChildValue("DepartureDate");
                     String pnr_id = pnr_data.getChildValue("PnrId");
                     
                     
                     View item_view = inflater.inflate(R.layout.echeckin_select_pnr_item_view, null, false);
                    
                     RadioButton selection_button = (RadioButton) item_view.findViewById(R.id.selection_button);
                     // RadioGroup.check finds buttons by id, so each button needs its own id;
                     // three bookings get 10000, 10001 and 10002.
                     selection_button.setId(button_id);
                     button_id ++;
                     
                     
                     
                     TextView flight_number_label = (TextView) item_view.findViewById(R.id.flight_number_label);
                     TextView pnr_label = (TextView) item_view.findViewById(R.id.pnr_label);
                     TextView date_label = (TextView) item_view.findViewById(R.id.date_label);
                                           
                     flight_number_label.setText(flight_number);
                     pnr_label.setText(pnr_id);
                     date_label.setText(departure_date);
                     // The buttons sit inside item views rather than directly in the RadioGroup,
                     // so exclusive checking is done by hand: every listed button is unchecked and
                     // then the clicked one is checked.
                     selection_button.setOnClickListener(new View.OnClickListener() {
                         
                         @Override
                         public void onClick(View paramView) {
                             Callback.onClick_ENTER(paramView);
                             for(RadioButton button : _selection_group){
                                 button.setChecked(false);
                             }
                             RadioButton rb = (RadioButton) paramView;
                             rb.setChecked(true);
                             Callback.onClick_EXIT(rb);
                         }
                     });
                     
                     if (_selection_group == null){
                         _selection_group = new ArrayList<RadioButton>();
                     }
                     
                     // Buttons are appended in the same order as the AllPnrData children they
                     // show, which keeps the index match that selectPnr relies on.
                     _selection_group.add(selection_button);
                     
                     selection_group.addView(item_view);
                     
                 }

                 if (all_pnr_data.getChildSize() > 0){
                     // When there is at least one booking, the first one is pre-checked by its id,
                     // so a selection exists even if the user taps nothing.
                     selection_group.check(FIRST_ID);
                 }
                 
                 return view;
        }
        }
		return view;
	}


    @Override
    public void onResume() {
        super.onResume();
       
        reloadData();
    }

    
    void reloadData() {
        getView();
    }
	
	
	@Override
	protected void onTitlebarRightItemClicked(String aItemId) {
		// Any title bar item starts the selection, and the base class handler is not called here.
		selectPnr();
	}

	
	void selectPnr() {
	    View view = getView();
        if (view != null && _selection_group != null && _pnr_list != null){
            
            int size = _selection_group.size();
            int id = 0;
            
            // If more than one button is checked, the last one wins; if none is checked, id stays
            // 0 and the first booking is used.
            for(int i=0;i<size;i++){
                if (_selection_group.get(i).isChecked()){
                    id = i;
                }
                
            }
            EmsNode all_pnr_data = _pnr_list.getChild("AllPnrData");
            EmsNode pnr_data = null;
            String pnr_id = null;
            if (all_pnr_data != null){
                // The button index works as the child index because both the buttons and the
                // children follow the order of AllPnrData.
                pnr_data = all_pnr_data.getChild(id);
                pnr_id = pnr_data.getChildValue("PnrId");
                
            }
            String card_id = null;
            EmsNode user_info = eCheckInStatus.getInstance().userInfo;
            if (user_info != null){
                card_id = user_info.getChildValue("CardId");
            }
            // The request is sent only when both ids are known; otherwise the method only logs the
            // PNR id.
            if (pnr_id != null && card_id != null){
                selectPnr(card_id, pnr_id);
            }
            DebugLogger.println(TAG, pnr_id);
            
        }
	}
	
	void selectPnr(final String aCardId, final String aPnrId) {
		// This one service instance is shared by the background call, the result handler and the
		// dialog's cancel runnable, so isCanceled reflects a cancel from the dialog.
		final eCheckInService service = new eCheckInService();
		
		AsyncTask<String, String, Map<String, Object>> async_task = new AsyncTask<String, String, Map<String, Object>>(){
	        @SuppressWarnings("unchecked")
			@Override
	        protected Map<String, Object> doInBackground(String... params) {
	            
	            return service.selectPnrByCardId(getActivity(), aCardId, aPnrId);
	        }
	
	        @Override
	        protected void onPostExecute(Map<String, Object> aResultObj){
	            super.onPostExecute(aResultObj);
	            
	            // After a cancel the result is ignored, so neither the singleton nor the
	            // navigation stack changes.
	            if (service.isCanceled() == false){
	                getDialogManager().hideProgressDialog();
	                
	                if (aResultObj != null){
	                    boolean result = (Boolean) aResultObj.get("result");
	                    
	                    if (result) {
	                        EmsNode service_result = (EmsNode) aResultObj.get("service_result");
	                        EmsNode user_info = service_result.getChild("UserInfo");
	                        // Only UserInfo and FlightInfo are replaced here; paxInfo keeps its
	                        // previous value, unlike in the order page's assignment, which
	                        // replaces all three.
	                        eCheckInStatus.getInstance().userInfo = user_info;
	                        EmsNode flight_info = service_result.getChild("FlightInfo");
                            eCheckInStatus.getInstance().flightInfo = flight_info;

                            
                            
                            // The order page reads the singleton in onResume, so storing the nodes
                            // before the push lets it show the booking just selected.
                            eCheckInOrderInfoPage page = new eCheckInOrderInfoPage();
                            getNavigationController().pushPage(page);
                            
                        }
                        else{
                            String error_message = (String) aResultObj.get("error_message");
                            getDialogManager().alertErrorMessage(error_message);
	                    }
	                }
	            }
	        }
	    };
	    
	    // The dialog is shown before execute so it covers the whole request; its runnable only
	    // flags the service.
	    getDialogManager().showProgressDialog(getString(R.string.alert_message_loging), true, new Runnable() {
	        @Override
	        public void run() {
	            service.cancel();
	        }
	    });
	    async_task.execute("");
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// After the base handling, back finishes the whole hosting activity.
		Activity activity = getActivity();
		activity.finish();		
	}
	
}
