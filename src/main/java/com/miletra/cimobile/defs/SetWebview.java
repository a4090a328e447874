/*
 * Loads an app page into a WebView by posting a language tag and a numeric function code to a
 * redirect URL, then styles the loaded page by running a header-hiding script. The constructors
 * resolve the link name to a code through MobieWebLink, pick the language and call initWebView,
 * which configures the view, pins TLS trust to a bundled certificate and posts the form.
 * MyWebViewClient shows the progress dialog when a page starts and, for four link names, leaves
 * closing it to get_HideheaderJson, which fetches the script through CheckVersionService at most
 * once a minute and caches it in SharedPreferences. Pages that open new windows are sent to the
 * external browser by MyWebChromeClient.
 */
package com.miletra.cimobile.defs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miletra.cimobile.service.CheckVersionService;
import com.miletra.cimobile.utils.SSLSelfSender;
import com.elnetec.apm.uem.mobile.android.ElnetecUEM;
import com.zalteno.app.AppLanguage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.util.EncodingUtils;

public class SetWebview {
	
	WebView myWebView;
	/**
	 * Function code looked up from the link name; ContentValues.getAsString gives null for a name
	 * not in MobieWebLink, which then posts as "func=null".
	 */
	String mobileweb_func = "";
	String mobileweb_lang = "";
	String mobileweb_url = "http://mobile.airline.example/app_mobile_redirect/mobile_app_langset.aspx";
	private CustomProgressDialog pDialog;
	/**
	 * Template whose %s takes a script body, producing a javascript: URL that runs the body as an
	 * immediately invoked function when passed to loadUrl.
	 */
	String hide_header_js = "javascript:(function() { %s})()";
	/**
	 * Fallback script run when the server returns an empty script or the request fails: it hides
	 * every pageHeader element, the footer and the first before-header element.
	 */
	String hide_header_js_content_default = "var allheads = document.getElementsByClassName('pageHeader');" +
											"for (i = 0; i < allheads.length; i++) {" +
											"allheads[i].style.display = 'none';}" +
											"document.getElementById('footer').style.display = 'none';" +
											"document.getElementsByClassName('before-header')[0].style.display = 'none';";
	
	SSLSelfSender https = new SSLSelfSender();
	
	/**
	 * Preferences file name and key prefixes; the full keys append the cache key built in
	 * get_HideheaderJson, so each extra-function set keeps its own script and timestamp.
	 */
	final String Preferences_Name="SetWebView";
	final String hidejsprefsname="hidejs";
	final String hidejsprefstime="hidejstupdatetime";
	MobieWebLink links=new MobieWebLink();
	Activity activity;
	String target="";
	/**
	 * Finds the WebView by resource id in the parent view. The activity must be assigned before
	 * setLang, which reads the system language from it, and initWebView runs last because it needs
	 * the code, language and activity.
	 */
	public SetWebview(View parent, int _resId, String _linkname , Activity _activity){
		this.myWebView =(WebView) parent.findViewById(_resId);
		this.mobileweb_func = links.values.getAsString(_linkname);
		this.activity = _activity;
		this.target = _linkname;
		setLang();
		initWebView();
	}
	
	public SetWebview(WebView _webView, String _linkname, Activity _activity){
		this.myWebView =_webView;
		this.mobileweb_func = links.values.getAsString(_linkname);
		this.activity = _activity;
		this.target = _linkname;
		setLang();
		initWebView();
	}
	
	/**
	 * Maps the system language code to the tag the server expects, for example zh_TW to zh-TW; any
	 * code not listed falls back to en-US.
	 */
	private void setLang(){
		String language = AppLanguage.getSystemLanguageCode(activity);
		if(language.equals("zh_CN")) mobileweb_lang="zh-CN";
		else if(language.equals("ja")) mobileweb_lang="ja-JP";
		else if(language.equals("zh_TW")) mobileweb_lang="zh-TW";
		else if(language.equals("en_US")) mobileweb_lang="en-US";
		else mobileweb_lang="en-US";
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		try{
			pDialog = new CustomProgressDialog(activity);
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.getSettings().setUseWideViewPort(true);
			myWebView.getSettings().setSupportZoom(true);
			myWebView.getSettings().setLoadWithOverviewMode(true);
			myWebView.getSettings().setDomStorageEnabled(true);
			myWebView. getSettings(). setSupportMultipleWindows(true);
			myWebView.setWebViewClient(new MyWebViewClient());
			myWebView.setWebChromeClient(new MyWebChromeClient());
			// expose this object to page scripts
			myWebView.addJavascriptInterface(this, "javatojs");
			// Set Certificate
			setClientCertificateConnectionPicker();
			
			// Set Data
			String postData = "langset=" + mobileweb_lang + "&func=" + mobileweb_func;
			myWebView.postUrl(mobileweb_url, EncodingUtils.getBytes(postData, "base64"));
		 }catch(Exception e){
			 Log.e("ERROR", e.toString());
		 }
	}
	
