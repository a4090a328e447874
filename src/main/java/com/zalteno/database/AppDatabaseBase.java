/*
 * SQLiteOpenHelper for the app database at version 1; it creates and upgrades no schema, since the
 * subclasses create tables from raw SQL resources. The wrapped Context sends the helper's database
 * path to AppStorage.getAppDatabasePath, which takes no account of the name "cimobile.db". Both
 * openOrCreateDatabase overrides open the existing file read-write, and if that fails they delete
 * the file and create a fresh empty database.
 */
package com.zalteno.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalteno.app.AppStorage;

import java.io.File;

public class AppDatabaseBase extends SQLiteOpenHelper {

	public AppDatabaseBase(Context aContext) {
		super(new ContextWrapper(aContext) {

			@Override
			public File getDatabasePath(String name) {
				return AppStorage.getAppDatabasePath(this);
			}

			@Override
			public SQLiteDatabase openOrCreateDatabase(String name, int mode,
					SQLiteDatabase.CursorFactory factory,
					DatabaseErrorHandler errorHandler) {
				
				File database_path = AppStorage.getAppDatabasePath(this);

				SQLiteDatabase db = null;

				// A file that fails to open is deleted, so the fallback below recreates it empty
				// and its data is lost.
				if (database_path.exists()) {
					try {
						db = SQLiteDatabase.openDatabase(
								database_path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
					} catch (SQLException e) {
						e.printStackTrace();
						database_path.delete();
					}
				}

				if (db == null) {
					db = SQLiteDatabase.openOrCreateDatabase(
							database_path.getPath(), factory, errorHandler);
				}

				return db;
			}

			@Override
			public SQLiteDatabase openOrCreateDatabase(String name, int mode,
					SQLiteDatabase.CursorFactory factory) {
				File database_path = AppStorage.getAppDatabasePath(this);

				SQLiteDatabase db = null;
				if (database_path.exists()) {
					try {
						db = SQLiteDatabase.openDatabase(
								database_path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
					} catch (SQLException e) {
						e.printStackTrace();
						database_path.delete();
					}
				}

				if (db == null) {
					db = SQLiteDatabase.openOrCreateDatabase(database_path, factory);
				}

				return db;
			}
		}, "cimobile.db", null, 1);
	}

	/**
	 * Goes through getWritableDatabase, which opens or creates the file, and leaves the database
	 * open.
	 */
	public String getDatabasePath() {
		SQLiteDatabase db = getWritableDatabase();
		return db.getPath();
	}

	/**
	 * Left empty; tables are created on demand from raw SQL resources by the subclasses' save
	 * methods.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
