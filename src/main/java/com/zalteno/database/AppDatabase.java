/*
 * Generic helpers over the app database for dropping tables, checking that they exist, and
 * upserting or deleting rows built from JSON. Before writing, saveData and saveAllData create a
 * missing table by running the raw resource named after the lowercased table name. They then
 * convert each JSON object to ContentValues and insert or replace it inside one transaction that
 * commits only if every write succeeds. deleteData builds its WHERE clause from every key of a
 * JSON object and, on success, removes a file under the app data directory named after the joined
 * key values.
 */
package com.zalteno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.app.AppStorage;
import com.zalteno.util.AppDatabaseUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDatabase extends AppDatabaseBase {

	public AppDatabase(Context aContext) {
		super(aContext);
	}
	
	public void dropTable(String aTableName) {
		SQLiteDatabase db = getWritableDatabase();
		// The statement has no IF EXISTS, so dropping a table that does not exist throws a
		// SQLException.
		db.execSQL("DROP TABLE " + aTableName);
		db.close();
	}

	/**
	 * Determine whether the specified table exists
	 * 
	 * @param aTableName
	 * @return boolean value whether the specified table exists
	 */
	public boolean tableExists(String aTableName) {
		boolean result = false;

		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			result =  AppDatabaseUtils.tableExists(db, aTableName);
		}
		db.close();

		return result;
	}

	public boolean saveData(Context aContext, JSONObject aObj, String aTableName) {
		SQLiteDatabase db = this.getReadableDatabase();

		db.beginTransaction();

		boolean result = true;

		if (!AppDatabaseUtils.tableExists(db, aTableName)) {
			// For a table named "Orders" this looks up raw resource "orders"; getIdentifier
			// returns 0 when no such resource exists.
			int sql_id = aContext.getResources().getIdentifier(
					aTableName.toLowerCase(), "raw", aContext.getPackageName());
			AppDatabaseUtils.executeSqlInResource(aContext, sql_id, db);
		}

		JSONObject obj = aObj;
		ContentValues values = AppDatabaseUtils.convertJSONObjectContentValues(obj);
		result = AppDatabaseUtils.insertOrReplaceSQL(db, aTableName, values);

		// Commits only when the upsert reports success; otherwise endTransaction rolls back,
		// including a table created just above.
		if (result) {
			db.setTransactionSuccessful();
		}

		db.endTransaction();
		db.close();

		return result;
	}

	public boolean saveAllData(Context aContext, JSONArray aServiceResult,
			String aTableName) {
		SQLiteDatabase db = this.getReadableDatabase();

		db.beginTransaction();

		boolean result = true;

		if (!AppDatabaseUtils.tableExists(db, aTableName)) {
			int sql_id = aContext.getResources().getIdentifier(
					aTableName.toLowerCase(), "raw", aContext.getPackageName());
			AppDatabaseUtils.executeSqlInResource(aContext, sql_id, db);
		}

		// Stops at the first failed row; the transaction is then not marked successful, so rows
		// already written are rolled back too. An empty array commits with at most the table
		// creation.
		for (int i = 0; i < aServiceResult.length(); ++i) {
			try {
				JSONObject obj = aServiceResult.getJSONObject(i);
				ContentValues values = AppDatabaseUtils
						.convertJSONObjectContentValues(obj);
				result = AppDatabaseUtils.insertOrReplaceSQL(db, aTableName, values);
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}

			if (!result) {
				break;
			}
		}

		if (result) {
			db.setTransactionSuccessful();
		}

		db.endTransaction();
		db.close();

		return result;
	}

	public boolean deleteData(Context aContext, JSONObject aPkName,
			String aTableName) {
		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sql = new StringBuilder();
		ArrayList<Object> args = new ArrayList<Object>();
		JSONArray pk_name_list;
		StringBuilder pk_str = new StringBuilder();

		sql.append(String.format("DELETE FROM %s WHERE ", aTableName));

		// For {"id":"7","seq":"2"} this builds "DELETE FROM T WHERE id=? AND seq=?" with args [7,
		// 2] and pk_str "7_2"; key order follows the JSONObject's iteration order.
		pk_name_list = aPkName.names();

		try {
			for (int i = 0; i < pk_name_list.length(); ++i) {
				String pk_name = pk_name_list.getString(i);
				String pk_value = aPkName.getString(pk_name);

				if (i > 0) {
					sql.append(" AND ");
				}

				sql.append(String.format("%s=?", pk_name));
				args.add(pk_value);

				if (pk_str.length() > 0) {
					pk_str.append("_");
				}

				pk_str.append(pk_value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		boolean result = false;

		try {
			db.execSQL(sql.toString(), args.toArray(new Object[args.size()]));
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The file at <app data root>/<lowercased table>/<joined key values> is removed only after
		// the SQL succeeded and only if at least one key was read.
		if (result && pk_str.length() > 0) {
			File app_data_root = AppStorage.getAppDataRootPath(aContext);
			File table_path = new File(app_data_root, aTableName.toLowerCase());
			File data_path = new File(table_path, pk_str.toString());
			if (data_path.exists()) {
				data_path.delete();
			}
		}

		db.close();

		return result;
	}
}
