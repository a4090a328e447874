/*
 * Reads and writes message rows in cps_Message_Store, deleted by table_id and looked up by
 * message_id for the latest message. Each method opens its own database handle. Writes run in a
 * transaction that commits only when no SQLException is caught.
 * FlightSubscriberTable.loadNotification calls loadByMessageId with a subscriber ID to fetch the
 * message for a received notification. The table creation in load and the isSubScribed check both
 * use the cimobile_time_table resource.
 */
package com.zalteno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.app.AppResource;
import com.zalteno.util.AppDatabaseUtils;
import com.zalteno.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * メッセージ保存テーブル操作クラス.
 * 
 *
 */
public class MessageStore extends AppDatabase {

	/** テーブル名. */
	public static final String TABLE_NAME = "cps_Message_Store";
	
	/*
	 * コンストラクタ
	 */
	public MessageStore(Context aContext) {
		super(aContext);
	}
	
	/**
	 * データの一括保存.
	 * 
	 * @param aData データ
	 * @return 結果（真偽値）
	 */
	public boolean saveAll(List<ContentValues> aData) {
		boolean result = true;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			if (result) {
				// Insert results are ignored, so only an SQLException makes the call fail and roll
				// back every row. An empty list commits nothing and returns true.
				for (ContentValues values : aData) {
					AppDatabaseUtils.insertOrReplaceSQL(db, TABLE_NAME, values);
				}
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
			// As in saveAll, the boolean from insertOrReplaceSQL is not used, and success means no
			// SQLException was caught.
			AppDatabaseUtils.insertOrReplaceSQL(db, TABLE_NAME, aValues);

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
	 * データの削除.
	 * 
	 * @param aTtableId 表ID
	 * @return 結果（真偽値）
	 */
	public boolean delete(String aTtableId) {
		boolean result = true;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE table_id=?";
			// Rows whose table_id matches are removed. No match still commits and returns true.
			db.execSQL(sql, new Object[]{aTtableId});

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
	 * @param aSelection 抽出条件（SELECT文に連結される）
	 * @return データ
	 */
	public ArrayList<ContentValues> loadAll(String aSelection) {
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();

		SQLiteDatabase db = getReadableDatabase();

		// aSelection follows a space, so it must be a whole clause such as a WHERE or ORDER BY
		// part. An empty string selects every row.
		String sql = "SELECT * FROM " + TABLE_NAME +  " " + aSelection;
		Cursor cursor = db.rawQuery(sql, null);

		// moveToNext from the start position visits each row, so an empty result gives an empty
		// list, never null.
		while (cursor.moveToNext()) {
			result.add(AppDatabaseUtils.convertCursorToContentValues(cursor));
		}

		cursor.close();
		db.close();

		return result;
	}
	

	/**
	 * データのロード.
	 * 
	 * @param aContext コンテキスト
	 * @return データ
	 */
	public ArrayList<ContentValues> load(Context aContext) {
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();

		SQLiteDatabase db = getReadableDatabase();
		
		// A missing table is first created by running the cimobile_time_table raw script on this
		// handle.
		if (!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
			AppDatabaseUtils.executeSqlInResource(aContext, AppResource.getRaw(aContext, "cimobile_time_table"), db);
		}
		
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		
		while (cursor.moveToNext()) {
			result.add(AppDatabaseUtils.convertCursorToContentValues(cursor));			
		}
		
		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * Returns true when at least one cimobile_time_table row has the given flight date and the
	 * given departure and arrival codes. It creates that table from its raw script first if the
	 * table is absent.
	 */
	public boolean isSubScribed(Context aContext, String aFlightDate, String aDepartureStation, String aArrivalStation) {
		boolean result = false;

		SQLiteDatabase db = getReadableDatabase();
		
		if (!AppDatabaseUtils.tableExists(db, "cimobile_time_table")) {
			AppDatabaseUtils.executeSqlInResource(aContext, AppResource.getRaw(aContext, "cimobile_time_table"), db);
		}
				
		String sql = "SELECT * FROM cimobile_time_table WHERE flight_date = ? AND departure_station = ? AND arrival_station = ?";
		String[] selectionArgs = new String[] {aFlightDate, aDepartureStation, aArrivalStation};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		
		if (cursor.moveToNext()) {					
			result = true;
		}
		
		cursor.close();
		db.close();
		
		return result;
	}

	/**
	 * テーブルにデータを挿入する.
	 * 
	 * @param aFlightDate 運行日
	 * @param aDepartureStation 出発空港コード
	 * @param aArrivalStation 到着空港コード
	 * @return 結果（真偽値）
	 */
	public boolean insert(String aFlightDate, String aDepartureStation, String aArrivalStation) {
		ContentValues value = new ContentValues();
		// Each row gets a new random UUID in upper case as its table_id, so repeated calls for the
		// same flight get different keys.
		value.put("table_id", UUID.randomUUID().toString().toUpperCase());
		value.put("flight_date", aFlightDate);
		value.put("departure_station", aDepartureStation);
		value.put("arrival_station", aArrivalStation);
		value.put("created_date", DateTimeUtil.formatDateWithoutZone(new Date()));
		
		SQLiteDatabase db = getWritableDatabase();
		long result = db.insertOrThrow(TABLE_NAME, null, value);
		return (-1 != result);
	}
	
	/**
	 * メッセージIDに対応する最新のメッセージをロードする.
	 * 
	 * @param aContext コンテキスト
	 * @param aMessageid メッセージID
	 * @return データ
	 */
	public ContentValues loadByMessageId(Context aContext, String aMessageid) {
		ContentValues result = null;

		SQLiteDatabase db = getReadableDatabase();
				
		// When several rows share a message_id, sorting by message_created_date descending with
		// LIMIT 1 keeps only the newest. No match returns null.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE message_id = ? ORDER BY message_created_date DESC LIMIT 1";
		String[] selectionArgs = new String[] {aMessageid};
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		
		if (cursor.moveToNext()) {					
			result = AppDatabaseUtils.convertCursorToContentValues(cursor);
		}
		
        cursor.close();
        db.close();
        
		return result;
	}
}
