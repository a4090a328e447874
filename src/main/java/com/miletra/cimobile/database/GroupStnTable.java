/*
 * Wraps group_stn_table in a SQLite database supplied by the caller. It counts all rows, deletes
 * and inserts rows for one STN group, lists that group's distinct continents, filters its stations
 * by continent and an optional keyword, and looks up a name by station code. Cursors are closed
 * inside each method, and lists are returned as ContentValues.
 */
package com.miletra.cimobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.util.AppDatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupStnTable
{
	SQLiteDatabase _database      = null;
	private final String TABLE_NAME = "group_stn_table";
	
	
	public GroupStnTable(SQLiteDatabase aDatabase)
	{
		_database = aDatabase;	
	}
	
	/**
	 * Counts every row regardless of STN; an empty table gives 0.
	 */
	public int getCount()
	{
		int count=0;
		
		Cursor cursor = _database.rawQuery("SELECT COUNT(*) FROM "+TABLE_NAME , null);
		
		if ( cursor.moveToFirst() )
		{
			count = cursor.getInt(0);
		}
		cursor.close();
		
		return count;
	}
	
	public void cleanStn(String aStn)
	{
		// Deletes only this group's rows, so one group can be replaced by calling this and then
		// saveStn for each of its stations.
		_database.execSQL("DELETE FROM "+TABLE_NAME+" WHERE STN=?", new String[]{aStn});
	}
	
	public void saveStn(String aStn,String aStnCode,String aStnName,String aContinent)
	{
		_database.execSQL("INSERT INTO "+TABLE_NAME + " (STN,STNCODE,STNNAME,CONTINENT) VALUES (?,?,?,?)",
			    			new String[]{aStn,aStnCode,aStnName,aContinent});
	}
	
	public List<ContentValues> getContinentListByStn(String aStn)
	{
		ArrayList<ContentValues> buffer = new ArrayList<ContentValues>();
		
		// Returns one ContentValues per distinct continent in the group, each holding only
		// CONTINENT.
		Cursor cursor = _database.rawQuery("SELECT CONTINENT FROM "+TABLE_NAME + " WHERE STN=? GROUP BY CONTINENT", new String[]{aStn});
		if ( cursor.moveToFirst() )
		{
			do
			{
				ContentValues value = AppDatabaseUtils.convertCursorToContentValues(cursor);
				buffer.add(value);
			} while ( cursor.moveToNext() );
		}
		cursor.close();
		
		return buffer;
	}
	
	public List<ContentValues> getStnDataList(String aStn,String aContinent,String aKeyword)
	{
		ArrayList<ContentValues> buffer = new ArrayList<ContentValues>();
		
		Cursor cursor;
		// A null or empty keyword lists the whole continent. Otherwise the keyword is matched as a
		// substring of STNNAME or STNCODE.
		if ( aKeyword!=null && aKeyword.length()>0 )	//有輸入關鍵字查詢
			cursor = _database.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE STN=? AND CONTINENT=? AND (STNNAME LIKE ? OR STNCODE LIKE ?)", new String[]{aStn,aContinent,"%"+aKeyword+"%","%"+aKeyword+"%"});
		else
			cursor = _database.rawQuery("SELECT * FROM "+TABLE_NAME + " WHERE STN=? AND CONTINENT=?", new String[]{aStn,aContinent});
		if ( cursor.moveToFirst() )
		{
			do
			{
				ContentValues data = AppDatabaseUtils.convertCursorToContentValues(cursor);
				buffer.add(data);
			} while ( cursor.moveToNext() );
		}
		cursor.close();
		
		return buffer;
	}

	public String getStnName(String aStnCode)
	{
		String name = "";

		// Searches all groups for the code and takes the first match; the result is the empty
		// string when the code is absent.
		Cursor cursor = _database.rawQuery("SELECT STNNAME FROM " + TABLE_NAME + " WHERE STNCODE=? LIMIT 0,1", new String[]{aStnCode});

		if (cursor.moveToFirst())
		{
			name = cursor.getString(0);
		}
		cursor.close();

		return name;
	}
}
