/*
 * Runs two network requests on background threads and reports each result on the UI thread through
 * Listener. CheckAppVersion fetches the version status through SSLSelfSender and maps ON, NOTICE
 * and any other status to the status_code constants. It adds a message in the app language and,
 * for other statuses, an Android link. GetHideHeaderString downloads a JSON object of script
 * snippets and joins the ones named by its FUNCLIST array and by extraFunc. Each call starts its
 * own thread and keeps its data in locals, and results are delivered only when a listener is
 * given.
 */
package com.miletra.cimobile.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.miletra.cimobile.utils.SSLSelfSender;
import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppResource;
import com.zalteno.miletra.apps.CIMobileServiceUrl;
import com.zalteno.util.NetworkUtil;
import com.zalteno.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Checks the app version status and fetches the hide-header script
public class CheckVersionService {
	/**
	 * Values passed as statusCode to onSucceed: 1 for ON, 2 for NOTICE, and 3 for any other status
	 * string.
	 */
	public static final int status_code_on = 1;
	public static final int status_code_notice = 2;
	public static final int status_code_off = 3;
	public static final int status_code_web = 4;
	final private static String TAG = "CheckVersionService";
	/**
	 * Singleton created eagerly when the class loads. The class has no instance fields, so the
	 * instance holds no state.
	 */
	private static CheckVersionService _instance = new CheckVersionService();

	public static CheckVersionService getInstance() {
		return _instance;
	}

	public interface Listener {
		/**
		 * Success callback.
		 * 
		 * @param statusCode
		 * @param message
		 * @param link
		 */
		void onSucceed(int statusCode, String message, String link);

		/**
		 * Failure callback.
		 * 
		 * @param errorCode
		 * @param errorMessage
		 */
		void onFailed(int errorCode, String errorMessage);
	}

