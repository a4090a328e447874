/*
 * Base fragment for a page pushed onto the navigation controller activity. Each page carries a
 * uuid that the controller uses as its tag and back-stack name, plus a title and back and right
 * bar items that it writes into title-bar views owned by the activity. Since every page shares
 * those views, a page re-applies its own state when it resumes or is shown again. The uuid, title
 * and items are kept in the saved-state bundle, and the back key reaches the page through the
 * controller's onBackPressed.
 */
package com.zalteno.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.cps.AppService;

import java.util.UUID;

public class AppNavigationPage extends Fragment {
	
	protected static final int LAUNCH_MONE_NORMAL = 0;
	protected static final int LAUNCH_MONE_ALERT = 1;
	/**
	 * Identifies this page in the controller's list; two pages with the same uuid would share a
	 * tag and a back-stack name.
	 */
	protected String _uuid = null;
	
	private String _title = null;
	/**
	 * When nonzero, this takes precedence over _title in reloadNavigationTitlebar.
	 */
	private int _title_resource_id = 0;

	/**
	 * This is set by an overridable method from a field initializer, so an override runs before
	 * any subclass fields or constructor code, while no activity is attached yet.
	 */
	private AppBarButtonItem _back_item = 
			this.getDefaultBackItem();
	
	private AppBarButtonItem _right_item = null;

	private AppDialogManager _dialog_manager = new AppDialogManager();
	
	public AppNavigationPage() {
		this._uuid = UUID.randomUUID().toString();
	}
	
	public AppNavigationPage(String aUuid) {
		this._uuid = aUuid;
	}
	
	protected AppBarButtonItem getDefaultBackItem() {
		AppBarButtonItem item = new AppBarButtonItem();
		item.hidden = true;
		item.textStringId = this.getStringId("back");
		return item;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restored before super.onCreate under the same keys onSaveInstanceState writes; a missing
		// key restores null, or 0 for the title id.
		if(savedInstanceState != null) {
			_uuid = savedInstanceState.getString("app_navigation_page_uuid");
			_title = savedInstanceState.getString("app_navigation_page_title");
			_title_resource_id = savedInstanceState.getInt("app_navigation_page_title_resource_id");
			_back_item = (AppBarButtonItem)savedInstanceState.getSerializable("app_navigation_back_item");
			_right_item = (AppBarButtonItem)savedInstanceState.getSerializable("app_navigation_right_item");
		}
		    
		super.onCreate(savedInstanceState);
		// A retained instance keeps this object and its fields across activity recreation on
		// configuration changes.
		this.setRetainInstance(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		
		if(_uuid != null){
			outState.putString("app_navigation_page_uuid", _uuid);
		}
		
		if(_title != null) {
			outState.putString("app_navigation_page_title", _title);
		}
		outState.putInt("app_navigation_page_title_resource_id", _title_resource_id);
		
		if(_back_item != null){
			outState.putSerializable("app_navigation_back_item", _back_item);
		}
		
		if(_right_item != null){
			outState.putSerializable("app_navigation_right_item", _right_item);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The title bar belongs to the activity and is shared by all pages, so each page writes
		// its own state into it when it becomes active.
		this.reloadNavigationTitlebar();
	}
	
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		// A hidden page takes the title bar back when it is shown again, for example after the
		// page above it is popped.
		if(!hidden){
			this.reloadNavigationTitlebar();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//资源回收
		_dialog_manager.release();

	}
	
	View.OnClickListener _back_onclick_listener = new View.OnClickListener() {
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			onTitlebarBackClicked();
			Callback.onClick_EXIT(v);
		}
	};
	
	View.OnClickListener _right_onclick_listener = new View.OnClickListener() {
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			// Reads the item id from the clicked view's tag as a String.
			String item_id = (String)v.getTag();
			onTitlebarRightItemClicked(item_id);
			Callback.onClick_EXIT(v);
		}
	};
	
	/**
	 * Finds the views in the whole activity by resource name, and skips any view that is missing.
	 */
	private void reloadNavigationTitlebar() {
		
		Activity activity = this.getActivity();
		if(activity != null) {
		
			View back_item_view = activity.findViewById(
					this.getViewId("navigation_titlebar_back_button"));
			
			View right_item_view = activity.findViewById(
					this.getViewId("navigation_titlebar_right_button"));
			
			TextView title_label = (TextView)activity.findViewById(
					this.getViewId("navigation_titlebar_title"));
			
			if(title_label != null) {
				// A title resource id wins over a string title; with neither set, the label is
				// hidden.
				if(_title_resource_id != 0){
					title_label.setVisibility(View.VISIBLE);
					title_label.setText(_title_resource_id);
				} else if(_title != null) {
					title_label.setVisibility(View.VISIBLE);
					title_label.setText(_title);
				} else {
					title_label.setVisibility(View.GONE);
				}
			}
			
			if(back_item_view != null){
				if(_back_item != null){
					_back_item.setView(activity, back_item_view);
				} else {
					back_item_view.setVisibility(View.GONE);
				}
				
				// This replaces the listener the activity's resetBackListener set, so a title-bar
				// back click calls onTitlebarBackClicked (empty by default) and not the
				// controller's onBackPressed.
				back_item_view.setOnClickListener(_back_onclick_listener);
			}

			if(right_item_view != null){
				if(_right_item != null){
					_right_item.setView(activity, right_item_view);
				} else {
					right_item_view.setVisibility(View.GONE);
				}
				
				right_item_view.setOnClickListener(_right_onclick_listener);
			}
		}
	}

