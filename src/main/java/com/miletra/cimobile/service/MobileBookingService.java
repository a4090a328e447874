/*
 * Runs the booking flow's SOAP calls. Each public request method fills a fixed envelope template
 * with String.format, using the shared CAOrderTicketInstance or a passed object plus the device id
 * and USERNAME, sends it through a new WebService and parses the reply. For every operation except
 * GetCreditCardToken, the reply's Result text is Base64-encoded gzip, which unzip turns into a
 * stream for EmsReader; the private resolve overloads copy the parsed nodes into order-ticket
 * objects, and the station lookups save rows into RuntimeDatabase tables instead. Each method
 * returns a map whose result key holds the outcome, with ErrCode and ErrMsg or error_message on
 * failure, or returns null once cancel() has been called. Calls share data only through the
 * instance: the CRN, PNR, token id and fares one call stores are read by later calls, so they must
 * run in that order.
 */
package com.miletra.cimobile.service;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.utils.DebugLogger;
import com.miletra.cimobile.utils.SHA256HashCode;
import com.zalteno.app.AppLanguage;
import com.zalteno.miletra.apps.CIMobileServiceUrl;
import com.zalteno.miletra.apps.R;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketCalendarCell;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFare;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFareRule;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightData;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketFlightPart;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketInstance;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketMemberInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketPaxPnr;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketPayInfo;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTaxDetail;
import com.zalteno.miletra.order_ticket_objs.CAOrderTicketTmpInfo;
import com.zalteno.cps.WebService;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

/**
 * Request methods block on the network; the volatile flag and the lock around _web_service let
 * cancel() and isCanceled() run on another thread while a request is in progress.
 */
public class MobileBookingService {

	public static final String TAG = "MobileBookingService";
	public static final String PAYMENT_GATEWAY_OPTION_CREDIT = "CREDIT";
	public static final String PAYMENT_GATEWAY_OPTION_PAYPAL = "PAYPAL";
	/**
	 * Sent as the Username header of every request and appended as the last piece of both
	 * generateZip hash inputs, so changing it changes every zip value sent.
	 */
	private static final String USERNAME = "YOUR_OT_ID";

	/**
	 * Booking state read and written by most request methods through getData(). It stays null
	 * until setData is called, and a method that calls a getter on getData() before then fails
	 * with a NullPointerException outside its try block.
	 */
	private CAOrderTicketInstance _data_instance = null;
    /**
     * Volatile so a request thread sees the value cancel() sets without taking the lock. Nothing
     * in this class clears it, so after cancel() every later request on this object still sends
     * its SOAP call but returns null.
     */
    volatile boolean _canceled = false;
    /**
     * The WebService of the request currently in flight, or null between requests; it is written
     * only inside synchronized(this), so cancel() can read and abort it under the same lock.
     */
    WebService _web_service = null;

    /**
     * The flag is set before the lock is taken, so a request that returns at any moment after this
     * still reports null through its _canceled check, even if no WebService was left to abort. A
     * Throwable from WebService.cancel() is logged rather than passed to the caller.
     */
    public void cancel()
    {
    	_canceled = true;
    	synchronized(this)
    	{
    		if (_web_service != null)
    		{
    			try
    			{
    				_web_service.cancel();
    			}
    			catch(Throwable aThrowable) 
    			{
    				DebugLogger.println(TAG, aThrowable);
    			}
    		}    		
    	}
    }
    
    public boolean isCanceled()
    {
    	return _canceled;
    }
	
