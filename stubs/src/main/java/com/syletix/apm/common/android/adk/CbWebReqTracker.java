// Stand-in for the missing part of the monitoring SDK: the state of one instrumented web request
// call (HttpURLConnection or HttpClient), as Callback fills it in and CallbackCore records it.
package com.syletix.apm.common.android.adk;

import com.syletix.apm.common.android.adk.CbConstants.WrMethod;
import com.syletix.apm.common.android.adk.CbConstants.WrStates;

import java.net.HttpURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;

final class CbWebReqTracker
{
	static class WebReqStateParms
	{
		final WrMethod method;
		WrStates state;
		String reason = null;
		int respCode;
		/** When the call began, for its duration. */
		final long startTime = System.currentTimeMillis();
		/** What the call goes to, e.g. "POST http://host/path". */
		final String target;

		WebReqStateParms(String target, WrMethod method, WrStates state, int respCode)
		{
			this.target = target;
			this.method = method;
			this.state = state;
			this.respCode = respCode;
		}

		@Override
		public String toString()
		{
			return method + " " + target + " " + state + " code " + respCode
					+ ((reason != null) ? " (" + reason + ")" : "")
					+ " " + (System.currentTimeMillis() - startTime) + " ms";
		}
	}

	static class ConnStateParms extends WebReqStateParms
	{
		ConnStateParms(HttpURLConnection conn, WrMethod method, WrStates state, int respCode)
		{
			super((conn == null) ? "null" : conn.getRequestMethod() + " " + conn.getURL(), method, state, respCode);
		}
	}

	static class UriReqStateParms extends WebReqStateParms
	{
		UriReqStateParms(HttpHost host, HttpRequest request, WrMethod method, WrStates state, int respCode)
		{
			super(((host != null) ? host.toURI() + " " : "")
					+ ((request == null) ? "null" : String.valueOf(request.getRequestLine())), method, state, respCode);
		}
	}
}
