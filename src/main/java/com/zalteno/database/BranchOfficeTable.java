package com.zalteno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.app.AppResource;
import com.zalteno.model.ValueObject;
import com.zalteno.util.AppDatabaseUtils;

import java.util.List;

/**
 * 支社情報テーブル操作クラス
 *
 */
public class BranchOfficeTable extends AppDatabase {

	/**
	 * テーブル名(定数).
	 */
	public static final String TABLE_NAME = "cimobile_branch_office";

    /*
	 * コンストラクタ
	 */
    public BranchOfficeTable(Context aContext) {
        super(aContext);
    }


	/**
	 * データの一括保存.
	 *
	 * @param aContext コンテキスト
	 * @param aData データ
	 * @return 結果
	 */
	public boolean saveAll(Context aContext, List<ContentValues> aData) {
		// The result stays true unless an SQLException is caught or the creation script fails. An
		// empty aData still commits.
		boolean result = true;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			// The creation script runs only when the table is absent. Its failure skips the
			// inserts and rolls back.
			boolean insert_data = true;

			if (!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
				insert_data = AppDatabaseUtils.executeSqlInResource(aContext, AppResource.getRaw(aContext, TABLE_NAME), db);
			}

			if (insert_data) {
				for (ContentValues values : aData) {
					AppDatabaseUtils.insertOrReplaceSQL(db, TABLE_NAME, values);
				}
			}
			result = insert_data;

		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		}

		// Without this mark, endTransaction rolls back the table creation and all inserted rows
		// together.
		if (result) {
			db.setTransactionSuccessful();
		}

		db.endTransaction();
		db.close();

		return result;
	}


	/**
	 * データの削除.
	 *
	 * @param aServiceId サービスID
	 * @return 結果
	 */
	public boolean delete(String aServiceId) {
		boolean result = true;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			// Rows are matched on office_id, so aServiceId must carry an office id.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE office_id=?";
			db.execSQL(sql, new Object[]{aServiceId});

		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		}

		if (result) {
			db.setTransactionSuccessful();
		}

		db.endTransaction();
		db.close();

		return result;
	}

	/**
	 * データのロード.
	 *
	 * @param aServiceId サービスID
	 * @return データ
	 */
	public ContentValues load(String aServiceId) {
		ContentValues result = null;

		SQLiteDatabase db = getReadableDatabase();

		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE office_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{aServiceId});

		if (cursor.moveToFirst()) {
			result = AppDatabaseUtils.convertCursorToContentValues(cursor);
		}

		cursor.close();
		db.close();

		return result;
	}

	/**
	 * データのロード.
	 *
	 * @param aSql 実行するSQL文
	 * @return データ
	 */
	public List<ValueObject> loadAll(String aSql) {
		List<ValueObject> result = null;

		SQLiteDatabase db = getReadableDatabase();

		// aSql runs unchanged, so the caller supplies the whole SELECT, including the table name.
		String sql = aSql;
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			// The result stays null, not an empty list, when the query returns no rows.
			result = AppDatabaseUtils.readCursor(cursor, null);
		}

		cursor.close();
		db.close();

		return result;
	}
}
