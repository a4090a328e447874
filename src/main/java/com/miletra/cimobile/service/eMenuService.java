/*
 * Sends SOAP requests to a meal web service to place and delete orders, look up a passenger's
 * booking, and fetch use terms, menu details and airport lists. Each request method builds an
 * envelope with String.format, passes caller-supplied text through escapeCdata, wraps the envelope
 * in a StreamsHttpRequest held in a field that a matching cancel method reads, and attaches
 * success and failure callbacks that parse the reply with EmsReader. Five of the seven request
 * methods first wait half a second on a new thread and check connectivity there. The two airport
 * methods make that check on the calling thread. Outcomes go to a Listener, posted to the
 * activity's UI thread, and some replies also change shared state: pnrInfo and the stored lookup
 * values on this object, and the departure and arrival groups in AirportTable.
 */
package com.miletra.cimobile.service;

import android.app.Activity;
import android.content.Context;

import com.miletra.cimobile.model.AirportTable;
import com.miletra.cimobile.model.EMenuModel;
import com.miletra.cimobile.model.eMenuCard;
import com.miletra.cimobile.model.eMenuFlightInfo;
import com.miletra.cimobile.model.eMenuMenu;
import com.miletra.cimobile.model.eMenuPaxInfo;
import com.miletra.cimobile.model.eMenuPnrInfo;
import com.miletra.cimobile.model.eMenuSector;
import com.miletra.cimobile.model.eMenuUserTerm;
import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppResource;
import com.zalteno.miletra.apps.R;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;
import com.zalteno.util.NetworkUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Each operation pairs a start method with a cancel method that share one StreamsHttpRequest
 * field. The start method sets the field, and the request's callbacks set it back to null after
 * posting the outcome. The cancel method cancels the request and clears the field.
 */
public class eMenuService
{
    public static final int EMENU_ACTION_SELECT_MEAL = 0;

    public static final int EMENU_ACTION_VIEW_DETAIL = 1;


    /**
     * Six operation modes, numbered consecutively from 0 to 5. A new mode needs a value that is
     * not already taken, because these are plain ints compared by value.
     */
    public static final int EMENU_OPERATION_MODE_VIEW = 0;

    public static final int EMENU_OPERATION_MODE_SELECT = 1;

    public static final int EMENU_OPERATION_MODE_CHECK_SELECT = 2;

    public static final int EMENU_OPERATION_MODE_RESELECT = 3;

    public static final int EMENU_OPERATION_MODE_CHECK_RESELECT = 4;

    public static final int EMENU_OPERATION_MODE_DETAIL = 5;

    private static final String TAG = "eMenuService";

    /**
     * The result type differs per call: insertOrders, deleteOrders and GetPaxPnr pass a Map,
     * getMenuUserTerm an eMenuUserTerm, getMenuInfo a Vector of eMenuMenu or null, and
     * both airport calls pass null. Every failure path here passes 0 as the error code, so only
     * the message tells failures apart.
     */
    public interface Listener
    {
        public void onSucceed(Object aResult);

        public void onFailed(int aErrorCode,String aMessage);

    };

    /**
     * Created once, when the class loads. The request handles, pnrInfo and the stored lookup
     * values all sit on this one object when callers reach it through getInstance, so that state
     * is shared across the whole app.
     */
    private static eMenuService _instance = new eMenuService();

    /**
     * get airport data
     */
    StreamsHttpRequest _get_airport_request;

    /**
     * Returns the instance created at class load. Repeated calls give the same object, so the
     * request fields and pnrInfo seen through it are the same every time.
     */
    public static eMenuService getInstance()
    {
        return _instance;
    }

    // Keeps a value from closing its CDATA section early
    private static String escapeCdata(String aValue)
    {
        // Splits the terminator across two CDATA sections. For example, a]]>b becomes
        // a]]]]><![CDATA[>b: the first section ends after a]], a new one opens, and the parser
        // joins them back into a]]>b. A null value stays null and reaches String.format unchanged.
        return aValue == null ? null : aValue.replace("]]>", "]]]]><![CDATA[>");
    }

