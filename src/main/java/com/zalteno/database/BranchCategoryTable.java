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
 * 支社カテゴリ情報テーブル操作クラス
 *
 */
public class BranchCategoryTable extends AppDatabase {

	/**
	 * テーブル名(定数).
	 */
	public static final String TABLE_NAME = "cimobile_branch_category";

    /*
	 * コンストラクタ
	 */
    public BranchCategoryTable(Context aContext) {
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
		// The result stays true unless an SQLException is caught or the creation script fails, so
		// the insert results are not checked. An empty aData commits with nothing inserted.
		boolean result = true;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			// This stays true when the table already exists. The inserts are skipped only when the
			// creation script reports failure.
			boolean insert_data = true;

			if (!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
				// The table is created from the raw resource named after the table. This runs
				// inside the same transaction as the rows, so a rollback undoes both.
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

		// The transaction is marked successful only here. Without the mark, endTransaction rolls
		// back every row from aData.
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
			// Rows are matched on branch_id, so aServiceId must carry a branch id.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE branch_id=?";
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

		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE branch_id=?";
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
	 * @param Selection 抽出条件（SELECT文に連結される）
	 * @return データ
	 */
	public List<ValueObject> loadAll(String Selection) {
		List<ValueObject> result = null;

		SQLiteDatabase db = getReadableDatabase();

		// Selection is appended after a space, so it must be a clause such as WHERE or ORDER BY,
		// or an empty string.
		String sql = "SELECT * FROM " + TABLE_NAME + " " + Selection;
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			// The result stays null, not an empty list, when no row matches.
			result = AppDatabaseUtils.readCursor(cursor, null);
		}

		cursor.close();
		db.close();

		return result;
	}
}
