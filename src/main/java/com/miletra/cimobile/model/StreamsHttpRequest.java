/*
 * Sends one HTTP request whose URL, method, body, content type and extra headers are set through
 * public fields beforehand. run opens the connection through the Callback helpers, writes the body
 * as UTF-8, reads either the normal body or the error body into a string, and sets requestState
 * and result. It then fires the succeed or failed callback, followed by the finished callback.
 * sendAsynchronousRequest runs this on a new thread and sendSynchronousRequest runs it on the
 * caller's thread. cancel sets a flag under the object's lock and disconnects, and if run sees the
 * flag it returns without firing any callback.
 */
package com.miletra.cimobile.model;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StreamsHttpRequest implements Runnable
{
    public static enum RequestState
    {
        RequestStateNone, 
        RequestStateSucceed, 
        RequestStateErrorTimeout,
        RequestStateErrorResponseError,
        RequestStateErrorUnknown
    };
    
    /**
     * run assigns this field and clears it in its finally block, while cancel reads it once into a
     * local because the two may run on different threads.
     */
    private HttpURLConnection urlConnection = null;

    public String requestUrl = "";
    public String contentType = "";
    public String requestContent = "";
    public String requestMethod = "POST";
    public Map<String, String> requestProperties = new HashMap<String, String>();
    public RequestState requestState = RequestState.RequestStateNone;
    /**
     * run sets responseRaw only on success and errorMessage only for an HTTP error status, and it
     * never clears either, so values from an earlier run on the same object remain.
     */
    public String responseRaw = null;
    public boolean result = false;
    public boolean canceled = false;
    public String errorMessage = null;
    /**
     * Read timeout in milliseconds: 600*1000 = 600000 ms, which is ten minutes. It limits reads
     * only, not connecting.
     */
    public int timeoutValue = 600*1000;  //讀取逾時
    public int errorCode = 0;  //Http錯誤代碼
    
    /**
     * Callbacks run on whichever thread executes run, which is a new thread under
     * sendAsynchronousRequest. The succeed or failed callback always fires before the finished
     * callback.
     */
    public Runnable succeedCallback = null;
    public Runnable failedCallback = null;
    public Runnable finishedCallback = null;
    
    public StreamsHttpRequest()
    {
    }
    
    /**
     * Prepares a SOAP 1.1 style call: an XML body with a UTF-8 text/xml content type, and the
     * SOAPAction header carried in requestProperties.
     */
    public static StreamsHttpRequest sampleSoapRequest(String aRequestUrl, String aSoapAction, String aSoapContent)
    {
        StreamsHttpRequest request = new StreamsHttpRequest();
        request.requestUrl = aRequestUrl;
        request.contentType = "text/xml; charset=utf-8";
        request.requestProperties.put("SOAPAction", aSoapAction);
        request.requestMethod = "POST";
        request.requestContent = aSoapContent;
        return request;
    }
    
    @Override
    public void run()
    {
        // Because the flag is reset here, a cancel made before this line has no effect; cancel
        // only affects a run that has already passed it.
        canceled = false;
        requestState = RequestState.RequestStateNone;
        try 
        {
            URL url = new URL(Util.serverUrl(requestUrl));
            URLConnection connection = url.openConnection();
            Callback.openConnection(connection);
            urlConnection = (HttpURLConnection)connection;
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // A chunk length of 0 asks HttpURLConnection to use its default chunk size.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.addRequestProperty("Content-Type", contentType);
            urlConnection.setReadTimeout(this.timeoutValue);
            // Content-Length counts UTF-8 bytes, not chars; for example, a body of "é" is one char
            // but two bytes, so the header is "2".
            byte[] request_content_bytes = requestContent.getBytes("utf8");
            urlConnection.addRequestProperty("Content-Length", String.valueOf(request_content_bytes.length));
            // Custom properties are added after Content-Type and Content-Length.
            // addRequestProperty appends rather than replaces, so repeating one of those keys
            // sends both values.
            if (requestProperties != null)
            {
                Set<String> propertyKeys = requestProperties.keySet();
                for (String key : propertyKeys)
                {
                    String value = requestProperties.get(key);
                    urlConnection.addRequestProperty(key, value);
                }
            }
            urlConnection.setRequestMethod(requestMethod);
            OutputStream outputStream = new BufferedOutputStream(Callback.getOutputStream(urlConnection));
            outputStream.write(request_content_bytes);
            outputStream.flush();
            outputStream.close();
            InputStream inputStream = null;
            // Any status below 400, 3xx included, counts as success. For example, 200 sets
            // Succeed, while 404 stores errorCode 404 and reads the error body.
            if(Callback.getResponseCode(urlConnection) < HttpURLConnection.HTTP_BAD_REQUEST)
            {
                inputStream = Callback.getInputStream(urlConnection);
                requestState = RequestState.RequestStateSucceed;
                result = true;
            }
            else
            {
                errorCode=Callback.getResponseCode(urlConnection);
                inputStream = urlConnection.getErrorStream();
                // getErrorStream can return null when there is no error body, so an empty stream
                // is substituted to let the read loop below run unchanged.
                if (inputStream == null)
                {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
                requestState = RequestState.RequestStateErrorResponseError;
                result = false;
            }
            BufferedReader readBuffer = new BufferedReader(new InputStreamReader(inputStream));
            String retMSG = "";
            StringBuffer sb = new StringBuffer();
            // readLine strips each line terminator and '\n' is appended in its place, so CRLF
            // becomes LF and a body without a final newline gains one.
            while ((retMSG = readBuffer.readLine()) != null)   
            {
            	sb.append(retMSG);
            	sb.append('\n');
            }
            readBuffer.close();
            
            // Checked under the same lock that cancel uses, so a cancel made during the read
            // suppresses every callback. The finally block still disconnects.
            synchronized (this)
            {
                if (canceled)
                {
                    return;
                }
            }
            
            if (result)
            {
                responseRaw = sb.toString();
                notifySucceed();
            }
            else
            {
            	errorMessage = sb.toString();
            	System.out.println(errorMessage+errorCode);
            	notifyFailed();
            }
        } 
        catch (SocketTimeoutException ste)
        {
        	// Only the general IOException handler checks the cancel flag, so a timeout or
        	// malformed URL is reported even after cancel. These two subclasses of IOException
        	// must be caught before it.
        	ste.printStackTrace();
        	result = false;
        	requestState = RequestState.RequestStateErrorTimeout;
        	notifyFailed();
        }
        catch (MalformedURLException e) 
        {
        	e.printStackTrace();   
        	result = false;
            requestState = RequestState.RequestStateErrorUnknown;
            notifyFailed();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
            // cancel disconnects the connection, which makes a blocked read or write throw an
            // IOException here; the flag separates that case from a real failure.
            synchronized (this)
            {
                if (canceled)
                {
                    return;
                }
            }
            result = false;
            requestState = RequestState.RequestStateErrorUnknown;
            notifyFailed();
        } 
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
            urlConnection = null;
        }
        // Reached after success and after every failure except the canceled returns, which skip
        // this notification.
        notifyFinished();
    }
    
    public void sendAsynchronousRequest()
    {
    	// Each call starts a new thread that shares this object's fields, and only the cancel flag
    	// is guarded by a lock.
    	Thread th = new Thread(this);
    	th.start();
    }
    
    public void sendSynchronousRequest()
    {
    	run();
    }
    
    /**
     * Can be called from another thread while run is blocked on I/O, because disconnecting makes
     * that I/O fail.
     */
    public void cancel()
    {
        synchronized (this)
        {
            canceled = true;
        }
        HttpURLConnection connection = urlConnection;
        if (connection != null)
        {
            connection.disconnect();
        }
    }
    
    private void notifySucceed()
    {
        if (succeedCallback != null)
        {
        	succeedCallback.run();
        }
    }
    
    private void notifyFailed()
    {
        if (failedCallback != null)
        {
        	failedCallback.run();
        }
    }
    
    private void notifyFinished()
    {
        if (finishedCallback != null)
        {
        	finishedCallback.run();
        }
    }
}