    // Reports the missing network to the listener on the UI thread, from a worker thread
    private static void postNetworkNotAvailable(final Activity aActivity, final Listener aListener)
    {
        // A null listener makes this a no-op. The failure carries code 0 and the AppResource
        // network message. It goes through runOnUiThread, so the listener runs on aActivity's UI
        // thread even though this is called from a worker thread.
        if(aListener != null)
        {
            aActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    aListener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
                }
            });
        }
    }


    /**
     * insert orders
     */
    StreamsHttpRequest _insert_orders_request;

    /**
     * Cancels the tracked insert, if any, and drops the reference. If StreamsHttpRequest still
     * fires a callback after cancel, that callback posts to the listener and clears the
     * already-null field again.
     */
    public void cancelInsertOrders()
    {
        if(_insert_orders_request != null)
        {
            _insert_orders_request.cancel();
            _insert_orders_request = null;
        }
    }

    /**
     * insert orders
     * @param aActivity
     * @param aPaxLocater
     * @param aItinerarySeqNumber
     * @param aPaxSeqNumber
     * @param aPaxSubSeqNumber
     * @param aPaxSeatClass
     * @param aOrderDetails
     * @param aListener
     */
    public void insertOrders(final Activity aActivity,final String aPaxLocater,final int aItinerarySeqNumber,
                             final String aPaxSeqNumber,final String aPaxSubSeqNumber,final String aPaxSeatClass,final String aOrderDetails,final Listener aListener)
    {
        // Everything runs on a new thread, so this method returns before any callback fires.
        // Listener calls are posted to the UI thread of aActivity.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Waits half a second before touching the network. An interrupt only prints
                    // the stack trace, and the request still goes ahead.
                    sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // The connectivity check runs on this worker thread. When offline, the listener
                // gets the network-unavailable message and no request object is created, so
                // _insert_orders_request keeps whatever value it had.
                if(!NetworkUtil.checkInternetConnection(aActivity))
                {
                    postNetworkNotAvailable(aActivity, aListener);
                    return;
                }

                // Each string argument goes through escapeCdata, so a value containing ]]> cannot
                // end its CDATA section early. The itinerary number uses %d, so 3 is written as
                // <![CDATA[3]]>. The language code from getServiceLanguage goes in without
                // escaping. String.format writes a null argument as the text null.
                String request_str = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><clsAuth xmlns=\"https://menu-service.example/\"><AppName><![CDATA[wsMenu]]></AppName><AppKey><![CDATA[YOUR_APP_KEY]]></AppKey></clsAuth></soap:Header><soap:Body><InsertOrders xmlns=\"https://menu-service.example/\"><inLang><![CDATA[%s]]></inLang><inPaxLocator><![CDATA[%s]]></inPaxLocator><inItinerarySeqNumber><![CDATA[%d]]></inItinerarySeqNumber><inPaxSeqNumber><![CDATA[%s]]></inPaxSeqNumber><inPaxSubSeqNumber><![CDATA[%s]]></inPaxSubSeqNumber><inPaxSeatClass><![CDATA[%s]]></inPaxSeatClass><inOrderDetails><![CDATA[%s]]></inOrderDetails><inPlatform>ANDROID</inPlatform><inIP>0.0.0.0</inIP></InsertOrders></soap:Body></soap:Envelope>"
                        ,getServiceLanguage(aActivity),escapeCdata(aPaxLocater),aItinerarySeqNumber,escapeCdata(aPaxSeqNumber),escapeCdata(aPaxSubSeqNumber),escapeCdata(aPaxSeatClass),escapeCdata(aOrderDetails));

                DebugLogger.println("requets:"+request_str);

                // The field is assigned before the callbacks are attached and the request is sent.
                // The callbacks read responseRaw through their own local reference.
                final StreamsHttpRequest insert_orders_request = StreamsHttpRequest.sampleSoapRequest("https://menu-service.example/wsMenu_ama/MenuService.asmx?op=InsertOrders",
                        "https://menu-service.example/InsertOrders",request_str);
                _insert_orders_request = insert_orders_request;

                _insert_orders_request.succeedCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DebugLogger.println("succeed: "+insert_orders_request.responseRaw);

                        Map<String,Object> result = new HashMap<String, Object>();

                        // A null node means the reply body could not be read as XML. That case is
                        // reported below as the connection-timeout failure, not as success.
                        EmsNode node = EmsReader.readXmlFromString(insert_orders_request.responseRaw);

                        if(node != null)
                        {
                            // optimizationAll runs on the whole tree before searchNodeByName looks
                            // for Status anywhere inside it. Every response parser in this class
                            // calls the two in this order.
                            node.optimizationAll();

                            // This call never checks IsOK. Any reply that parses counts as
                            // success, and the caller must read StatusCode and StatusDesc from the
                            // map to learn the real outcome. If no Status element exists, the map
                            // arrives empty.
                            EmsNode response_node = node.searchNodeByName("Status");

                            if(response_node != null)
                            {
                                int status_code = response_node.getAttributeInt("StatusCode");
                                String status_desc = response_node.getAttribute("StatusDesc");
                                if(status_desc == null)
                                {
                                    status_desc = "";
                                }

                                // The keys are StatusCode and StatusDesc, the same as in
                                // GetPaxPnr. deleteOrders stores the same values under status_code
                                // and status_desc, so callers must use each method's own keys.
                                result.put("StatusCode",status_code);
                                result.put("StatusDesc",status_desc);
                            }

                            // result is not modified after this point, which lets the UI-thread
                            // runnable capture it directly as an effectively final local.
                            if(aListener != null)
                            {
                                aActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        aListener.onSucceed(result);
                                    }
                                });
                            }
                        }
                        else
                        {
                            if(aListener != null)
                            {
                                aActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                    }
                                });
                            }
                        }

                        // Cleared after the outcome is posted. The shared field is cleared without
                        // comparing it to insert_orders_request, so this class tracks one insert
                        // at a time. If a later insertOrders call has already replaced the field,
                        // this line clears the newer handle.
                        _insert_orders_request = null;
                    }
                };

                // Any transport failure reported by StreamsHttpRequest becomes the
                // connection-timeout text with code 0. The underlying cause is not passed on to
                // the listener.
                _insert_orders_request.failedCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (aListener != null)
                        {
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                }
                            });
                        }

                        _insert_orders_request = null;
                    }
                };

                // The callbacks must be attached before this call, since the request may finish as
                // soon as it starts. The worker thread's run method ends here, and the callbacks
                // handle the rest.
                _insert_orders_request.sendAsynchronousRequest();

            }
        }.start();
    }

    /**
     * delete orders
     */
    StreamsHttpRequest _delete_orders_request;

    /**
     * Follows the same pattern as cancelInsertOrders, for the handle in _delete_orders_request.
     */
    public void cancelDeleteOrders()
    {
        if(_delete_orders_request != null)
        {
            _delete_orders_request.cancel();
            _delete_orders_request = null;
        }
    }

    /**
     * delete orders
     * @param aActivity
     * @param aPaxLocater
     * @param aPaxSeqNumber
     * @param aItinerarySeqNumber
     * @param aSsrSeqNumber
     * @param aPonoNumber
     * @param aListener
     */
    public void deleteOrders(final Activity aActivity,final String aPaxLocater,final String aPaxSeqNumber,
                             final int aItinerarySeqNumber,final int aSsrSeqNumber,final String aPonoNumber,final Listener aListener)
    {
        // Runs on a new thread in the same sequence as insertOrders: a half-second delay, a
        // connectivity check, then an asynchronous SOAP call whose outcome is posted to aListener
        // on the UI thread.
        new Thread()
        {
            @Override
            public void run()
            {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(!NetworkUtil.checkInternetConnection(aActivity))
                {
                    postNetworkNotAvailable(aActivity, aListener);
                    return;
                }

                // The envelope's field order is locator, passenger number, itinerary number, SSR
                // number, aPonoNumber, which differs from this method's parameter order. The two
                // sequence numbers use %d. The three text values are escaped.
                String request_str = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><clsAuth xmlns=\"https://menu-service.example/\"><AppName><![CDATA[wsMenu]]></AppName><AppKey><![CDATA[YOUR_APP_KEY]]></AppKey></clsAuth></soap:Header><soap:Body><DeleteOrders xmlns=\"https://menu-service.example/\"><inLang><![CDATA[%s]]></inLang><inPaxLocator><![CDATA[%s]]></inPaxLocator><inPaxSeqNumber><![CDATA[%s]]></inPaxSeqNumber><inItinerarySeqNumber><![CDATA[%d]]></inItinerarySeqNumber><inSsrSeqNumber><![CDATA[%d]]></inSsrSeqNumber><inPonoNumber><![CDATA[%s]]></inPonoNumber><inPlatform>ANDROID</inPlatform><inIP>0.0.0.0</inIP></DeleteOrders></soap:Body></soap:Envelope>"
                        ,getServiceLanguage(aActivity),escapeCdata(aPaxLocater),escapeCdata(aPaxSeqNumber),aItinerarySeqNumber,aSsrSeqNumber,escapeCdata(aPonoNumber));

                DebugLogger.println("requets:"+request_str);

                // The field is assigned first and the local copy taken from it. The callbacks read
                // responseRaw through the local, so they still see their own response even if the
                // field is replaced or cleared in the meantime.
                _delete_orders_request = StreamsHttpRequest.sampleSoapRequest("https://menu-service.example/wsMenu_ama/MenuService.asmx?op=DeleteOrders",
                        "https://menu-service.example/DeleteOrders",request_str);
                final StreamsHttpRequest delete_orders_request = _delete_orders_request;

                _delete_orders_request.succeedCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DebugLogger.println("succeed: "+delete_orders_request.responseRaw);

                        Map<String,Object> result = new HashMap<String, Object>();

                        EmsNode node = EmsReader.readXmlFromString(delete_orders_request.responseRaw);

                        if(node != null)
                        {
                            node.optimizationAll();

                            // As with inserts, there is no IsOK check. A parsed reply is reported
                            // as success with the status copied into the map, or with an empty map
                            // when Status is absent.
                            EmsNode response_node = node.searchNodeByName("Status");
                            if(response_node != null)
                            {
                                int status_code = response_node.getAttributeInt("StatusCode");
                                String status_desc = response_node.getAttribute("StatusDesc");
                                // A missing StatusDesc is stored as an empty string, so callers
                                // can read status_desc without a null check whenever the key is
                                // present.
                                if(status_desc == null)
                                {
                                    status_desc = "";
                                }

                                // These keys are lower case with underscores, unlike the
                                // StatusCode and StatusDesc keys used by insertOrders and
                                // GetPaxPnr.
                                result.put("status_code",status_code);
                                result.put("status_desc",status_desc);

                            }

                            if(aListener != null)
                            {
                                aActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        aListener.onSucceed(result);
                                    }
                                });
                            }
                        }
                        else
                        {
                            if(aListener != null)
                            {
                                aActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                    }
                                });
                            }
                        }

                        // Cleared after either outcome of a readable or unreadable reply has been
                        // posted. A failed transport is handled by the failedCallback below
                        // instead.
                        _delete_orders_request = null;
                    }
                };

                // A transport failure reports the connection-timeout text with code 0 and clears
                // the handle, just as for inserts.
                _delete_orders_request.failedCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(aListener != null)
                        {
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onFailed(0,aActivity.getString(R.string.service_error_connection_timeout));
                                }
                            });
                        }

                        _delete_orders_request = null;
                    }
                };

                _delete_orders_request.sendAsynchronousRequest();
            }
        }.start();

    }


    /**
     *Get pax pnr info
     */
    StreamsHttpRequest _get_pax_info_request;

    /**
     * Lookup values from the last GetPaxPnr call whose reply held a PNR element. The two-argument
     * GetPaxPnr resends them. They stay null until such a reply arrives.
     */
    private String pnrNumber;
    private String firstName;
    private String lastName;

    /**
     * Cancels the tracked passenger lookup and drops the reference. pnrInfo and the stored lookup
     * values are left as they are.
     */
    public void cancelGetPaxPnr()
    {
        if(_get_pax_info_request != null)
        {
            _get_pax_info_request.cancel();
            _get_pax_info_request = null;
        }
    }


    /**
     * Holds the passenger record parsed from the latest successful reply that contained a PNR
     * element. Each such reply replaces it wholesale. It is written from the response callback,
     * not on the UI thread.
     */
    public eMenuPnrInfo pnrInfo;

    /**
     * Repeats the last successful lookup with the stored locator and names. Call it only after a
     * lookup has succeeded: before that, the stored values are null and go into the envelope as
     * the text null.
     */
    public void GetPaxPnr(final Activity aActivity,final Listener aListener)
    {
        GetPaxPnr(aActivity,this.pnrNumber,this.firstName,this.lastName,aListener);
    }

    /**
     * get pax pnr info
     */
    public void GetPaxPnr(final Activity aActivity,final String aPnrNumber,final String aFirstName,final String aLastName,final Listener aListener)
    {
        // Uses the same worker-thread sequence as the order calls: a half-second delay, a
        // connectivity check, then an asynchronous request.
        new Thread(){
            @Override
            public void run()
            {
                try {
                    sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                if(!NetworkUtil.checkInternetConnection(aActivity))
                {
                    postNetworkNotAvailable(aActivity, aListener);
                    return;
                }

                // GetPaxInfo sends the locator, first name and last name, each escaped, plus the
                // language code. Unlike the order calls, it sends no platform element.
                String request_str = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><clsAuth xmlns=\"https://menu-service.example/\"><AppName><![CDATA[wsMenu]]></AppName><AppKey><![CDATA[YOUR_APP_KEY]]></AppKey></clsAuth></soap:Header><soap:Body><GetPaxInfo xmlns=\"https://menu-service.example/\"><inLang><![CDATA[%s]]></inLang><inPaxLocator><![CDATA[%s]]></inPaxLocator><inPaxFName><![CDATA[%s]]></inPaxFName><inPaxLName><![CDATA[%s]]></inPaxLName><inIP>0.0.0.0</inIP></GetPaxInfo></soap:Body></soap:Envelope>"
                                    ,getServiceLanguage(aActivity),escapeCdata(aPnrNumber),escapeCdata(aFirstName),escapeCdata(aLastName));

                DebugLogger.println("request:"+request_str);

                _get_pax_info_request = StreamsHttpRequest.sampleSoapRequest("https://menu-service.example/wsMenu_ama/MenuService.asmx?op=GetPaxInfo",
                        "https://menu-service.example/GetPaxInfo",request_str);
                final StreamsHttpRequest get_pax_info_request = _get_pax_info_request;

                _get_pax_info_request.succeedCallback = new Runnable() {
                    @Override
                    public void run() {

                        DebugLogger.println("PAX_INFO succeed: "+get_pax_info_request.responseRaw);

                        EmsNode node = EmsReader.readXmlFromString(get_pax_info_request.responseRaw);

                        Map<String,Object> result = new HashMap<String, Object>();

                        if(node != null)
                        {
                            node.optimizationAll();

                            // Success requires a Status element whose IsOK is true. If Status is
                            // missing, status_result stays false and the listener gets onFailed
                            // with a null message. If IsOK is false, the message is StatusDesc.
                            EmsNode status_node = node.searchNodeByName("Status");
                            boolean status_result = false;
                            String status_error_message = null;

                            // parse the response status
                            if(status_node != null)
                            {
                                Integer status_code = status_node.getAttributeInt("StatusCode");
                                String status_desc = status_node.getAttribute("StatusDesc");

                                // These are put into result before the IsOK check, but result is
                                // delivered only on success. StatusDesc is not defaulted here, so
                                // it may be null in the map.
                                result.put("StatusCode",status_code);
                                result.put("StatusDesc",status_desc);

                                Boolean status_isOK = status_node.getAttributeBoolean("IsOK");
                                if(status_isOK)
                                {
                                    status_result = true;
                                }
                                else
                                {
                                    status_error_message = status_desc;
                                }
                            }

                            if(!status_result)
                            {
                                if(aListener != null)
                                {
                                    // Copied into a final local so the UI runnable can capture it.
                                    // status_error_message is assigned twice above, so it is not
                                    // effectively final and cannot be captured directly.
                                    final String notify_error_message = status_error_message;

                                    aActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            aListener.onFailed(0,notify_error_message);
                                        }
                                    });
                                }

                                // Cleared before the early return, because the common clear at the
                                // end of this callback is skipped.
                                _get_pax_info_request = null;
                                return;
                            }

                            // A successful status with no PNR element still reports success. In
                            // that case pnrInfo and the stored lookup values keep their earlier
                            // contents.
                            EmsNode response_node = node.searchNodeByName("PNR");
                            if(response_node != null)
                            {
                                DebugLogger.println("parse node:"+response_node);

                                if(eMenuService.getInstance().pnrInfo != null)
                                {
                                    // Debug output of the previous record's flight count, printed
                                    // before that record is replaced.
                                    System.out.println("pnr info 1:"+eMenuService.getInstance().pnrInfo.flightInfos.size());
                                }

                                // pnrInfo is set on the shared instance, while the lookup values
                                // below go on the instance this GetPaxPnr was called on. Through
                                // getInstance both are the same object. The values are stored only
                                // after parsing returns, so they match the inputs that produced
                                // the current pnrInfo.
                                eMenuService.getInstance().pnrInfo = parsePaxInfoResponse(aActivity,response_node);

                                eMenuService.this.pnrNumber = aPnrNumber;
                                eMenuService.this.firstName = aFirstName;
                                eMenuService.this.lastName = aLastName;
                            }

                            if(aListener != null)
                            {
                                aActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The listener receives only the status map. The parsed
                                        // passenger record must be read from pnrInfo.
                                        aListener.onSucceed(result);
                                    }
                                });
                            }
                        }
                        else
                        {
                            if(aListener != null)
                            {
                                aActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                    }
                                });
                            }
                        }

                        _get_pax_info_request = null;

                    }
                };

                _get_pax_info_request.failedCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (aListener != null)
                        {
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                }
                            });
                        }

                        _get_pax_info_request = null;
                    }
                };

                _get_pax_info_request.sendAsynchronousRequest();

            }
        }.start();
    }

    /**
     * Builds an eMenuPnrInfo from the PNR element in four passes: passengers from PaxInfo, flights
     * from ItineraryInfo, meal sectors from SsrCiml attached to those flights, and a reloadData
     * call on each flight's menu. Flights must exist before SsrCiml is read, because sectors find
     * their flight by itinerary number.
     */
    private eMenuPnrInfo parsePaxInfoResponse(Activity aActivity,EmsNode aResponseNode)
    {
        EmsNode info_result = aResponseNode;

        eMenuPnrInfo pnr_info = new eMenuPnrInfo();

        // The two-argument getAttribute supplies an empty string for a missing attribute, so these
        // string fields are not left null by a sparse reply.
        pnr_info.paxLocator = info_result.getAttribute("PaxLocator","");

        EmsNode pax_info_node = info_result.getChild("PaxInfo");

        if(pax_info_node != null)
        {
            // No element name is checked. Each node the PaxInfo node yields becomes one passenger.
            for(EmsNode cls_pax_node:pax_info_node)
            {
                eMenuPaxInfo pax_info = new eMenuPaxInfo();
                pax_info.paxSeqNumber = cls_pax_node.getAttribute("PaxSeqNumber","");
                pax_info.paxSubSeqNumber = cls_pax_node.getAttribute("PaxSubSeqNumber","");
                pax_info.paxName = cls_pax_node.getAttribute("PaxName","");

                pnr_info.paxInfos.add(pax_info);
            }
        }
        EmsNode itinerary_info_node = info_result.getChild("ItineraryInfo");
        DebugLogger.println("itinerary_info_node:"+itinerary_info_node);

        // The pattern is an eight-digit date, a space and a four-digit 24-hour time.
        // SimpleDateFormat parses it in the device's default time zone.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd HHmm");

        if(itinerary_info_node != null)
        {
            // One try wraps the whole loop. If a date fails to parse, the stack trace is printed
            // and the flight being read and every later flight are skipped. Flights already added
            // stay in pnr_info.
            try
            {
                DebugLogger.println("it count:"+itinerary_info_node.getChildSize());
                for(EmsNode flight_info_node:itinerary_info_node)
                {
                    eMenuFlightInfo flight_info = new eMenuFlightInfo();
                    flight_info.flightSector = flight_info_node.getAttribute("FltSector","");
                    // A date is parsed only when its attribute is present. A flight without
                    // FltDepDate or FltArvDate keeps the default value of that field.
                    if(flight_info_node.getAttribute("FltDepDate") != null)
                    {
                        flight_info.departureDate = date_format.parse(flight_info_node.getAttribute("FltDepDate"));
                    }
                    flight_info.ticketStatusCode = flight_info_node.getAttribute("TktStatusCode","");
                    flight_info.paxSeatClass = flight_info_node.getAttribute("PaxSeatClass","");
                    if(flight_info_node.getAttribute("FltArvDate") != null)
                    {
                        flight_info.arrivalDate = date_format.parse(flight_info_node.getAttribute("FltArvDate"));
                    }
                    // ItinerarySeqNumber is the key that SsrCiml entries use below to find this
                    // flight.
                    flight_info.itinerarySeqNumber = flight_info_node.getAttributeInt("ItinerarySeqNumber");
                    flight_info.flightNumber = flight_info_node.getAttribute("FltNumber","");
                    flight_info.orderable = flight_info_node.getAttributeBoolean("EMenuOrderable");
                    flight_info.carrier = flight_info_node.getAttribute("FltCarriar","");
                    flight_info.paxSeatSubClass = flight_info_node.getAttribute("PaxSeatSubClass","");

                    // Each flight gets its own eMenuMenu carrying its flight number. addBuffer
                    // fills it with sectors, and the final loop of this method reloads it.
                    flight_info.menuData = new eMenuMenu();
                    flight_info.menuData.flightNumber = flight_info.flightNumber;

                    pnr_info.flightInfos.add(flight_info);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // SsrCiml is read after the itinerary loop. A flight skipped by a date parse failure
        // therefore has no match, and its SSR entries are dropped.
        EmsNode ssr_ciml_node = info_result.getChild("SsrCiml");

        if(ssr_ciml_node != null)
        {
            for(EmsNode ciml_node:ssr_ciml_node)
            {
                int itinerary_seq_number = ciml_node.getAttributeInt("ItinerarySeqNumber");
                // If flightInfoBySeqNumber returns null, the whole entry and its cards are
                // ignored.
                eMenuFlightInfo flight_info = pnr_info.flightInfoBySeqNumber(itinerary_seq_number);

                if(flight_info != null)
                {
                    EmsNode ciml_detailes_node = ciml_node.getChild("CimlDetails");

                    if(ciml_detailes_node != null)
                    {
                        // Each card under CimlDetails becomes a separate sector through addBuffer.
                        // An entry with three cards therefore adds three one-card sectors to the
                        // flight's menu, all sharing the entry's SSR number and aPonoNumber-style
                        // CimlPonoNumber.
                        for(EmsNode card_node:ciml_detailes_node)
                        {
                            addBuffer(flight_info,ciml_node,card_node);
                        }

                    }
                }

            }
        }

        System.out.println("total pnr flight count:"+pnr_info.flightInfos.size());


        // reloadData runs only after every sector has been attached. It receives the activity and
        // runs on the thread that delivered the response callback.
        for(eMenuFlightInfo flight_info:pnr_info.flightInfos)
        {
            flight_info.menuData.reloadData(aActivity);
        }

        return pnr_info;
    }

    /**
     * Turns one SSR entry and one meal card into a sector and adds it to the flight's menu. The
     * flight number, airports and departure date come from the flight. The passenger number, seat
     * class, PONO, order code and sequence numbers come from the SSR entry. The meal fields come
     * from the card.
     */
    private void addBuffer(eMenuFlightInfo aFlightInfo,EmsNode aCimlNode,EmsNode aCardNode)
    {
        eMenuSector sector = new eMenuSector();

        sector.ssrSeqNumber = aCimlNode.getAttributeInt("SsrSeqNumber");
        sector.flightNumber = aFlightInfo.flightNumber;

        // A six-character sector such as ABCDEF splits into departure ABC and arrival DEF. Any
        // other length, including the empty default, leaves both codes empty. Airport names are
        // not looked up here.
        sector.departureAirportCode = aFlightInfo.flightSector.length() == 6?aFlightInfo.flightSector.substring(0,3):"";
        sector.departureAirportName = "";
        sector.arrivalAirportCode = aFlightInfo.flightSector.length() == 6?aFlightInfo.flightSector.substring(3,6):"";
        sector.arrivalAirportName = "";
        sector.departureDate = aFlightInfo.departureDate;
        sector.paxSeqNumber = aCimlNode.getAttributeInt("PaxSeqNumber");
        sector.paxSeatClass = aCimlNode.getAttribute("PaxSeatClass","");
        sector.menuNumber = "";

        sector.cimlPonoNumber = aCimlNode.getAttribute("CimlPonoNumber","");
        sector.cimlOrderCode = aCimlNode.getAttribute("CimlOrderCode","");
        sector.itinerarySeqNumber = aCimlNode.getAttributeInt("ItinerarySeqNumber");

        eMenuCard menu_card = new eMenuCard();
        menu_card.mealSeqNumber = aCardNode.getAttributeInt("MealSeqNumber");
        menu_card.mealContentSeqNumber = aCardNode.getAttribute("MealContentSeqNumber","");
        menu_card.mealCode = aCardNode.getAttribute("MealCode","");
        menu_card.mealTypeCode = aCardNode.getAttribute("MealTypeCode","");
        menu_card.mealTypeDesc = aCardNode.getAttribute("MealTypeDesc","");
        menu_card.mealName = aCardNode.getAttribute("MealName","");
        menu_card.MealEMenuOnly = aCardNode.getAttributeBoolean("MealEMenuOnly");

        // These copy typeCode, typeDesc and menuCode from the card only where the new sector's own
        // value is empty. The isEmpty calls rely on eMenuSector starting these fields as non-null
        // strings.
        if(sector.typeCode.isEmpty())
        {
            sector.typeCode = menu_card.mealTypeCode;
        }

        if(sector.typeDesc.isEmpty())
        {
            sector.typeDesc = menu_card.mealTypeDesc;
        }

        if(sector.menuCode.isEmpty())
        {
            sector.menuCode = menu_card.mealCode;
        }

        sector.menuCards.add(menu_card);

        // addSector decides how the sector joins the menu. This method does not look for an
        // existing sector with the same SSR number before adding.
        aFlightInfo.menuData.addSector(sector);
    }


    /**
     * get menu info request
     */
    StreamsHttpRequest _get_menu_info_request;
    /**
     * getMenuUserTerm and getMenuInfo both keep their request in _get_menu_info_request, so this
     * cancels whichever of the two was stored last. Starting one while the other runs replaces the
     * handle, and the earlier request can then no longer be cancelled from here.
     */
    public void cancelGetMenuInfo()
    {
        if(_get_menu_info_request != null)
        {
            _get_menu_info_request.cancel();
            _get_menu_info_request = null;
        }
    }

    /**
     * get user terms
     * @param aActivity
     * @param aListener
     */
    public void getMenuUserTerm(final Activity aActivity,final Listener aListener)
    {
        // Uses the same worker-thread sequence as the other lookup calls. On success it delivers
        // an eMenuUserTerm instead of a map.
        new Thread(){
            @Override
            public void run()
            {
                try {
                    sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                if(!NetworkUtil.checkInternetConnection(aActivity))
                {
                    postNetworkNotAvailable(aActivity, aListener);
                    return;
                }

                // GetUseTerms takes only the language code, so nothing here needs escaping.
                String request_str = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><clsAuth xmlns=\"https://menu-service.example/\"><AppName><![CDATA[wsMenu]]></AppName><AppKey><![CDATA[YOUR_APP_KEY]]></AppKey></clsAuth></soap:Header><soap:Body><GetUseTerms xmlns=\"https://menu-service.example/\"><inLang><![CDATA[%s]]></inLang></GetUseTerms></soap:Body></soap:Envelope>",
                        getServiceLanguage(aActivity));

                final StreamsHttpRequest get_menu_info_request = StreamsHttpRequest.sampleSoapRequest("https://menu-service.example/wsMenu_ama/MenuService.asmx?op=GetUseTerms",
                        "https://menu-service.example/GetUseTerms",request_str);
                _get_menu_info_request = get_menu_info_request;

                _get_menu_info_request.succeedCallback = new Runnable() {
                    @Override
                    public void run()
                    {
                        // Stays null unless a UseTerms element is found. Without one, the call
                        // reports a failure instead of succeeding with null.
                        eMenuUserTerm result_data = null;

                        EmsNode node = EmsReader.readXmlFromString(get_menu_info_request.responseRaw);

                        if(node != null)
                        {
                            node.optimizationAll();

                            EmsNode status_node = node.searchNodeByName("Status");
                            boolean status_result = false;
                            String status_error_message = null;

                            // The same status rule as GetPaxPnr applies: Status must exist with
                            // IsOK true. Otherwise onFailed gets StatusDesc, or null when Status
                            // is missing.
                            if(status_node != null)
                            {
                                int status_code = status_node.getAttributeInt("StatusCode");
                                String status_desc = status_node.getAttribute("StatusDesc");

                                Boolean status_isOK = status_node.getAttributeBoolean("IsOK");
                                if(status_isOK)
                                {
                                    status_result = true;
                                }
                                else
                                {
                                    status_error_message = status_desc;
                                }
                            }

                            if(!status_result)
                            {
                                if(aListener != null)
                                {
                                    final String notify_error_message = status_error_message;
                                    aActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            aListener.onFailed(0,notify_error_message);
                                        }
                                    });
                                }

                                _get_menu_info_request = null;
                                return;
                            }

                            EmsNode response_node = node.searchNodeByName("UseTerms");
                            if(response_node != null)
                            {
                                result_data = new eMenuUserTerm();

                                // Each child appends a blank line, its SeqNumber, a period, a
                                // space and its text. Children numbered 1 and 2 add "\n\n1. first"
                                // and "\n\n2. second" after whatever text a new eMenuUserTerm
                                // starts with. SeqNumber is overwritten on each pass, so it ends
                                // as the last child's number.
                                for(EmsNode sector_node: response_node)
                                {
                                    result_data.SeqNumber = sector_node.getAttribute("SeqNumber");
                                    result_data.UseTermsDesc = result_data.UseTermsDesc.concat("\n\n" + result_data.SeqNumber+". " + sector_node.getAttribute("UseTermsDesc")) ;
                                }
                            }
                            else
                            {
                                if(aListener != null)
                                {
                                    aActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                        }
                                    });
                                }

                                _get_menu_info_request = null;
                                return;
                            }

                            if(aListener != null)
                            {
                                final eMenuUserTerm succeed_result_data = result_data;
                                aActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        aListener.onSucceed(succeed_result_data);
                                    }
                                });
                            }

                        }
                        else
                        {
                            // An unreadable reply reports the connection-timeout text, the same as
                            // a transport failure.
                            if(aListener != null)
                            {
                                aActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                    }
                                });
                            }
                        }

                        _get_menu_info_request = null;

                    }
                };

                _get_menu_info_request.failedCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (aListener != null)
                        {
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                }
                            });
                        }
                        _get_menu_info_request = null;
                    }
                };

                _get_menu_info_request.sendAsynchronousRequest();

            }
        }.start();

    }


    /**
     * get menu info data
     * @param aActivity
     * @param aSector
     * @param aFlightNumber
     * @param aDepartureDate
     */
    public void getMenuInfo(final Activity aActivity,final String aSector,final String aFlightNumber,final String aDepartureDate,final Listener aListener)
    {
        // Runs on a new worker thread with the same delay and connectivity check as the other
        // lookup calls.
        new Thread(){
            @Override
            public void run()
            {
                try {
                    sleep(500);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                if(!NetworkUtil.checkInternetConnection(aActivity))
                {
                    postNetworkNotAvailable(aActivity, aListener);
                    return;
                }

                // The format arguments go in the order date, flight number, sector, which differs
                // from this method's parameter order. All three are escaped. inPaxSeatClass is the
                // fixed text Android, not a value from the caller.
                String request_str = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><clsAuth xmlns=\"https://menu-service.example/\"><AppName><![CDATA[wsMenu]]></AppName><AppKey><![CDATA[YOUR_APP_KEY]]></AppKey></clsAuth></soap:Header><soap:Body><GetMenuInfo xmlns=\"https://menu-service.example/\"><inLang><![CDATA[%s]]></inLang><inFltDate><![CDATA[%s]]></inFltDate><inFltNumber><![CDATA[%s]]></inFltNumber><inFltSector><![CDATA[%s]]></inFltSector><inPaxSeatClass>Android</inPaxSeatClass></GetMenuInfo></soap:Body></soap:Envelope>",
                        getServiceLanguage(aActivity),escapeCdata(aDepartureDate),escapeCdata(aFlightNumber),escapeCdata(aSector));

                final StreamsHttpRequest get_menu_info_request = StreamsHttpRequest.sampleSoapRequest("https://menu-service.example/wsMenu_ama/MenuService.asmx?op=GetMenuInfo",
                        "https://menu-service.example/GetMenuInfo",request_str);
                // Shares _get_menu_info_request with getMenuUserTerm, so starting this replaces
                // that call's handle.
                _get_menu_info_request = get_menu_info_request;

                _get_menu_info_request.succeedCallback = new Runnable() {
                    @Override
                    public void run()
                    {
                        Vector<eMenuMenu> result_data = null;

                        EmsNode node = EmsReader.readXmlFromString(get_menu_info_request.responseRaw);

                        if(node != null)
                        {
                            node.optimizationAll();

                            EmsNode status_node = node.searchNodeByName("Status");
                            boolean status_result = false;
                            String status_error_message = null;

                            // The status rule matches GetPaxPnr: there must be a Status element
                            // with IsOK true. Otherwise onFailed gets StatusDesc, or null when
                            // Status is missing.
                            if(status_node != null)
                            {
                                int status_code = status_node.getAttributeInt("StatusCode");
                                String status_desc = status_node.getAttribute("StatusDesc");

                                Boolean status_isOK = status_node.getAttributeBoolean("IsOK");
                                if(status_isOK)
                                {
                                    status_result = true;
                                }
                                else
                                {
                                    status_error_message = status_desc;
                                }
                            }

                            if(!status_result)
                            {
                                if(aListener != null)
                                {
                                    final String notify_error_message = status_error_message;
                                    aActivity.runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            aListener.onFailed(0,notify_error_message);
                                        }
                                    });
                                }

                                _get_menu_info_request = null;
                                return;
                            }

                            // A successful status with no FltSector element still reports success,
                            // with a null result.
                            EmsNode response_node = node.searchNodeByName("FltSector");
                            if(response_node != null)
                            {

                                // EMenuModel.parseResponse builds the menus. Each menu is then
                                // reloaded with the activity on the callback's thread, before the
                                // list is handed to the UI thread.
                                result_data = EMenuModel.parseResponse(response_node);

                                for(eMenuMenu b_menu : result_data)
                                {
                                    b_menu.reloadData(aActivity);
                                }
                            }

                            if(aListener != null)
                            {
                                final Vector<eMenuMenu> succeed_result_data = result_data;
                                aActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        aListener.onSucceed(succeed_result_data);
                                    }
                                });
                            }
                        }
                        else
                        {
                            if(aListener != null)
                            {
                                aActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                    }
                                });
                            }
                        }

                        _get_menu_info_request = null;

                    }
                };

                // A transport failure reports the connection-timeout text and clears the shared
                // handle, whichever of the two menu calls it belongs to.
                _get_menu_info_request.failedCallback = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (aListener != null)
                        {
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                                }
                            });
                        }
                        _get_menu_info_request = null;
                    }
                };

                _get_menu_info_request.sendAsynchronousRequest();

            }
        }.start();
    }

    /**
     * cancel the airport data request
     */
    public void cancelGetAirport()
    {
        // Cancels the departure-airport request and drops the reference. Data already stored in
        // AirportTable is not touched.
        if(_get_airport_request != null)
        {
            _get_airport_request.cancel();
            _get_airport_request = null;
        }
    }

    /**
     * get airport data
     * @param aActivity
     * @param aFltDate
     * @param aListener
     */
    public void getAirport(final Activity aActivity,final String aFltDate,final Listener aListener)
    {
        // Runs on the caller's thread with no delay. When offline, onFailed is called directly,
        // before this method returns, and aListener is used without a null check, so a listener
        // must be passed. Later outcomes are posted to the UI thread as in the other calls.
        if(!NetworkUtil.checkInternetConnection(aActivity))
        {
            aListener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
            return;
        }

        // GetAirport takes the language code and the escaped flight date.
        String request_str = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><clsAuth xmlns=\"https://menu-service.example/\"><AppName><![CDATA[wsMenu]]></AppName><AppKey><![CDATA[YOUR_APP_KEY]]></AppKey></clsAuth></soap:Header><soap:Body><GetAirport xmlns=\"https://menu-service.example/\"><inLang><![CDATA[%s]]></inLang><inFltDate><![CDATA[%s]]></inFltDate></GetAirport></soap:Body></soap:Envelope>",
                getServiceLanguage(aActivity),escapeCdata(aFltDate));

        // The field is set first, and a final local copy is taken for the callbacks, as in
        // deleteOrders.
        _get_airport_request = StreamsHttpRequest.sampleSoapRequest("https://menu-service.example/wsMenu_ama/MenuService.asmx?op=GetAirport",
                                                                    "https://menu-service.example/GetAirport",request_str);
        final StreamsHttpRequest get_airport_request = _get_airport_request;

        _get_airport_request.succeedCallback = new Runnable() {
            @Override
            public void run()
            {
                EmsNode node = EmsReader.readXmlFromString(get_airport_request.responseRaw);

                if(node != null)
                {
                    node.optimizationAll();

                    // Status must exist with IsOK true. Otherwise the listener gets StatusDesc, or
                    // null when Status is missing.
                    EmsNode status_node = node.searchNodeByName("Status");
                    boolean status_result = false;
                    String status_error_message = null;

                    if(status_node != null)
                    {
                        int status_code = status_node.getAttributeInt("StatusCode");
                        String status_desc = status_node.getAttribute("StatusDesc");

                        Boolean status_isOK = status_node.getAttributeBoolean("IsOK");
                        if(status_isOK)
                        {
                            status_result = true;
                        }
                        else
                        {
                            status_error_message = status_desc;
                        }
                    }

                    if(!status_result)
                    {
                        if(aListener != null)
                        {
                            final String notify_error_message = status_error_message;
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onFailed(0,notify_error_message);
                                }
                            });
                        }

                        _get_airport_request = null;
                        return;
                    }

                    // A successful status with no Airport element still reports onSucceed(null)
                    // and leaves AirportTable untouched. getAirportByDep reports a failure in that
                    // case.
                    EmsNode response_node = node.searchNodeByName("Airport");
                    if(response_node != null)
                    {
                        // cleanFlightDeparture is called once before any group is built.
                        // setFlightDeparture is then called once for each new group.
                        AirportTable.getInstance().cleanFlightDeparture();
                        String prev_airport_area = "";
                        AirportTable.AirportPart current_airpart = null;
                        for(EmsNode airport_node:response_node)
                        {
                            String airport_area = airport_node.getAttribute("AirportArea","");
                            String airport_name = airport_node.getAttribute("AirportName","");
                            String airport_code = airport_node.getAttribute("AirportCode","");

                            // Only consecutive airports with the same AirportArea share one
                            // AirportPart, because only the previous area is compared. Areas A, A,
                            // B, A give three parts: A with two airports, B with one, and A again
                            // with one. One part per area requires the reply to list each area's
                            // airports together.
                            if(current_airpart != null && airport_area.equals(prev_airport_area))
                            {
                                current_airpart.airportNames.add(airport_name);
                                current_airpart.airportCodes.add(airport_code);
                            }
                            else
                            {
                                AirportTable.AirportPart airpart = new AirportTable.AirportPart();
                                airpart.airportNames.add(airport_name);
                                airpart.airportCodes.add(airport_code);
                                airpart.partName = airport_area;
                                prev_airport_area = airport_area;
                                current_airpart = airpart;
                                // setFlightDeparture receives the part when its first airport is
                                // in place. Later airports in the same area are then added to this
                                // same object through current_airpart.
                                AirportTable.getInstance().setFlightDeparture(current_airpart);
                            }
                        }
                    }

                    if(aListener != null)
                    {
                        aActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The parsed airports go to AirportTable rather than to the
                                // listener, which receives null.
                                aListener.onSucceed(null);
                            }
                        });
                    }
                }
                else
                {
                    if(aListener != null)
                    {
                        aActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                aListener.onFailed(0,aActivity.getString(R.string.service_error_connection_timeout));
                            }
                        });
                    }
                }

                // Reached after both the success path and the unreadable-reply path. The
                // failed-status path clears the field itself before returning.
                _get_airport_request = null;

            }
        };

        // A transport failure reports the connection-timeout text with code 0 and clears the
        // handle. AirportTable is left as it was.
        _get_airport_request.failedCallback = new Runnable()
        {
            @Override
            public void run()
            {
                if(aListener != null)
                {
                    aActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            aListener.onFailed(0, aActivity.getString(R.string.service_error_connection_timeout));
                        }
                    });
                }

                _get_airport_request = null;
            }
        };

        _get_airport_request.sendAsynchronousRequest();

    }


    /**
     * get arrival airport data
     */
    StreamsHttpRequest _get_airport_by_dep_request;
    /**
     * Cancels the arrival-airport request and drops the reference. Arrival groups already stored
     * in AirportTable are not touched.
     */
    public void cancelGetAirportByDep()
    {
        if(_get_airport_by_dep_request != null)
        {
            _get_airport_by_dep_request.cancel();
            _get_airport_by_dep_request = null;
        }
    }


    /**
     * get the airport data by departure airport code
     * @param aActivity
     * @param aFltDate
     * @param aDepartureAirport
     * @param aListener
     */
    public void getAirportByDep(final Activity aActivity,final String aFltDate,final String aDepartureAirport,final Listener aListener)
    {
        //Check the internet status
        if(!NetworkUtil.checkInternetConnection(aActivity))
        {
            // As in getAirport, this runs synchronously on the caller's thread, and aListener must
            // not be null.
            aListener.onFailed(0, AppResource.getServiceNetworkNotAvailableMessage(aActivity));
            return;
        }

        // Sends the language code, the escaped flight date and the escaped departure airport code.
        String request_str = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><clsAuth xmlns=\"https://menu-service.example/\"><AppName><![CDATA[wsMenu]]></AppName><AppKey><![CDATA[YOUR_APP_KEY]]></AppKey></clsAuth></soap:Header><soap:Body><GetAirportByDepAirport xmlns=\"https://menu-service.example/\"><inLang><![CDATA[%s]]></inLang><inFltDate><![CDATA[%s]]></inFltDate><inDepAirport><![CDATA[%s]]></inDepAirport></GetAirportByDepAirport></soap:Body></soap:Envelope>",
                getServiceLanguage(aActivity),escapeCdata(aFltDate),escapeCdata(aDepartureAirport));

        _get_airport_by_dep_request = StreamsHttpRequest.sampleSoapRequest("https://menu-service.example/wsMenu_ama/MenuService.asmx?op=GetAirportByDepAirport",
                "https://menu-service.example/GetAirportByDepAirport",request_str);
        final StreamsHttpRequest get_airport_by_dep_request = _get_airport_by_dep_request;

        _get_airport_by_dep_request.succeedCallback = new Runnable() {
            @Override
            public void run() {

                EmsNode node = EmsReader.readXmlFromString(get_airport_by_dep_request.responseRaw);

                if(node != null)
                {
                    node.optimizationAll();

                    // The status rule matches getAirport: Status must exist with IsOK true, or the
                    // listener gets StatusDesc, or null when Status is missing.
                    EmsNode status_node = node.searchNodeByName("Status");
                    boolean status_result = false;
                    String status_error_message = null;

                    if(status_node != null)
                    {
                        int status_code = status_node.getAttributeInt("StatusCode");
                        String status_desc = status_node.getAttribute("StatusDesc");

                        Boolean status_isOK = status_node.getAttributeBoolean("IsOK");
                        if(status_isOK)
                        {
                            status_result = true;
                        }
                        else
                        {
                            status_error_message = status_desc;
                        }
                    }

                    if(!status_result)
                    {
                        if(aListener != null)
                        {
                            final String notify_error_message = status_error_message;
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onFailed(0,notify_error_message);
                                }
                            });
                        }
                        _get_airport_by_dep_request = null;
                        return;
                    }

                    EmsNode response_node = node.searchNodeByName("Airport");
                    if(response_node != null)
                    {
                        // The arrival list is handled through cleanFightArrival and
                        // setFlightArrival, named as they stand. The grouping below works as in
                        // getAirport: only consecutive rows with the same area share a part.
                        AirportTable.getInstance().cleanFightArrival();
                        String prev_airport_area = "";
                        AirportTable.AirportPart current_airpart = null;
                        for(EmsNode airport_node:response_node)
                        {
                            String airport_area = airport_node.getAttribute("AirportArea","");
                            String airport_name = airport_node.getAttribute("AirportName","");
                            String airport_code = airport_node.getAttribute("AirportCode","");

                            if(current_airpart != null && airport_area.equals(prev_airport_area))
                            {
                                current_airpart.airportNames.add(airport_name);
                                current_airpart.airportCodes.add(airport_code);
                            }
                            else
                            {
                                AirportTable.AirportPart airpart = new AirportTable.AirportPart();
                                airpart.airportNames.add(airport_name);
                                airpart.airportCodes.add(airport_code);
                                airpart.partName = airport_area;
                                prev_airport_area = airport_area;
                                current_airpart = airpart;
                                AirportTable.getInstance().setFlightArrival(current_airpart);
                            }
                        }

                        // Unlike getAirport, success is reported only when the Airport element
                        // exists. A reply without one falls to the failure branch below.
                        if(aListener != null)
                        {
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onSucceed(null);
                                }
                            });
                        }
                    }
                    else
                    {
                        if(aListener != null)
                        {
                            aActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    aListener.onFailed(0,aActivity.getString(R.string.service_error_connection_timeout));
                                }
                            });
                        }
                    }

                    // Cleared inside each branch instead of once after the if, because the
                    // failed-status branch above returns early.
                    _get_airport_by_dep_request = null;
                }
                else
                {
                    if(aListener != null)
                    {
                        aActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                aListener.onFailed(0,aActivity.getString(R.string.service_error_connection_timeout));
                            }
                        });
                    }

                    _get_airport_by_dep_request = null;
                }

            }
        };

        // A transport failure reports the connection-timeout text with code 0 and clears the
        // handle. The arrival data in AirportTable is left as it was.
        _get_airport_by_dep_request.failedCallback = new Runnable() {
            @Override
            public void run() {
                if(aListener != null)
                {
                    aActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            aListener.onFailed(0,aActivity.getString(R.string.service_error_connection_timeout));
                        }
                    });
                }

                _get_airport_by_dep_request = null;
            }
        };

        _get_airport_by_dep_request.sendAsynchronousRequest();
    }

    /**
     * Supplies the inLang value for every envelope. It is read from AppLanguage each time a
     * request is built, so a language change takes effect on the next request.
     */
    public static String getServiceLanguage(Context aContext)
    {
        return AppLanguage.getLanguageCodeType1(aContext);
    }

}
