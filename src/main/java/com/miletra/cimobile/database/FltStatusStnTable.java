/*
 * Reads and fills cimobile_fltstatus_stn_table. Each row pairs one departure station with one
 * arrival station and holds code, description, continent, area, country, city and coordinates for
 * both. The queries let a picker go from departure areas to departure stations, then, for a chosen
 * departure code, to arrival areas and arrival stations, with an optional keyword at the station
 * steps. Results are ContentValues lists with keys aliased to CONTINENT, STNCODE, STNNAME and
 * STNDESC, the key names the other station tables use.
 */
package com.miletra.cimobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.util.AppDatabaseUtils;

import java.util.ArrayList;

public class FltStatusStnTable
{
	SQLiteDatabase _database      = null;
			
	public FltStatusStnTable(SQLiteDatabase aDatabase)
	{
		_database = aDatabase;	
	}
	
	public void clean()
	{
	}
	
	public void cleanFlightDepartureStn()
	{
		// Removes every route row, because departure and arrival data share each row.
		_database.execSQL("DELETE FROM cimobile_fltstatus_stn_table");
	}
	
	public int getDepStnCount()
	{
		int count=0;

		// Counts route rows, not distinct departure stations; a station with three routes adds
		// three.
		Cursor cursor = _database.rawQuery("SELECT COUNT(*) FROM "+"cimobile_fltstatus_stn_table", new String[]{});
		
		if ( cursor.moveToFirst() )
		{
			count = cursor.getInt(0);
		}
		cursor.close();
		
		return count;
	}
	
	public int getArrStnCount(String aDep)
	{
		int count=0;

		// Counts the routes that leave the given departure code; 0 means the code has no rows.
		Cursor cursor = _database.rawQuery("SELECT COUNT(*) FROM "+"cimobile_fltstatus_stn_table WHERE dep_stn_code=?", new String[]{aDep});
		
		if ( cursor.moveToFirst() )
		{
			count = cursor.getInt(0);
		}
		cursor.close();
		
		return count;
	}
	
	
	public void cleanStn(String aStn)
	{
		
	}
	
	public void saveStn(
			String _dep_stn_code,
			String _dep_stn_desc,
			String _dep_stn_continent,
			String _dep_stn_area,
			String _dep_stn_country,
			String _dep_stn_city,
			String _dep_stn_lat,	
			String _dep_stn_lng,
			String _arr_stn_code,
			String _arr_stn_desc,
			String _arr_stn_continent,
			String _arr_stn_area,
			String _arr_stn_country,
			String _arr_stn_city,
			String _arr_stn_lat,
			String _arr_stn_lng)
	{
		// One call stores one route. The sixteen values are bound in the same order as the column
		// list, so any added column must go into both lists at the same position.
		_database.execSQL("INSERT INTO cimobile_fltstatus_stn_table (dep_stn_code,dep_stn_desc,dep_stn_continent,dep_stn_area,dep_stn_country,dep_stn_city,dep_stn_lat,dep_stn_lng,arr_stn_code,arr_stn_desc,arr_stn_continent,arr_stn_area,arr_stn_country,arr_stn_city,arr_stn_lat,arr_stn_lng) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
			    			new String[]{_dep_stn_code,_dep_stn_desc,_dep_stn_continent,_dep_stn_area,_dep_stn_country,_dep_stn_city,_dep_stn_lat,_dep_stn_lng,_arr_stn_code,_arr_stn_desc,_arr_stn_continent,_arr_stn_area,_arr_stn_country,_arr_stn_city,_arr_stn_lat,_arr_stn_lng});
	}
	