	/**
	 * Searches flights for the instance's route, dates, passenger counts and cabin, and appends
	 * the returned outbound and, when present, return flight sets to the instance. Returns null
	 * after cancel(). Otherwise result is true on success; false with ErrCode and ErrMsg when the
	 * service reports an error; or false with the generic unknown_msg text when the reply is
	 * missing, cannot be decoded or lacks an expected node.
	 */
	public HashMap<String,Object> getFltList(Context aContext){
		String url = CIMobileServiceUrl.BOOKING_QUERY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetFltList><tem:IData><tem:dep_stn>%s</tem:dep_stn><tem:arr_stn>%s</tem:arr_stn><tem:dep_date>%s</tem:dep_date><tem:ret_date>%s</tem:ret_date><tem:trip>%s</tem:trip><tem:adult_no>%s</tem:adult_no><tem:child_no>%s</tem:child_no><tem:infant_no>%s</tem:infant_no></tem:IData><tem:clsValue>%s</tem:clsValue><tem:language>%s</tem:language><tem:open>%s</tem:open></tem:GetFltList></soapenv:Body></soapenv:Envelope>";
		String dep_stn = getData().getDepartureAirportCode();
		String arr_stn = getData().getArrivalAirportCode();
		// trip is RT when getContainsReturn() is true and OW otherwise, and the return date is
		// sent as stored even for OW. The string is built outside the try block, so a null
		// instance or a profile without device_id reaches the caller as an exception, not as a
		// result map.
		source = String.format(source, USERNAME, getDeviceId(aContext), "Query", dep_stn, arr_stn, getData().getDepartureDate(), getData().getReturnDate(), getData().getContainsReturn() ? "RT" : "OW", getData().getAdultCount(), getData().getChildCount(), getData().getInfantCount(), getData().getCabin(), AppLanguage.getLanguageCodeType4(aContext), "non_open");
		DebugLogger.println(TAG, "[getFltList] request: "+ source);

		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        // Each call gets a fresh WebService. It is published in _web_service before the blocking
        // request so cancel() aborts this exact call, and cleared afterwards so a later cancel()
        // does not act on a finished request.
        WebService web_service = new WebService();
		
        synchronized(this)
        {
        	_web_service = web_service;
        }
        
		// Blocks until the service answers; a null response becomes the generic failure below.
		String response = web_service.soapRequest(url, "http://tempuri.org/GetFltList", source);  

        synchronized(this)
        {
        	_web_service = null;
        }
        
        // Checked after the call returns, so a reply that arrived after cancel() is discarded and
        // the instance is left unchanged.
        if (_canceled)
        {
        	result = null;
        }
        else
        {
        	if (response != null){
        		try{
        			// The envelope is parsed first; the payload is not the envelope itself but the
        			// text of its GetFltListResult node.
        			node = EmsReader.readXmlFromString(response);
        			if (node != null){
        				node = node.searchNodeByName("GetFltListResult");
        				if (node != null){
        					response = node.getValue();
        					// The Result text is Base64 of gzip-compressed XML. unzip decodes and
        					// inflates it, and EmsReader parses the stream into the inner
        					// document.
        					node = EmsReader.readXmlFromStream(this.unzip(response));
        					DebugLogger.println(TAG, "[getFltList] response_node: "+ node);
        					// An ErrCode node anywhere in the inner document marks a service-side
        					// error; its absence is the only success test.
        					EmsNode error_code_node = node.searchNodeByName("ErrCode");
        					if (error_code_node == null){
        						
        						EmsNode flights = null;
        						// Each child of Dep_Flt becomes one CAOrderTicketFlightData, added
        						// with addDepartureFlight; nothing here clears flights left from
        						// an earlier call. A reply without Dep_Flt throws on the iterator
        						// call and ends in the catch with result false.
        						flights = node.searchNodeByName("Dep_Flt");  
        						for (Iterator<EmsNode> iter = flights.iterator(); iter.hasNext();) {  
        							CAOrderTicketFlightData flight_data = new CAOrderTicketFlightData();
        							resolve(flight_data, iter.next());
        							getData().addDepartureFlight(flight_data);
        						}
        						
        						// Ret_Flt is optional: when it is absent only the outbound list is
        						// filled.
        						if (node.searchNodeByName("Ret_Flt") != null){
	        						flights = node.searchNodeByName("Ret_Flt");    						
	        						for (Iterator<EmsNode> iter = flights.iterator(); iter.hasNext();) {  
	        							CAOrderTicketFlightData flight_data = new CAOrderTicketFlightData();
	        							resolve(flight_data, iter.next());
	        							getData().addReturnFlight(flight_data);
	        						}
        						}
        						result.put("result", true);  
        					}else{
        						result.put("result", false); 
        						result.put("ErrCode", error_code_node.getValue());  
        						// If ErrMsg is absent, getValue is called on null, and the catch
        						// below adds error_message next to the ErrCode already stored,
        						// with result still false.
        						result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());	
        					}
        				}else{
        					result.put("result", false);    	
        					result.put("error_message", aContext.getString(R.string.unknown_msg));
        				}
        			}else{
        				result.put("result", false);    	
        				result.put("error_message", aContext.getString(R.string.unknown_msg));
        			}
        		}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
        			result.put("result", false);    	
        			result.put("error_message", aContext.getString(R.string.unknown_msg));
        		}
        	}else{
        		result.put("result", false);    	
        		result.put("error_message", aContext.getString(R.string.unknown_msg));
        	}
        }

        return result;  		
	}
	
	/**
	 * Builds one flight set. The set node's ID attribute becomes the set id, and each element
	 * iterated from the node that searchNodeByName("SET") returns becomes a
	 * CAOrderTicketFlightPart, in reply order.
	 */
	private void resolve(CAOrderTicketFlightData aData, EmsNode aNode){
		EmsNode one_flight_data = aNode;
		
		Iterator<EmsNode> response_elements = aNode.searchNodeByName("SET").iterator();

		aData.setSetId(one_flight_data.getAttribute("ID"));
		
		while (response_elements.hasNext())
		{
			CAOrderTicketFlightPart part = new CAOrderTicketFlightPart();
			resolve(part, response_elements.next());
			aData.addPart(part);
		}
	}
	
	/**
	 * Copies the Value attribute of each named child into the part. Every child read here must
	 * exist, or getAttribute is called on null and the calling request ends in its catch.
	 */
	private void resolve(CAOrderTicketFlightPart part,EmsNode set_node){
		part.setCarrier(set_node.getChild("Carrier").getAttribute("Value"));
		// Seg holds departure and arrival codes separated by spaces or tabs; for example "AAA
		// BBB" gives AAA and BBB. A leading blank yields an empty first element, so " AAA BBB"
		// sets an empty departure and AAA as arrival. A one-word value sets only the departure.
		String[] segs = set_node.getChild("Seg").getAttribute("Value").split("[ \t]+");
		if (segs.length > 0) part.setDepartureAirportCode(segs[0]);
		if (segs.length > 1) part.setArrivalAirportCode(segs[1]);
		part.setDepartureTime(set_node.getChild("DepTime").getAttribute("Value"));
		part.setArrivalTime(set_node.getChild("ArrTime").getAttribute("Value"));
		part.setCraft(set_node.getChild("Craft").getAttribute("Value"));
		part.setDepartureDate(set_node.getChild("DepDate").getAttribute("Value"));
		part.setArrivalDate(set_node.getChild("ArrDate").getAttribute("Value"));
		part.setTravel(set_node.getChild("Travel").getAttribute("Value"));
		part.setRbd(set_node.getChild("Rbd").getAttribute("Value"));
		part.setStopOver(set_node.getChild("Stop").getAttribute("Value"));
		part.setOperateBy(set_node.getChild("OperateBy").getAttribute("Value"));
	}
	
	/**
	 * Fills a ticketed-flight record from child element text, with "" as the fallback argument of
	 * each getChildValue call; used for the Flt_Info children of both ticket-issuing replies. The
	 * CsFlno text is stored as the carrier.
	 */
	private void resolve(CAOrderTicketFlightInfo aInfo,EmsNode set_node){
		aInfo.setFlightNumber(set_node.getChildValue("Flno", ""));
		aInfo.setCabinClass(set_node.getChildValue("Class", ""));
		aInfo.setSector(set_node.getChildValue("Sector", ""));
		aInfo.setDepartureDate(set_node.getChildValue("Fldt", ""));
		aInfo.setDepartureTime(set_node.getChildValue("Fltm", ""));
		aInfo.setArrivalDate(set_node.getChildValue("Ardt", ""));
		aInfo.setArrivalTime(set_node.getChildValue("Artm", ""));
		aInfo.setAircraft(set_node.getChildValue("AirType", ""));
		aInfo.setFlightDay(set_node.getChildValue("Dayowk", ""));
		aInfo.setEstimeateTime(set_node.getChildValue("EstimeateTime", ""));
		aInfo.setStopOver(set_node.getChildValue("Stopstn", ""));
		aInfo.setCarrier(set_node.getChildValue("CsFlno", ""));
		aInfo.setBasis(set_node.getChildValue("Basis", ""));
	}
	
	/**
	 * Like getFltList, but calls GetPriceByFlt with searchBy ByPrice and, besides the flight sets,
	 * appends one CAOrderTicketFareInfo per Keynum child of Fare. When aFlightNumber is true, the
	 * carrier of the first stored departure flight, and for a return trip the first return flight,
	 * is sent as depFltNo and retFltNo, so those lists must already hold an entry.
	 */
	public HashMap<String,Object> getPriceByFlt(Context aContext, boolean aFlightNumber){
		String url = CIMobileServiceUrl.BOOKING_QUERY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetPriceByFlt><tem:pData><tem:dep_stn>%s</tem:dep_stn><tem:arr_stn>%s</tem:arr_stn><tem:dep_date>%s</tem:dep_date><tem:ret_date>%s</tem:ret_date><tem:trip>%s</tem:trip><tem:adult_no>%s</tem:adult_no><tem:child_no>%s</tem:child_no><tem:infant_no>%s</tem:infant_no><tem:depFltNo>%s</tem:depFltNo><tem:retFltNo>%s</tem:retFltNo><tem:partner></tem:partner><tem:open>%s</tem:open></tem:pData><tem:clsValue>%s</tem:clsValue><tem:language>%s</tem:language><tem:searchBy>%s</tem:searchBy></tem:GetPriceByFlt></soapenv:Body></soapenv:Envelope>";
		// The return date and retFltNo are blank for one-way trips, and open is the literal false.
		// The conditional operator evaluates its condition first, so with aFlightNumber false no
		// flight list is indexed.
		source = String.format(source, USERNAME, getDeviceId(aContext), "Query", getData().getDepartureAirportCode(), getData().getArrivalAirportCode(), getData().getDepartureDate(), getData().getContainsReturn() ? getData().getReturnDate() : "", getData().getContainsReturn() ? "RT" : "OW", getData().getAdultCount(), getData().getChildCount(), getData().getInfantCount(), aFlightNumber ? getData().getDepartureFlight(0).getCarrier() : "", getData().getContainsReturn() && aFlightNumber ? getData().getReturnFlight(0).getCarrier() : "", "false", getData().getCabin(), AppLanguage.getLanguageCodeType4(aContext), "ByPrice");
		DebugLogger.println(TAG, "[getPriceByFlt] request: "+ source);

		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
		String response = web_service.soapRequest(url, "http://tempuri.org/GetPriceByFlt", source);   
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {        
	        if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("GetPriceByFltResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								EmsNode flights = null;
								flights = node.searchNodeByName("Dep_Flt");   
								for (Iterator<EmsNode> iter = flights.iterator(); iter.hasNext();) {  
									CAOrderTicketFlightData flight_data = new CAOrderTicketFlightData();
									resolve(flight_data, iter.next());
									getData().addDepartureFlight(flight_data);
								}
								
								if (node.searchNodeByName("Ret_Flt") != null){
		    						flights = node.searchNodeByName("Ret_Flt");   						
		    						for (Iterator<EmsNode> iter = flights.iterator(); iter.hasNext();) {  
		    							CAOrderTicketFlightData flight_data = new CAOrderTicketFlightData();
		    							resolve(flight_data, iter.next());
		    							getData().addReturnFlight(flight_data);
		    						}
								}
								
								EmsNode fare = null;
								// Fare is looked up with getChild, so it must be a direct child of
								// the inner root. Its children are scanned by index, and only
								// those named Keynum, compared without case, become fares.
								fare = node.getChild("Fare");   								
								for(int i=0, size = fare.getChildSize(); i < size; i++){									
	    							if (!fare.getChild(i).getName().equalsIgnoreCase("Keynum")){
	    								continue;
	    							}
	    							
	    							CAOrderTicketFareInfo fare_info = new CAOrderTicketFareInfo();
	    							resolve(fare_info, fare.getChild(i));  
	    							getData().addFare(fare_info);
								}	
								result.put("result", true);    	
								// This early return yields the same map the shared return at the
								// end would.
								return result;
							}else{
								result.put("result", false); 
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());   							
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
        }
        
       	return result;
	}
	
	/**
	 * Requests GetCalendar for the instance's route and dates and appends one
	 * CAOrderTicketCalendarCell per Cell child of the inner root.
	 */
	public HashMap<String,Object> getCalendar(Context aContext){
		String url = CIMobileServiceUrl.BOOKING_QUERY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetCalendar><tem:pData><tem:dep_stn>%s</tem:dep_stn><tem:arr_stn>%s</tem:arr_stn><tem:dep_date>%s</tem:dep_date><tem:ret_date>%s</tem:ret_date><tem:trip>%s</tem:trip><tem:adult_no>%s</tem:adult_no><tem:child_no>%s</tem:child_no><tem:infant_no>%s</tem:infant_no><tem:depFltNo>%s</tem:depFltNo><tem:retFltNo>%s</tem:retFltNo><tem:partner></tem:partner><tem:open>%s</tem:open></tem:pData><tem:clsValue>%s</tem:clsValue><tem:language>%s</tem:language><tem:searchBy>%s</tem:searchBy></tem:GetCalendar></soapenv:Body></soapenv:Envelope>";
		// Both flight numbers are blank and searchBy is fixed to ByPrice; the return date is blank
		// for one-way trips.
		source = String.format(source, USERNAME, getDeviceId(aContext), "Query", getData().getDepartureAirportCode(), getData().getArrivalAirportCode(), getData().getDepartureDate(), getData().getContainsReturn() ? getData().getReturnDate() : "", getData().getContainsReturn() ? "RT" : "OW", getData().getAdultCount(), getData().getChildCount(), getData().getInfantCount(), "", "", "false", getData().getCabin(), AppLanguage.getLanguageCodeType4(aContext),  "ByPrice");
		DebugLogger.println(TAG, "[getCalendar] request: "+ source);

		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
		

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
		String response = web_service.soapRequest(url, "http://tempuri.org/GetCalendar", source);   
		
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {        
			if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("GetCalendarResult");
						if (node != null){
							response  = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[getCalendar] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								// Only direct children of the inner root named Cell, in any case,
								// are read; other siblings are skipped.
								for (Iterator<EmsNode> iter = node.iterator(); iter.hasNext();) {  
									EmsNode next = iter.next();
									if (next.getName().equalsIgnoreCase("Cell")){
										CAOrderTicketCalendarCell data = new CAOrderTicketCalendarCell();
										// X and Y are integer attributes. A missing or non-numeric
										// one makes Integer.parseInt throw NumberFormatException,
										// which the catch turns into result false, while cells
										// already added stay in the instance.
										data.setX(Integer.parseInt(next.getAttribute("X")));
										data.setY(Integer.parseInt(next.getAttribute("Y")));
										resolve(data, next);
										getData().addCell(data);
									}
								}
								result.put("result", true);    	
								return result;
							}else{
								result.put("result", false);   
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  	    								
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
	        		result.put("result", false);    	
	        		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
        }
		
		return result;
	}

	/**
	 * Same request shape and parsing as getCalendar, but against GetOneWayOneWayCalendar and its
	 * matching Result node; cells go into the same list through addCell.
	 */
	public HashMap<String,Object> getOneWayOneWayCalendar(Context aContext){
		String url = CIMobileServiceUrl.BOOKING_QUERY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetOneWayOneWayCalendar><tem:pData><tem:dep_stn>%s</tem:dep_stn><tem:arr_stn>%s</tem:arr_stn><tem:dep_date>%s</tem:dep_date><tem:ret_date>%s</tem:ret_date><tem:trip>%s</tem:trip><tem:adult_no>%s</tem:adult_no><tem:child_no>%s</tem:child_no><tem:infant_no>%s</tem:infant_no><tem:depFltNo>%s</tem:depFltNo><tem:retFltNo>%s</tem:retFltNo><tem:partner></tem:partner><tem:open>%s</tem:open></tem:pData><tem:clsValue>%s</tem:clsValue><tem:language>%s</tem:language><tem:searchBy>%s</tem:searchBy></tem:GetOneWayOneWayCalendar></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "Query", getData().getDepartureAirportCode(), getData().getArrivalAirportCode(), getData().getDepartureDate(), getData().getContainsReturn() ? getData().getReturnDate() : "", getData().getContainsReturn() ? "RT" : "OW", getData().getAdultCount(), getData().getChildCount(), getData().getInfantCount(), "", "", "false", getData().getCabin(), AppLanguage.getLanguageCodeType4(aContext),  "ByPrice");
		DebugLogger.println(TAG, "[getOneWayOneWayCalendar] request: "+ source);

		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
		

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
		String response = web_service.soapRequest(url, "http://tempuri.org/GetOneWayOneWayCalendar", source);   
		
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {        
			if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("GetOneWayOneWayCalendarResult");
						if (node != null){
							response  = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[getOneWayOneWayCalendar] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								for (Iterator<EmsNode> iter = node.iterator(); iter.hasNext();) {  
									EmsNode next = iter.next();
									if (next.getName().equalsIgnoreCase("Cell")){
										CAOrderTicketCalendarCell data = new CAOrderTicketCalendarCell();
										data.setX(Integer.parseInt(next.getAttribute("X")));
										data.setY(Integer.parseInt(next.getAttribute("Y")));
										resolve(data, next);
										getData().addCell(data);
									}
								}
								result.put("result", true);    	
								return result;
							}else{
								result.put("result", false);   
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  	    								
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
	        		result.put("result", false);    	
	        		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
        }
		
		return result;
	}
	
	/**
	 * Sends TmpPNR to the PAXPNR endpoint with the flights, segments, keynum and counts in aInfo
	 * and a zip hash from generateZip(aInfo). On success the Pnr text is stored on the instance's
	 * card info, where getCardInfo and the ticket-issuing calls read it.
	 */
	public HashMap<String,Object> tmpPnr(Context aContext,CAOrderTicketTmpInfo aInfo){
		String url = CIMobileServiceUrl.BOOKING_PAXPNR;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:TmpPNR><tem:pData><tem:depFltNo>%s</tem:depFltNo><tem:retFltno>%s</tem:retFltno><tem:depDate>%s</tem:depDate><tem:retDate>%s</tem:retDate><tem:depSegment>%s</tem:depSegment><tem:retSegment>%s</tem:retSegment><tem:adult_no>%d</tem:adult_no><tem:child_no>%d</tem:child_no><tem:infant_no>%d</tem:infant_no><tem:keynum>%s</tem:keynum><tem:dep_stn>%s</tem:dep_stn><tem:rbd>%s</tem:rbd><tem:zip>%s</tem:zip><tem:open>%s</tem:open></tem:pData><tem:language>%s</tem:language></tem:TmpPNR></soapenv:Body></soapenv:Envelope>";
		// The three counts use %d, so aInfo's count getters must return integer types; any other
		// type throws IllegalFormatConversionException before a request is sent.
		source = String.format(source, USERNAME, getDeviceId(aContext), "PAXPNR", 
				aInfo.getDepartureFlightNumber(), aInfo.getReturnFlightNumber(),
				aInfo.getDepartureDate(), aInfo.getReturnDate(),
				aInfo.getDepartureSegment(),aInfo.getReturnSegment(),
				aInfo.getAdultCount(), aInfo.getChildCount(), aInfo.getInfantCount(),
				aInfo.getKeynum(),
				aInfo.getDepartureAirportCode(), aInfo.getRbd(),
				generateZip(aInfo), "false",
				AppLanguage.getLanguageCodeType4(aContext));
		
		DebugLogger.println(TAG, "[tmpPnr] request: "+ source);

		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
		

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/TmpPNR", source);   
		
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {        	
        	if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("TmpPNRResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[tmpPnr] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								EmsNode pnrNode = null;
								pnrNode = node.searchNodeByName("Pnr"); 
								// Pnr is found with searchNodeByName; a reply without it throws
								// and ends in the catch with result false.
								getData().getCardInfo().setPnr(pnrNode.getValue(""));
								result.put("result", true);
							}else{
								result.put("result", false); 
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  	
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
	        		result.put("result", false);    	
	        		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	        }else{
        		result.put("result", false);    	
        		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
		}
		
		return result;
	}
	
	/**
	 * Same request body as tmpPnr, but calls BookingOnewayFlt. Success stores the CRN text on the
	 * instance, which createOnewayPNR later sends as crnName, and returns the whole inner document
	 * under pax_pnr.
	 */
	public HashMap<String,Object> bookingOnewayFlt(Context aContext,CAOrderTicketTmpInfo aInfo){
		String url = CIMobileServiceUrl.BOOKING_PAXPNR;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:BookingOnewayFlt><tem:pData><tem:depFltNo>%s</tem:depFltNo><tem:retFltno>%s</tem:retFltno><tem:depDate>%s</tem:depDate><tem:retDate>%s</tem:retDate><tem:depSegment>%s</tem:depSegment><tem:retSegment>%s</tem:retSegment><tem:adult_no>%d</tem:adult_no><tem:child_no>%d</tem:child_no><tem:infant_no>%d</tem:infant_no><tem:keynum>%s</tem:keynum><tem:dep_stn>%s</tem:dep_stn><tem:rbd>%s</tem:rbd><tem:zip>%s</tem:zip><tem:open>%s</tem:open></tem:pData><tem:language>%s</tem:language></tem:BookingOnewayFlt></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "PAXPNR", 
				aInfo.getDepartureFlightNumber(), aInfo.getReturnFlightNumber(),
				aInfo.getDepartureDate(), aInfo.getReturnDate(),
				aInfo.getDepartureSegment(),aInfo.getReturnSegment(),
				aInfo.getAdultCount(), aInfo.getChildCount(), aInfo.getInfantCount(),
				aInfo.getKeynum(),
				aInfo.getDepartureAirportCode(), aInfo.getRbd(),
				generateZip(aInfo), "false",
				AppLanguage.getLanguageCodeType4(aContext));
		DebugLogger.println(TAG, "[bookingOnewayFlt] request: "+ source);

		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/BookingOnewayFlt", source);   
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {
	        if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("BookingOnewayFltResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[bookingOnewayFlt] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								getData().setCrn(node.searchNodeByName("CRN").getValue(""));
								// The parsed inner node itself is returned, so the caller can read
								// fields this method does not copy.
								result.put("pax_pnr", node);
								result.put("result", true);
							}else{
								result.put("result", false);  
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  								
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
        }
        
		return result;
	}
	
	/**
	 * Posts passenger details for an existing PNR to UpdatePNR, then rebuilds the instance's
	 * passenger, fare, total and payment-option data from the reply.
	 */
	public HashMap<String,Object> updatePnr(Context aContext,CAOrderTicketTmpInfo aTmpInfo,CAOrderTicketPaxPnr aInfo){
		String url = CIMobileServiceUrl.BOOKING_PAXPNR;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:UpdatePNR><tem:pData><tem:pnrRecord>%s</tem:pnrRecord><tem:orddt>%s</tem:orddt><tem:pax_name>%s</tem:pax_name><tem:title>%s</tem:title><tem:birthday>%s</tem:birthday><tem:phone>%s</tem:phone><tem:email>%s</tem:email><tem:meal>%s</tem:meal><tem:dep_stn>%s</tem:dep_stn><tem:dfpNo>%s</tem:dfpNo></tem:pData><tem:language>%s</tem:language></tem:UpdatePNR></soapenv:Body></soapenv:Envelope>";
		// Per-passenger fields are joined by combine with a slash in member order and escaped with
		// xmlEscape, since names, emails and similar free text go inside XML elements; pnrRecord,
		// orddt and dep_stn go in as stored.
		source = String.format(source, USERNAME, getDeviceId(aContext), "PAXPNR", 
				aInfo.getPnr(),
				aInfo.getOrderDate(),
				xmlEscape(combine("/","Pax_name",aInfo)),
				xmlEscape(combine("/","Title",aInfo)),
				xmlEscape(combine("/","Birthday",aInfo)),
				xmlEscape(combine("/","Phone",aInfo)),
				xmlEscape(combine("/","Email",aInfo)),
				xmlEscape(combine("/","Meal",aInfo)),
				aInfo.getDepartureAirportCode(),
				xmlEscape(combine("/","DfpNo",aInfo)),
				AppLanguage.getLanguageCodeType4(aContext));
		
		DebugLogger.println(TAG, "[updatePnr] request: "+ source);
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
        
        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/UpdatePNR", source);   

        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {        
	        if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("UpdatePNRResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[tmpPnr] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
						
								// Pax_Info children are matched to aInfo's members by index, so
								// the reply must list at least as many passengers, in the same
								// order. Each member object from aInfo is updated in place with
								// its fare figures and then passed to addMemberInfo.
								for(int i=0,len = aInfo.getMemberInfosSize();i<len;i++){
									DebugLogger.println(TAG, "[updatePnr] "+ node.getChild("Pax_Info").getChild(i).toString());
									CAOrderTicketMemberInfo info = aInfo.getMemberInfo(i);
									resolve(info,node.getChild("Pax_Info").getChild(i));
									getData().addMemberInfo(info);
								}

								// Fares from the price search are dropped first, so after this
								// call the instance's fares are the Keynum entries of this reply.
								getData().cleanFares();
								// Each child of Keynum is parsed as a fare rule, not a full fare,
								// and wrapped in a new CAOrderTicketFareInfo that holds just that
								// one rule.
								Iterator<EmsNode> fares_elements = node.getChild("Keynum").iterator();
										
								while(fares_elements.hasNext()){
									CAOrderTicketFareInfo fare = new CAOrderTicketFareInfo();
									CAOrderTicketFareRule fare_rule = new CAOrderTicketFareRule();
									EmsNode fare_node = fares_elements.next();
									resolve(fare_rule,fare_node);
									fare.addRule(fare_rule);
									getData().addFare(fare);
								}
								
								// Total_Amount and Currency are stored as text; getOrderAmount and
								// thirdPartyOut later overwrite the same total.
								getData().setTotalAmount(node.getChildValue("Total_Amount", ""));
								getData().setCurrency(node.getChildValue("Currency", ""));
								
								// Paypal and Credit are read as flags: only a value equal to Y,
								// ignoring case, enables an option. An empty value disables it,
								// and a missing node throws into the catch.
								getData().setPaypalPayment(node.searchNodeByName("Paypal").getValue("").equalsIgnoreCase("Y") ? (true) : (false));
								getData().setCreditPayment(node.searchNodeByName("Credit").getValue("").equalsIgnoreCase("Y") ? (true) : (false));
								result.put("result", true);
							}else{
								result.put("result", false);    	
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  	
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
        }
		
		return result;
	}

	/**
	 * Creates the PNR in one call with CreateOnewayPNR. It sends the passenger fields combined as
	 * in updatePnr, the CRN stored by bookingOnewayFlt, the first departure and return fares, the
	 * first stored flights, and aTmpInfo's segments and rbd. Reply handling matches updatePnr, and
	 * the new Pnr is also stored on the card info.
	 */
	public HashMap<String,Object> createOnewayPNR(Context aContext,CAOrderTicketTmpInfo aTmpInfo,CAOrderTicketPaxPnr aInfo){
		String url = CIMobileServiceUrl.BOOKING_PAXPNR;
		// Unlike the other templates, this one starts with an XML declaration and puts the
		// operation in a default namespace instead of the tem prefix; the promotion, partner and
		// other extra fields are sent empty.
		String source = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><OlbSOAP xmlns=\"http://tempuri.org/\"><Username>%s</Username><Session_ID>%s</Session_ID><ClientProg>%s</ClientProg></OlbSOAP></soap:Header><soap:Body><CreateOnewayPNR xmlns=\"http://tempuri.org/\"><pData><pnrRecord></pnrRecord><crnName>%s</crnName><orddt>%s</orddt><pax_name>%s</pax_name><title>%s</title><birthday>%s</birthday><phone>%s</phone><email>%s</email><meal>%s</meal><dep_stn>%s</dep_stn><dfpNo>%s</dfpNo><waitingFlno></waitingFlno><promoCollect><PromoCode></PromoCode><PromoName></PromoName><Serail_no></Serail_no><Afntcode></Afntcode><Remark></Remark><OfferCode></OfferCode></promoCollect><partner></partner><eu_Contact></eu_Contact><skyTeamDFP></skyTeamDFP><diaperSz></diaperSz><keynum>%s</keynum><depFltNo>%s</depFltNo><retFltno>%s</retFltno><depDate>%s</depDate><retDate>%s</retDate><depSegment>%s</depSegment><retSegment>%s</retSegment><adult_no>%s</adult_no><child_no>%s</child_no><infant_no>%s</infant_no><rbd>%s</rbd><open>%s</open></pData><language>%s</language></CreateOnewayPNR></soap:Body></soap:Envelope>";

		// keynum is the Keynum value of the first departure fare, with the first return fare's
		// value added after a slash for a return trip; for example K1 and K2 give K1/K2. Both fare
		// lists are filled by getOnewayOnewayPriceByFlt, so that call must have succeeded first.
		String keynum = getData().getDepFare(0).getKeynumValue();
		if (getData().getContainsReturn()){
			keynum += "/" + getData().getRetFare(0).getKeynumValue();
		}
		
		// Flight numbers, dates and passenger counts come from the instance, while segments and
		// rbd come from aTmpInfo; the return flight and date are blank for a one-way trip.
		source = String.format(source, 
				USERNAME, getDeviceId(aContext), "PAXPNR",
				getData().getCrn(),
				aInfo.getOrderDate(),
				xmlEscape(combine("/","Pax_name",aInfo)),
				xmlEscape(combine("/","Title",aInfo)),
				xmlEscape(combine("/","Birthday",aInfo)),
				xmlEscape(combine("/","Phone",aInfo)),
				xmlEscape(combine("/","Email",aInfo)),
				xmlEscape(combine("/","Meal",aInfo)),
				aInfo.getDepartureAirportCode(),
				xmlEscape(combine("/","DfpNo",aInfo)), keynum,
				getData().getDepartureFlight(0).getCarrier(),
				getData().getContainsReturn() ? (getData().getReturnFlight(0).getCarrier()) : (""),
				getData().getDepartureDate(), getData().getContainsReturn() ? (getData().getReturnDate()) : (""),
				aTmpInfo.getDepartureSegment(), aTmpInfo.getReturnSegment(),
				getData().getAdultCount(), getData().getChildCount(), getData().getInfantCount(),
				aTmpInfo.getRbd(), "false", AppLanguage.getLanguageCodeType4(aContext));
		
		DebugLogger.println(TAG, "[createOnewayPNR] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/CreateOnewayPNR", source);   
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {
	        if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("CreateOnewayPNRResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[createOnewayPNR] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								// new pnr
								getData().getCardInfo().setPnr(node.getChildValue("Pnr",""));
								
								for(int i=0,len = aInfo.getMemberInfosSize();i<len;i++){
									DebugLogger.println(TAG, "[createOnewayPNR] "+ node.getChild("Pax_Info").getChild(i).toString());
									CAOrderTicketMemberInfo info = aInfo.getMemberInfo(i);
									resolve(info,node.getChild("Pax_Info").getChild(i));
									getData().addMemberInfo(info);
								}

								getData().cleanFares();
								
								Iterator<EmsNode> fares_elements = node.getChild("Keynum").iterator();
										
								while(fares_elements.hasNext()){
									CAOrderTicketFareInfo fare = new CAOrderTicketFareInfo();
									CAOrderTicketFareRule fare_rule = new CAOrderTicketFareRule();
									EmsNode fare_node = fares_elements.next();
									resolve(fare_rule,fare_node);
									fare.addRule(fare_rule);
									getData().addFare(fare);
								}
								
								getData().setTotalAmount(node.getChildValue("Total_Amount", ""));
								getData().setCurrency(node.getChildValue("Currency", ""));
								
								getData().setPaypalPayment(node.searchNodeByName("Paypal").getValue("").equalsIgnoreCase("Y") ? (true) : (false));
								getData().setCreditPayment(node.searchNodeByName("Credit").getValue("").equalsIgnoreCase("Y") ? (true) : (false));
								result.put("result", true);
							}else{
								result.put("result", false);   
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  
							}
						}else{
							result.put("result", false);  
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	    	}else{
	    		result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	    	}
        }
        
		return result;
	}

	/**
	 * Looks up a member account by number and password with GetDFPInfo on the DFP endpoint. On
	 * success it overwrites aInfo's number, card type, name, title, birthday, email and both
	 * phones with the reply's values.
	 */
	public HashMap<String,Object> getDFPInfo(Context aContext,CAOrderTicketMemberInfo aInfo){
		String url = CIMobileServiceUrl.BOOKING_DFP;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetDFPInfo><tem:ddata><tem:Dfpno>%s</tem:Dfpno><tem:DfpPwd>%s</tem:DfpPwd></tem:ddata><tem:language>%s</tem:language></tem:GetDFPInfo></soapenv:Body></soapenv:Envelope>";
		// Both credentials are escaped because they are free text placed inside elements. A null
		// value passes through xmlEscape unchanged, and %s renders it as the text null.
		source = String.format(source,  USERNAME, getDeviceId(aContext), "DFP",
				xmlEscape(aInfo.getDfpNumber()), xmlEscape(aInfo.getDfpPassword()),
				AppLanguage.getLanguageCodeType4(aContext));
		// the request carries the password, so only the member number is logged
		DebugLogger.println(TAG, "[getDFPInfo] request: dfp_no="+ aInfo.getDfpNumber());
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
        
        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/GetDFPInfo", source);   

        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {
        	if (response != null){	
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("GetDFPInfoResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[getDfpInfo] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								// Each field uses searchNodeByName, so a reply missing one of
								// these nodes throws into the catch after the fields before it
								// were already written to aInfo.
								aInfo.setDfpNumber(node.searchNodeByName("DFP_No").getValue(""));
								aInfo.setCardType(node.searchNodeByName("CardType").getValue(""));
								aInfo.setPaxName(node.searchNodeByName("Name").getValue(""));
								aInfo.setTitle(node.searchNodeByName("Title").getValue(""));
								aInfo.setBirthday(node.searchNodeByName("Birth").getValue(""));
								aInfo.setEmail(node.searchNodeByName("Mail").getValue(""));
								aInfo.setCallPhone(node.searchNodeByName("CellPhone").getValue(""));
								aInfo.setBussPhone(node.searchNodeByName("BussPhone").getValue(""));
								result.put("result", true);
							}else{
								result.put("result", false);     
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  	
							}
						}else{
							result.put("result", false);  
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);  
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	    	}else{
	    		result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	    	}
        }
        
		return result;		
	}

	/**
	 * Loads the stored member profile and returns its device_id with every hyphen removed; for
	 * example ab-12-cd becomes ab12cd. The result is sent as Session_ID in every request header.
	 * Without a device_id entry, getAsString returns null and the replace call throws.
	 */
	private Object getDeviceId(Context aContext){
		ContentValues cv = MemberProfileTable.loadMemberProfile(aContext);
		Iterator<String> iterator = cv.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			// Only the profile's key names are logged, not their values.
			DebugLogger.println(TAG, "[getDeviceId] profile field: " + key);
		}
		return cv.getAsString("device_id").replace("-", "");	 
	}

	/**
	 * Asks GetCreditCardToken on the payment endpoint for a token for the PNR and order date in
	 * aInfo and the instance's departure station. On success the token id is stored on the card
	 * info, where getCardInfo and issueTKTCredit send it.
	 */
	public HashMap<String,Object> getCreditCardToken(Context aContext,CAOrderTicketPayInfo aInfo){
		String url = CIMobileServiceUrl.BOOKING_PAYMENT;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetCreditCardToken><tem:inPNR>%s</tem:inPNR><tem:inOrderDate>%s</tem:inOrderDate><tem:inDepStn>%s</tem:inDepStn></tem:GetCreditCardToken></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "Payment",
				aInfo.getPaxPnr(),
				aInfo.getOrderDate(),
				getData().getDepartureAirportCode());
		
		DebugLogger.println(TAG, "[getCreditCardToken] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/GetCreditCardToken", source);  
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {
	        if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						// This reply is not compressed: fields are read directly from the
						// envelope's GetCreditCardTokenResponse node, with no unzip step and no
						// ErrCode check.
						node = node.searchNodeByName("GetCreditCardTokenResponse");
						if (node != null){
							DebugLogger.println(TAG, "[getCreditCardToken] response_node: "+ node);
							// The fallback for the result text is false, so only a
							// case-insensitive true counts as success. Any other answer gives the
							// generic message, because this reply path reads no error text.
							String getCreditCardTokenResult = node.searchNodeByName("GetCreditCardTokenResult").getValue("false");
							if (getCreditCardTokenResult.equalsIgnoreCase("true")){
								getData().getCardInfo().setTokenId(node.searchNodeByName("ioTokenId").getValue(""));
								result.put("result", true);
							}else{
								result.put("result", false);    	
								result.put("error_message", aContext.getString(R.string.unknown_msg));
							}
						}else{
							result.put("result", false);  
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	    	}else{
	    		result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	    	}		
        }
        	
		return result;
	}
	
	/**
	 * Fetches the card details stored for the card-info PNR and token id with GetCardInfo on the
	 * repayment endpoint, and copies type, number, expiry, holder and approval code into the card
	 * info.
	 */
	public HashMap<String,Object> getCardInfo(Context aContext){
		String url = CIMobileServiceUrl.BOOKING_REPAYMENT;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetCardInfo><tem:rData><tem:pnrRecord>%s</tem:pnrRecord><tem:tokenId>%s</tem:tokenId></tem:rData><tem:language>%s</tem:language></tem:GetCardInfo></soapenv:Body></soapenv:Envelope>";
		// The PNR and token id come from the card info, so a PNR-creating call and
		// getCreditCardToken must have stored them first.
		source = String.format(source, USERNAME, getDeviceId(aContext), "Repayment", getData().getCardInfo().getPnr(), getData().getCardInfo().getTokenId(), AppLanguage.getLanguageCodeType4(aContext));
		DebugLogger.println(TAG, "[getCardInfo] request: "+ source);
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/GetCardInfo", source);  

        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {       
	        if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){					
						node = node.searchNodeByName("GetCardInfoResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[getCardInfo] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								// Fields are written one by one, so a reply missing a later node
								// leaves the earlier ones already updated when the catch runs.
								getData().getCardInfo().setType(node.searchNodeByName("Card_Type").getValue(""));
								getData().getCardInfo().setNumber(node.searchNodeByName("Card_Num").getValue(""));
								getData().getCardInfo().setExpired(node.searchNodeByName("Card_Exp").getValue(""));
								getData().getCardInfo().setHoler(node.searchNodeByName("Card_Holder").getValue(""));
								getData().getCardInfo().setApproveCode(node.searchNodeByName("Approve_Code").getValue(""));
								result.put("result", true);
							}else{
								result.put("result", false);  
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  								
							}
						}else{
							result.put("result", false);  
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	    	}else{
	    		result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	    	}
        }
        
		return result;
	}
	
	/**
	 * Asks GetOrderAmount for the amount due on the card-info PNR and the instance's order date
	 * under the payment option in aPayment, then stores it as the instance's total amount.
	 */
	public HashMap<String,Object> getOrderAmount(Context aContext, String aPayment){
		String url = CIMobileServiceUrl.BOOKING_ORDER;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetOrderAmount><tem:aData><tem:pnrRecord>%s</tem:pnrRecord><tem:orddt>%s</tem:orddt></tem:aData><tem:paymentvalue>%s</tem:paymentvalue><tem:language>%s</tem:language></tem:GetOrderAmount></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "Order",
				getData().getCardInfo().getPnr(),
				getData().getOrderDate(),
				aPayment, AppLanguage.getLanguageCodeType4(aContext));
		DebugLogger.println(TAG, "[getOrderAmount] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/GetOrderAmount", source);     
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
	    else
	    {	        
	        if (response != null){
	        	try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){								
						node = node.searchNodeByName("GetOrderAmountResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[getOrderAmount] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							
							if (error_code_node == null){		
								String after_discount = node.searchNodeByName("After_Discount").getValue("");
								String total_discount = node.searchNodeByName("Total_Discount").getValue("");
								// With a discount the stored total is the after-discount text and
								// the discount text joined by a hyphen; for example After_Discount
								// 1000 and Total_Discount 200 give 1000-200, while an empty
								// Total_Discount leaves just 1000. No arithmetic is done on either
								// text.
								if (total_discount.length() > 0){
									getData().setTotalAmount(after_discount + "-" + total_discount);
								}else{
									getData().setTotalAmount(after_discount);
								}
								result.put("result", true);
							}else{
								result.put("result", false);     
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  							
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	    	}else{
	    		result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	    	}
	    }
		
		return result;
	}
	

	/**
	 * Issues tickets with IssueTKTCredit for the card-info PNR, holder and token id, signed with
	 * generateZip(getData()). On success it appends each ticket number and issued flight to the
	 * instance and refreshes the card details from the reply.
	 */
	public HashMap<String,Object> issueTKTCredit(Context aContext, String aPayment){
		String url = CIMobileServiceUrl.BOOKING_TKTING;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:IssueTKTCredit><tem:IData><tem:pnrRecord>%s</tem:pnrRecord><tem:orddt>%s</tem:orddt><tem:payBillName>%s</tem:payBillName><tem:zip>%s</tem:zip><tem:tokenID>%s</tem:tokenID></tem:IData><tem:language>%s</tem:language><tem:paymentValue>%s</tem:paymentValue><tem:issueBank></tem:issueBank></tem:IssueTKTCredit></soapenv:Body></soapenv:Envelope>";
		// generateZip reads the card-info PNR and holder and the departure date at this moment, so
		// the values stored by the PNR and card-info calls feed the hash.
		source = String.format(source, USERNAME, getDeviceId(aContext), "Tkting",
				getData().getCardInfo().getPnr(),
				getData().getOrderDate(),
				getData().getCardInfo().getHoler(),
				generateZip(getData()),
				getData().getCardInfo().getTokenId(),
				AppLanguage.getLanguageCodeType4(aContext),
				aPayment);
		DebugLogger.println(TAG, "[IssueTKTCredit] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/IssueTKTCredit", source);  
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {        
			if (response != null){
				try{			
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("IssueTKTCreditResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[issueTKTCredit] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							
							if (error_code_node == null){	
								// Each child of Tkt_Info is one ticket number, added in reply
								// order; tickets from earlier calls are not cleared here.
								for (Iterator<EmsNode> iter = node.getChild("Tkt_Info").iterator(); iter.hasNext();) {  
									getData().addTicketNumber(iter.next().getValue(""));
								}							
								
								for (Iterator<EmsNode> iter = node.getChild("Flt_Info").iterator(); iter.hasNext();) {  
									CAOrderTicketFlightInfo flight_info = new CAOrderTicketFlightInfo();
									resolve(flight_info, iter.next());
									getData().addFlightInfo(flight_info);
								}							
								
								// These card fields are read without presence checks, so a reply
								// lacking one ends in the catch after tickets and flights were
								// already added.
								getData().getCardInfo().setType(node.searchNodeByName("Card_Type").getValue(""));
								getData().getCardInfo().setNumber(node.searchNodeByName("Card_Num").getValue(""));
								getData().getCardInfo().setExpired(node.searchNodeByName("Card_Exp").getValue(""));
								getData().getCardInfo().setHoler(node.searchNodeByName("Card_Holder").getValue(""));
								getData().getCardInfo().setApproveCode(node.searchNodeByName("Approve_Code").getValue(""));
								result.put("result", true);	
							}else{
								result.put("result", false);     
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  								
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	    	}else{
	    		result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	    	}
	    }

		return result;
	}

	/**
	 * Starts a third-party payment with ThirdPartyOut. It sends the same PNR, holder, zip and
	 * token id as issueTKTCredit plus the fixed issueBank value PPL. On success it stores the
	 * amount as getOrderAmount does and keeps the returned Order_ID in the card info's token id
	 * field.
	 */
	public HashMap<String,Object> thirdPartyOut(Context aContext, String aPayment){
		String url = CIMobileServiceUrl.BOOKING_TKTING;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:ThirdPartyOut><tem:IData><tem:pnrRecord>%s</tem:pnrRecord><tem:orddt>%s</tem:orddt><tem:payBillName>%s</tem:payBillName><tem:zip>%s</tem:zip><tem:tokenID>%s</tem:tokenID></tem:IData><tem:language>%s</tem:language><tem:paymentValue>%s</tem:paymentValue><tem:issueBank>%s</tem:issueBank></tem:ThirdPartyOut></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "Tkting",
				getData().getCardInfo().getPnr(),
				getData().getOrderDate(),
				getData().getCardInfo().getHoler(),
				generateZip(getData()),
				getData().getCardInfo().getTokenId(),
				AppLanguage.getLanguageCodeType4(aContext),
				aPayment,
				"PPL");
		DebugLogger.println(TAG, "[thirdPartyOut] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
        
        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/ThirdPartyOut", source);  
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {        
			if (response != null){
				try{			
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("ThirdPartyOutResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[thirdPartyOut] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							
							if (error_code_node == null){	
								String after_discount = node.searchNodeByName("After_Discount").getValue("");
								String total_discount = node.searchNodeByName("Total_Discount").getValue("");
								if (total_discount.length() > 0){
									getData().setTotalAmount(after_discount + "-" + total_discount);
								}else{
									getData().setTotalAmount(after_discount);
								}
								
								// Order_ID overwrites the token id, and thirdPartyIssue sends that
								// field back as orderId, so thirdPartyOut has to run first.
								getData().getCardInfo().setTokenId(node.searchNodeByName("Order_ID").getValue(""));
								
								result.put("result", true);	
							}else{
								result.put("result", false);     
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  								
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	    	}else{
	    		result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	    	}
		}
		
		return result;
	}
	

	/**
	 * Completes a third-party payment with ThirdPartyIssue and, on success, records tickets and
	 * flights as issueTKTCredit does.
	 */
	public HashMap<String,Object> thirdPartyIssue(Context aContext, String aPayment){
		String url = CIMobileServiceUrl.BOOKING_TKTING;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:ThirdPartyIssue><tem:IData><tem:orderId>%s</tem:orderId><tem:orderStatus>%s</tem:orderStatus><tem:orderInx>%s</tem:orderInx></tem:IData><tem:language>%s</tem:language><tem:paymentValue>%s</tem:paymentValue><tem:issueBank>%s</tem:issueBank></tem:ThirdPartyIssue></soapenv:Body></soapenv:Envelope>";
		// orderId, orderStatus and orderInx are taken from the card info's token id, holder and
		// type getters respectively, and issueBank is the fixed value PPL.
		source = String.format(source, USERNAME, getDeviceId(aContext), "Tkting",
				getData().getCardInfo().getTokenId(),
				getData().getCardInfo().getHoler(),
				getData().getCardInfo().getType(),
				AppLanguage.getLanguageCodeType4(aContext),
				aPayment, "PPL");
		DebugLogger.println(TAG, "[thirdPartyIssue] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/ThirdPartyIssue", source);    
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {        
		
			if (response != null){
				try{			
					node = EmsReader.readXmlFromString(response);
					if (node != null){								
						node = node.searchNodeByName("ThirdPartyIssueResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "[thirdPartyIssue] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							
							if (error_code_node == null){	
								for (Iterator<EmsNode> iter = node.getChild("Tkt_Info").iterator(); iter.hasNext();) {  
									getData().addTicketNumber(iter.next().getValue(""));
								}							
								
								for (Iterator<EmsNode> iter = node.getChild("Flt_Info").iterator(); iter.hasNext();) {  
									CAOrderTicketFlightInfo flight_info = new CAOrderTicketFlightInfo();
									resolve(flight_info, iter.next());
									getData().addFlightInfo(flight_info);
								}							
								
								// Each card field is copied only when its node is present, so
								// values already on the card info survive a reply that omits them.
								if (node.searchNodeByName("Card_Type") != null){
									getData().getCardInfo().setType(node.searchNodeByName("Card_Type").getValue(""));
								}
								
								if (node.searchNodeByName("Card_Num") != null){
									getData().getCardInfo().setNumber(node.searchNodeByName("Card_Num").getValue(""));
								}
								
								if (node.searchNodeByName("Card_Exp") != null){
									getData().getCardInfo().setExpired(node.searchNodeByName("Card_Exp").getValue(""));
								}
								
								if (node.searchNodeByName("Card_Holder") != null){
									getData().getCardInfo().setHoler(node.searchNodeByName("Card_Holder").getValue(""));
								}
								
								if (node.searchNodeByName("Approve_Code") != null){
									getData().getCardInfo().setApproveCode(node.searchNodeByName("Approve_Code").getValue(""));
								}
								
								result.put("result", true);	
	
							}else{
								result.put("result", false);     
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());  								
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	    	}else{
	    		result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	    	}
		}
		
		return result;
	}


	
	/**
	 * Supplies the zip field for issueTKTCredit and thirdPartyOut. Hyphens are stripped from the
	 * joined string and it is upper-cased before hashing; the hash text is then upper-cased as
	 * well.
	 */
	private Object generateZip(CAOrderTicketInstance aData){
		// SHA-256 of PNR + card holder + departure date + OT ID

		CAOrderTicketInstance instance = aData;
		String pnr = instance.getCardInfo().getPnr();
		// Example: PNR p1, holder a-b and departure date d2 join with USERNAME into p1a-bd2
		// followed by USERNAME, which the next line turns into P1ABD2 followed by the upper-cased
		// USERNAME before hashing.
		String val = pnr + instance.getCardInfo().getHoler() + instance.getDepartureDate() + USERNAME;

		return SHA256HashCode.hash(val.replace("-", "").toUpperCase()).toUpperCase();
	}

	/**
	 * Copies one passenger's price lines (name, fare, discount, after-discount amount, tax and
	 * subtotal) from a Pax_Info child, with "" as the fallback for each.
	 */
	private void resolve(CAOrderTicketMemberInfo aInfo, EmsNode aNode){
		aInfo.setPaxName( aNode.getChildValue("Pax_Name", "") );
		aInfo.setFare( aNode.getChildValue("Fare", "") );
		aInfo.setDiscount( aNode.getChildValue("Discount", "") );
		aInfo.setAfterDiscount( aNode.getChildValue("After_Discount", "") );
		aInfo.setTax( aNode.getChildValue("Tax", "") );
		aInfo.setSubTotal( aNode.getChildValue("Sub_Total", "") );
	}
	
	/**
	 * Supplies the zip field for the PAXPNR requests tmpPnr and bookingOnewayFlt.
	 */
	private Object generateZip(CAOrderTicketTmpInfo aInfo){
		// SHA-256 of first flight number + departure segment + keynum + departure date + OT ID
		String departureFlightNumber = aInfo.getFirstFlightNumber();
		// For multi-leg values only the text before the first slash is kept; for example F1/F2
		// becomes F1, and segment and date are trimmed the same way. The flight number, segment
		// and date getters must return non-null values, or contains throws.
		if (departureFlightNumber.contains("/")){
			String [] tmp_dep_flno_array = departureFlightNumber.split("/");
			departureFlightNumber = tmp_dep_flno_array[0];
		}
		
		String departureSegment = aInfo.getDepartureSegment();
		if (departureSegment.contains("/")){
			String [] tmp_dep_segment_array = departureSegment.split("/");
			departureSegment = tmp_dep_segment_array[0];
		}
		
		String departureDate = aInfo.getDepartureDate();
		if (departureDate.contains("/")){
			String [] tmp_dep_date_array = departureDate.split("/");
			departureDate = tmp_dep_date_array[0];
		}
		
		// keynum is used whole, without slash trimming. Example: flight F1, segment S1, keynum k-9
		// and date D1 give F1S1k-9D1 followed by USERNAME, which the next line turns into F1S1K9D1
		// plus USERNAME.
		String val =  departureFlightNumber+
				departureSegment+
				aInfo.getKeynum()+
				departureDate+
				USERNAME;
		// The pre-hash string is logged below, so the exact hash input can be compared when a zip
		// value is rejected.
		val = val.replace("-", "").toUpperCase();
		DebugLogger.println(TAG, "[generateZip] before encode: "+ val);
		return SHA256HashCode.hash(val).toUpperCase();
	}
	
	/**
	 * Copies the dates, price, status, lowest price and currency text of one Cell node; X and Y
	 * are set by the caller before this runs.
	 */
	private void resolve(CAOrderTicketCalendarCell aCell, EmsNode aNode){
		aCell.setDepartureDate(aNode.getChildValue("Dep_Date", ""));
		aCell.setReturnDate(aNode.getChildValue("Ret_Date", ""));
		aCell.setPrice(aNode.getChildValue("Price", ""));
		aCell.setStatus(aNode.getChildValue("Status", ""));
		aCell.setLowerPrice(aNode.getChildValue("Lower_Price", ""));
		aCell.setCurrency(aNode.getChildValue("Currency", ""));
	}
	
	/**
	 * Fills a fare option from one Keynum node: its Value attribute, the price and allowance
	 * texts, ordered RBD and Basis lists for each direction, adult and child fare breakdowns, and
	 * one fare rule.
	 */
	private void resolve(CAOrderTicketFareInfo fare, EmsNode keynum){	
		
		// The raw node is kept on the fare, so later code can read fields not copied here.
		fare.setEmsNode(keynum);
		
		// The Value attribute becomes the keynum that createOnewayPNR later joins with a slash for
		// a return trip.
		fare.setKeynumValue(keynum.getAttribute("Value", ""));
		fare.setSubTotal(keynum.getChildValue("Sub_Total", ""));
		fare.setYq(keynum.getChildValue("YQ", ""));
		fare.setYr(keynum.getChildValue("YR", ""));
		fare.setTax(keynum.getChildValue("Tax_And_Q", ""));
		fare.setVia(keynum.getChildValue("VIA", ""));
		fare.setCurrency(keynum.getChildValue("Currency", ""));
		fare.setUpGrade(keynum.getChildValue("UPGrade", ""));
		fare.setDepSetAllow(keynum.getChildValue("Dep_Set_Allow", ""));
		fare.setRetSetAllow(keynum.getChildValue("Ret_Set_Allow", ""));
		
		// Depart and Return are optional, since getChild returns null when a child is missing. RBD
		// and Basis children, compared without case, are appended to separate lists in reply
		// order; other children are skipped.
		EmsNode Depart = keynum.getChild("Depart");
		if (Depart != null){
			for (Iterator<EmsNode> depart_it = Depart.iterator(); depart_it.hasNext();) {
				EmsNode depart_object = depart_it.next();
				if (depart_object.getName().equalsIgnoreCase("RBD")){
					String depart_rbd = depart_object.getValue("");
					fare.addDepartureRbd(depart_rbd);
				}else if (depart_object.getName().equalsIgnoreCase("Basis")){
					String depart_basis = depart_object.getValue("");
					fare.addDepartureBasis(depart_basis);
				}
			}
		}
		
		EmsNode Return = keynum.getChild("Return");
		if (Return != null){
			for (Iterator<EmsNode> return_it = Return.iterator(); return_it.hasNext();) {
				EmsNode return_object = return_it.next();
				if (return_object.getName().equalsIgnoreCase("RBD")){
					String depart_rbd = return_object.getValue("");
					fare.addReturnRbd(depart_rbd);
				}else if (return_object.getName().equalsIgnoreCase("Basis")){
					String depart_basis = return_object.getValue("");
					fare.addReturnBasis(depart_basis);
				}
			}
		}
		
		// resolve(CAOrderTicketFare, ...) returns without changes when the node is null, so a fare
		// without a Child_Fare breakdown keeps whatever the object already held.
		resolve(fare.getAdultFare(), keynum.getChild("Adult_Fare"));
		resolve(fare.getChildFare(), keynum.getChild("Child_Fare"));
		
	 	// Fare_Rule is required: resolve(CAOrderTicketFareRule, ...) dereferences its children at
	 	// once, so a Keynum without it throws into the caller's catch.
	 	CAOrderTicketFareRule rule = new CAOrderTicketFareRule();
	 	resolve(rule, keynum.getChild("Fare_Rule"));
	 	fare.addRule(rule);
	}

	/**
	 * Copies one fare rule. Book_Cabin and Refund are each read twice, once as their Value
	 * attribute and once as element text, into separate fields. The Book_Cabin and Refund children
	 * must exist, and the Total text is stored as the segment.
	 */
	private void resolve(CAOrderTicketFareRule aRule, EmsNode aNode){
		aRule.setBookCabin(aNode.getChild("Book_Cabin").getAttribute("Value", ""));
		// Book_Rbd is passed on as a node, not as text, leaving its parsing to the rule object.
		aRule.setBookRbd(aNode.getChild("Book_Rbd"));
		aRule.setRefund(aNode.getChild("Refund").getAttribute("Value", ""));
		aRule.setSegment(aNode.getChildValue("Total", ""));
		aRule.setTrip(aNode.getChildValue("Trip", ""));
		aRule.setAdultSale(aNode.getChildValue("Adult_sale", ""));
		aRule.setChildSale(aNode.getChildValue("Child_sale", ""));
		aRule.setSalePeriod(aNode.getChildValue("Sale_Period", ""));
		aRule.setNop(aNode.getChildValue("Nop", ""));
		aRule.setAdvbkgd(aNode.getChildValue("ADVBKGD"));
		aRule.setDepPeriod(aNode.getChildValue("Dep_Period"));
		aRule.setMinDate(aNode.getChildValue("Min_Date", ""));
		aRule.setMaxDate(aNode.getChildValue("Max_Date", ""));
		aRule.setMinMon(aNode.getChildValue("Min_Mon", ""));
		aRule.setMaxMon(aNode.getChildValue("Max_Mon", ""));
		aRule.setDepDate(aNode.getChildValue("Dep_Date"));
		aRule.setNotAvailableAfter(aNode.getChildValue("Not_Valid_After", ""));
		aRule.setBookCabinValue(aNode.getChildValue("Book_Cabin", ""));
		aRule.setMileAcc(aNode.getChildValue("Mile_Acc", ""));
		aRule.setRouteChg(aNode.getChildValue("Route_Chg", ""));
		aRule.setEndorChg(aNode.getChildValue("Endor_Chg", ""));
		aRule.setRefundValue(aNode.getChildValue("Refund", ""));
		aRule.setOther(aNode.getChildValue("Other", ""));
		aRule.setAllowOW(aNode.getChildValue("AllowOW", ""));
		aRule.setAllowCD(aNode.getChildValue("AllowCD", ""));
		
		// Limit is optional. DPFlt_Limit and RTFlt_Limit entries accumulate in order, while
		// Dep_Dow and Ret_Dow are set each time one appears, so the last one read is the value the
		// rule is left with.
		EmsNode limit = aNode.getChild("Limit");
		if (limit != null){
			for (Iterator<EmsNode> limit_it = limit.iterator(); limit_it.hasNext();){
				EmsNode limit_object = limit_it.next();
				if (limit_object.getName().equalsIgnoreCase("DPFlt_Limit")){
					String dep_limit = limit_object.getValue("");
					aRule.addDepLimit(dep_limit);
				}else if (limit_object.getName().equalsIgnoreCase("RTFlt_Limit")){
					String ret_limit = limit_object.getValue("");
					aRule.addRetLimit(ret_limit);
				}else if (limit_object.getName().equalsIgnoreCase("Dep_Dow")){
					aRule.setDepDow(limit_object.getValue(""));
				}else if(limit_object.getName().equalsIgnoreCase("Ret_Dow")){
					aRule.setRetDow(limit_object.getValue(""));
				}
			}
		}
	}

	/**
	 * Fills an adult or child fare breakdown; a null node leaves aFare untouched. A breakdown
	 * without Tax_Detail throws on the iterator call, before any details are cleared.
	 */
	private void resolve(CAOrderTicketFare aFare, EmsNode aNode){
		if (aNode != null){
			aFare.setTotal(aNode.getChildValue("Total"));
			aFare.setValue(aNode.getChildValue("Value"));
			aFare.setTax(aNode.getChildValue("Tax"));
			Iterator<EmsNode> iter = aNode.getChild("Tax_Detail").iterator();
			// Details are cleared before the Tax_Detail children are added, so parsing the same
			// fare again does not duplicate them.
			aFare.cleanDetails();
			for (; iter.hasNext();){
				CAOrderTicketTaxDetail detail = new CAOrderTicketTaxDetail();
				reslove(detail,iter.next());
				aFare.addDetail(detail);
			}
		}
	}
	
	/**
	 * Copies the item code, description and amount text of one Tax_Detail child.
	 */
	private void reslove(CAOrderTicketTaxDetail aDetail, EmsNode aNode){
		aDetail.setItem(aNode.getChildValue("Tax_Item"));
		aDetail.setDescription(aNode.getChildValue("Tax_Descript"));
		aDetail.setAmount(aNode.getChildValue("Tax_amount"));
	}

	/**
	 * Decodes the Base64 text with Base64.DEFAULT and wraps the bytes in a GZIPInputStream. That
	 * constructor reads the gzip header at once, so non-gzip data fails here with an IOException,
	 * which the request's catch reports as the generic error. The whole encoded payload is logged
	 * first.
	 */
	private InputStream unzip(String response) throws IOException{
		DebugLogger.println(TAG, "[unzip] response: "+ response);
		byte[] bytes = Base64.decode(response, Base64.DEFAULT);  
		InputStream gz = null;
		gz = new GZIPInputStream(new ByteArrayInputStream(bytes));

		return gz;		    			    	
	}
	
	/**
	 * Performs only the Base64 step of unzip and returns the compressed bytes without inflating
	 * them.
	 */
	private byte[] unzip2(String response) throws IOException{
		DebugLogger.println(TAG, "[unzip2] response: "+ response);
		byte[] bytes = Base64.decode(response, Base64.DEFAULT);  
		return bytes;
	}
	

	
	/**
	 * TextUtils.htmlEncode replaces characters that XML treats specially, such as & and <, with
	 * entities; null is returned as null.
	 */
	private static String xmlEscape(String aValue){
		return aValue == null ? null : TextUtils.htmlEncode(aValue);
	}

	/**
	 * Builds the value of one per-passenger request field from aParams' members: for the targets
	 * Pax_name, Birthday, Title, Phone, Email, Meal and DfpNo it reads that field of each member.
	 * Any other target gives an empty string.
	 */
	private String combine(String aGlue, String aTarget, CAOrderTicketPaxPnr aParams){
		if (aTarget.equals("Pax_name")){
			// With exactly one member the field is returned directly, so a null field stays null
			// instead of becoming the text null, as StringBuilder.append would render it.
			if (1 == aParams.getMemberInfosSize()){
				return aParams.getMemberInfo(0).getPaxName();
			}
		}else if (aTarget.equals("Birthday")){
			if (1 == aParams.getMemberInfosSize()){
				return aParams.getMemberInfo(0).getBirthday();
			}
		}else if (aTarget.equals("Title")){
			if (1 == aParams.getMemberInfosSize()){
				return aParams.getMemberInfo(0).getTitle();
			}
		}else if (aTarget.equals("Phone")){
			if (1 == aParams.getMemberInfosSize()){
				// Phone falls back to the business phone when the mobile phone is null or only
				// blanks; the joined case below applies the same rule to each member.
				return (aParams.getMemberInfo(0).getCallPhone() == null || aParams.getMemberInfo(0).getCallPhone().trim().equals("")) ? aParams.getMemberInfo(0).getBussPhone() : aParams.getMemberInfo(0).getCallPhone();
			}
		}else if (aTarget.equals("Email")){
			if (1 == aParams.getMemberInfosSize()){
				return aParams.getMemberInfo(0).getEmail();
			}
		}else if (aTarget.equals("Meal")){
			if (1 == aParams.getMemberInfosSize()){
				return aParams.getMemberInfo(0).getMeal();
			}
		}else if (aTarget.equals("DfpNo")){
			if (1 == aParams.getMemberInfosSize()){
				return aParams.getMemberInfo(0).getDfpNumber();
			}
		}
		
		// Reached with zero members or with two or more; zero members yields an empty string.
		StringBuilder result = new StringBuilder();

		if (aTarget.equals("Pax_name")){
			// The glue goes before every member except the first; for example names A, B and C
			// with a slash as glue become A/B/C.
			for(int i=0,len=aParams.getMemberInfosSize();i<len;i++){
				if (i != 0){
					result.append(aGlue);
				}
				result.append(aParams.getMemberInfo(i).getPaxName());
			}
		}else if (aTarget.equals("Birthday")){
			for(int i=0,len=aParams.getMemberInfosSize();i<len;i++){
				if (i!=0){
					result.append(aGlue);
				}
				result.append(aParams.getMemberInfo(i).getBirthday());
			}
		}else if (aTarget.equals("Title")){
			for(int i=0,len=aParams.getMemberInfosSize();i<len;i++){
				if (i!=0){
					result.append(aGlue);
				}
				result.append(aParams.getMemberInfo(i).getTitle());
			}
		}else if (aTarget.equals("Phone")){
			for(int i=0,len=aParams.getMemberInfosSize();i<len;i++){
				if (i!=0){
					result.append(aGlue);
				}
				String call_phone = aParams.getMemberInfo(i).getCallPhone();
				// A blank mobile phone such as three spaces counts as missing, so that member's
				// business phone is appended in its place.
				if (call_phone == null || call_phone.trim().equals("")){
					result.append(aParams.getMemberInfo(i).getBussPhone());
				}else{
					result.append(call_phone);	
				}				
			}
		}else if (aTarget.equals("Email")){
			for(int i=0,len=aParams.getMemberInfosSize();i<len;i++){
				if (i != 0){
					result.append(aGlue);
				}
				result.append(aParams.getMemberInfo(i).getEmail());
			}
		}else if (aTarget.equals("Meal")){
			for(int i=0,len=aParams.getMemberInfosSize();i<len;i++){
				if (i != 0){
					result.append(aGlue);
				}
				result.append(aParams.getMemberInfo(i).getMeal());
			}
		}else if (aTarget.equals("DfpNo")){
			for(int i=0,len=aParams.getMemberInfosSize();i<len;i++){
				if (i != 0){
					result.append(aGlue);
				}
				result.append(aParams.getMemberInfo(i).getDfpNumber());
			}
		}
			
		return result.toString();
	}

	/**
	 * Loads the departure and arrival station lists with OlbItinerary and saves them as DEP and
	 * ARR rows of the itinerary table in RuntimeDatabase. Besides result, the map may hold
	 * ojLinkValid, taken from the Value attribute of ojLinkValid/oj.
	 */
	public HashMap<String,Object> olbItinerary(Context aContext, String aLanguage){
		String url = CIMobileServiceUrl.BOOKING_ITINERARY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:OlbItinerary><tem:iData><tem:partner></tem:partner><tem:promoCollect><tem:PromoCode></tem:PromoCode><tem:PromoName></tem:PromoName><tem:Serail_no></tem:Serail_no><tem:Afntcode></tem:Afntcode><tem:Remark></tem:Remark><tem:OfferCode></tem:OfferCode></tem:promoCollect><tem:top5></tem:top5></tem:iData><tem:language>%s</tem:language><tem:stopoption>non_stopover</tem:stopoption><tem:open>non_open</tem:open></tem:OlbItinerary></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "Itinerary",
				AppLanguage.getLanguageCodeType4(aContext));
		DebugLogger.println(TAG, "[OlbItinerary] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
        
        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/OlbItinerary", source); 
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {
	        if (response != null){
	        	try{	        		
					node = EmsReader.readXmlFromString(response);	
					if (node != null){
						node = node.searchNodeByName("OlbItineraryResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(unzip(response));
							DebugLogger.println(TAG, "[OlbItinerary] response_node: "+ node);
							// Station replies signal failure with an ErrMsg node instead of
							// ErrCode, and its text is returned directly as error_message instead
							// of the generic message.
							EmsNode error_code_node = node.searchNodeByName("ErrMsg");
							if (error_code_node == null){
								EmsNode ojLinkValid = node.getChild("ojLinkValid");
								// ojLinkValid must be a direct child of the inner root, or
								// getChild is called on null and the catch runs; oj and its Value
								// attribute are both checked before use.
								if (ojLinkValid.getChild("oj") != null && ojLinkValid.getChild("oj").getAttribute("Value") != null){
									result.put("ojLinkValid", ojLinkValid.getChild("oj").getAttribute("Value"));
								}
								
								EmsNode stn_list = node.getChild("Departure_Stn");
								if (stn_list != null){
									// cleanStn for DEP runs before the first saveStn, so it takes
									// effect even if a later station fails to parse or save.
									RuntimeDatabase.getInstance(aContext).getOlbItineraryTable().cleanStn("DEP");
									for (Iterator<EmsNode> iter = stn_list.iterator(); iter.hasNext();){
										EmsNode stn_node = iter.next();
										String STNCODE = stn_node.getChildValue("Stn");
										String CONTINENT = stn_node.getChildValue("Continent");
										String STNNAME = stn_node.getChildValue("Name");
										DebugLogger.println(TAG, "[OlbItinerary] "+ stn_node.toString());
										RuntimeDatabase.getInstance(aContext).getOlbItineraryTable().saveStn("DEP", STNCODE, STNNAME, CONTINENT);
									}
									result.put("result", true);
								}else{
									result.put("result", false);      
									result.put("error_message", aContext.getString(R.string.unknown_msg));
								}
								
								// The arrival block writes result after the departure block, so
								// the value left in the map is the one the Arrival_Stn branch set.
								stn_list = node.getChild("Arrival_Stn");
								if (stn_list != null){
									RuntimeDatabase.getInstance(aContext).getOlbItineraryTable().cleanStn("ARR");
									for (Iterator<EmsNode> iter = stn_list.iterator(); iter.hasNext();){
										EmsNode stn_node = iter.next();
										String STNCODE = stn_node.getChildValue("Stn");
										String CONTINENT = stn_node.getChildValue("Continent");
										String STNNAME = stn_node.getChildValue("Name");
										DebugLogger.println(TAG, "[OlbItinerary] "+ stn_node.toString());
										RuntimeDatabase.getInstance(aContext).getOlbItineraryTable().saveStn("ARR", STNCODE, STNNAME, CONTINENT);
									}
									result.put("result", true);
								}else{
									result.put("result", false);      
									result.put("error_message", aContext.getString(R.string.unknown_msg));
								}
							}else{
								String error_message = error_code_node.getValue();
								result.put("result", false);      
								result.put("error_message", error_message);
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
				}catch(Throwable aThrowable){
	 				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
				}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
        }
        
		return result;
	}

	/**
	 * Fetches stations for aDepStn with GetGroupStn. Each direct child of the inner root is stored
	 * as a DEP row of the group station table, after cleanStn for DEP has run on that table.
	 */
	public HashMap<String,Object> getGroupStn(Context aContext, String aLanguage, String aDepStn){
		String url = CIMobileServiceUrl.BOOKING_ITINERARY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetGroupStn><tem:depStn>%s</tem:depStn><tem:language>%s</tem:language></tem:GetGroupStn></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "Itinerary",
				aDepStn,
				AppLanguage.getLanguageCodeType4(aContext));
		DebugLogger.println(TAG, "[getGroupStn] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();

        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/GetGroupStn", source); 
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {
	        if (response != null){
	        	try{		        		
					node = EmsReader.readXmlFromString(response);	
					if (node != null){
						node = node.searchNodeByName("GetGroupStnResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(unzip(response));
							DebugLogger.println(TAG, "[getGroupStn] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrMsg");
							if (error_code_node == null){
								EmsNode stn_list = node;
								// Every child of the root is treated as a station, with Stn,
								// Continent and Name read through the single-argument
								// getChildValue.
								RuntimeDatabase.getInstance(aContext).getGroupStnTable().cleanStn("DEP");
								for (Iterator<EmsNode> iter = stn_list.iterator(); iter.hasNext();){
									EmsNode stn_node = iter.next();
									String STNCODE = stn_node.getChildValue("Stn");
									String CONTINENT = stn_node.getChildValue("Continent");
									String STNNAME = stn_node.getChildValue("Name");
									DebugLogger.println(TAG, "[getGroupStn] "+ stn_node.toString());
									RuntimeDatabase.getInstance(aContext).getGroupStnTable().saveStn("DEP", STNCODE, STNNAME, CONTINENT);
								}
								result.put("result", true);
							}else{
								String error_message = error_code_node.getValue();
								result.put("result", false);      
								result.put("error_message", error_message);
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
				}catch(Throwable aThrowable){
	 				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
				}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
        }
        
		return result;		
	}
	
	/**
	 * Fetches final stations for the aDepStn and aFirstStn pair with GetFinalStn and stores them
	 * as ARR rows of the final station table after cleanStn for ARR. Parsing and error handling
	 * follow getGroupStn.
	 */
	public HashMap<String,Object> getFinalStn(Context aContext, String aLanguage, String aDepStn, String aFirstStn){
		String url = CIMobileServiceUrl.BOOKING_ITINERARY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><tem:GetFinalStn><tem:depStn>%s</tem:depStn><tem:firstStn>%s</tem:firstStn><tem:language>%s</tem:language></tem:GetFinalStn></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "Itinerary",
				aDepStn, aFirstStn,
				AppLanguage.getLanguageCodeType4(aContext));
		DebugLogger.println(TAG, "[getFinalStn] request: "+ source);
		
		EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
       
        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/GetFinalStn", source); 
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {
	        if (response != null){
	        	try{		        		
					node = EmsReader.readXmlFromString(response);	
					if (node != null){
						node = node.searchNodeByName("GetFinalStnResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(unzip(response));
							DebugLogger.println(TAG, "[getFinalStn] response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrMsg");
							if (error_code_node == null){
								EmsNode stn_list = node;
								RuntimeDatabase.getInstance(aContext).getFinalStnTable().cleanStn("ARR");
								for (Iterator<EmsNode> iter = stn_list.iterator(); iter.hasNext();){
									EmsNode stn_node = iter.next();
									String STNCODE = stn_node.getChildValue("Stn");
									String CONTINENT = stn_node.getChildValue("Continent");
									String STNNAME = stn_node.getChildValue("Name");
									DebugLogger.println(TAG, "[getGroupStn] "+ stn_node.toString());
									RuntimeDatabase.getInstance(aContext).getFinalStnTable().saveStn("ARR", STNCODE, STNNAME, CONTINENT);
								}
								result.put("result", true);
							}else{
								String error_message = error_code_node.getValue();
								result.put("result", false);      
								result.put("error_message", error_message);
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
				}catch(Throwable aThrowable){
	 				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
				}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }
		}
		
		return result;		
	}

	/**
	 * Searches with searchBy set to ByPrice.
	 */
	public HashMap<String,Object> getOnewayOnewayPriceByFlt(Context aContext, boolean aFlightNumber){
		return this.getOnewayOnewayPriceByFlt(aContext, "ByPrice", aFlightNumber);
	}

	/**
	 * Searches fares per direction with GetOnewayOnewayPriceByFlt. With aFlightNumber false it
	 * also appends the returned flight sets; with it true it sends the carriers of the first
	 * stored flights and reads only fares. Departure-direction fares go to addDepFare and
	 * return-direction fares to addRetFare, which createOnewayPNR reads.
	 */
	public HashMap<String,Object> getOnewayOnewayPriceByFlt(Context aContext, String aSearchBy, boolean aFlightNumber){
		String url = CIMobileServiceUrl.BOOKING_QUERY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><OlbSOAP xmlns=\"http://tempuri.org/\"><Username>%s</Username><Session_ID>%s</Session_ID><ClientProg>%s</ClientProg></OlbSOAP></soapenv:Header><soapenv:Body><GetOnewayOnewayPriceByFlt xmlns=\"http://tempuri.org/\"><pData><dep_stn>%s</dep_stn><arr_stn>%s</arr_stn><dep_date>%s</dep_date><ret_date>%s</ret_date><trip>%s</trip><adult_no>%s</adult_no><child_no>%s</child_no><infant_no>%s</infant_no><depFltNo>%s</depFltNo><retFltNo>%s</retFltNo><promoCollect> <PromoCode /><PromoName /><Serail_no /><Afntcode /><Remark /><OfferCode /></promoCollect> <stopover /><open>false</open><IBE_langauge>TW</IBE_langauge><remote_addr /><clientIP /><ClientSite /><dep_stopoverstn /><arr_stopoverstn /><dep_stopoverdate /><arr_stopoverdate /><direction/></pData><clsValue>%s</clsValue><language>%s</language><searchBy>%s</searchBy></GetOnewayOnewayPriceByFlt></soapenv:Body></soapenv:Envelope>";
		String dep_stn = getData().getDepartureAirportCode();
		String arr_stn = getData().getArrivalAirportCode();
		// For a return trip each station field becomes two codes joined by a slash; when openJaw()
		// is true, the second code comes from the open-jaw arrival and departure getters.
		if (getData().getContainsReturn() && (!getData().openJaw())){
			dep_stn = dep_stn + "/" + getData().getDepartureAirportCode();
			arr_stn = arr_stn + "/" + getData().getArrivalAirportCode();
		}else if (getData().getContainsReturn() && getData().openJaw()){
			dep_stn = dep_stn + "/" + getData().getOpenJawArrivalAirportCode();
			arr_stn = arr_stn + "/" + getData().getOpenJawDepartureAirportCode();
		}
		
		String depFltNo = "";
		String retFltNo = "";
		
		// Flight numbers are sent only when requested and only from non-empty lists, so an empty
		// return list leaves retFltNo blank instead of indexing into it.
		if (aFlightNumber){
			if (getData().getDepartureFlightsSize() != 0){
				depFltNo = getData().getDepartureFlight(0).getCarrier();
			}
			if (getData().getReturnFlightsSize() != 0){
				retFltNo = getData().getReturnFlight(0).getCarrier();
			}
		}
		
		// The return date is sent as stored even for a one-way trip; open, IBE_langauge and the
		// empty promotion and stopover fields are fixed in the template.
		source = String.format(source, USERNAME, getDeviceId(aContext), "Query", dep_stn, arr_stn, getData().getDepartureDate(), getData().getReturnDate(), getData().getContainsReturn() ? "RT" : "OW", getData().getAdultCount(), getData().getChildCount(), getData().getInfantCount(), depFltNo, retFltNo,getData().getCabin(), AppLanguage.getLanguageCodeType4(aContext), aSearchBy);
		DebugLogger.println(TAG, "[GetOnewayOnewayPriceByFlt] request: "+ source);

        EmsNode node;
        HashMap<String,Object> result = new HashMap<String,Object>();
        WebService web_service = new WebService();
		
        synchronized(this)
        {
        	_web_service = web_service;
        }
        
        String response = web_service.soapRequest(url, "http://tempuri.org/GetOnewayOnewayPriceByFlt", source);  
        
        synchronized(this)
        {
        	_web_service = null;
        }
        
        if (_canceled)
        {
        	result = null;
        }
        else
        {
	        if (response != null){
	        	try{
	        		// The raw envelope is logged here, in addition to the decoded node below.
	        		DebugLogger.println(TAG, "[GetOnewayOnewayPriceByFlt] response: " + response);
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("GetOnewayOnewayPriceByFltResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(this.unzip(response));
							DebugLogger.println(TAG, "response_node: "+ node);
							EmsNode error_code_node = node.searchNodeByName("ErrCode");
							if (error_code_node == null){
								// With aFlightNumber true, the flights already in the instance
								// were used to build the request, so the reply's flight lists are
								// not read again.
								if (!aFlightNumber){
									EmsNode flights = null;
									flights = node.searchNodeByName("Dep_Flt");  
									for (Iterator<EmsNode> iter = flights.iterator(); iter.hasNext();) {  
										CAOrderTicketFlightData flight_data = new CAOrderTicketFlightData();
										resolve(flight_data, iter.next());
										getData().addDepartureFlight(flight_data);
									}
									
									if (node.searchNodeByName("Ret_Flt") != null){
										flights = node.searchNodeByName("Ret_Flt");    						
										for (Iterator<EmsNode> iter = flights.iterator(); iter.hasNext();) {  
											CAOrderTicketFlightData flight_data = new CAOrderTicketFlightData();
											resolve(flight_data, iter.next());
											getData().addReturnFlight(flight_data);
											}
									}
								}
								
								EmsNode fare = null;
								fare = node.getChild("Fare");   
                                // Fare's children are scanned by index. Each child of a Dep_Price
                                // or Ret_Price node, compared without case, is one fare option
                                // parsed by resolve(CAOrderTicketFareInfo, ...), the same parser
                                // the combined search uses for Keynum.
                                for(int i=0, size = fare.getChildSize(); i < size; i++){
									if (fare.getChild(i).getName().equalsIgnoreCase("Dep_Price")){
										for(Iterator<EmsNode> iter = fare.getChild(i).iterator();iter.hasNext();){
											CAOrderTicketFareInfo fare_info = new CAOrderTicketFareInfo();
			    							resolve(fare_info, iter.next());  
			    							getData().addDepFare(fare_info);
										}
									}else if (fare.getChild(i).getName().equalsIgnoreCase("Ret_Price")){
										for(Iterator<EmsNode> iter = fare.getChild(i).iterator();iter.hasNext();){
											CAOrderTicketFareInfo fare_info = new CAOrderTicketFareInfo();
			    							resolve(fare_info, iter.next());  
			    							getData().addRetFare(fare_info);
										}
									}
								}                               

								result.put("result", true);    	
								return result;
							}else{
								result.put("result", false); 
								result.put("ErrCode", error_code_node.getValue());  
								result.put("ErrMsg", node.searchNodeByName("ErrMsg").getValue());   							
							}
						}else{
							result.put("result", false);    	
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);    	
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
	        	}catch(Throwable aThrowable){
     				DebugLogger.println(TAG, aThrowable);
					result.put("result", false);    	
					result.put("error_message", aContext.getString(R.string.unknown_msg));
	        	}
	        }else{
	        	result.put("result", false);    	
	    		result.put("error_message", aContext.getString(R.string.unknown_msg));
	        }

        }
		return result;
	}
	
	
	/**
	 * Fetches arrival stations for aDepStn with GetAvailableStn and saves them as ARR rows of the
	 * itinerary table, the same rows olbItinerary fills from Arrival_Stn. An ErrMsg node anywhere
	 * in the reply fails the call, with its text as error_message.
	 */
	public HashMap<String,Object> getAvailableStn(Context aContext, String aLanguage, String aStnFlag, String aDepStn){
		String url = CIMobileServiceUrl.BOOKING_ITINERARY;
		String source = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\"><soapenv:Header><tem:OlbSOAP><tem:Username>%s</tem:Username><tem:Session_ID>%s</tem:Session_ID><tem:ClientProg>%s</tem:ClientProg></tem:OlbSOAP></soapenv:Header><soapenv:Body><GetAvailableStn xmlns=\"http://tempuri.org/\"><depStn>%s</depStn><language>%s</language></GetAvailableStn></soapenv:Body></soapenv:Envelope>";
		source = String.format(source, USERNAME, getDeviceId(aContext), "GetAvailableStn",
				aDepStn,
				AppLanguage.getLanguageCodeType4(aContext));
		DebugLogger.println(TAG, "[GetAvailableStn] request: "+ source);

		EmsNode node;
		HashMap<String,Object> result = new HashMap<String,Object>();
		WebService web_service = new WebService();

		synchronized(this)
		{
			_web_service = web_service;
		}

		String response = web_service.soapRequest(url, "http://tempuri.org/GetAvailableStn", source);

		synchronized(this)
		{
			_web_service = null;
		}

		if (_canceled)
		{
			result = null;
		}
		else
		{
			if (response != null){
				try{
					node = EmsReader.readXmlFromString(response);
					if (node != null){
						node = node.searchNodeByName("GetAvailableStnResult");
						if (node != null){
							response = node.getValue();
							node = EmsReader.readXmlFromStream(unzip(response));
							DebugLogger.println(TAG, "[GetAvailableStn] response_node: "+ node);

							EmsNode error_code_node = node.searchNodeByName("ErrMsg");

							if (error_code_node != null){
								String error_message = error_code_node.getValue();
								result.put("result", false);
								result.put("error_message", error_message);
							}else{

								EmsNode stn_list = node;
								if (stn_list != null){
									// cleanStn for ARR runs before the first saveStn, so it takes
									// effect on the rows olbItinerary saved even if saving a later
									// station fails.
									RuntimeDatabase.getInstance(aContext).getOlbItineraryTable().cleanStn("ARR");
									for (Iterator<EmsNode> iter = stn_list.iterator(); iter.hasNext();){
										EmsNode stn_node = iter.next();
										String STNCODE = stn_node.getChildValue("Stn");
										String CONTINENT = stn_node.getChildValue("Continent");
										String STNNAME = stn_node.getChildValue("Name");
										DebugLogger.println(TAG, "[OlbItinerary] "+ stn_node.toString());
										RuntimeDatabase.getInstance(aContext).getOlbItineraryTable().saveStn("ARR", STNCODE, STNNAME, CONTINENT);
									}
									result.put("result", true);
								}else{
									result.put("result", false);
									result.put("error_message", aContext.getString(R.string.unknown_msg));
								}
							}

						}else{
							result.put("result", false);
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}else{
						result.put("result", false);
						result.put("error_message", aContext.getString(R.string.unknown_msg));
					}
				}catch(Throwable aThrowable){
					DebugLogger.println(TAG, aThrowable);
					result.put("result", false);
					result.put("error_message", aContext.getString(R.string.unknown_msg));
				}
			}else{
				result.put("result", false);
				result.put("error_message", aContext.getString(R.string.unknown_msg));
			}
		}

		return result;
	}

	/**
	 * Must be called before any request method that reads getData(). The instance is held by
	 * reference, so the caller's object is the one these methods update.
	 */
	public void setData(CAOrderTicketInstance data){
		_data_instance = data;
	}
	
	/**
	 * Returns the object passed to setData, or null before setData is called.
	 */
	public CAOrderTicketInstance getData(){
		return _data_instance;
	}
}
