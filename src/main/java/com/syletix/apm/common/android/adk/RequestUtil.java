/*
 * Pulls one form-field value out of a request body: findInRequest passes only HttpPost requests on
 * to findInPostRequest and returns null for any other request. findInPostRequest copies a
 * repeatable entity into memory, finds "key=" at the start or after "&", and URL-decodes the text
 * up to the next "&" as UTF-8; any failure yields null.
 */
package com.syletix.apm.common.android.adk;

import com.elnetec.apm.uem.mobile.android.Global;
import com.elnetec.apm.uem.mobile.android.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpPost;

/* package */class RequestUtil {
    private static final String FAILED_MSG = "Failed to fetch ";
    private static final String VALUE_SEP = "=";
    private static final String LOGTAG = "caa-a" + RequestUtil.class.getSimpleName();

    /* package */static String findInRequest(String key, HttpRequest request) {
        if (request instanceof HttpPost) {
            return findInPostRequest(key, (HttpPost)request);
        }
        return null;
    }

    /* package */static String findInPostRequest(String key, HttpPost request) {
        String value = null;
        if (request != null && key != null && key.length() >= 1) {
            HttpEntity entity = request.getEntity();
            // Only repeatable entities are read, since writing out a one-shot entity could use up
            // content the request still has to send.
            if (entity != null && entity.isRepeatable()) {
                int length = (int)entity.getContentLength();
                // The cap only sizes the initial buffer; writeTo still copies the whole body,
                // growing the buffer as needed.
                if (length > 500) length = 500;
                // an unknown content length is reported as a negative value
                if (length < 0) length = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
                try {
                    entity.writeTo(baos);
                    String body = baos.toString();
                    int keyIdx = body.startsWith(key + VALUE_SEP) ? 0 : body.indexOf("&" + key + VALUE_SEP);
                    // Moves past the matched "&" onto the key itself: for body "a=1&k=2" and key
                    // "k", 3 becomes 4, the value starts at 6 and runs to the end, giving "2".
                    if (keyIdx > 0) keyIdx++;
                    int valueIdx = -1;
                    int fieldEndIdx = -1;
                    if (keyIdx >= 0) {
                        valueIdx = body.indexOf(VALUE_SEP, keyIdx);
                        fieldEndIdx = body.indexOf('&', keyIdx);
                        if (valueIdx > 0 && fieldEndIdx < 0) fieldEndIdx = body.length();
                    }
                    // An empty value such as "k=&" leaves the end just one past "=", so null is
                    // returned.
                    if (fieldEndIdx > (valueIdx + 1) && valueIdx > keyIdx) {
                        value = URLDecoder.decode(body.substring(valueIdx + 1, fieldEndIdx), "UTF-8");
                    }
                }
                catch (IOException e) {
                    Utility.zlogD(LOGTAG, FAILED_MSG + key, e);
                }
                catch (IllegalArgumentException e) {
                    Utility.zlogD(LOGTAG, FAILED_MSG + key, e);
                }
            }
            else {
                if (Global.DEBUG) Utility.zlogD(LOGTAG, FAILED_MSG + key);
            }
        }
        return value;
    }
}