	public ArrayList<ContentValues> getDepAreaList()
	{
		ArrayList<ContentValues> buffer = new ArrayList<ContentValues>();
		
		// GROUP BY dep_stn_code first gives one row per departure code, each with an area.
		// DISTINCT then drops repeated areas, so each departure area appears once under the key
		// CONTINENT.
		Cursor cursor = _database.rawQuery("SELECT DISTINCT dep_stn_area CONTINENT FROM "+"cimobile_fltstatus_stn_table GROUP BY dep_stn_code", null);
		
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
	
	public ArrayList<ContentValues> getArrAreaList(String aDepStn)
	{
		ArrayList<ContentValues> buffer = new ArrayList<ContentValues>();
		
		// Only routes from aDepStn count, so each arrival area reachable from that departure
		// appears once, again under the key CONTINENT.
		Cursor cursor = _database.rawQuery("SELECT DISTINCT arr_stn_area CONTINENT FROM cimobile_fltstatus_stn_table WHERE dep_stn_code=? GROUP BY arr_stn_area", new String[]{aDepStn});
		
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
	
	public ArrayList<ContentValues> getDepStnDataList(String aArea,String aKeyword)
	{
		ArrayList<ContentValues> buffer = new ArrayList<ContentValues>();			// id, name, desc
		
		Cursor cursor;
		// DISTINCT is needed because a departure station appears once per route; without it, a
		// station with five routes would be listed five times.
		if ( aKeyword!=null && aKeyword.length()>0 )	//有輸入關鍵字查詢
			cursor = _database.rawQuery("SELECT DISTINCT dep_stn_code STNCODE, dep_stn_desc STNNAME, dep_stn_city STNDESC FROM cimobile_fltstatus_stn_table WHERE dep_stn_area=? AND (dep_stn_desc LIKE ? OR dep_stn_code LIKE ?)", new String[]{aArea,"%"+aKeyword+"%","%"+aKeyword+"%"});
		else
			cursor = _database.rawQuery("SELECT DISTINCT dep_stn_code STNCODE, dep_stn_desc STNNAME, dep_stn_city STNDESC FROM cimobile_fltstatus_stn_table WHERE dep_stn_area=?", new String[]{aArea});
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
	
	public ArrayList<ContentValues> getArrStnDataList(String aDepStn,String aArrArea,String aKeyword)
	{
		ArrayList<ContentValues> buffer = new ArrayList<ContentValues>();			// id, name, desc

		Cursor cursor;
		// Both branches filter by departure code and arrival area. The keyword branch also matches
		// the arrival description or code as a substring.
		if ( aKeyword!=null && aKeyword.length()>0 )	//有輸入關鍵字查詢
			cursor = _database.rawQuery("SELECT DISTINCT arr_stn_code STNCODE, arr_stn_desc STNNAME, arr_stn_city STNDESC FROM cimobile_fltstatus_stn_table WHERE dep_stn_code=? AND arr_stn_area=? AND (arr_stn_desc LIKE ? OR arr_stn_code LIKE ?)", new String[]{aDepStn,aArrArea,"%"+aKeyword+"%","%"+aKeyword+"%"});
		else
			cursor = _database.rawQuery("SELECT DISTINCT arr_stn_code STNCODE, arr_stn_desc STNNAME, arr_stn_city STNDESC FROM cimobile_fltstatus_stn_table WHERE dep_stn_code=? and arr_stn_area=?", new String[]{aDepStn,aArrArea});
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
	
	public String getDepStnName(String aStnCode)
	{
		String name = "";

		// The first row for that departure code supplies the name; an unknown code returns the
		// empty string.
		Cursor cursor = _database.rawQuery("SELECT dep_stn_desc STNNAME FROM cimobile_fltstatus_stn_table WHERE dep_stn_code=? LIMIT 0,1", new String[]{aStnCode});

		if (cursor.moveToFirst())
		{
			name = cursor.getString(0);
		}
		cursor.close();

		return name;
	}
	
	public String getArrStnName(String aDepStnCode,String aArrStnCode)
	{
		String name = "";

		// The arrival name is looked up only among the given departure's routes, so an arrival
		// code that exists only under another departure returns the empty string.
		Cursor cursor = _database.rawQuery("SELECT arr_stn_desc STNNAME FROM cimobile_fltstatus_stn_table WHERE dep_stn_code=? and arr_stn_code=? LIMIT 0,1", new String[]{aDepStnCode,aArrStnCode});

		if (cursor.moveToFirst())
		{
			name = cursor.getString(0);
		}
		cursor.close();

		return name;
	}
}
