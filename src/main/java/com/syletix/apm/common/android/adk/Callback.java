/*
 * Static entry points that the app calls from activity lifecycle methods, HTTP calls and UI
 * listeners, forwarding each event to CallbackCore or LcContext. The onCreate overloads initialize
 * CallbackCore once, and each lifecycle method forwards to the activity callbacks only while
 * lifecycle tracking is in effect. The HTTP wrappers perform the app's own call and report
 * PRE_EXEC before it and POST_EXEC_OK or POST_EXEC_ERR after it. They rethrow the app's exception
 * unchanged, while any failure in reporting is swallowed. Listener methods report paired
 * ENTER/EXIT user actions.
 */
package com.syletix.apm.common.android.adk;

import android.app.Activity;
import android.app.Application;
import android.view.MenuItem;
import android.view.View;

import com.elnetec.android.app.LcContext;
import com.elnetec.apm.uem.mobile.android.Global;
import com.elnetec.apm.uem.mobile.android.util.Utility;
import com.syletix.apm.common.android.adk.CbConstants.WrMethod;
import com.syletix.apm.common.android.adk.CbConstants.WrStates;
import com.syletix.apm.common.android.adk.CbWebReqTracker.ConnStateParms;
import com.syletix.apm.common.android.adk.CbWebReqTracker.UriReqStateParms;
import com.syletix.apm.common.android.adk.CbWebReqTracker.WebReqStateParms;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public final class Callback 
{
    /**
     * Tag passed to the Utility log calls in this class.
     */
    private static final String LOGTAG = "caa-a" + Callback.class.getSimpleName();
    
    /**
     * Response code recorded when the connection could not supply one, for example when
     * getResponseCode throws.
     */
    private static final int RESPCODE_BAD = -1;
    /**
     * Response code used while no code is known yet. It also stays in place when an HttpResponse
     * is null or has no status line.
     */
    private static final int RESPCODE_NA = 0;
    
    /**
     * Reflective getTitle method looked up from the first non-MenuItem class passed to getView,
     * then reused for every later item.
     */
    private static Method sh_menuItem_getTitle = null;
    
    /**
     * Only static members are used; no instances are created.
     */
    private Callback() {}
    
    /**
     * Initializes CallbackCore only when it is not yet initialized and the application is
     * non-null, passing the application context. No lifecycle event is forwarded from here.
     */
    public static void onCreate(Application application)
    {
    	if (!CallbackCore.lcInitialized.get())
    	{
    		if (application != null)
    		{
        		Utility.zlogD(LOGTAG, "Initializing from application onCreate");
        		CallbackCore.init(application.getApplicationContext());
    		}
    	}
    }
    
    /**
     * The one-time initialization check comes before forwarding, so the core is set up when the
     * first activity is created. If activity is null, initialization is skipped, but
     * onActivityCreate is still called with null while lifecycle tracking is in effect.
     */
    public static void onCreate(Activity activity)
    {
        if (!CallbackCore.lcInitialized.get())
        {
        	if (activity != null)
        	{
        		Utility.zlogD(LOGTAG, "Initializing from activity onCreate");
        		CallbackCore.init(activity.getApplicationContext());
        	}
        }
        
        // Catching Throwable means any failure in tracking, Errors included, is only logged and
        // never propagates into the activity's own onCreate.
        if (LcContext.getInstance().isLifecycleInEffect())
        {
	        try
	        {
	        	LcContext.getInstance().getActivityLcCallbacks().onActivityCreate(activity);
	        }
	        catch (Throwable t)
	        {
	            Utility.zlogE(LOGTAG, t.toString(), t);
	        }
        }
    }
        
    /**
     * The lifecycle forwarders from here to onStop repeat the same check, forward and log pattern;
     * only the callback invoked differs.
     */
    public static void onPostCreate(Activity activity)
    {
        if (LcContext.getInstance().isLifecycleInEffect())
        {
        	try
        	{
        		LcContext.getInstance().getActivityLcCallbacks().onActivityPostCreate(activity);
        	}
	        catch (Throwable t)
	        {
	            Utility.zlogE(LOGTAG, t.toString(), t);
	        }
        }
    }
    
    public static void onStart(Activity activity)
    {
        if (LcContext.getInstance().isLifecycleInEffect())
        {
        	try
        	{
        		LcContext.getInstance().getActivityLcCallbacks().onActivityStart(activity);
        	}
	        catch (Throwable t)
	        {
	            Utility.zlogE(LOGTAG, t.toString(), t);
	        }
        }
    }
    
    public static void onRestart(Activity activity)
    {
        if (LcContext.getInstance().isLifecycleInEffect())
        {
        	try
        	{
        		LcContext.getInstance().getActivityLcCallbacks().onActivityRestart(activity);
        	}
	        catch (Throwable t)
	        {
	            Utility.zlogE(LOGTAG, t.toString(), t);
	        }
        }
    }
    
    public static void onResume(Activity activity)
    {
        if (LcContext.getInstance().isLifecycleInEffect())
        {
        	try
        	{
	            LcContext.getInstance().getActivityLcCallbacks().onActivityResume(activity);
        	}
	        catch (Throwable t)
	        {
	            Utility.zlogE(LOGTAG, t.toString(), t);
	        }
        }
    }
    
    public static void onPostResume(Activity activity)
    {
        if (LcContext.getInstance().isLifecycleInEffect())
        {
        	try
        	{
        		LcContext.getInstance().getActivityLcCallbacks().onActivityPostResume(activity);
        	}
	        catch (Throwable t)
	        {
	            Utility.zlogE(LOGTAG, t.toString(), t);
	        }
        }
    }
    
    public static void onPause(Activity activity)
    {
        if (LcContext.getInstance().isLifecycleInEffect())
        {
        	try
        	{
	            LcContext.getInstance().getActivityLcCallbacks().onActivityPause(activity);	            
        	}
	        catch (Throwable t)
	        {
	            Utility.zlogE(LOGTAG, t.toString(), t);
	        }
        }
    }
    
    public static void onStop(Activity activity)
    {
        if (LcContext.getInstance().isLifecycleInEffect())
        {
        	try
        	{
	                LcContext.getInstance().getActivityLcCallbacks().onActivityStop(activity);
        	}
	        catch (Throwable t)
	        {
	            Utility.zlogE(LOGTAG, t.toString(), t);
	        }
        }
    }
    
    /**
     * Registers an Apache HTTP request object with the core when it is constructed.
     */
    public static void newInstance(HttpRequestBase httpMethod)
    {
        CallbackCore.addHttpReq(httpMethod);
    }
    
    /**
     * Passes false as the flag to addConnection; openConnection below passes true for the same
     * call.
     */
    public static void newInstance(URLConnection conn)
    {
        CallbackCore.addConnection(conn, false);
    }
    
    public static void openConnection(URLConnection conn)
    {
        CallbackCore.addConnection(conn, true);
    }
    
    /**
     * Reports PRE_EXEC before the app's call and POST_EXEC_OK after it. When the call fails, the
     * finally block reports POST_EXEC_ERR with the latest response code instead.
     */
    public static InputStream getInputStream(HttpURLConnection conn) throws java.io.IOException
    {
        InputStream is = null;
        
        final ConnStateParms parm = new ConnStateParms(conn, WrMethod.getInputStream, WrStates.PRE_EXEC, RESPCODE_NA);
        try
        {
            updateConnection(parm);
            is = conn.getInputStream();
            // Reads the code and message after a successful call, so the POST_EXEC_OK update
            // carries them.
            getRespCodeFromConn(conn, parm);
            parm.state = WrStates.POST_EXEC_OK;
            updateConnection(parm);
        }
        catch (Exception e)
        {
            // toString keeps the exception class name along with its message.
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            // Runs again in every case, so the error update carries whatever code the connection
            // has. For example, when getInputStream throws on a 404 answer, the catch stores the
            // exception text, then this call records 404 and replaces the text with the response
            // message.
            getRespCodeFromConn(conn, parm);
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateConnection(parm);
            }
        }
        
        return is;
    }
    
    /**
     * No response code is read here, so every update from this method reports RESPCODE_NA.
     */
    public static OutputStream getOutputStream(HttpURLConnection conn) throws java.io.IOException
    {
        OutputStream os = null;
        
        final ConnStateParms parm = new ConnStateParms(conn, WrMethod.getOutputStream, WrStates.PRE_EXEC, RESPCODE_NA);
        try
        {
            updateConnection(parm);
            os = conn.getOutputStream();
            parm.state = WrStates.POST_EXEC_OK;
            updateConnection(parm);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateConnection(parm);
            }
        }
        
        return os;
    }
    
    /**
     * Returns the connection's response code and reports it. If the call fails, the error update
     * records RESPCODE_BAD, because rc never leaves its initial value.
     */
    public static int getResponseCode(HttpURLConnection conn) throws java.io.IOException
    {
        int rc = RESPCODE_BAD;
        
        final ConnStateParms parm = new ConnStateParms(conn, WrMethod.getResponseCode, WrStates.PRE_EXEC, RESPCODE_NA);
        try
        {
            updateConnection(parm);
            rc = conn.getResponseCode();
            // Fills the reason with the response message; the code it sets is replaced by rc in
            // the finally block.
            getRespCodeFromConn(conn, parm);
            parm.state = WrStates.POST_EXEC_OK;
            updateConnection(parm);
        }
        catch (Exception e)
        {
            // Unlike the other wrappers, the reason here is only the exception message, without
            // the class name.
            parm.reason = e.getMessage();
            throw e;
        }
        finally
        {
            // Overwrites the code in every case, so a failed getResponseCode reports -1 and a
            // successful one reports the code it returned.
            parm.respCode = rc;
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateConnection(parm);
            }
        }
        
        return rc;
    }
        
    /**
     * Every execute overload follows the same sequence: a PRE_EXEC update, the app's call,
     * POST_EXEC_OK, or a POST_EXEC_ERR update from the finally block when the call fails.
     */
    public static HttpResponse execute(
            HttpClient httpClient, 
            HttpUriRequest uriReq) throws Exception
    {
        HttpResponse  resp = null;
        
        // The uri-only overloads record no target host, so null is passed.
        final UriReqStateParms parm = new UriReqStateParms(
                                            null, uriReq, 
                                            WrMethod.execute, 
                                            WrStates.PRE_EXEC, 
                                            RESPCODE_NA);
        try
        {
            updateRequest(parm, null);
            resp = httpClient.execute(uriReq);
            // Takes the status code and reason phrase from the response for the OK update.
            getRespCodeFromResp(resp, parm);
            parm.state = WrStates.POST_EXEC_OK;
            updateRequest(parm, null);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            // When execute threw, resp is still null, so this call changes nothing. The error
            // update then keeps RESPCODE_NA and the exception text as its reason.
            getRespCodeFromResp(resp, parm);
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateRequest(parm, null);
            }
        }
        
        return resp;
    }
    
    /**
     * Same sequence as the uri-only overload, with the explicit target host recorded in the parms.
     */
    public static HttpResponse execute(
            HttpClient httpClient, 
            HttpHost host, 
            HttpRequest request) throws Exception
    {
        HttpResponse  resp = null;
        
        final UriReqStateParms parm = new UriReqStateParms(
                                            host, request, 
                                            WrMethod.execute, 
                                            WrStates.PRE_EXEC, 
                                            RESPCODE_NA);
        try
        {
            updateRequest(parm, null);
            resp = httpClient.execute(host, request);
            getRespCodeFromResp(resp, parm);
            parm.state = WrStates.POST_EXEC_OK;
            updateRequest(parm, null);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            getRespCodeFromResp(resp, parm);
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateRequest(parm, null);
            }
        }
        
        return resp;
    }
    
    /**
     * The handler is passed only with the PRE_EXEC update, and later updates pass null. No
     * HttpResponse is available here, so the response code for handler overloads is filled in by
     * handleResponse_ENTER, which looks up the handler in CallbackCore.respHandlers.
     */
    public static Object execute(
            HttpClient httpClient,
            HttpUriRequest uriReq, 
            ResponseHandler<?> handler) throws Exception
    {
        Object  result = null;
        
        final UriReqStateParms parm = new UriReqStateParms(
                                            null, uriReq, 
                                            WrMethod.execute, 
                                            WrStates.PRE_EXEC, 
                                            RESPCODE_NA);
        try
        {
            updateRequest(parm, handler);
            result = httpClient.execute(uriReq, handler);
            parm.state = WrStates.POST_EXEC_OK;
            updateRequest(parm, null);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateRequest(parm, null);
            }
        }
        
        return result;
    }
    
    public static Object execute(
            HttpClient httpClient,
            HttpHost host, 
            HttpRequest request, 
            ResponseHandler<?> handler) throws Exception
    {
        Object  result = null;
        
        final UriReqStateParms parm = new UriReqStateParms(
                                            host, request, 
                                            WrMethod.execute, 
                                            WrStates.PRE_EXEC, 
                                            RESPCODE_NA);
        try
        {
            updateRequest(parm, handler);
            result = httpClient.execute(host, request, handler);
            parm.state = WrStates.POST_EXEC_OK;
            updateRequest(parm, null);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateRequest(parm, null);
            }
        }
        
        return result;
    }
    
    /**
     * The context goes only to the client call and is not recorded in the parms.
     */
    public static HttpResponse execute(
            HttpClient httpClient, 
            HttpUriRequest uriReq, 
            HttpContext context) throws Exception
    {
        HttpResponse  resp = null;
        
        final UriReqStateParms parm = new UriReqStateParms(
                                            null, uriReq, 
                                            WrMethod.execute, 
                                            WrStates.PRE_EXEC, 
                                            RESPCODE_NA);
        try
        {
            updateRequest(parm, null);
            resp = httpClient.execute(uriReq, context);
            getRespCodeFromResp(resp, parm);
            parm.state = WrStates.POST_EXEC_OK;
            updateRequest(parm, null);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            getRespCodeFromResp(resp, parm);
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateRequest(parm, null);
            }
        }
        
        return resp;
    }
    
    public static HttpResponse execute(
            HttpClient httpClient, 
            HttpHost host, 
            HttpRequest request, 
            HttpContext context) throws Exception
    {
        HttpResponse  resp = null;
        
        final UriReqStateParms parm = new UriReqStateParms(
                                                host, request, 
                                                WrMethod.execute, 
                                                WrStates.PRE_EXEC,
                                                RESPCODE_NA);
        try
        {
            updateRequest(parm, null);
            resp = httpClient.execute(host, request, context);
            getRespCodeFromResp(resp, parm);
            parm.state = WrStates.POST_EXEC_OK;
            updateRequest(parm, null);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            getRespCodeFromResp(resp, parm);
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateRequest(parm, null);
            }
        }
        
        return resp;
    }
    
    /**
     * Combines the handler and context variants; the handler is reported only with PRE_EXEC, as
     * above.
     */
    public static Object execute(
            HttpClient httpClient, 
            HttpUriRequest uriReq, 
            ResponseHandler<?> handler, 
            HttpContext context) throws Exception
    {
        Object  result = null;
        
        final UriReqStateParms parm = new UriReqStateParms(
                                            null, uriReq, 
                                            WrMethod.execute, 
                                            WrStates.PRE_EXEC, 
                                            RESPCODE_NA);
        try
        {
            updateRequest(parm, handler);
            result = httpClient.execute(uriReq, handler, context);
            parm.state = WrStates.POST_EXEC_OK;
            updateRequest(parm, null);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateRequest(parm, null);
            }
        }
        
        return result;
    }
    
    public static Object execute(
            HttpClient httpClient, 
            HttpHost host, 
            HttpRequest request, 
            ResponseHandler<?> handler, 
            HttpContext context) throws Exception
    {
        Object  result = null;
        
        final UriReqStateParms parm = new UriReqStateParms(
                                            host, request, 
                                            WrMethod.execute, 
                                            WrStates.PRE_EXEC, 
                                            RESPCODE_NA);
        try
        {
            updateRequest(parm, handler);
            result = httpClient.execute(host, request, handler, context);
            parm.state = WrStates.POST_EXEC_OK;
            updateRequest(parm, null);
        }
        catch (Exception e)
        {
            parm.reason = e.toString();
            throw e;
        }
        finally
        {
            if (parm.state != WrStates.POST_EXEC_OK)
            {
                parm.state = WrStates.POST_EXEC_ERR;
                updateRequest(parm, null);
            }
        }
        
        return result;
    }
    
    /**
     * Takes the code for a handler-based execute from the response given to the handler. Nothing
     * happens when the handler, the response or the handler map is null, or when the handler has
     * no entry.
     */
    public static void handleResponse_ENTER(
            ResponseHandler<?> handler, 
            HttpResponse resp)
    {
        if ( (handler != null) && (resp != null) )
        {
            if (CallbackCore.respHandlers != null)
            {
                // The entry is removed rather than read, so a second call with the same handler
                // finds nothing and the map no longer holds it.
                final UriReqStateParms wrsp = CallbackCore.respHandlers.remove(handler);
                if (wrsp != null)
                    getRespCodeFromResp(resp, wrsp);
            }
        }
    }
    
    /**
     * Sets respCode to -1 when getResponseCode throws. On success, the response message replaces
     * any earlier reason. On failure, an existing reason is kept, and only an empty one takes the
     * exception message.
     */
    private static int getRespCodeFromConn(HttpURLConnection conn, WebReqStateParms wrsp)
    {
        int  respCode = RESPCODE_BAD;
        try
        {
            respCode = conn.getResponseCode();
            wrsp.reason = conn.getResponseMessage();
        }
        catch (Exception e)
        {
            if (wrsp.reason == null)
                wrsp.reason = e.getMessage();
        }
        wrsp.respCode = respCode;
        return respCode;
    }

    /**
     * @return  resp.getStatusLine().getStatusCode(), or 0 if resp or wrsp is null.
     */
    private static int getRespCodeFromResp(HttpResponse resp, WebReqStateParms wrsp)
    {
        int  respCode = RESPCODE_NA;
        
        if ( (resp != null) && (wrsp != null) )
        {
            try
            {
                final StatusLine status = resp.getStatusLine();
                // A null status line leaves respCode at 0, and that 0 is still written to wrsp
                // below.
                if (status != null)
                {
                    respCode = status.getStatusCode();
                    wrsp.reason = status.getReasonPhrase();
                }
            }
            catch (Exception e)
            {
                if (wrsp.reason == null)
                    wrsp.reason = e.getMessage();
            }
            // Written even after an exception, so a failed read records the last value of
            // respCode.
            wrsp.respCode = respCode;
        }
        
        return respCode;
    }
    
    /**
     * Exceptions from the core are swallowed so that reporting cannot disturb the app's HTTP call.
     * They are logged only when Global.DEBUG is set.
     */
    private static void updateConnection(ConnStateParms parm)
    {
        try
        {
            CallbackCore.updateConnection(parm);
        }
        catch (Exception e)
        {
            if (Global.DEBUG) Utility.zlogD(LOGTAG, parm.toString(), e);
        }
    }
    
    /**
     * Same guard as updateConnection, for the HttpClient wrappers, with the handler passed through
     * to the core.
     */
    private static void updateRequest(UriReqStateParms parm, ResponseHandler<?> respHandler)
    {
        try
        {
            CallbackCore.updateRequest(parm, respHandler);
        }
        catch (Exception e)
        {
            if (Global.DEBUG) Utility.zlogD(LOGTAG, parm.toString(), e);
        }
    }
    
    // =========== Click Listeners ============
    
    public static void onClick_ENTER(View view)
    {
        // ENTER calls pass true and the matching EXIT calls pass false to onUserAction.
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.Clicked, view, true);
    }
    
    public static void onClick_EXIT(View view)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.Clicked, view, false);
    }
    
    public static void onItemClick_ENTER(View view, int pos)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.ItemClicked, view, true);
    }
    
    public static void onItemClick_EXIT(View view, int pos)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.ItemClicked, view, false);
    }
    
    /**
     * A page selection has no view, so null is reported.
     */
    public static void onPageSelected_ENTER(int pos)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.PageSelected, null, true);
    }
    
    public static void onPageSelected_EXIT(int pos)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.PageSelected, null, false);
    }
    
    public static void onItemSelected_ENTER(View view, int pos)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.ItemSelected, view, true);
    }
    
    public static void onItemSelected_EXIT(View view, int pos)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.ItemSelected, view, false);
    }
    
    public static void onMenuItemClick_ENTER(Object menuItem)
    {
        // Only the ENTER call carries a view built from the item's title; the EXIT call passes
        // null.
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.MenuItemClick, getView(menuItem), true);
    }
    
    public static void onMenuItemClick_EXIT(Object menuItem)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.MenuItemClick, null, false);
    }
    
    public static void onOptionsItemSelected_ENTER(Object menuItem)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.OptionsItemSelected, getView(menuItem), true);
    }
    
    public static void onOptionsItemSelected_EXIT(Object menuItem)
    {
        CallbackCore.onUserAction(CallbackCore.ListenerActionType.OptionsItemSelected, null, false);
    }
    
    /**
     * Builds a detached View whose content description is the item's text, so a menu item can be
     * reported like a clicked view. Returns null when the item is null, CallbackCore.appContext is
     * null or no text was found, and any reflection failure leaves desc null.
     */
    private static View getView(Object menuItem)
    {
        View  view = null;
        if ( (menuItem != null) && (CallbackCore.appContext != null) )
        {
            // Items that aren't an android.view.MenuItem get their title via reflection
            String desc = null;
            // For an android.view.MenuItem, toString is used as the description.
            if (menuItem instanceof MenuItem)
                desc = menuItem.toString();
            else
            {
                try
                {
                    // The lookup happens once and is cached in sh_menuItem_getTitle for all later
                    // calls.
                    if (sh_menuItem_getTitle == null)
                        sh_menuItem_getTitle = menuItem.getClass().getMethod("getTitle");
                    if (sh_menuItem_getTitle != null)
                    {
                        // Called with no arguments. A result that is not a CharSequence throws
                        // ClassCastException, which the empty catch absorbs.
                        CharSequence title = (CharSequence) sh_menuItem_getTitle.invoke(menuItem, (Object[]) null);
                        if (title != null)
                            desc = title.toString();
                    }
                }
                catch (Exception e) {}
            }
            
            if (desc != null)
            {
                // The View needs a Context to be constructed, which is why appContext must be
                // non-null above.
                view = new View(CallbackCore.appContext);
                view.setContentDescription(desc);
            }
        }
        return view;
    }
}
