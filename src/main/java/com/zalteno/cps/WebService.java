/*
 * Sends a SOAP request as an HTTP POST and returns the response body as one string, with each line
 * trimmed and the lines concatenated without separators. soapRequest stores the in-flight post in
 * _post under the instance lock, so cancel, called from another thread, can abort it; the field is
 * cleared once execution returns. A null result means no response was obtained or reading the body
 * failed with an IOException.
 */
package com.zalteno.cps;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.util.DebugLogger;
import com.zalteno.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class WebService {

	public static final String TAG = "WebService";

	/**
	 * The request currently executing, or null; it is read and written only inside
	 * synchronized(this) blocks.
	 */
	HttpPost _post;

	public WebService() {
	}

	public String soapRequest(String aUrl, String aSoapAction, String aRequest) {
		String result = null;
		HttpPost http_post = new HttpPost(Util.serverUrl(aUrl));

		Callback.newInstance(http_post);
		
		if (aSoapAction != null) {
			http_post.addHeader("SOAPAction", aSoapAction);
		}

		ByteArrayEntity entity = new ByteArrayEntity(aRequest.getBytes());

		DebugLogger.println(TAG, "aRequest: " + aRequest);
		// ByteArrayEntity hands out a fresh stream on each getContent call, so reading it here for
		// logging does not consume the body sent later.
		dumpStrinEntity(entity);

		entity.setContentType("text/xml; charset=utf-8");
		http_post.setEntity(entity);

		HttpClient http_client = StreamsHttpClient.getHttpClient();
		StatusLine status_line = null;
		HttpResponse http_response = null;
		int status_code = 0;

		synchronized (this) {
			_post = http_post;
		}

		try {
			http_response = Callback.execute(http_client, http_post);
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (this) {
			_post = null;
		}

		// A thrown execution error, including one caused by cancel aborting the post, leaves
		// http_response null, so null is returned.
		if (http_response == null) {
			return result;
		}

		status_line = http_response.getStatusLine();
		// The status code is only logged; bodies of non-success responses are returned just like
		// successful ones.
		status_code = status_line.getStatusCode();
		DebugLogger.println(TAG, "status_code:" + status_code);

		StringBuffer response_buffer = new StringBuffer();
		try {
			InputStreamReader isr;
			isr = new InputStreamReader(http_response.getEntity().getContent());
			BufferedReader bs = new BufferedReader(isr);
			String line = "";
			// Each line is trimmed and appended with no newline, so "<a>\n  <b>" becomes "<a><b>".
			while ((line = bs.readLine()) != null) {
				line = line.trim();
				response_buffer.append(line);
			}

			bs.close();
			isr.close();

			DebugLogger.println(TAG, "response_buffer:" + response_buffer);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}

		result = response_buffer.toString();

		return result;
	}

	private void dumpStrinEntity(ByteArrayEntity aEntity) {
		InputStreamReader isr;

		StringBuffer response_buffer = new StringBuffer();
		try {
			isr = new InputStreamReader(aEntity.getContent());
			BufferedReader bs = new BufferedReader(isr);
			String line = "";
			while ((line = bs.readLine()) != null) {
				line = line.trim();
				response_buffer.append(line);
			}

			bs.close();
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		DebugLogger.println(TAG, "[dumpStrinEntity] " + response_buffer);
	}

	/**
	 * Aborts the in-flight post and clears the field; does nothing when no request is running.
	 */
	public void cancel() {
		synchronized (this) {
			if (_post != null) {
				_post.abort();
				_post = null;
			}
		}
	}
}
