/*
 * Sends one JSON request to a platform service by HTTP POST and turns the reply into a JSONObject;
 * execute never returns null. execute adds the licence's app_name_id and app_package_id to the
 * request, call builds the multipart body, posts it and unwraps the encoded reply, and
 * executeResponse grades the outcome into a response level that decides whether the app service is
 * closed or a service log entry is written. The instance fields hold the last exchange, and a new
 * call aborts any post still registered on the instance. clear() resets them for reuse, and
 * cancel() aborts the post currently registered in _http_post.
 */
package com.zalteno.cps;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppResource;
import com.zalteno.lib.CPSUtil;
import com.zalteno.util.DebugLogger;
import com.zalteno.util.PHPBonusUtil;
import com.zalteno.util.StringUtils;
import com.zalteno.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpSync {
    private static final String TAG = HttpSync.class.getSimpleName();

    /**
     * Set only by cancel() while a post is registered; call() resets it when each new post starts,
     * and clear() resets it too.
     */
    private boolean _canceled = false;

    /**
     * Body of an HTTP 200 reply with each line trimmed and joined; it stays set when decoding
     * fails, which executeResponse then reports as level 3.
     */
    public String _response_raw = null;
    public int _response_status_code = 0;
    public String _response_json_raw = null;
    public HttpPost _http_post = null;

    public JSONObject _response_json = null;

    /**
     * Grade set by executeResponse: 0 nothing to log, 1 server reported failure, 2 HTTP status 300
     * or more, 3 a body that could not be turned into JSON, 5 no usable reply. A reply with result
     * true sets nothing, so it keeps the value held before, 0 on a new or cleared instance.
     */
    public int _response_level = 0;
    private String _response_message = null;

    /**
     * Filled only while empty, on the first execute, and kept by clear(), so a retry on the same
     * instance reports the first attempt's time.
     */
    public String requestTime = "";
    public String responseTime = "";

    private AppService _app_service = null;

    private String _service_name = "";
    private String _service_url = "";

    /**
     * Error codes whose failures are graded 0 and so are not sent to the service log.
     */
    public Set<Integer> serviceLogFilter = null;
    /**
     * While true, SESSION_EXPIRED failures are left out of the service log; set it false to log
     * them.
     */
    public boolean passServiceLog4002 = true;
    /**
     * ServiceLog turns this off for its own upload, so a failed log upload does not lead to
     * another serviceLog call.
     */
    public boolean serviceLogEnable = true;

    public HttpSync(AppService aService) {
        _app_service = aService;
    }

    /**
     * Keeps requestTime, the service name and URL, and the three log settings; HttpSessionSync
     * calls it between the first attempt and its retry.
     */
    public void clear() {
        _canceled = false;

        _response_raw = null;
        _response_status_code = 0;
        _response_json_raw = null;
        _http_post = null;

        _response_json = null;

        _response_level = 0;
        _response_message = null;

        responseTime = "";
    }

    public AppService getAppService() {
        return _app_service;
    }

    public JSONObject execute(String aServiceUrl, JSONObject aRequest) {
        return execute(aServiceUrl, aRequest, null);
    }

    public JSONObject execute(String aServiceUrl, JSONObject aRequest, File[] aFileList) {

        JSONObject json = null;

        // A failed network check or a null URL gives a failure reply at once: nothing is sent,
        // executeResponse does not run and no log entry is made.
        if( _app_service.isNetworkAvailable() == false || aServiceUrl == null ) {
            json = new JSONObject();
            try {
                json.put("result", false);
                json.put("error_code", "0");
                // A null URL means there is no licence, so the platform call is refused.
                String message = (aServiceUrl == null) ? AppResource.getServiceNoLicenseMessage(_app_service) : AppResource.getServiceNetworkNotAvailableMessage(_app_service);
                json.put("error_message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {

            String app_name_id = "";
            String app_package_id = "";

            // Without a licence map both ids are sent as empty strings, and keys missing from the
            // map are likewise turned into empty strings.
            Map<String, String> license = StreamsLicense.readLicense(_app_service);

            if( license != null ) {
                app_name_id = license.get("app_name_id");
                app_package_id = license.get("app_package_id");

                if( app_name_id == null ) {
                    app_name_id = "";
                }
                if( app_package_id == null ) {
                    app_package_id = "";
                }
            }

            try {
                // Added to the caller's object in place, so a second execute with the same object
                // overwrites them.
                aRequest.put("app_name_id", app_name_id);
                aRequest.put("app_package_id", app_package_id);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            _service_url = aServiceUrl;
            _service_name = StringUtils.getLastPathComponent(aServiceUrl);

            if( requestTime.length() == 0 ) {
                requestTime = HttpSyncUtils.getNow();
            }

            _response_json = call(_service_url, aRequest, aFileList);

            // A cancelled call skips executeResponse, so neither close() nor a log entry happens
            // for it.
            if( isCanceled() ) {
                json = cancelResponse();
            }
            else {
                executeResponse();

                // call() returns null for HTTP errors, exceptions and undecodable bodies; the
                // caller then gets a generic failure whose message comes from the unknown_msg
                // string resource, or the built-in English text when getIdentifier returns 0
                // because that resource does not exist.
                if( _response_json == null ) {
                    _response_json = new JSONObject();

                    try {
                        _response_json.put("result", "false");
                        _response_json.put("error_code", "0");
                        int resource_id = _app_service.getResources().getIdentifier("unknown_msg", "string", _app_service.getPackageName());
                        if (resource_id != 0) {
                            _response_json.put("error_message", _app_service.getString(resource_id));
                        }
                        else {
                            _response_json.put("error_message", "Sorry! System Time Out! Please try again later. Thank you!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                json = _response_json;
            }

        }

        return json;
    }

    /**
     * Reads the outcome of the last call() and grades it into _response_level and
     * _response_message, then either passes the error to close() or writes a service log entry.
     * The branches are tried in order: a parsed reply first, then the HTTP status, then any raw
     * body, and otherwise a timeout.
     */
    private void executeResponse() {

        responseTime = HttpSyncUtils.getNow();

        boolean result = false;
        int error_code = 0;
        String error_message = null;

        if( _response_json != null ) {
            try {
                result = _response_json.getBoolean("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A null error_code counts as 0 and a null error_message as an empty string, giving a
            // message such as "Error Code:2002  Error Message:...".
            if( result == false ) {
                try {
                    if(  _response_json.isNull("error_code") == true ) {
                        error_code = 0;
                    }
                    else {
                        error_code = _response_json.getInt("error_code");
                    }
                    if(  _response_json.isNull("error_message") == true ) {
                        error_message = "";
                    }
                    else {
                        error_message = _response_json.getString("error_message");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                _response_level = 1;
                _response_message = "Error Code:" + error_code + "  Error Message:" + error_message;

                if( serviceLogFilter != null ) {
                    if( serviceLogFilter.contains(error_code) ) {
                        _response_level = 0;
                    }
                }

            }
        }
        else if( _response_status_code >= 300 ) {
            // Reached only when no JSON was parsed; call() reads no body unless the status is 200,
            // so a 500 reply gives level 2 with "HTTP RESPONSE CODE:(500)".
            _response_level = 2;
            _response_message = "HTTP RESPONSE CODE:(" + _response_status_code + ")";
        }
        else if( _response_raw != null&& _response_raw.length() > 0 ) {
            // The body arrived but could not be decoded or parsed, so its raw text becomes the log
            // message.
            _response_level = 3;
            _response_message = _response_raw;
        }
        else {
            // No high status and no body, as after an exception while sending; the message carries
            // the last stored status code, which is 0 on a new or cleared instance.
            _response_level = 5;
            _response_message = "TIMEOUT(" + _response_status_code + ")" + _response_raw;
        }

        // With no server message, the timeout text from AppResource is used, so close() below
        // always receives text.
        if( result == false ) {
            if( error_message == null ) {
                error_message = AppResource.getServiceTimeoutMessage(_app_service);
            }
        }

        if( _response_message == null ) {
            _response_message = "";
        }

        // Codes 1 and 2 and the account, password, lock and licence errors are passed to close()
        // and never logged; every other outcome may go to the log.
        if( error_code == 1 ||
         error_code == 2 ||
         error_code == StreamsErrorDefs.USER_ACCOUNT_NOT_EXISTS ||
         error_code == StreamsErrorDefs.USER_PASSWORD_ERROR ||
         error_code == StreamsErrorDefs.USER_ACCOUNT_LOCK ||
         error_code == StreamsErrorDefs.USER_USER_LICENSE_ERROR ) {

            _app_service.close(error_message);
        }
        else {

            // Logging needs serviceLogEnable, a non-zero level and a code other than
            // USER_ACCOUNT_DISABLE; SESSION_EXPIRED is logged only while passServiceLog4002 is
            // false.
            if( serviceLogEnable == true && _response_level != 0 &&
                 ( error_code != StreamsErrorDefs.SESSION_EXPIRED || passServiceLog4002 == false ) &&
                 error_code != StreamsErrorDefs.USER_ACCOUNT_DISABLE ) {

                _app_service.serviceLog(_service_name, _service_url, requestTime, responseTime, _response_level, _response_message);
            }

        }

    }

    /**
     * Takes and clears the registered post under the lock, then aborts it outside the lock. With
     * no post registered, as before a call starts or after one finishes, nothing happens and
     * _canceled stays false.
     */
    public void cancel() {

        HttpPost http_post = null;

        synchronized (this) {
            http_post = _http_post;
            _http_post = null;
        }

        if (http_post != null) {
            _canceled = true;

            try {
                http_post.abort();
            }
            catch(Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public JSONObject call(String aUrl, JSONObject aRequestContent, File[] aFileList) {
        HttpEntity httpEntity = HttpSyncUtils.createEntity(aRequestContent, aFileList);
        return call(aUrl, httpEntity);
    }

    /**
     * Returns the parsed reply, or null when the status is not 200, when sending throws, or when
     * decoding or parsing the body fails; the status code and raw body are left in the fields for
     * executeResponse.
     */
    private JSONObject call(String aUrl, HttpEntity aHttpEntity) {

        JSONObject jsonobj = null;
        String response = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuffer sbuf = null;
        HttpResponse response2 = null;

        try {
            try {
                sbuf = new StringBuffer();

                HttpPost httppost = new HttpPost(Util.serverUrl(aUrl));
                Callback.newInstance(httppost);
                // Registering the post under the lock lets cancel() abort it; an older post still
                // registered on this instance is aborted first, and the cancel flag is reset for
                // the new request.
                synchronized (this) {
                    if( _http_post != null ) {
                        _http_post.abort();
                        _http_post = null;
                    }
                    _canceled = false;
                    _http_post = httppost;
                }
                httppost.setEntity(aHttpEntity);

                HttpClient httpClient = StreamsHttpClient.getHttpClient();

                _response_raw = null;

                try {

                    response2 = Callback.execute(httpClient, httppost);

                    if( response2 != null ) {
                        _response_status_code = response2.getStatusLine().getStatusCode();

                        // Only a 200 reply has its body read; for any other status, response stays
                        // null and the method returns null.
                        if( _response_status_code == HttpStatus.SC_OK ) {
                            long contentLength = response2.getEntity().getContentLength();
                            isr = new InputStreamReader(response2.getEntity().getContent());
                            br = new BufferedReader(isr);

                            String line = null;
                            // Lines are trimmed and joined with no separator, so a body "  abc\n
                            // def " becomes "abcdef".
                            while( (line = br.readLine()) != null ) {

                                line = line.trim();

                                sbuf.append(line);
                            }
                            response = sbuf.toString();

                            _response_raw = response;
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    response2 = null;
                }


                DebugLogger.println(TAG, response);

                if( response != null ) {
                    String jsonString = null;

                    // Append Server Warning
                    String warnningString = null;

                    // Replace All Header Bytes
                    response = PHPBonusUtil.replaceUTF8BOMHeader(response);

                    // Anything before the last "content=" is server warning text, logged but not
                    // parsed; for example, "Notice x content=abc" gives the warning "Notice x "
                    // and the payload "abc".
                    int startContentIndex = response.lastIndexOf("content=");

                    if( startContentIndex != -1 ) {

                        warnningString = response.substring(0, startContentIndex);

                        jsonString = response.substring(startContentIndex + "content=".length());
                    }
                    else {
                        jsonString = response;
                    }

                    // Swaps the URL-safe Base64 characters back to the standard alphabet before
                    // the payload goes to CPSUtil.decryptData.
                    jsonString = jsonString.replace("-", "+");
                    jsonString = jsonString.replace("_", "/");

                    if( warnningString != null ) {
                        DebugLogger.println(TAG, "warnning:" + warnningString);
                    }

                    jsonString = CPSUtil.decryptData(jsonString);

                    _response_json_raw = jsonString;

                    DebugLogger.println(TAG, "url:" + aUrl + "\nresponse:" + jsonString);

                    // A parse failure throws into the outer catch, which sets response2 to null,
                    // so the method returns null while _response_raw keeps the body.
                    jsonobj = new JSONObject(jsonString);
                }

                // Reached only after a full exchange; once the post is unregistered, a later
                // cancel() does nothing.
                synchronized (this) {
                    _http_post = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                response2 = null;
            }
        }finally {
            if( br != null ) {
                try {
                    br.close();
                    br = null;
                } catch (Throwable e) {
                }
            }
            if( isr != null ) {
                try {
                    isr.close();
                    isr = null;
                } catch (Throwable e) {
                }
            }
        }
        // A null response2 marks a failed send or a failed decode.
        if( response2 == null ) {
            return null;
        }

        return jsonobj;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    /**
     * The reply shape used for every cancellation: result false, error_code "0" and the message
     * "canceled".
     */
    public JSONObject cancelResponse() {

        JSONObject json_object = new JSONObject();

        try {
            json_object.put("result", false);
            json_object.put("error_code", "0");
            json_object.put("error_message", "canceled");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json_object;

    }
}
