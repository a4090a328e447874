/*
 * Helpers for HttpSync: a timestamp for service logs and the multipart body of a request.
 */
package com.zalteno.cps;

import com.zalteno.lib.CPSUtil;
import com.zalteno.util.DebugLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class HttpSyncUtils {
    private static final String TAG = HttpSyncUtils.class.getSimpleName();

    /**
     * Uses the default time zone and a 24-hour clock; a new formatter is built on each call, so no
     * SimpleDateFormat instance is shared between threads.
     */
    public static String getNow() {
        Date now = new Date();

        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        return df.format(now);
    }

    /**
     * The whole request JSON goes through CPSUtil.encryptData into one part named "content";
     * aRequest must not be null, since toString is called on it.
     */
    public static HttpEntity createEntity(JSONObject aRequest, File[] aFileList) {

        DebugLogger.println(TAG, "request:" + aRequest.toString());
        DebugLogger.println(TAG, "files:" + aFileList);

        String final_request_string = CPSUtil.encryptData(aRequest.toString());

        MultipartEntity entity = new MultipartEntity();

        try {
            entity.addPart("content", new StringBody(final_request_string));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if( aFileList != null ) {
            // Each file becomes one part named after the file, so two files with the same name
            // give two parts with the same name.
            for( File f : aFileList ) {
                String fn = f.getName();
                entity.addPart(fn, new FileBody(f));
            }
        }

        return entity;
    }

}
