/*
 * Wraps each platform call so that it carries a user session taken from
 * AppService.getUserSessionFromServer and survives one session expiry. execute checks the network,
 * adds user_session to the caller's request object and runs the base HttpSync request. If the
 * reply fails with SESSION_EXPIRED, it drops the stored session, fetches a new one and sends the
 * same request once more. Cancellation is checked after each base request, and a cancel yields the
 * standard cancel reply instead of the server's answer.
 */
package com.zalteno.cps;

import com.zalteno.app.AppResource;
import com.zalteno.util.DebugLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSessionSync extends HttpSync {
    private static final String TAG = HttpSessionSync.class.getSimpleName();

    public HttpSessionSync(AppService aService) {
        super(aService);
    }

    /**
     * True only for a reply whose result is false and whose error_code equals SESSION_EXPIRED
     * (4002); a null reply or a missing or mistyped key gives false, so such replies go back to
     * the caller unchanged.
     */
    private boolean isUserSessionUnavailableError(JSONObject aResponse) {

        if( aResponse != null ) {
            try {
                boolean result = aResponse.getBoolean("result");
                if( result == false ) {
                    int error_code = aResponse.getInt("error_code");
                    if( error_code == StreamsErrorDefs.SESSION_EXPIRED ) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public JSONObject execute(String aServiceUrl, JSONObject aRequest, File[] aFileList) {

        JSONObject jsonobj = null;

        AppService app_service = getAppService();

        DebugLogger.println(TAG, "[HttpSessionSync]execute start");

        DebugLogger.println(TAG, "[HttpSessionSync]test network");

        // Same failure shape the base class uses when offline; no session is fetched and nothing
        // is sent.
        if( app_service.isNetworkAvailable() == false ) {
            jsonobj = new JSONObject();
            try {
                jsonobj.put("result", false);
                jsonobj.put("error_code", "0");
                String message = AppResource.getServiceNetworkNotAvailableMessage(app_service);
                jsonobj.put("error_message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            DebugLogger.println(TAG, "[HttpSessionSync]test network succeed");

            String service_url = aServiceUrl;

            // Starts empty so that, if fetching the session throws, the request is still sent,
            // only without a user_session entry.
            String user_session = "";

            try {
                DebugLogger.println(TAG, "[HttpSessionSync]load session start");
                user_session = app_service.getUserSessionFromServer();
                DebugLogger.println(TAG, "[HttpSessionSync]load session finished");
                try {
                    // The caller's request object is changed in place, and the retry below
                    // overwrites this same key.
                    aRequest.put("user_session", user_session);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            DebugLogger.println(TAG, "[HttpSessionSync]service_url:" + service_url);
            // the session token itself is kept out of the log
            DebugLogger.println(TAG, "[HttpSessionSync]user_session:" + ((user_session != null && user_session.length() > 0) ? "<set>" : "<empty>"));

            DebugLogger.println(TAG, "[HttpSessionSync]contains session");

            DebugLogger.println(TAG, "[HttpSessionSync]execute start");

            // The answer is kept: a refusal (no licence) is answered without a request.
            _response_json = super.execute(service_url, aRequest, aFileList);

            if( isCanceled() ) {
                jsonobj = cancelResponse();
            }
            else {

                DebugLogger.println(TAG, "[HttpSessionSync]execute finished");

                boolean result = false;

                if( _response_json != null ) {
                    try {
                        result = _response_json.getBoolean("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if( result == false ) {
                    // Only this one error triggers a retry; any other failure, including HTTP
                    // errors or unreadable replies, is returned as is.
                    if( isUserSessionUnavailableError(_response_json) ) {

                        DebugLogger.println(TAG, "[HttpSessionSync]session unavailable , reload");

                        app_service.cleanUserSession();

                        try {
                            // If this fetch throws, user_session still holds the first session and
                            // the retry goes ahead with it; if only the put fails, the empty
                            // string set below stops the retry.
                            user_session = app_service.getUserSessionFromServer();
                            try {
                                aRequest.put("user_session", user_session);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                user_session = "";
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }

                        if( user_session.length() > 0 ) {

                            DebugLogger.println(TAG, "[HttpSessionSync]reexecute start");

                            // Resets the cancel flag and every response field from the first
                            // attempt, but not requestTime, so the retry is logged with the first
                            // request's time.
                            clear();

                            // There is a single retry; a second SESSION_EXPIRED reply is returned
                            // to the caller as it stands.
                            _response_json = super.execute(service_url, aRequest, aFileList);

                            if( isCanceled() ) {
                                return cancelResponse();
                            }

                            DebugLogger.println(TAG, "[HttpSessionSync]reexecute finished");
                        }
                        else {
                            DebugLogger.println(TAG, "[HttpSessionSync]session failed 2");
                        }
                    }
                }

                // A cancel that arrives during the retry is caught here, so the server's reply is
                // replaced by the cancel reply.
                if( isCanceled() ) {
                    jsonobj = cancelResponse();
                }
                else {
                    jsonobj = _response_json;
                }
            }
        }

        return jsonobj;
    }
}
