/*
 * Records and reads the last update date for each table name in cps_MobileSync; each call opens
 * the database through the inherited helper and closes it before returning.
 */
package com.zalteno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class AppDataSyncTable extends AppDatabase {

	public AppDataSyncTable(Context aContext) {
		super(aContext);
	}

	public boolean saveDataSync(String aTableName, String aUpdatedDate) {
		boolean result = false;
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Returns true once the statement runs; a SQLException is printed and yields false.
			db.execSQL(
					"INSERT OR REPLACE INTO cps_MobileSync (table_name,updated_date) VALUES (?,?)",
					new Object[] { aTableName, aUpdatedDate });

			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		db.close();

		return result;
	}

	/**
	 * Returns null when no row has this table name; with several rows, the first one read is used.
	 */
	public String getUpdateDate(String aTableName) {
		String updated_date = null;

		SQLiteDatabase db = getReadableDatabase();

		Cursor cursor = db.rawQuery(
				"SELECT updated_date FROM cps_MobileSync WHERE table_name=?",
				new String[] { aTableName });

		if (cursor.moveToFirst()) {
			updated_date = cursor.getString(0);
		}

		cursor.close();
		db.close();

		return updated_date;
	}

	public Map<String, String> loadAllDataSync() {
		Map<String, String> result = null;

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM cps_MobileSync", null);

		String table_name;
		String updated_date;

		// An empty table gives null rather than an empty map; a repeated table_name keeps the
		// value from the last row read.
		if (cursor.moveToFirst()) {
			result = new HashMap<String, String>();

			do {
				table_name = cursor
						.getString(cursor.getColumnIndex("table_name"));

				updated_date = cursor.getString(cursor
						.getColumnIndex("updated_date"));

				result.put(table_name, updated_date);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return result;
	}
}
