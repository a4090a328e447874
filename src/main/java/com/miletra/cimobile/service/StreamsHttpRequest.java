/*
 * A one-shot HTTP request: the caller fills the public fields, then runs it on a new thread with
 * sendAsynchronousRequest or on the current thread with sendSynchronousRequest. run sends
 * requestContent as a UTF-8 body with the given headers and reads the whole response as text. It
 * then sets requestState, result, and either responseRaw or errorCode and errorMessage, and fires
 * succeedCallback or failedCallback followed by finishedCallback. cancel sets canceled and
 * disconnects the open connection; run checks that flag only at two points.
 */
package com.miletra.cimobile.service;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.util.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StreamsHttpRequest implements Runnable
{

	/**
	 * Stays RequestStateNone while run is working and is then set to one of the four outcomes.
	 */
	public enum RequestState
	{
		RequestStateNone,

		RequestStateSucceed,

		RequestStateErrorTimeout,

		RequestStateErrorResponseError,

		RequestStateErrorUnknown

	}

	public String						requestUrl			= "";

	public String						contentType			= "";

	public String						requestContent		= "";

	public Map<String, String>			requestProperties	= null;

	public String						requestMethod		= "POST";

	public RequestState					requestState		= RequestState.RequestStateNone;

	// The responsed data
	public String						responseRaw			= null;

	public boolean						result				= false;

	/**
	 * run resets this to false when it starts, so a cancel call made before run begins has no
	 * effect.
	 */
	public boolean						canceled			= false;

	/**
	 * Set only when the status is 400 or higher; other outcomes leave it unchanged.
	 */
	public int							errorCode;

	public String						errorMessage;

	/**
	 * Read timeout in milliseconds: 10 * 60 * 1000 = 600000, which is ten minutes.
	 */
	public int							timeoutValue		= 10 * 60 * 1000;

	/**
	 * Each of the three callbacks runs on the thread that executes run.
	 */
	public Runnable						succeedCallback		= null;

	public Runnable						failedCallback		= null;

	public Runnable						finishedCallback	= null;

	/**
	 * Non-null only while run is working, so cancel can disconnect it; finally clears it.
	 */
	private HttpURLConnection			urlConnection;

	/**
	 * Builds a SOAP POST with a text/xml UTF-8 body and a SOAPAction header. It relies on the
	 * constructor having created requestProperties.
	 */
	public static StreamsHttpRequest sampleSoapRequest(String aRequestUrl, String aSoapAction,
			String aSoapContent)
	{
		StreamsHttpRequest request = new StreamsHttpRequest();
		request.requestUrl = aRequestUrl;
		request.contentType = "text/xml; charset=utf-8";
		request.requestProperties.put("SOAPAction", aSoapAction);

		request.requestMethod = "POST";

		request.requestContent = aSoapContent;

		return request;
	}

	public StreamsHttpRequest()
	{
		requestProperties = new HashMap<String, String>();

	}

	@Override
	public void run()
	{
		canceled = false;
		// The start processing state
		requestState = RequestState.RequestStateNone;

		try
		{
			// Get URL
			URL url = new URL(Util.serverUrl(requestUrl));
			URLConnection urlConn = url.openConnection(); // Open
															// the
															// connection
			Callback.openConnection(urlConn);

			urlConnection = (HttpURLConnection) urlConn;
			// Set OutputStream or not
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			// A chunk length of 0 selects the default chunk size, so the body is streamed in
			// chunks.
			urlConnection.setChunkedStreamingMode(0);
			urlConnection.addRequestProperty("Content-Type", contentType);
			urlConnection.setReadTimeout(timeoutValue);
			// Encoded once up front so Content-Length counts bytes, not chars; for example "é" is
			// 1 char but 2 bytes in UTF-8.
			byte[] request_content_bytes = requestContent.getBytes("utf8");
			urlConnection.addRequestProperty("Content-Length", String
					.valueOf(request_content_bytes.length));

			// add properties
			if (requestProperties != null)
			{
				Set<String> property_keys = requestProperties.keySet();
				Iterator<String> key_iter = property_keys.iterator();
				while (key_iter.hasNext())
				{
					String key = key_iter.next();
					String value = requestProperties.get(key);
					urlConnection.addRequestProperty(key, value);
				}
			}

			// Set method
			urlConnection.setRequestMethod(requestMethod);

			// Write content
			OutputStream output_stream = new BufferedOutputStream(Callback
					.getOutputStream(urlConnection));
			output_stream.write(request_content_bytes);
			output_stream.flush();
			output_stream.close();

			// Process the response
			InputStream input_stream = null;
			// Any status below 400 is read as success, so a 400 body ends up in
			// errorMessage.
			if (Callback.getResponseCode(urlConnection) < 400)
			{
				// Success
				input_stream = Callback.getInputStream(urlConnection);
				requestState = RequestState.RequestStateSucceed;
				result = true;
			}
			else
			{
				// Failed
				errorCode = Callback.getResponseCode(urlConnection);
				// getErrorStream can return null when there is no error body; an empty stream then
				// yields an empty errorMessage.
				input_stream = urlConnection.getErrorStream();
				if (input_stream == null)
				{
					input_stream = new ByteArrayInputStream(new byte[0]);
				}
				requestState = RequestState.RequestStateErrorResponseError;
				result = false;
			}

			// InputStreamReader without a charset decodes with the platform default charset, not
			// the UTF-8 used for the request body.
			BufferedReader read_buffer = new BufferedReader(new InputStreamReader(input_stream));

			StringBuffer response = new StringBuffer();
			String line;
			// Appends '\n' after every line, so "ok" becomes "ok\n" and "\r\n" endings become
			// "\n".
			while ((line = read_buffer.readLine()) != null)
			{
				response.append(line);
				response.append('\n');
			}

			read_buffer.close();

			synchronized (this)
			{
				// Checked only after the whole response has been read. A cancel seen here returns
				// with no callbacks, not even finishedCallback, while finally still disconnects.
				if (canceled)
				{
					return;
				}
			}

			// End of process response
			if (result)
			{
				// Finished successfully
				responseRaw = response.toString();
				notifySucceed();
			}
			else
			{
				// Finished unsuccessfully
				errorMessage = response.toString();
				System.out.println(errorMessage + errorCode);
				notifyFailed();
			}
		}
		catch (SocketTimeoutException e)
		{
			// This path does not check canceled, so failedCallback and finishedCallback fire even
			// after a cancel.
			e.printStackTrace();
			result = false;
			requestState = RequestState.RequestStateErrorTimeout;
			notifyFailed();
		}
		catch (MalformedURLException e)
		{
			// New URL() failed
			e.printStackTrace();
			result = false;
			requestState = RequestState.RequestStateErrorUnknown;
			notifyFailed();
		}
		catch (IOException e)
		{
			// Connection or stream I/O failed
			e.printStackTrace();
			synchronized (this)
			{
				// When cancel has been called, the IOException is taken as the result of that
				// cancel and run ends without any callback.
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
			// Runs on every exit, including the early returns taken after a cancel.
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			urlConnection = null;
		}

		// The processing is finished
		notifyFinished();
	}

	/**
	 * Returns at once; the outcome fields are filled and the callbacks run on the new thread.
	 */
	public void sendAsynchronousRequest()
	{
		Thread t = new Thread(this);
		t.start();
	}

	public void sendSynchronousRequest()
	{
		run();
	}

	/**
	 * The connection is copied to a local first, so the null check and the disconnect use the same
	 * reference even if run clears the field in between.
	 */
	public void cancel()
	{
		synchronized (this)
		{
			canceled = true;
		}

		HttpURLConnection conn = urlConnection;

		if (conn != null)
		{
			conn.disconnect();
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

	/**
	 * Runs after the success or failure callback on every path except the canceled returns.
	 */
	private void notifyFinished()
	{
		if (finishedCallback != null)
		{
			finishedCallback.run();
		}
	}
}
