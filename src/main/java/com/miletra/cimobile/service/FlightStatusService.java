/*
 * Fetches flight status from a SOAP flight web service in two ways. getFlightInfo builds a
 * GetFlightInfo envelope, waits on WebService.soapRequest and returns a result map.
 * getFlightStatusStn sends a GetStationInfo request asynchronously and, when the service reports
 * no error, replaces the stored station pairs in RuntimeDatabase before telling a Listener on the
 * UI thread. cancel() sets the shared _canceled flag and aborts whichever request is registered in
 * _web_service or _get_fltStation_request. Every non-null map from getFlightInfo carries a Boolean
 * under "result"; failures add "error_message", and success adds "service_result" with the
 * ResultData node grouped by flight number.
 */
package com.miletra.cimobile.service;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppResource;
import com.zalteno.miletra.apps.CIMobileServiceUrl;
import com.zalteno.miletra.apps.R;
import com.zalteno.cps.WebService;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;
import com.zalteno.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class FlightStatusService {

	/**
	 * Station request being sent. getFlightStatusStn sets it, its callback sets it back to null
	 * once it has handled the response, and cancel reads it under the object lock.
	 */
	StreamsHttpRequest _get_fltStation_request;
	
    /**
     * Callbacks for getFlightStatusStn, always posted through Activity.runOnUiThread; onSucceed is
     * always given null and onFailed always gets code 0.
     */
    public static interface Listener {
        public void onSucceed(Object aResult);

        public void onFailed(int aCode, String aMessage);
    }

    /**
     * Volatile so that a cancel on another thread is seen by getFlightInfo's check after
     * soapRequest without taking the lock.
     */
    volatile boolean _canceled = false;
    /**
     * Request currently waiting in soapRequest, set and cleared under the object lock so cancel
     * can reach it; null between requests.
     */
    WebService _web_service = null;

    /**
     * The flag is set before taking the lock, so a request already running still returns null once
     * soapRequest comes back. The request registered in _web_service and a running station request
     * are aborted. Nothing shown resets the flag.
     */
    public void cancel() {
        _canceled = true;
        synchronized(this) {
            if (_web_service != null) {
                _web_service.cancel();
            }
            StreamsHttpRequest station_request = _get_fltStation_request;
            if (station_request != null) {
                station_request.cancel();
            }
        }
    }

    public boolean isCanceled() {
        return _canceled;
    }


    /**
     * Sends one GetFlightInfo query and returns a map: null if cancel ran, otherwise "result"
     * false with "error_message", or "result" true with "service_result". The thread waits until
     * soapRequest returns.
     */
    public Map<String,Object> getFlightInfo(Context aContext,
    		String aSearchFunction,
    		String aAirCD,
    		String aFltno,
    		String aDepStation,
    		String aArrStation,
    		String aDepDate,
    		String aDateOption,
    		String aStnOption,
    		String aTimeFilter) {
    	String service_url;
        String __request_str;
        String __DepDate;
        Map<String,Object> __result = new HashMap<String, Object>();

        
        // When offline no request is sent; the map carries error_code "0" and the
        // network-unavailable text.
        if (!NetworkUtil.checkInternetConnection(aContext)) {
            __result.put("result", false);
            __result.put("error_code", "0");
            __result.put("error_message", AppResource.getServiceNetworkNotAvailableMessage(aContext));
            return __result;
        }
        service_url = CIMobileServiceUrl.GET_FLIGHT_STAUS_FLTINFO_URL;
													
		// Ten %s slots are filled in order below: the language code, then the nine values passed
		// in, each entity-encoded so <, > and & in input stay text inside the XML.
		__request_str = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<soap:Body>" +
				"<GetFlightInfo xmlns=\"https://flightservice.example/FlightWebService/\">" +
				"<Language>%s</Language>" +
				"<SearchFunction>%s</SearchFunction>" +
				"<FltCarrier>%s</FltCarrier>" +
				"<FltNumber>%s</FltNumber>" +
				"<DepStnCode>%s</DepStnCode>" +
				"<ArvStnCode>%s</ArvStnCode>" +
				"<FltDate>%s</FltDate>" +
				"<FltDateByDepOrArv>%s</FltDateByDepOrArv>" +
				"<StnByDepOrArv>%s</StnByDepOrArv>" +
				"<TimeFilter>%s</TimeFilter>" +
				"</GetFlightInfo>" +
				"</soap:Body>" +
				"</soap:Envelope>";
		
		// aDepDate must be non-null. Slashes and dashes are stripped, and longer input is cut to 8
		// characters, e.g. "2015/01/12 19:30" (16 chars) becomes "20150112 19:30" and then
		// "20150112". Input of 8 characters or fewer is only stripped, so "2015/1/2" becomes
		// "201512".
		if(aDepDate.length()>8){
			aDepDate = aDepDate.replace("/", "").replace("-", "").substring(0, 8);
		}else{
			aDepDate = aDepDate.replace("/", "").replace("-", "");
		}
		Log.e("DepDate", aDepDate);
		__DepDate = aDepDate;
		
		// Null carrier, flight number and stations are sent as empty elements; otherwise escapeXml
		// would return null and String.format would write the text "null".
		if(aAirCD==null)aAirCD="";
		if(aFltno==null)aFltno="";
		if(aDepStation==null)aDepStation="";
		if(aArrStation==null)aArrStation="";
		
		__request_str = String.format(__request_str,
									AppLanguage.getLanguageCodeType1(aContext),
									escapeXml(aSearchFunction),
									escapeXml(aAirCD),
									escapeXml(aFltno),
									escapeXml(aDepStation),
									escapeXml(aArrStation),
									escapeXml(__DepDate),
									escapeXml(aDateOption),
									escapeXml(aStnOption),
									escapeXml(aTimeFilter));
		
        // Registered before the blocking call so that cancel can abort it, and cleared afterwards
        // so that a later cancel does not touch a finished request.
        WebService wsSVC = new WebService();
        synchronized(this) {
            _web_service = wsSVC;
        }
        String soapResponse = wsSVC.soapRequest(service_url,null,__request_str);

        synchronized(this) {
            _web_service = null;
        }

        // Checked after unregistering, so a cancel that lands at any point during the call
        // discards the response and yields null.
        if (_canceled) {
            __result = null;
            return __result;
        }
        String __error_message = null;
        try {

            if(soapResponse != null){

                EmsNode responseNode = EmsReader.readXmlFromString(soapResponse);
		         responseNode.optimizationAll();
		        boolean __Request_result = false;
		        // All four status attributes come from GetFlightInfoResult; if that node is absent
		        // the lookup throws, and the catch below returns result false with a null message.
		        String rtnCode = responseNode.searchNodeByName("GetFlightInfoResult").getAttribute("RtnCode");
     
				String rtnMessage = responseNode.searchNodeByName("GetFlightInfoResult").getAttribute("RtnMessage");
				int rtnResultCount = responseNode.searchNodeByName("GetFlightInfoResult").getAttributeInt("ResultCount");
				Boolean rtnIsError = responseNode.searchNodeByName("GetFlightInfoResult").getAttributeBoolean("IsError");
		    			    	        
		    	        // IsError false with ResultCount above 0 is success. IsError false with
		    	        // ResultCount 0 ends at the else below with result false and RtnMessage.
		    	        // IsError true returns at once with RtnMessage and RtnCode.
		    	        if(!rtnIsError){
		    	        	__Request_result = true;
		    	        	if(rtnResultCount == 0){
		    		    		__error_message = rtnMessage;
		    		    	}
		    	        }else{
		    	        	__error_message = rtnMessage;
		    	        }
		    	        if(!__Request_result){
		    	        	__result.put("result", false);
	                        __result.put("error_message",  __error_message);
	                        __result.put("error_code", rtnCode);
	                        return __result;
		    	        }
		    	        // On success, the ResultData node is regrouped by FltNumber before it is
		    	        // stored as service_result.
		    	        if(rtnResultCount>0){

                    		//START  re-format ResultData
		    	        	EmsNode ResultData = ReformatResult(responseNode.searchNodeByName("ResultData"),aSearchFunction);
		    	        	//END re-format ResultData


		    	        	__result.put("result", true);
		    	        	__result.put("service_result", ResultData);

		    	        }else{
		    	        	__result.put("result", false);
                            __result.put("error_message",  __error_message);
                            __result.put("error_code", rtnCode);
		    	        }


            }else{
            	// A null response from soapRequest maps to the generic unknown message, with no
            	// error_code.
            	__result.put("result", false);
            	__result.put("error_message", aContext.getString(R.string.unknown_msg));
            }
        } catch (Exception e) {
            // Any parse or lookup failure lands here. error_message is RtnMessage only if it had
            // already been read, otherwise null, and no error_code is set.
            __result.put("result", false);
            __result.put("error_message", __error_message);
        }

        return __result;
    }

    /**
     * TextUtils.htmlEncode turns <, >, &, double and single quotes into entities; null passes
     * through and String.format then prints it as "null".
     */
    private static String escapeXml(String aValue) {
        if (aValue == null) {
            return null;
        }
        return TextUtils.htmlEncode(aValue);
    }

    /**
     * Calls groupChildByAttribute("FltNumber") on the node it is given and hands back that same
     * node.
     */
    private EmsNode ReformatResult(EmsNode searchNodeByName,String aSearchFunction) {
    	
    	searchNodeByName.groupChildByAttribute("FltNumber");
    	
		return searchNodeByName;
	}


	//STN start
    
    public void getFlightStatusStn(final Activity aActivity, final Listener aListener){

        // Returns as soon as the request is sent. The outcome reaches aListener, if non-null, from
        // the request's succeedCallback.
        String service_url;
        String request_str;
        Map<String,Object> __result = new HashMap<String, Object>();
        // When offline the listener is told through onFailed with code 0 and no request is sent.
        if (!NetworkUtil.checkInternetConnection(aActivity)) {
            // This map only carries the offline message into the callback; it is not returned.
            __result.put("result", false);
            __result.put("error_code", "0");
            __result.put("error_message", AppResource.getServiceNetworkNotAvailableMessage(aActivity));
            if (aListener != null) {
                final String offline_message = (String) __result.get("error_message");
                aActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aListener.onFailed(0, offline_message);
                    }
                });
            }
            return;
        }
        service_url = CIMobileServiceUrl.GET_FLIGHT_STAUS_STN_URL;
        // The envelope has a single %s slot, for the language code.
        request_str =  "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:flig=\"https://flightservice.example/FlightWebService/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<flig:GetStationInfo>" +
                "<flig:Language>%s</flig:Language>" +
                "</flig:GetStationInfo>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        request_str = String.format(request_str,
                AppLanguage.getLanguageCodeType1(aActivity));


        // Kept in the field so cancel can abort it; the callback below reads responseRaw back
        // through this same field rather than through a local.
        _get_fltStation_request = StreamsHttpRequest.sampleSoapRequest(service_url,"https://flightservice.example/FlightWebService/GetStationInfo", request_str);


        // Assigned before sendAsynchronousRequest so that it is in place when the response
        // arrives; each listener call inside it is posted with runOnUiThread.
        _get_fltStation_request.succeedCallback = new Runnable() {

            @Override
            public void run() {

                // Response holds ResultData with CityPair nodes, each one DepStation and its ArvStation nodes
                EmsNode responseNode = EmsReader.readXmlFromString(_get_fltStation_request.responseRaw);
                // If parsing gives null, the connection-timeout message is sent through onFailed
                // in the else branch below.
                if (responseNode != null) {

                	responseNode.optimizationAll();
			        boolean __Request_result = false;
			        String __error_message = null;
			        // The status attributes are read from the named result node, as in getFlightInfo.
			        EmsNode resultNode = responseNode.searchNodeByName("GetStationInfoResult");
			        // When GetStationInfoResult is missing, the defaults are code 0, a null
			        // message and a null IsError; a null IsError counts as failure at the next
			        // test.
			        int rtnCode = resultNode != null ? resultNode.getAttributeInt("RtnCode") : 0;
					String rtnMessage = resultNode != null ? resultNode.getAttribute("RtnMessage") : null;
					Boolean rtnIsError = resultNode != null ? resultNode.getAttributeBoolean("IsError") : null;
			    			    	        
			    	// Only an explicit IsError of false counts as success; true or missing sends
			    	// RtnMessage through onFailed and leaves the table untouched.
			    	if(rtnIsError != null && !rtnIsError){
			    	        	__Request_result = true;
			    	}else{
	    	        	__error_message = rtnMessage;
	    	        }
			    	        
			    	if(!__Request_result){
			    	        	if (aListener != null) {
				                    final String notify_error_message = __error_message ;
				                    aActivity.runOnUiThread(new Runnable() {
				                        @Override
				                        public void run() {
				                            aListener.onFailed(0, notify_error_message);
				                        }
				                    });
				                }
			    	        	// Cleared before returning so that cancel no longer reaches a
			    	        	// finished request.
			    	        	_get_fltStation_request = null;
	                    return;
			    	        }
			    	        
			    	        int  rtnResultCount = resultNode.getAttributeInt("ResultCount");
				            EmsNode ResultData = responseNode.searchNodeByName("ResultData");

                	

                	// Without ResultData the station table is left as it was, but onSucceed still
                	// fires.
                	if(ResultData != null){

                        // All departure stations are wiped before fresh rows are written. If
                        // parsing fails partway, the table keeps only the rows saved up to that
                        // point.
                        RuntimeDatabase.getInstance(aActivity).getFltStatusStnTable().cleanFlightDepartureStn();

                        try{
                            // These are declared outside the loops and overwritten for each
                            // arrival node; the branch with no arrival node passes literal empty
                            // strings instead.
                            String arr_StnCode="";
                            String arr_StnDesc="";
                            String arr_Continent="";
                            String arr_Area="";
                            String arr_Country="";
                            String arr_City="";
                            String arr_StnLat="";
                            String arr_StnLng="";
                            
                            int _citypairCount=0;

                                        // Each CityPair child saves one row per arrival station,
                                        // or one row with empty arrival fields when it has no
                                        // ArvStation. For example, a pair with three arrival
                                        // stations saves three rows, each repeating the departure
                                        // station's eight attributes.
                                        for (EmsNode _cityPair : ResultData) {
                                            // A CityPair without a DepStation throws on the next
                                            // line, and the catch reports it as a format error.
                                            EmsNode depStation_node = _cityPair.searchNodeByName("DepStation");


                                            String dep_StnCode = depStation_node.getAttribute("StnCode");
                                            String dep_StnDesc = depStation_node.getAttribute("StnDesc");
                                            String dep_Continent = depStation_node.getAttribute("Continent");
                                            String dep_Area = depStation_node.getAttribute("Area");
                                            String dep_Country = depStation_node.getAttribute("Country");
                                            String dep_City = depStation_node.getAttribute("City");
                                            String dep_StnLat = depStation_node.getAttribute("StnLat");
                                            String dep_StnLng = depStation_node.getAttribute("StnLng");

                                            _citypairCount += 1;



                                            EmsNode arrStation_node = _cityPair.searchNodeByName("ArvStation");
                                            if (arrStation_node != null) {
                                                // Iterating arrStation_node walks its children; each
                                                // child is one arrival station.
                                                for (EmsNode clsStation_node : arrStation_node) {
                                                    arr_StnCode = clsStation_node.getAttribute("StnCode");
                                                    arr_StnDesc = clsStation_node.getAttribute("StnDesc");
                                                    arr_Continent = clsStation_node.getAttribute("Continent");
                                                    arr_Area = clsStation_node.getAttribute("Area");
                                                    arr_Country = clsStation_node.getAttribute("Country");
                                                    arr_City = clsStation_node.getAttribute("City");
                                                    arr_StnLat = clsStation_node.getAttribute("StnLat");
                                                    arr_StnLng = clsStation_node.getAttribute("StnLng");


                                                    RuntimeDatabase.getInstance(aActivity).getFltStatusStnTable().saveStn(dep_StnCode, dep_StnDesc, dep_Continent, dep_Area, dep_Country, dep_City, dep_StnLat, dep_StnLng,
                                                            arr_StnCode,arr_StnDesc,arr_Continent,arr_Area,arr_Country,arr_City,arr_StnLat,arr_StnLng);
                                                }
                                            } else {
                                                RuntimeDatabase.getInstance(aActivity).getFltStatusStnTable().saveStn(dep_StnCode, dep_StnDesc, dep_Continent, dep_Area, dep_Country, dep_City, dep_StnLat, dep_StnLng,
                                                        "","","","","","","","");
                                            }



                                        }




                            }catch (final Exception e1) {
                                // Any exception while saving ends the callback with onFailed and a
                                // fixed message, and onSucceed is not called.
                                if (aListener != null) {
                                aActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        aListener.onFailed(0, aActivity.getString(R.string.page_booking_failed)+ " flt status Stn format error");
                                    }});
                                }
                                _get_fltStation_request = null;
                                return;
                            }

                		}
                	if (aListener != null) {
		                aActivity.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        // Success passes no payload; the downloaded stations exist only in
		                        // the station table.
		                        aListener.onSucceed(null);
		                    }
		                });
                	}
		    	} else {

            		if (aListener != null) {
		                aActivity.runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
		                    }
		                });
            		}

                }
        		// Reached after the success path and after the null-parse path; both earlier
        		// failure paths clear the field themselves.
        		_get_fltStation_request = null;
                    

            	}
        

        }; //end of runnable

        // Sent only after succeedCallback has been assigned above.
        _get_fltStation_request.sendAsynchronousRequest();
    }



   
     //STN end

}
