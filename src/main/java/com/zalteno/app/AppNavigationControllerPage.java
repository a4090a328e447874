/*
 * Hosts a stack of fragment pages inside one activity and keeps _page_uuid_stack in step with the
 * fragment manager's back stack. Each page is added to the container under its _uuid, used both as
 * its fragment tag and as its back-stack entry name, so one string finds the fragment, its entry
 * and its slot in the list. Push methods hide the current top page and add the new one. Pop
 * methods trim both stacks down to a target. The back key is handed to the top page, whose default
 * reaction calls popPage. All navigation work runs on the UI thread, and helper methods resolve
 * resource ids by name at run time.
 */
package com.zalteno.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.util.DebugLogger;

import java.util.Stack;

public abstract class AppNavigationControllerPage extends AppPage {
	
	public static final String TAG = 
			AppNavigationControllerPage.class.getSimpleName();
	
	/**
	 * This is the resource name, not the id, of the view that receives every pushed page. It is
	 * resolved with getViewId on each push, so the concrete layout must define a view with this id
	 * name.
	 */
	final static String CONTAINER_LAYOUT_ID = 
			"fragment_container";
	
	/**
	 * Holds the uuids of the pages this controller pushed, bottom first, so index size-1 is the
	 * page on screen. Every push and pop changes both this list and the fragment back stack under
	 * the same name, so code that edits one must edit the other.
	 */
	Stack<String> _page_uuid_stack = 
			new Stack<String>();
	
	/******************************************************************************************************************/
	/************************************************** 页面相关属性 ****************************************************/
	/******************************************************************************************************************/
	private View.OnClickListener _back_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Callback.onClick_ENTER(v);
			// A click on the title-bar back button is handled exactly like the hardware back key.
			onBackPressed();
			Callback.onClick_EXIT(v);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A subclass returns 0 to skip setContentView here.
		int layout = this.getContentViewLayout();
		if(layout != 0) {
			this.setContentView(layout);
		}
		
