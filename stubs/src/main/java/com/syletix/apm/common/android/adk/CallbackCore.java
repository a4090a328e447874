// Stand-in for the missing part of the monitoring SDK: the core behind Callback. It starts
// lifecycle monitoring (LcContext) once, and writes the user actions (clicks, item clicks and
// selections) and the web requests the app reports to the Android log. It never changes a request
// or a result, and it throws nothing of its own.
package com.syletix.apm.common.android.adk;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elnetec.android.app.LcContext;
import com.elnetec.apm.uem.mobile.android.Global;
import com.elnetec.apm.uem.mobile.android.util.Utility;
import com.syletix.apm.common.android.adk.CbConstants.WrStates;
import com.syletix.apm.common.android.adk.CbWebReqTracker.ConnStateParms;
import com.syletix.apm.common.android.adk.CbWebReqTracker.UriReqStateParms;
import com.syletix.apm.common.android.adk.CbWebReqTracker.WebReqStateParms;

import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;

final class CallbackCore
{
	private static final String LOGTAG = Global.LOG_PREFIX + CallbackCore.class.getSimpleName();

	enum ListenerActionType { Clicked, ItemClicked, PageSelected, ItemSelected, MenuItemClick, OptionsItemSelected }

	static final AtomicBoolean lcInitialized = new AtomicBoolean(false);

	static Context appContext = null;

	/** Requests run with a response handler, until Callback.handleResponse_ENTER gives them a code. */
	static Map<ResponseHandler<?>, UriReqStateParms> respHandlers =
			Collections.synchronizedMap(new WeakHashMap<ResponseHandler<?>, UriReqStateParms>());

	/** When the user action now in progress began, per thread. */
	private static final ThreadLocal<Long> actionStart = new ThreadLocal<Long>();

	private CallbackCore() {}

	/** Starts lifecycle monitoring the first time; later calls do nothing. */
	static void init(Context context)
	{
		if (!lcInitialized.compareAndSet(false, true))
			return;
		appContext = context;
		try
		{
			new LcContext(context, true);
			Log.i(LOGTAG, "Monitoring started");
		}
		catch (RuntimeException e)
		{
			Utility.zlogE(LOGTAG, "Lifecycle monitoring not started", e);
		}
	}

	static void addHttpReq(HttpRequestBase request)
	{
		Log.i(LOGTAG, "#" + Utility.nextEventSeqNum() + " request made: " + request);
	}

	static void addConnection(URLConnection conn, boolean fromOpenConnection)
	{
		Log.i(LOGTAG, "#" + Utility.nextEventSeqNum() + " connection "
				+ (fromOpenConnection ? "opened: " : "made: ") + ((conn == null) ? null : conn.getURL()));
	}

	static void updateConnection(ConnStateParms parm)
	{
		record(parm);
	}

	static void updateRequest(UriReqStateParms parm, ResponseHandler<?> handler)
	{
		if (handler != null)
			respHandlers.put(handler, parm);
		record(parm);
	}

	/** Writes one state change of a web request call. */
	private static void record(WebReqStateParms parm)
	{
		String msg = "#" + Utility.nextEventSeqNum() + " web request " + parm;
		if (parm.state == WrStates.POST_EXEC_ERR)
			Log.w(LOGTAG, msg);
		else
			Log.i(LOGTAG, msg);
	}

	/** Writes the start (enter) or end (exit, with its duration) of a user action. */
	static void onUserAction(ListenerActionType type, View view, boolean enter)
	{
		long now = System.currentTimeMillis();
		String msg = "#" + Utility.nextEventSeqNum() + " " + type + " " + describe(view);
		if (enter)
		{
			actionStart.set(now);
			Log.i(LOGTAG, msg);
		}
		else
		{
			Long start = actionStart.get();
			actionStart.remove();
			Log.i(LOGTAG, msg + " done" + ((start != null) ? " in " + (now - start) + " ms" : ""));
		}
	}

	/** The view's class, id name and text or description, e.g. Button#btn_login "Login". */
	private static String describe(View view)
	{
		if (view == null)
			return "";
		String desc = view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID)
		{
			try
			{
				desc += "#" + view.getResources().getResourceEntryName(view.getId());
			}
			catch (RuntimeException e)
			{
				desc += "#" + view.getId();
			}
		}
		CharSequence text = view.getContentDescription();
		if (text == null && view instanceof TextView)
			text = ((TextView) view).getText();
		if (text != null && text.length() > 0)
			desc += " \"" + text + "\"";
		return desc;
	}
}
