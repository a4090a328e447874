/*
 * Shared base for the member-services pages: it stores a per-page type code and a static result
 * map that every instance reads and writes. A page sets its type before its view is built, and
 * `setDataInstance` publishes a result that later pages read with `getDataInstance`.
 */
package com.zalteno.miletra.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalteno.app.AppLanguage;
import com.zalteno.app.AppNavigationPage;

import java.util.HashMap;
import java.util.Locale;

public class PageMemberServicesBase extends AppNavigationPage {
	/**
	 * Codes 0–3 name confirm pages and codes 4–7 name form pages.
	 */
	public static final int PAGE_MEMBER_SERVICES_CONFIRM_QUERY_MILEAGE	= 0;
	public static final int PAGE_MEMBER_SERVICES_CONFIRM_QUERY_CARDNUMBER	= 1;
	public static final int PAGE_MEMBER_SERVICES_CONFIRM_QUERY_PASSWORD	= 2;
	public static final int PAGE_MEMBER_SERVICES_CONFIRM_APPLY_PASSWORD	= 3;
	
	public static final int PAGE_MEMBER_SERVICES_FORM_QUERY_MILEAGE	= 4;
	public static final int PAGE_MEMBER_SERVICES_FORM_QUERY_CARDNUMBER	= 5;
	public static final int PAGE_MEMBER_SERVICES_FORM_QUERY_PASSWORD	= 6;
	public static final int PAGE_MEMBER_SERVICES_FORM_APPLY_PASSWORD	= 7;
	/**
	 * Static, so the last map set by any page stays visible to every page and outlives the page
	 * that set it.
	 */
	private static HashMap<String, Object> _data_instance = null;

	/**
	 * -1 means no type has been set yet; it matches none of the constants above.
	 */
	private int _page_type = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Returns the container it was given instead of inflating a layout; subclasses override
		// this to supply their own view.
		return container;
	}
	
	protected boolean isChinese() {
		String now_local = AppLanguage.getSystemLanguageCode(this.getActivity());
		// Compares case-insensitively against the `toString()` of the two Chinese locales, i.e.
		// "zh_CN" and "zh_TW".
		return now_local.equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString()) || now_local.equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString());
	}
	
    protected void setPageType(int aPageType) {
    	_page_type = aPageType;
    }
    
    protected int getPageType() {
    	return _page_type;
    }
    
    protected void setDataInstance(HashMap<String, Object> aData) {
    	PageMemberServicesBase._data_instance = aData;
    }
    
    protected HashMap<String, Object> getDataInstance() {
    	return PageMemberServicesBase._data_instance;
    }
}