	/**
	 * Searches only this page's own view tree, so it returns null before that view exists or after
	 * it is destroyed.
	 */
	public View findViewById(int aViewId) {
		View view = this.getView();
		if(view == null) {
			return null;
		}
		
		View found = view.findViewById(aViewId);
		
		return found;
	}
	
	/**
	 * A title resource id set earlier is not cleared here and still takes precedence.
	 */
	public void setTitle(String aTitle){
		this._title = aTitle;
		this.requestReloadNavigationTitlebar();
		
	}
	
	public void setTitle(int aTitleId){
		this._title_resource_id = aTitleId;
		this.requestReloadNavigationTitlebar();
	}
	
	public AppService getService() {
		AppNavigationControllerPage app_page =
				(AppNavigationControllerPage)this.getActivity();
		if(app_page != null){
			return app_page.getService();
		}
		
		return null;
	}
	
	public int getDP(float aValue) {
		return ((AppNavigationControllerPage)this.getActivity()).getDP(aValue);
	}
	
	/**
	 * Goes through the activity's UI thread so setters can be called off that thread. The request
	 * is dropped while detached, and onResume re-applies the state later.
	 */
	void requestReloadNavigationTitlebar(){
		this.runOnUiThread(new Runnable() {
			public void run() {
				AppNavigationPage.this.reloadNavigationTitlebar();
			}
		});
	}
	
	public void setTitlebarRightItem(AppBarButtonItem aItem){
		this._right_item = aItem;
		this.requestReloadNavigationTitlebar();
	}
	
	public void setTitlebarBackItem(AppBarButtonItem aItem) {
		this._back_item = aItem;
		this.runOnUiThread(new Runnable() {
			public void run() {
				AppNavigationPage.this.reloadNavigationTitlebar();
			}
		});
	}
	
	public AppNavigationControllerPage getNavigationController(){
		
		Activity activity = this.getActivity();
		if(activity != null && activity instanceof AppNavigationControllerPage){
			activity = (AppNavigationControllerPage)activity;
		} else {
			activity = null;
		}
		
		return (AppNavigationControllerPage)activity;
	}
	
	/**
	 * Does nothing while the page is detached; the runnable is then never run.
	 */
	public void runOnUiThread(Runnable aRunnable){
		Activity activity = this.getActivity();
		if(activity != null){
			activity.runOnUiThread(aRunnable);
		}
	}
	
	protected void onTitlebarBackClicked(){
	}
	
	protected void onTitlebarRightItemClicked(String aItemId){
	}
	
	/************************************************** 对话框相关的处理 **********************************************/
	public AppDialogManager getDialogManager(){
		
		// Points the manager at the current activity on every call, since the activity may have
		// been recreated or may be null while detached.
		_dialog_manager._activity = this.getActivity();
		return _dialog_manager;
	}
	
	/**
	 * The controller calls this when this page is the top back-stack entry. The default pops the
	 * page, and an override can consume the key instead.
	 */
	public void onBackPressed() {
		AppNavigationControllerPage nav_controller = this.getNavigationController();
		if(nav_controller != null) {
			nav_controller.popPage();
		}
	}
	
	/************************************************** Resource相关的查找 **********************************************/
	
	public int getLayoutId(String aIdName) {
		// These lookups return 0, or null for getString, while the page is detached.
		int id = 0;
		
		Activity activity = this.getActivity();
		if(activity != null) {
			
			id = activity.getResources().getIdentifier(aIdName, "layout", 
					activity.getPackageName());
		}
		
		return id;
	}
	
	public int getViewId(String aIdName) {
		int id = 0;
		
		Activity activity = this.getActivity();
		if(activity != null) {
			id = activity.getResources().getIdentifier(aIdName, "id", 
					activity.getPackageName());
		}
		
		return id;
	}
	
	public int getStringId(String aStringName) {
		int id = 0;
		
		Activity activity = this.getActivity();
		if(activity != null) {
			id = activity.getResources().getIdentifier(aStringName, "string", 
					activity.getPackageName());
		}
		
		return id;
	}
	
	public String getString(String aStringName) {
		String string = null;
		
		Activity activity = this.getActivity();
		if(activity != null) {
			int id = activity.getResources().getIdentifier(aStringName, "string", 
					activity.getPackageName());
			
			// Fragment.getString throws Resources.NotFoundException for the id 0 that an unknown
			// name produces.
			string = this.getString(id);
		}
		
		return string;
	}
}
