/*
 * Manages the cimobile_app_setup table, whose rows are addressed by version_id, and creates it
 * from the raw SQL resource of the same name. Each method opens the writable or readable database,
 * does its work and closes the database before returning. Its writes run inside a transaction that
 * commits only when result is true.
 */
package com.zalteno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.app.AppResource;
import com.zalteno.util.AppDatabaseUtils;

import java.util.List;

public class AppSetupTable extends AppDatabase {
	public AppSetupTable(Context aContext) {
		super(aContext);
	}

	/**
	 * Create database table 'cimobile_app_setup'
	 */
	public boolean createTable(Context aContext) {
		SQLiteDatabase db = getWritableDatabase();

		int raw_id = AppResource.getRaw(aContext, "cimobile_app_setup");

		boolean result = AppDatabaseUtils.executeSqlInResource(aContext,
				raw_id, db);

		db.close();

		return result;
	}

	/**
	 * Write all data to the local database table 'cimobile_app_setup'
	 * 
	 * @param aData
	 * @return false if a database error occurred
	 */
	public boolean saveAll(Context aContext, List<ContentValues> aData) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		boolean result = false;
		try {
			// Table creation shares the transaction with the inserts, so a failed creation skips
			// every insert and returns false.
			boolean insert_data = true;
			// check table 'cimobile_app_setup' exists.
			if (!AppDatabaseUtils.tableExists(db, "cimobile_app_setup")) {

				int raw_id = AppResource
						.getRaw(aContext, "cimobile_app_setup");

				insert_data = AppDatabaseUtils.executeSqlInResource(aContext,
						raw_id, db);
			}

			if (insert_data) {
				// The return value of insertOrReplaceSQL is ignored, so only a thrown SQLException
				// fails the batch and rolls it back; an empty list commits with nothing inserted.
				for (ContentValues values : aData) {
					AppDatabaseUtils.insertOrReplaceSQL(db,
							"cimobile_app_setup", values);
				}
			}
			result = insert_data;
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}

		if (result) {
			db.setTransactionSuccessful();
		}

		db.endTransaction();
		db.close();

		return result;
	}

	/**
	 * Unlike saveAll, this does not create the table first.
	 */
	public boolean save(ContentValues aValues) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		boolean result = false;
		try {
			AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_app_setup",
					aValues);
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}

		if (result) {
			db.setTransactionSuccessful();
		}

		db.endTransaction();
		db.close();

		return result;
	}

	/**
	 * Deleting a version_id that has no rows still commits and returns true.
	 */
	public boolean delete(String aVersionId) {
		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();

		boolean result = false;
		try {
			db.execSQL("DELETE FROM cimobile_app_setup WHERE version_id=?",
					new Object[] { aVersionId });
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}

		if (result) {
			db.setTransactionSuccessful();
		}

		db.endTransaction();
		db.close();

		return result;
	}

	/**
	 * Returns null when no row has this version_id; if several match, only the first is converted.
	 */
	public ContentValues load(String aVersionId) {
		ContentValues values = null;

		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT * FROM cimobile_app_setup WHERE version_id=?",
				new String[] { aVersionId });

		if (cursor.moveToFirst()) {
			values = AppDatabaseUtils.convertCursorToContentValues(cursor);
		}

		cursor.close();
		db.close();

		return values;
	}
}
