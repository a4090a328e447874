/*
 * Entry controller for the branch section. onCreate first ensures both branch tables exist. It
 * then loads the categories of type 2, in sort order, into the static valuelist, and only after
 * that pushes BranchTaiwanPage as the first page. Each lifecycle method reports to Callback before
 * calling super.
 */
package com.miletra.cimobile.branch;

import android.content.ContentValues;
import android.os.Bundle;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.miletra.apps.CANavigationController;
import com.zalteno.miletra.apps.R;
import com.zalteno.database.BranchCategoryTable;
import com.zalteno.database.BranchOfficeTable;
import com.zalteno.model.ValueObject;

import java.util.ArrayList;
import java.util.List;

public class BranchMainPage extends CANavigationController {
	/**
	 * This list is never filled here, so saveAll always receives an empty list.
	 */
	List<ContentValues> data = new ArrayList<ContentValues>();
	public static List<ValueObject> valuelist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Callback.onCreate(this); 
		super.onCreate(savedInstanceState);
		
		// queryData runs before the first page is pushed, so valuelist is already filled when
		// BranchTaiwanPage is created.
		queryData();
		
		BranchTaiwanPage map = new BranchTaiwanPage();
		pushPage(map);
	}
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.navigation_controller_page;
	}

	private void queryData() {
		// Only the WHERE and ORDER BY parts are given here, whereas BranchForeignPage passes a
		// full SELECT to loadAll.
		String sql = "WHERE branch_type = 2 ORDER BY branch_sort ASC ";
		BranchCategoryTable table = new BranchCategoryTable(this);
		// More opens this page without a download first: a missing table is made from its raw script
		table.saveAll(this, data);
		BranchOfficeTable officeTable = new BranchOfficeTable(this);
		officeTable.saveAll(this, data);
		officeTable.close();
		// Loading happens after both tables have gone through saveAll.
		valuelist = table.loadAll(sql);
		table.close();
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
