package com.miletra.cimobile.utils;

import android.content.Context;

import com.zalteno.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET to an https (or http) address and hands back the answer's body.
 */
public class SSLSelfSender {

	private static final String TAG = SSLSelfSender.class.getSimpleName();

	public static final int CONNECT_TIMEOUT = 15 * 1000;
	public static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * The body of the answer to a GET on aUrl, or null when the request fails or the server does
	 * not answer 200.
	 */
	public String send(Context aContext, String aUrl) {
		String result = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(Util.serverUrl(aUrl)).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder body = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					body.append(line).append('\n');
				}
				reader.close();
				result = body.toString();
			}
		} catch (Exception e) {
			DebugLogger.println(TAG, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		DebugLogger.println(TAG, "url:" + aUrl + " response:" + result);
		return result;
	}
}
