/*
 * Wraps two blocking SOAP calls for timetable data, each returning a result map. Each call checks
 * connectivity, builds an envelope with String.format, and sends it through a WebService. That
 * WebService is held in _web_service only while the request is in flight, so cancel on another
 * thread can abort it. The response is parsed in nested steps, and each failed step gives result
 * false with a generic message. Both methods return null if the instance was canceled by the time
 * the response arrived. getTimeTableInfo returns the parsed result nodes, while getTimeTableStn
 * replaces the stored stations in RuntimeDatabase.
 */
package com.miletra.cimobile.service;

import android.content.Context;

import com.miletra.cimobile.database.RuntimeDatabase;
import com.miletra.cimobile.utils.DebugLogger;
import com.zalteno.app.AppResource;
import com.zalteno.miletra.apps.CIMobileServiceUrl;
import com.zalteno.miletra.apps.R;
import com.zalteno.cps.WebService;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.eform.base.EmsReader;
import com.zalteno.util.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeTableService
{
	@SuppressWarnings("unused")
	private static final String	TAG			= TimeTableService.class.getSimpleName();

	/**
	 * Volatile because cancel runs on another thread. It is never set back to false, so once
	 * canceled, every later call that passes the network check returns null.
	 */
	volatile boolean			_canceled	= false;

	/**
	 * Guarded by this; non-null only while soapRequest is running.
	 */
	WebService					_web_service	= null;

	public TimeTableService()
	{

	}

	public void cancel()
	{
		// Set before taking the lock, so a request that finishes without being aborted still sees
		// the flag and returns null.
		_canceled = true;

		synchronized (this)
		{
			if (_web_service != null)
			{
				_web_service.cancel();
			}
		}
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/**
	 * @return null if canceled, otherwise content is "result", Boolean,
	 *         result true/false; "service_result", List&lt;EmsNode&gt;
	 *         [optional, result is true]; error_code, String [optional,
	 *         result is false]; error_message, String [optional, result is
	 *         false]
	 */
	public Map<String, Object> getTimeTableInfo(Context aContext, String aLanguage,
			String aFlightDate, String aDepStn, String aArrStn)
	{
		Map<String, Object> result = new HashMap<String, Object>();

		// network check
		if (NetworkUtil.checkInternetConnection(aContext) == false)
		{
			result.put("result", false);
			// Only the no-network case sets error_code "0"; the other failures in this method set
			// error_code only when the service returns a code.
			result.put("error_code", "0");
			result.put("error_message", AppResource.getServiceNetworkNotAvailableMessage(aContext));
		}
		else
		{
			String url = CIMobileServiceUrl.GET_TIME_TABLE_INFO_URL;

			// The placeholders are filled in the order date, departure, arrival, language, not in
			// the parameter order.
			String request = String
					.format(
							"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
									+ "<soapenv:Header/>"
									+ "<soapenv:Body>"
									+ "<tem:GetTimetableInfo>"
									+ "<tem:search_date>%s</tem:search_date>"
									+ "<tem:search_Dstation>%s</tem:search_Dstation>"
									+ "<tem:search_Astation>%s</tem:search_Astation>"
									+ "<tem:language>%s</tem:language>" + "</tem:GetTimetableInfo>"
									+ "</soapenv:Body>"
									+ "</soapenv:Envelope>", aFlightDate, aDepStn, aArrStn,
							aLanguage);

			WebService web_service = new WebService();

			synchronized (this)
			{
				_web_service = web_service;
			}

			// Blocks until the service returns; a null response is handled below.
			String response = web_service.soapRequest(url, null, request);

			synchronized (this)
			{
				_web_service = null;
			}

			// already canceled
			if (_canceled)
			{
				// Checked after the call returns, so a cancel yields null even when a full
				// response arrived.
				result = null;
			}
			else
			{

				if (response == null)
				{
					result.put("result", false);
					result.put("error_message", aContext.getString(R.string.unknown_msg));
				}
				else
				{
					EmsNode response_node = EmsReader.readXmlFromString(response);

					if (response_node == null)
					{
						result.put("result", false);
						result.put("error_message", aContext.getString(R.string.unknown_msg));

					}
					else
					{
						EmsNode get_time_table_result_node = response_node
								.searchNodeByName("GetTimetableInfoResult");

						if (get_time_table_result_node != null)
						{
							// The result element's value is itself XML text, so it is parsed a
							// second time.
							String service_response_str = get_time_table_result_node.getValue();

							EmsNode timetable_info = EmsReader
									.readXmlFromString(service_response_str);

							EmsNode result_data = (timetable_info != null) ? timetable_info
									.searchNodeByName("ResultData") : null;

							if (result_data != null)
							{

								// A missing code child marks success. Any code value, with the
								// Message child's text, is reported as a failure.
								String code = result_data.getChildValue("code");

								// success
								if (code == null)
								{

									List<EmsNode> service_result = result_data.getAllChilds();

									result.put("result", true);
									result.put("service_result", service_result);

								}
								else
								{
									// failed msg
									String message = result_data.getChildValue("Message");
									result.put("result", false);
									result.put("error_message", message);
									result.put("error_code", code);
								}
							}
							else
							{
								result.put("result", false);
								result.put("error_message", aContext.getString(R.string.unknown_msg));

							}
						}
						else
						{
							result.put("result", false);
							result.put("error_message", aContext.getString(R.string.unknown_msg));
						}
					}
				}
			}

		}

		return result;
	}

	/**
	 * Returns a map of the same shape as getTimeTableInfo, but success carries only result true.
	 * The stations themselves are written to the database.
	 */
	public Map<String, Object> getTimeTableStn(Context aContext, String aLanguage,
			String aStnFlag, String aDepStn)
	{
		Map<String, Object> result = new HashMap<String, Object>();

		// network check
		if (NetworkUtil.checkInternetConnection(aContext) == false)
		{
			result.put("result", false);
			result.put("error_code", "0");
			result.put("error_message", AppResource.getServiceNetworkNotAvailableMessage(aContext));
		}
		else
		{
			String url = CIMobileServiceUrl.GET_TIME_TABLE_STN_URL;

			String request = String
					.format(
							"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:chin=\"http://www.china-airlines.com/\">"
									+ "<soapenv:Header/>"
									+ "<soapenv:Body>"
									+ "<chin:GetTimetableStn>"
									+ "<chin:lngFlag>%s</chin:lngFlag>"
									+ "<chin:StnFlag>%s</chin:StnFlag>"
									+ "<chin:DepStn>%s</chin:DepStn>"
									+ "</chin:GetTimetableStn>"
									+ "</soapenv:Body>"
									+ "</soapenv:Envelope>", aLanguage, aStnFlag, aDepStn);

			WebService web_service = new WebService();

			synchronized (this)
			{
				_web_service = web_service;
			}

			String response = web_service.soapRequest(url, null, request);

			synchronized (this)
			{
				_web_service = null;
			}

			// String concatenation logs "null" when the response is null.
			DebugLogger.println("TimeTableService", "getTimeTableStn response:" + response);

			// already canceled
			if (_canceled)
			{
				result = null;
			}
			else
			{

				if (response == null)
				{
					result.put("result", false);
					result.put("error_message", aContext.getString(R.string.unknown_msg));
				}
				else
				{
					EmsNode response_node = EmsReader.readXmlFromString(response);

					if (response_node == null)
					{
						result.put("result", false);
						result.put("error_message", aContext.getString(R.string.unknown_msg));

					}
					else
					{
						EmsNode get_time_table_result_node = response_node
								.searchNodeByName("GetTimetableStnResult");

						// When GetTimetableStnResult is missing, nothing is put, so the returned
						// map is empty and has no "result" key.
						if (get_time_table_result_node != null)
						{
							// The value is plain text when it starts with "ERROR:". For example,
							// "ERROR:No data" gives error_message "No data", with no error_code.
							String service_response_str = get_time_table_result_node.getValue();

							// check if error
							final String error_tag = "ERROR:";
							if (service_response_str.startsWith(error_tag))
							{
								String error_message = service_response_str
										.substring(error_tag.length());
								result.put("result", false);
								result.put("error_message", error_message);
							}
							else
							{

								EmsNode stn_list = EmsReader.readXmlFromString(service_response_str);

								// Stored stations for aStnFlag are removed before the new ones are
								// saved, so a parsed list replaces the stored set. A list with no
								// children leaves none stored.
								if (stn_list != null)
								{
									// clean the old stn from db
									RuntimeDatabase.getInstance(aContext).getTimetableStnTable()
											.cleanStn(aStnFlag);

									// save db
									for (EmsNode stn_node : stn_list)
									{
										// Each child of the list node is one station; its STNCODE,
										// CONTINENT and STNNAME values are saved under aStnFlag.
										String stn_code = stn_node.getChildValue("STNCODE");
										String continent = stn_node.getChildValue("CONTINENT");
										String stn_name = stn_node.getChildValue("STNNAME");
										RuntimeDatabase.getInstance(aContext)
												.getTimetableStnTable()
												.saveStn(aStnFlag, stn_code, stn_name, continent);
									}

									result.put("result", true);
								}
								else
								{
									result.put("result", false);
									result.put("error_message", aContext
											.getString(R.string.unknown_msg));

								}
							}
						}
					}
				}
			}

		}

		return result;
	}

}