		// This must come after setContentView, because the back button is looked up in the content
		// just installed; if it is absent, nothing is bound.
		resetBackListener();
		
	}

	/**
	 * Can be called again to restore the activity's handler, since a shown page's
	 * reloadNavigationTitlebar puts its own listener on the same view.
	 */
	public void resetBackListener(){
		View back_button = findViewById(
				this.getViewId("navigation_titlebar_back_button"));
		
		if(back_button != null){
			back_button.setOnClickListener(_back_listener);
		}
	}

	/******************************************************************************************************************/
	/************************************************** getter/setter ****************************************************/
	/******************************************************************************************************************/
	/**
	 * dp和像素的转换
	 */
	public int getDP(float aValue) {
		// Converts aValue density-independent pixels to pixels using the screen density, then
		// truncates toward zero. For example, 10.5 at density 1.5 gives 15.75, which is returned
		// as 15.
		int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, aValue,
				this.getResources().getDisplayMetrics());
		return dp;
	}
	
	/**
	 * 设置显示内容的布局
	 */
	protected abstract int getContentViewLayout();
	
	/******************************************************************************************************************/
	/******************************************** 基于UUID的页面控制 **************************************/
	/******************************************************************************************************************/
	boolean containsPage(String aUuid) {
		// Does a linear equals scan of the uuid list. An empty list gives false, and duplicates
		// stop at the first match.
		boolean contains = false;
		if(_page_uuid_stack != null && 
				_page_uuid_stack.size() > 0) {
			
			for(int i = 0; i < _page_uuid_stack.size(); i++) {
				String cur_uuid = _page_uuid_stack.get(i);
				
				if(cur_uuid.equals(aUuid)) {
					contains = true;
					break;
				}
				
			}
		}
		
		return contains;
	}
	
	@Override
	public void onBackPressed() {
		boolean back_from_page = false;
		// Only the topmost back-stack entry is checked. If its name is a tracked uuid, the key
		// goes to that page, whose default onBackPressed calls popPage, and with just the root
		// left that finishes the activity. An empty back stack, or an entry not in the list, falls
		// through to the activity's default handling.
		int back_stack_count = this.getFragmentManager().getBackStackEntryCount();
		FragmentManager.BackStackEntry last_back_stack_entry = null;
		
		if(back_stack_count > 0) {
			last_back_stack_entry = 
					this.getFragmentManager().getBackStackEntryAt(back_stack_count - 1);
		}
		
		if(last_back_stack_entry != null) {
			
			String uuid = last_back_stack_entry.getName();

			// 先判断是否是当前控制的Page
			if(containsPage(uuid)) {
				back_from_page = true;
				
				Fragment fragment = this.getFragmentManager().findFragmentByTag(uuid);
				// Uuids in the list are added by pushPage and the pop-and-push methods, whose
				// pages are AppNavigationPage instances, so the cast matches those entries.
				AppNavigationPage page = (AppNavigationPage)fragment;
				page.onBackPressed();
			}
			
		}
		
		// 如果没有在activity中处理
		if(!back_from_page) {
			super.onBackPressed();
		}
		
	}
	
	/******************************************************************************************************************/
	/********************************************* 页面栈相关的方法定义 ***********************************/
	/******************************************************************************************************************/
	public void pushPage(final AppNavigationPage aPage){
		
		Runnable runnable = new Runnable() {
			public void run() {
				
				FragmentManager fm = 
						AppNavigationControllerPage.this.getFragmentManager();
				
				FragmentTransaction transaction = 
						fm.beginTransaction();
				
				// [1] 获取当前的栈顶元素，这个元素应该隐藏
				if(AppNavigationControllerPage.this._page_uuid_stack.size() > 0){
					
					String uuid = 
							AppNavigationControllerPage.this._page_uuid_stack.get( 
									AppNavigationControllerPage.this._page_uuid_stack.size() - 1);
					
					Fragment fragment = fm.findFragmentByTag(uuid);
					if(fragment != null) {
						// Hiding instead of removing keeps the previous page's fragment and view,
						// so it can be shown again unchanged when the new page is popped.
						transaction.hide(fragment);
					}
					
				}
				
				// [2] 隐藏之后就是添加新的Page, 这里使用UUID
				String push_uuid = aPage._uuid;
				
				AppNavigationControllerPage.this._page_uuid_stack.add(push_uuid);
				
				// [3] 添加Page到Navigationcontroller
				int layout_id = 
						AppNavigationControllerPage.this.getViewId(CONTAINER_LAYOUT_ID);
				
				// The uuid becomes the fragment tag that findFragmentByTag uses in back handling
				// and in later pushes.
				transaction.add(layout_id, aPage, push_uuid);
				transaction.show(aPage);
				
				// [4] 添加到BackStack
				transaction.addToBackStack(aPage._uuid);

				// [5] 提交
				transaction.commitAllowingStateLoss();
				// commitAllowingStateLoss lets a push go through even after the activity state was
				// saved. executePendingTransactions then applies it at once, so the page is in the
				// fragment manager when a main-thread call returns.
				fm.executePendingTransactions();
			}
		};
		
		// A caller already on the main thread runs the push inline and sees it finished on return;
		// other threads post it to the UI thread.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			runOnUiThread(runnable);
		}
	}
	
	public void popPage(){
		
		Runnable runnable = new Runnable() {
			public void run() {
				
				DebugLogger.println(TAG, "[popPage] _page_uuid_stack: " + AppNavigationControllerPage.this._page_uuid_stack);
				//[1] 栈中只剩根页面，则关闭Activity
				if(AppNavigationControllerPage.this._page_uuid_stack.size() == 1){
					
					// With one page left, the activity closes instead of popping that page's
					// fragment.
					AppNavigationControllerPage.this.finish();
					
				} 
				else if(AppNavigationControllerPage.this._page_uuid_stack.size() > 1) {

					// With two or more pages, the top uuid leaves the list and its entry is popped
					// inclusively, which reverses its transaction: the page is removed and the
					// page hidden under it is shown again. An empty list matches neither branch,
					// so nothing happens.
					String top_uuid = 
							AppNavigationControllerPage.this._page_uuid_stack.pop();
					
					FragmentManager fm = 
							AppNavigationControllerPage.this.getFragmentManager();
					
					fm.popBackStack(top_uuid, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				
			}
		};
		
		if(Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			runOnUiThread(runnable);
		}
	}
	
	/**
	 * Pops every page above the one with uuid aUuid, leaving it on top. While scanning down,
	 * find_uuid keeps the page just above the target: with [A, B, C, D] and B, it ends at C, so C
	 * and D leave the list and popping C's entry inclusively also drops D's. If aUuid is already
	 * on top, find_uuid stays null; if aUuid is absent, find stays false; either way nothing
	 * changes.
	 */
	public void popToPage(final String aUuid){
		
		runOnUiThread(new Runnable() {
			public void run() {
				
				boolean find = false;
				String find_uuid = null;
				
				for(int i = _page_uuid_stack.size(); i > 0; i--){
					String cur_uuid = _page_uuid_stack.get(i-1);
					
					if(cur_uuid.equals(aUuid)) {
						find = true;
						break;
					}
					
					find_uuid = cur_uuid;
				}
				
				if(find && find_uuid != null) {
					
					// Pops the list down through find_uuid itself, matching the inclusive
					// back-stack pop below.
					while(_page_uuid_stack.size() > 0) {
						String pop_uuid = _page_uuid_stack.pop();
						if(pop_uuid.equals(find_uuid)) {
							break;
						}
					}
					
					FragmentManager fm = AppNavigationControllerPage.this.getFragmentManager();
					fm.popBackStack(find_uuid, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				}
				
			}
		});
	}
	
	/**
	 * Works like the uuid version, but the target is the topmost page whose fragment class equals
	 * aClass exactly; a subclass of aClass does not match.
	 */
	public void popToPage(final Class<?> aClass){
		
		runOnUiThread(new Runnable() {
			public void run() {
				
				boolean find = false;
				String find_uuid = null;
				
				for(int i = _page_uuid_stack.size(); i > 0; i--){
					String cur_uuid = _page_uuid_stack.get(i-1);
					
					Fragment fragment = getFragmentManager().findFragmentByTag(cur_uuid);
					if(fragment.getClass().equals(aClass)) {
						find = true;
						break;
					}
					
					find_uuid = cur_uuid;
				}
				
				if(find && find_uuid != null) {
					
					while(_page_uuid_stack.size() > 0) {
						String pop_uuid = _page_uuid_stack.pop();
						if(pop_uuid.equals(find_uuid)) {
							break;
						}
					}
					
					FragmentManager fm = AppNavigationControllerPage.this.getFragmentManager();
					fm.popBackStack(find_uuid, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				}
				
			}
		});
	}
	
	/**
	 * Trims the stack to the page with uuid aUuid the way popToPage does, then pushes aPage over
	 * it, so [A, B, C] with B gives [A, B, aPage]. If aUuid is missing or already on top, nothing
	 * is popped and aPage is pushed over the current top.
	 */
	public void popAndPushPage(String aUuid, final AppNavigationPage aPage){
		final String uuid = aUuid;
		
		runOnUiThread(new Runnable() {
			public void run() {
				
				boolean find = false;
				String find_uuid = null;
				
				for(int i = _page_uuid_stack.size(); i > 0; i--){
					String cur_uuid = _page_uuid_stack.get(i-1);
					
					if(cur_uuid.equals(uuid)) {
						find = true;
						break;
					}
					
					find_uuid = cur_uuid;
				}
				
				if(find && find_uuid != null) {
					
					while(_page_uuid_stack.size() > 0) {
						String pop_uuid = _page_uuid_stack.pop();
						if(pop_uuid.equals(find_uuid)) {
							break;
						}
					}
					
					getFragmentManager().popBackStack(find_uuid, 
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				
				}
				
				FragmentManager fm = 
						AppNavigationControllerPage.this.getFragmentManager();
				
				FragmentTransaction transaction = 
						fm.beginTransaction();
				
				// [1] 获取当前的栈顶元素，这个元素应该隐藏
				if(AppNavigationControllerPage.this._page_uuid_stack.size() > 0){
					
					String popped_last_uuid = 
							AppNavigationControllerPage.this._page_uuid_stack.get( 
									AppNavigationControllerPage.this._page_uuid_stack.size() - 1);
					
					Fragment fragment = fm.findFragmentByTag(popped_last_uuid);
					if(fragment != null) {
						transaction.hide(fragment);
					}
					
				}
				
				// [2] 隐藏之后就是添加新的Page, 这里使用UUID
				String push_uuid = aPage._uuid;
				
				AppNavigationControllerPage.this._page_uuid_stack.add(push_uuid);
				
				// [3] 添加Page到Navigationcontroller
				int layout_id = 
						AppNavigationControllerPage.this.getViewId(CONTAINER_LAYOUT_ID);
				
				transaction.add(layout_id, aPage, push_uuid);
				transaction.show(aPage);
				
				// [4] 添加到BackStack
				transaction.addToBackStack(aPage._uuid);

				// [5] 提交
				transaction.commitAllowingStateLoss();
			}
		});
	}
	
	/**
	 * Unlike popToAndPushPage, this removes the matched page too. The scan walks the fragment back
	 * stack from the top and stops with find_uuid set to the first entry whose fragment class
	 * equals aClass, so [A, B, C] with B's class loses B and C and becomes [A, aPage]. If there is
	 * no match, or the match is untracked, only the push happens.
	 */
	public void popAndPushPage(final Class<?> aClass, final AppNavigationPage aPage){
		runOnUiThread(new Runnable() {
			public void run() {
				
				String find_uuid = null;
				int back_stack_count = getFragmentManager().getBackStackEntryCount();
				
				for(int i = back_stack_count; i > 0; i--){
					FragmentManager.BackStackEntry back_stack_entry 
						= getFragmentManager().getBackStackEntryAt(i-1);
					
					String cur_uuid = back_stack_entry.getName();
					
					Fragment fragment = getFragmentManager().findFragmentByTag(cur_uuid);
					if(fragment.getClass().equals(aClass)) {
						find_uuid = cur_uuid;
						break;
					}
				}
				
				if(find_uuid != null) {
					
					// Only a tracked entry is popped, so the list and the back stack shrink
					// together.
					if(containsPage(find_uuid)) {
						while(_page_uuid_stack.size() > 0) {
							String pop_uuid = _page_uuid_stack.pop();
							if(pop_uuid.equals(find_uuid)) {
								break;
							}
						}
						
						getFragmentManager().popBackStack(find_uuid, 
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					
				}
				
				FragmentManager fm = 
						AppNavigationControllerPage.this.getFragmentManager();
				
				FragmentTransaction transaction = 
						fm.beginTransaction();
				
				// [1] 获取当前的栈顶元素，这个元素应该隐藏
				if(AppNavigationControllerPage.this._page_uuid_stack.size() > 0){
					
					String uuid = 
							AppNavigationControllerPage.this._page_uuid_stack.get( 
									AppNavigationControllerPage.this._page_uuid_stack.size() - 1);
					
					Fragment fragment = fm.findFragmentByTag(uuid);
					if(fragment != null) {
						transaction.hide(fragment);
					}
					
				}
				
				// [2] 隐藏之后就是添加新的Page, 这里使用UUID
				String push_uuid = aPage._uuid;
				AppNavigationControllerPage.this._page_uuid_stack.add(push_uuid);
				
				// [3] 添加Page到Navigationcontroller
				int layout_id = 
						AppNavigationControllerPage.this.getViewId(CONTAINER_LAYOUT_ID);
				
				transaction.add(layout_id, aPage, push_uuid);
				transaction.show(aPage);
				
				// [4] 添加到BackStack
				transaction.addToBackStack(aPage._uuid);

				// [5] 提交
				transaction.commitAllowingStateLoss();
			}
		});
	}
	
	/**
	 * Keeps the matched page and pushes aPage above it. The back-stack scan records in find_uuid
	 * the entry just above the topmost fragment of class aClass, so [A, B, C, D] with B's class
	 * pops C and D and yields [A, B, aPage]. If the match is on top or absent, nothing is popped.
	 */
	public void popToAndPushPage(final Class<?> aClass, final AppNavigationPage aPage){
		runOnUiThread(new Runnable() {
			public void run() {
				
				boolean find = false;
				String find_uuid = null;
				int back_stack_count = getFragmentManager().getBackStackEntryCount();
				
				for(int i = back_stack_count; i > 0; i--){
					FragmentManager.BackStackEntry back_stack_entry 
						= getFragmentManager().getBackStackEntryAt(i-1);
					
					String cur_uuid = back_stack_entry.getName();
					
					Fragment fragment = getFragmentManager().findFragmentByTag(cur_uuid);
					if(fragment.getClass().equals(aClass)) {
						find = true;
						break;
					}

					find_uuid = cur_uuid;
				}
				
				if(find && find_uuid != null) {
					
					if(containsPage(find_uuid)) {
						while(_page_uuid_stack.size() > 0) {
							String pop_uuid = _page_uuid_stack.pop();
							if(pop_uuid.equals(find_uuid)) {
								break;
							}
						}

						getFragmentManager().popBackStack(find_uuid, 
								FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					
				}
				
				FragmentManager fm = 
						AppNavigationControllerPage.this.getFragmentManager();
				
				FragmentTransaction transaction = 
						fm.beginTransaction();
				
				// [1] 获取当前的栈顶元素，这个元素应该隐藏
				if(AppNavigationControllerPage.this._page_uuid_stack.size() > 0){
					
					String uuid = 
							AppNavigationControllerPage.this._page_uuid_stack.get( 
									AppNavigationControllerPage.this._page_uuid_stack.size() - 1);
					
					Fragment fragment = fm.findFragmentByTag(uuid);
					if(fragment != null) {
						transaction.hide(fragment);
					}
					
				}
				
				// [2] 隐藏之后就是添加新的Page, 这里使用UUID
				String push_uuid = aPage._uuid;
				AppNavigationControllerPage.this._page_uuid_stack.add(push_uuid);
				
				// [3] 添加Page到Navigationcontroller
				int layout_id = 
						AppNavigationControllerPage.this.getViewId(CONTAINER_LAYOUT_ID);
				
				transaction.add(layout_id, aPage, push_uuid);
				transaction.show(aPage);
				
				// [4] 添加到BackStack
				transaction.addToBackStack(aPage._uuid);

				// [5] 提交
				transaction.commitAllowingStateLoss();
			}
		});
	}
	

	/******************************************************************************************************************/
	/************************************************** Resource相关的查找 **********************************************/
	/******************************************************************************************************************/
	
	public int getLayoutId(String aIdName) {
		// getIdentifier resolves the name at run time within this app's package and returns 0 when
		// no resource of that name and type exists.
		int id = this.getResources().getIdentifier(aIdName, "layout", 
				this.getPackageName());
		
		return id;
	}
	
	public int getViewId(String aIdName) {
		int id = this.getResources().getIdentifier(aIdName, "id", 
				this.getPackageName());
		
		return id;
	}
	
	public int getStringId(String aStringName) {
		int id = this.getResources().getIdentifier(aStringName, 
				"string", this.getPackageName());
		
		return id;
	}
	
	public String getString(String aStringName) {
		int id = this.getResources().getIdentifier(aStringName, 
				"string", this.getPackageName());
		
		// An unknown name yields id 0, and Context.getString throws Resources.NotFoundException
		// for that id instead of returning null.
		return this.getString(id);
	}

}
