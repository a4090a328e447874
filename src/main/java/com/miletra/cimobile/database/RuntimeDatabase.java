/*
 * Creates one in-memory SQLite database per process, fills it from five raw SQL resources, and
 * hands out one table wrapper per resource. All wrappers share this single connection. A wrapper
 * is created only if its resource ran; otherwise its getter returns null.
 */
package com.miletra.cimobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.miletra.apps.R;
import com.zalteno.util.AppDatabaseUtils;

public class RuntimeDatabase
{
	static RuntimeDatabase _instance = null;
	SQLiteDatabase _database;

	// 時刻表航站名
	TimetableStnTable _timetable_stn_table = null;
	// OLB 航線
	OlbItinerarayTable   _olbItinerary_table  = null;
	// 國外航站分群
	GroupStnTable   _group_stn = null;
	// 全部航站 
	FinalStnTable   _final_stn_table = null;
	// 飛航動態航站
	FltStatusStnTable _fltstatus_stn_table = null;
	
	
	private RuntimeDatabase(Context aContext)
	{
		// ":memory:" keeps the data only in RAM, so each process rebuilds it from the resources on
		// its first getInstance call.
		_database = SQLiteDatabase.openDatabase(":memory:",null,0);
		
		// The do/while(false) lets the null check break out and skip every load when no database
		// was opened.
		do
		{
			if ( _database==null ) break;

			
			if ( AppDatabaseUtils.executeSqlInResource(aContext,R.raw.timetable_stn,_database) )
				_timetable_stn_table = new TimetableStnTable(_database);

			if ( AppDatabaseUtils.executeSqlInResource(aContext,R.raw.olbitinerary_table,_database) )
				_olbItinerary_table = new OlbItinerarayTable(_database);

			if ( AppDatabaseUtils.executeSqlInResource(aContext,R.raw.group_stn_table,_database) )
				_group_stn = new GroupStnTable(_database);
			
			if ( AppDatabaseUtils.executeSqlInResource(aContext,R.raw.final_stn_table,_database) )
				_final_stn_table = new FinalStnTable(_database);
			
			if ( AppDatabaseUtils.executeSqlInResource(aContext,R.raw.cimobile_fltstatus_stn_table,_database) )
				_fltstatus_stn_table = new FltStatusStnTable(_database);
			 
		} while ( false );
	}

	public static RuntimeDatabase getInstance(Context aContext)
	{
		// Only the first call's context is used; later calls return the same instance and ignore
		// the argument.
		if ( _instance==null )
			_instance = new RuntimeDatabase(aContext);

		return _instance;
	}

	public TimetableStnTable getTimetableStnTable() { return _timetable_stn_table; }
	public OlbItinerarayTable getOlbItineraryTable() { return _olbItinerary_table; }
	public GroupStnTable getGroupStnTable() { return _group_stn; }
	public FinalStnTable getFinalStnTable() { return _final_stn_table; }
	public FltStatusStnTable getFltStatusStnTable() { return _fltstatus_stn_table; }
}