	/**
	 * Runs on a new thread. Every callback is posted with runOnUiThread.
	 */
	public void CheckAppVersion(final Activity aActivity,
			final CheckVersionService.Listener aListener) {
		// All work runs off the UI thread. Each listener call is posted back with runOnUiThread,
		// so listeners may update views.
		Thread runThread = new Thread() {
			@Override
			public void run() {
				// With no connection, no request is made and only onFailed(0, network-unavailable
				// message) is delivered.
				if (!NetworkUtil.checkInternetConnection(aActivity)) {
					if (aListener != null) {
						aActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								aListener.onFailed(0,
										AppResource
												.getServiceNetworkNotAvailableMessage(aActivity));
							}
						});
					}
				} else {
					SSLSelfSender https = new SSLSelfSender();
					String result = https.send(aActivity,
					CIMobileServiceUrl.APP_VERSION_CHECK_URL);
					try {
						// A response that is not valid JSON throws, and either catch block below
						// ends in onFailed(0, "").
						JSONObject jObj = new JSONObject(result);
						if (jObj != null) {

							// A missing or null "status" field gives onFailed(0, "").
							if (!jObj.isNull("status")) {
								String ver_status = jObj.getString("status");

								// status = on don't need message
								if (ver_status.equals("ON")) {
									if (aListener != null) {
										aActivity.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												aListener.onSucceed(
														status_code_on, "", "");
											}
										});
									}
								} else {
									// status = OFF && status = NOTICE
									JSONObject ver_message_all = jObj
											.getJSONObject("message");
									String ver_message_content = "";
									// The language code is used as a key into the "message"
									// object; for example, code "en" with message {"en":"..."}
									// yields that text. A missing key throws JSONException, which
									// ends in onFailed.
									String language = getServiceLanguage(aActivity);
									ver_message_content = ver_message_all
											.getString(language);

									final String final_message = ver_message_content;
									// Any status other than ON and NOTICE is handled as OFF and
									// also needs link.android. If that is absent, the
									// JSONException leads to onFailed instead of onSucceed.
									if (ver_status.equals("NOTICE")) {
										if (aListener != null) {
											aActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													aListener.onSucceed(status_code_notice,
															final_message, "");
												}
											});
										}
									} else {
										JSONObject ver_link = jObj
												.getJSONObject("link");
										final String ver_paly_link = ver_link
												.getString("android");
										if (aListener != null) {
											aActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													aListener.onSucceed(status_code_off,
															final_message,
															ver_paly_link);
												}
											});
										}
									}
								}
							} else {
								if (aListener != null) {
									aActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											aListener.onFailed(0, "");
										}
									});
								}
							}
						} else {
							if (aListener != null) {
								aActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										aListener.onFailed(0, "");
									}
								});
							}
						}

					} catch (JSONException e) {
						if (aListener != null) {
							aActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									aListener.onFailed(0, "");
								}
							});
						}
					} catch (Exception e) {
						Log.e("Exception", e.toString());
						if (aListener != null) {
							aActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									aListener.onFailed(0, "");
								}
							});
						}
					}
				}
			}
		};

		runThread.start();
	}

	/**
	 * Every outcome here calls onSucceed with code 0 and never onFailed. The message is the joined
	 * script text, or empty on timeout, on an error or when FUNCLIST is absent.
	 */
	public void GetHideHeaderString(final Activity aActivity,
			final String[] extraFunc, final CheckVersionService.Listener aListener) {
		Thread runThread = new Thread() {
			@Override
			public void run() {
				BufferedInputStream in;
				BufferedReader reader;
				StringBuilder result;

				String url = CIMobileServiceUrl.CHECK_HIDE_HEADER_JSON;
				StringBuilder returnJS = new StringBuilder();

				try {

					HttpURLConnection conn = (HttpURLConnection) new URL(Util.serverUrl(url))
							.openConnection();
					// Only a 5000 ms connect timeout is set. A SocketTimeoutException is caught
					// below and yields an empty result.
					conn.setConnectTimeout(5000);
					in = new BufferedInputStream(Callback.getInputStream(conn));

					reader = new BufferedReader(new InputStreamReader(in));
					result = new StringBuilder();
					String line;
					// Lines are joined without separators before parsing, which is enough for JSON
					// text.
					while ((line = reader.readLine()) != null) {
						result.append(line);
					}

					JSONObject jObj = new JSONObject(result.toString());
					if (jObj != null) {

						if (!jObj.isNull("FUNCLIST")) {

							JSONArray funlist = jObj.getJSONArray("FUNCLIST");

							// For example, FUNCLIST ["1","3"] with extraFunc {"7"} appends the
							// values of FUNC1, FUNC3 and FUNC7 in that order. Keys that are
							// missing or null are skipped, and repeated names are appended again.
							for (int i = 0; i < funlist.length(); i++) {

								String tem = "FUNC" + funlist.getString(i);
								if (!jObj.isNull(tem)) {
									returnJS.append(jObj.get(tem));
								}
							}
							
							// extraFunc must be non-null: a null array throws NullPointerException
							// here, which the generic catch turns into onSucceed(0, "", "").
							for (int i = 0; i < extraFunc.length; i++) {

								String tem = "FUNC" + extraFunc[i];
								if (!jObj.isNull(tem)) {
									returnJS.append(jObj.get(tem));
								}
							}
						} else {
							if (aListener != null) {
								aActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										aListener.onSucceed(0, "", "");
									}
								});
							}
						}
					} else {
						if (aListener != null) {
							aActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									aListener.onSucceed(0, "", "");
								}
							});
						}
					}

					// With a FUNCLIST, the found snippets are passed on, empty when no FUNC key
					// matches.
					if (!jObj.isNull("FUNCLIST")) {
						// Copied into a local so the Runnable can capture the finished string.
						String resultJS = returnJS.toString();

						if (aListener != null) {
							aActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									aListener.onSucceed(0, resultJS, "");
								}
							});
						}
					}

				} catch (SocketTimeoutException e) {
					if (aListener != null) {
						aActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								aListener.onSucceed(0, "", "");
							}
						});
					}
				} catch (JSONException e) {
					if (aListener != null) {
						aActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								aListener.onSucceed(0, "", "");
							}
						});
					}
				} catch (Exception e) {
					Log.e("Exception", e.toString());
					if (aListener != null) {
						aActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								aListener.onSucceed(0, "", "");
							}
						});
					}
				}

			}
		};

		runThread.start();

	}

	/**
	 * Returns the code from AppLanguage.getLanguageCodeType1, which CheckAppVersion uses as the
	 * key into the version message object.
	 */
	public static String getServiceLanguage(Context context) {
		String code = "";
		code = AppLanguage.getLanguageCodeType1(context);
		return code;
	}

}
