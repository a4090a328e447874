/*
 * Hosts the promotion section as a navigation controller using the navigation_controller_page
 * layout. On creation it saves empty row lists into the news, tour category and tour package
 * tables, then pushes the portal page as the first page. Each lifecycle override calls the
 * matching Callback hook before the superclass method.
 */
package com.miletra.cimobile.promotion;

import android.content.ContentValues;
import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.miletra.apps.CANavigationController;
import com.zalteno.miletra.apps.R;
import com.zalteno.database.NewsTable;
import com.zalteno.database.TourCategoryTable;
import com.zalteno.database.TourPackageTable;

import java.util.ArrayList;

public class PromotionMainPage extends CANavigationController {
	
	public static final int myContainer = R.id.fragment_container;
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this);
		super.onCreate(savedInstanceState);
		// More opens this page without a download first: a missing table is made from its raw script
		new NewsTable(this).saveAll(this, new ArrayList<ContentValues>());
		// These calls run before pushPage, so the tables exist before the portal page and the
		// pages it opens query them.
		new TourCategoryTable(this).saveAll(this, new ArrayList<ContentValues>());
		new TourPackageTable(this).saveAll(this, new ArrayList<ContentValues>());
		// The portal page is the root of the stack; every other promotion page is pushed from it
		// or from a page it opened.
		PromotionPortalPage promotions = new PromotionPortalPage();
    	pushPage(promotions);
	}

	@Override
	public void onPause() {
		Callback.onPause(this);
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle bundle) {
		Callback.onPostCreate(this);
		super.onPostCreate(bundle);
	}

	@Override
	public void onPostResume() {
		Callback.onPostResume(this);
		super.onPostResume();
	}

	@Override
	public void onRestart() {
		Callback.onRestart(this);
		super.onRestart();
	}

	@Override
	public void onResume() {
		Callback.onResume(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		Callback.onStart(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		Callback.onStop(this);
		super.onStop();
	}
}