	public WebView getWebView(){
		return myWebView;
	}
	
	@JavascriptInterface
	public void check_link(String _input){
		if(_input.equals("fromapp")){
			activity.finish();
		}
	}
	
	public class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			return super.shouldOverrideUrlLoading(view, url);
	   }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Checks isShowing first so a redirect chain that starts several pages does not show
			// the dialog again.
			if(!pDialog.isShowing()){
				pDialog.show();
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url){
		  	super.onPageFinished(view, url);
		  	myWebView.setVisibility(View.VISIBLE);
		  	
		  	if(target.equals("PageBookingPortal") ||
		  			target.equals("MyTravel")||
		  			target.equals("TimeTableSelectPage")||
		  			target.equals("eCheckInMenuPage")){
		  		
		  		if(target.equals("TimeTableSelectPage")){
		  			String[] tmp = {"4"};
		  			get_HideheaderJson(tmp);
				} else if(target.equals("eCheckInMenuPage")){
					String[] tmp = {"5", "6"};
					
					get_HideheaderJson(tmp);
				} else {
					get_HideheaderJson(null);
		  		}
			} else {
				if (pDialog.isShowing()){
			  		pDialog.dismiss();           
			  	}
			}
		}
		
		@Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	         super.onReceivedSslError(view, handler, error);
	    }
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		}
	}
	
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
	    	myWebView.goBack();
	    	return true;
	    }
	    
	    return activity.onKeyDown(keyCode, event);
	}
	
	private void get_HideheaderJson(String[] _extraFUNC){
        SharedPreferences set = activity.getSharedPreferences(Preferences_Name, Activity.MODE_PRIVATE);
        // The cache key separates stored scripts per set of extra codes: null gives "", {"5", "6"}
        // gives "[5, 6]".
        final String cacheKey = _extraFUNC == null ? "" : Arrays.toString(_extraFUNC);
        // A missing timestamp defaults to 0, so the first call for a cache key always fetches from
        // the server.
        Long lasttime = set.getLong(hidejsprefstime + cacheKey, 0);
        Date dtNow = new Date();
        Long ut1 = dtNow.getTime();
        Long timeP = ut1-lasttime;
        // Whole seconds by integer division: 60,999 ms gives 60 and uses the cache, 61,000 ms
        // gives 61 and fetches again.
        Long sec = timeP/1000;
        
        // refresh the cached script from the server at most once a minute
        if(sec>60){
        	CheckVersionService.getInstance().GetHideHeaderString(activity,_extraFUNC,

        			new CheckVersionService.Listener() {
				
				@Override
				public void onSucceed(int aStatus, String aMessage, String aLink) {
					// Saves the wrapped script and the current time under the cache key, then runs
					// a script and closes the dialog. The timestamp is written only here, so a
					// failed fetch leaves the old time and the next page load tries again.
					String temp="";
					
					try {
						if(aMessage.length()>0){
							temp=String.format(hide_header_js, aMessage);
							SharedPreferences set = activity.getSharedPreferences(Preferences_Name, Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = set.edit();
							editor.putString(hidejsprefsname + cacheKey, temp);
							
							Date dtNow = new Date();
							editor.putLong(hidejsprefstime + cacheKey, dtNow.getTime());
						    editor.commit();
						    
						    // eCheckInMenuPage runs a fixed script hiding the ngapp2 and
						    // sharedHeader elements instead of the server script, although the
						    // server script is still what gets cached.
						    if(target.equals("eCheckInMenuPage")){
						    	// 隱藏 中英文選單
						    	aMessage = "document.getElementById('ngapp2').style.display = 'none';" +
						    			"document.getElementById('sharedHeader').style.display = 'none';";
						    	temp=String.format(hide_header_js, aMessage);
					    	}
						    
						    // 執行加入hidestyle的JS內容
						    myWebView.loadUrl(temp);
						    Log.e("aMessage > 0", temp);
						    
						    if(pDialog.isShowing()){
						  		pDialog.dismiss();           
						  	}
						} else {
							// 如果server端沒有設置CC(hidestyle)則使用系統預設內容
							temp=String.format(hide_header_js, hide_header_js_content_default);
							SharedPreferences set = activity.getSharedPreferences(Preferences_Name, Activity.MODE_PRIVATE);
							SharedPreferences.Editor editor = set.edit();
							editor.putString(hidejsprefsname + cacheKey, temp);
							
							Date dtNow = new Date();
							editor.putLong(hidejsprefstime + cacheKey, dtNow.getTime());
						    editor.commit();
						    
						    // 執行加入hidestyle的JS內容
						    myWebView.loadUrl(temp);
						    Log.e("aMessage < 0", set.getString(hidejsprefsname + cacheKey, ""));
						    
						    if(pDialog.isShowing()){
						  		pDialog.dismiss();           
						  	}
						}
					} catch (Exception e){
						Log.e("Exception", e.toString());
					}
				}
				
				@Override
				public void onFailed(int aErrorCode, String aErrorMessage) {
					// Runs the default script without caching anything.
					myWebView.loadUrl(String.format(hide_header_js, hide_header_js_content_default));
					if(pDialog.isShowing()){
						pDialog.dismiss();
					}
				}
			});
        } else {
        	// Within a minute of the last fetch the cached, already wrapped script is reused;
        	// eCheckInMenuPage again swaps in its fixed two-element script.
        	String temp = set.getString(hidejsprefsname + cacheKey, "");
        	Log.e("aMessage < 60", temp);
		    
        	if(target.equals("eCheckInMenuPage")){
        		String aMessage = "document.getElementById('ngapp2').style.display = 'none';" +
		    			"document.getElementById('sharedHeader').style.display = 'none';";
            	temp = String.format(hide_header_js, aMessage);
        	}
        	
        	// 執行加入hidestyle的JS內容
		    myWebView.loadUrl(temp);
        	
        	if(pDialog.isShowing()){
		  		pDialog.dismiss();           
		  	}
        }
	}
	
	@SuppressLint("DefaultLocale")
	public class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {

			WebView newWebView = new WebView(view.getContext());
			ElnetecUEM.registerWebView(newWebView);
			
			// links opened in a new window go to the external browser
			newWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					activity.startActivity(browserIntent);
					return (false);
				}
				
				@Override
			     public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					Log.e("ChromeClient error", error.toString());
					super.onReceivedSslError(view, handler, error);
			    }
		});

		// The transport in resultMsg carries the new view back to the requesting WebView; sending
		// the message and returning true tells it a window was created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return (true);
		}
	}
	
	@SuppressLint("DefaultLocale") 
	private void setClientCertificateConnectionPicker(){
		try {
			
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			InputStream crtInput = activity.getAssets().open("bookscer.cer");
	        
	        Certificate ca;
	        try {
	        	CertificateFactory cf = CertificateFactory.getInstance("X.509");
	        	InputStream caInput = new BufferedInputStream(crtInput);
	        	ca = cf.generateCertificate(caInput);
	        } finally {
	        	crtInput.close();
	        }
			
			// load(null, null) initializes an empty keystore; setCertificateEntry throws
			// KeyStoreException on a keystore that was never loaded.
			trustStore.load(null, null);
			trustStore.setCertificateEntry("ca", ca);
			
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(trustStore);
			
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);
		
			// install the socket factory into the platform's HttpsConnection via reflection
			Class<?> c = Class.forName("android.net.http.HttpsConnection");
			Field[] fieldlist = c.getDeclaredFields();
			Field fld;
			
			for (int i = 0; i < fieldlist.length; i++) {
				fld = fieldlist[i];
				if (fld.getName().equals("mSslSocketFactory")){
					fld.setAccessible(true);
					// The field is static, so null is passed as the target object.
					fld.set(null,sslContext.getSocketFactory());
				}
			}
		} catch (ClassNotFoundException e) {
			Log.e("TAG", "–setClientCertificateConnectionPicker– Class not found", e);
		} catch (IllegalArgumentException e) {
			Log.e("TAG", "–setClientCertificateConnectionPicker– IllegalArgumentException", e);
	    } catch (IllegalAccessException e) {
	    	Log.e("TAG", "–setClientCertificateConnectionPicker– IllegalAccessException", e);
	    } catch (NoSuchAlgorithmException e) {
	    	Log.e("TAG", "–setClientCertificateConnectionPicker– NoSuchAlgorithmException", e);
	    } catch (KeyStoreException e) {
	    	Log.e("TAG", "–setClientCertificateConnectionPicker– KeyStoreException", e);
	    } catch (CertificateException e) {
	    	Log.e("TAG", "–setClientCertificateConnectionPicker– CertificateException", e);
	    } catch (IOException e) {
	    	Log.e("TAG", "–setClientCertificateConnectionPicker– IOException", e);
	    } catch (KeyManagementException e) {
	    	Log.e("TAG", "–setClientCertificateConnectionPicker– KeyManagementException", e);
	    }
	}
	
	public class MobieWebLink{
		 /**
		  * Maps each supported link name to the function code sent in the post body; a name
		  * missing here gives a null code.
		  */
		 ContentValues values = new ContentValues();
		 
		 public MobieWebLink(){
			 values.put("PageBookingPortal","1");
			 values.put("FlightStatusDetailPage_showAddAlertWeb","2");
			 values.put("TimeTableSelectPage","3");
			 values.put("MyTravel","4");
			 values.put("eCheckInMenuPage","5");
		 }
	}
}
