/*
 * Stores station rows in the SQLite table timetable_stn and reads them back by station key (STN),
 * continent, keyword or station code. Each instance wraps a database handle passed in by its
 * caller, and every method runs one SQL statement on it. Query methods close their cursor before
 * returning, and list methods copy each row into a ContentValues so no cursor escapes.
 */
package com.miletra.cimobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.util.AppDatabaseUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The table class for TIMETABLE_STN.
 */
public class TimetableStnTable {
	SQLiteDatabase _database = null;
	
	/**
	 * Constructor.
	 * @param aDatabase the SQLiteDatabase object
	 */
	public TimetableStnTable(SQLiteDatabase aDatabase) {
		_database = aDatabase;
	}

	/**
	 * COUNT(*) always yields one row, so this returns 0 when no row has the given STN; the 0
	 * initializer only matters if moveToFirst fails.
	 */
	public int getStnCount(String aStn) {
		int count = 0;
		Cursor cursor = 
				_database.rawQuery(
						"SELECT COUNT(*) FROM timetable_stn WHERE STN=?",
						new String[] {aStn});
		if (cursor.moveToFirst())
			count = cursor.getInt(0);
		cursor.close();
		
		return count;
	}

	public void clean() {
		_database.execSQL("DELETE FROM timetable_stn");
	}
	
	/**
	 * Removes only the rows of one STN, unlike clean, which empties the whole table.
	 */
	public void cleanStn(String aStn) {
		_database.execSQL("DELETE FROM timetable_stn WHERE STN=?", 
						new Object[] {aStn});
	}

	/**
	 * Inserts one row per call; nothing here prevents the same STN and code being stored twice.
	 */
	public void saveStn(String aStn, String aStnCode,
					String aStnName, String aContinent) {
		_database.execSQL("INSERT INTO timetable_stn " +
						"(STN,STNCODE,STNNAME,CONTINENT) VALUES (?,?,?,?)",
						new String[] {aStn, aStnCode, aStnName, aContinent});
	}
	
	/**
	 * GROUP BY CONTINENT collapses duplicates, so each distinct continent for the STN appears once
	 * in the list; an unknown STN gives an empty list.
	 */
	public List<ContentValues> getContinentListByStn(String aStn) {
		ArrayList<ContentValues> buffer = new ArrayList<ContentValues>();
		
		Cursor cursor = 
				_database.rawQuery(
						"SELECT CONTINENT FROM timetable_stn WHERE STN=? " +
						"GROUP BY CONTINENT",
						new String[] {aStn});
		if (cursor.moveToFirst()) {
			do {
				ContentValues value = 
							AppDatabaseUtils.convertCursorToContentValues(cursor);
				buffer.add(value);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return buffer;
	}
	
	/**
	 * With keyword "tai" the pattern becomes "%tai%", matching rows whose STNNAME or STNCODE
	 * contains "tai"; a null or empty keyword returns every row for the STN and continent. Any %
	 * or _ typed in the keyword also acts as a LIKE wildcard.
	 */
	public List<ContentValues> getStnDataList(String aStn, 
								String aContinent, String aKeyword) {
		ArrayList<ContentValues> buffer = new ArrayList<ContentValues>();
		
		Cursor cursor;
		if (aKeyword != null && aKeyword.length() > 0) {
			String pattern = "%" + aKeyword + "%";
			cursor = _database.rawQuery(
							"SELECT * FROM timetable_stn WHERE STN=? " +
							"AND CONTINENT=? " +
							"AND (STNNAME LIKE ? " +
							"OR STNCODE LIKE ?)",
							new String[] {aStn, aContinent, pattern, pattern});
		} else {
			cursor = _database.rawQuery(
							"SELECT * FROM timetable_stn WHERE STN=? " +
							"AND CONTINENT=?",
							new String[] {aStn, aContinent});
		}
		if (cursor.moveToFirst()) {
			do {
				ContentValues data = 
							AppDatabaseUtils.convertCursorToContentValues(cursor);
				buffer.add(data);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return buffer;
	}
	
	/**
	 * LIMIT 0,1 keeps only the first matching row; the result is "" when no row has the code.
	 */
	public String getStnName(String aStnCode) {
		String name = "";
		
		Cursor cursor = 
				_database.rawQuery(
						"SELECT STNNAME FROM timetable_stn WHERE STNCODE=? " +
						"LIMIT 0,1",
						new String[] {aStnCode});
		if (cursor.moveToFirst())
			name = cursor.getString(0);
		cursor.close();
		
		return name;
	}
}
