/*
 * Keeps one saved boarding record in the cimobile_member_boarding table. The constructor creates
 * that table from its raw SQL resource when it is missing, save replaces every existing row with
 * the given values, and load reads back the first row.
 */
package com.zalteno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.util.AppDatabaseUtils;

/**
 * 保存データ用テーブル.
 * 
 *
 */
public class MemberBoardingTable extends AppDatabase {
	
	/**
	 * コンストラクタ.
	 * 
	 * @param aContext コンテキスト
	 */
	public MemberBoardingTable(Context aContext) {
		super(aContext);
		// The shipped database has no boarding table; it is made from raw cimobile_member_boarding on first use.
		if (!tableExists("cimobile_member_boarding")) {
			SQLiteDatabase db = getWritableDatabase();
			AppDatabaseUtils.executeSqlInResource(aContext, aContext.getResources().getIdentifier("cimobile_member_boarding", "raw", aContext.getPackageName()), db);
			db.close();
		}
	}

	/**
	 * データの保存.
	 * 
	 * @param aValues データ
	 * @return 結果（真偽値）
	 */
	public boolean save(ContentValues aValues) {
		boolean result = true;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			// 既存データを全削除してから保存する
			String sql = "DELETE FROM cimobile_member_boarding";
			db.execSQL(sql);
			
			// The delete and this insert share one transaction. If the insert reports failure or
			// an SQLException is caught, the success mark is skipped, endTransaction rolls back,
			// and the earlier record survives.
			if (!AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_member_boarding", aValues)) {
				result = false;
			}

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
	 * @return データ（コンテンツバリュー型）
	 */
	public ContentValues load() {
		ContentValues result = null;

		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT * FROM cimobile_member_boarding";
		Cursor cursor = db.rawQuery(sql, null);

		// Only the first row is read, and an empty table yields null.
		if (cursor.moveToFirst()) {					
			result = AppDatabaseUtils.convertCursorToContentValues(cursor);
		}

		cursor.close();
		db.close();

		return result;
	}

}
