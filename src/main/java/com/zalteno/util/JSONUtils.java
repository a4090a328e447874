package com.zalteno.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
	/**
	 * fast method to get JSONArray from JSONObject without checking the key exist or not, when using JSONObject.getJSONArray method
	 * 
	 * @param aObject
	 * @param aKey
	 * @return if key not exist then just return null
	 * @throws JSONException 
	 */
	public static JSONArray getJSONArray(JSONObject aObject, String aKey) throws JSONException {
		// Returns null both when the key is missing and when its value is another type, such as a
		// string or JSONObject.NULL.
		Object o = null;
		if (aObject.has(aKey)) {
			o = aObject.get(aKey);
		}
		JSONArray arr = null;
		if (o != null && o instanceof JSONArray) {
			arr = (JSONArray) o;
		}
		return arr;
	}

	/**
	 * fast method to get JSONObject from JSONObject without checking the key exist or not, when using JSONObject.getJSONObject method
	 * 
	 * @param aObject
	 * @param aKey
	 * @return if key not exist then just return null
	 * @throws JSONException 
	 */
	public static JSONObject getJSONObject(JSONObject aObject, String aKey) throws JSONException {
		// Same contract as getJSONArray: a missing key or a non-object value gives null.
		Object o = null;
		if (aObject.has(aKey)) {
			o = aObject.get(aKey);
		}
		JSONObject jobj = null;
		if (o != null && o instanceof JSONObject) {
			jobj = (JSONObject) o;
		}
		return jobj;
	}
}
