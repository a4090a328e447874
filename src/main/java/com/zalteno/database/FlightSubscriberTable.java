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

/**
 * フライト 通知申請データ情報テーブル操作クラス.
 * 
 *
 */
public class FlightSubscriberTable extends AppDatabase {

	/** テーブル名. */
	public static final String TABLE_NAME = "cimobile_flight_subscriber";
	
	/** 申請ID_フィールド名. */
	protected static final String FIELD_SUBSCRIBER_ID = "subscriber_id";
	/** 運行日_フィールド名. */
	protected static final String FIELD_FLIGHT_DATE = "flight_date";
	/** フライト番号_フィールド名. */
	protected static final String FIELD_FLIGHT_NO = "flight_no";
	/** 出発空港コード_フィールド名. */
	protected static final String FIELD_DEPARTURE_STATION = "departure_station";
	/** 出発空港名_フィールド名. */
	protected static final String FIELD_DEPARTURE_STATION_NAME = "departure_station_name";
	/** 到着空港コード_フィールド名. */
	protected static final String FIELD_ARRIVAL_STATION = "arrival_station";
	/** 到着空港名_フィールド名. */
	protected static final String FIELD_ARRIVAL_STATION_NAME = "arrival_station_name";
	/** 到着日_フィールド名. */
	protected static final String FIELD_ARRIVAL_DATE = "arrival_date";
	/** 申請日_フィールド名. */
	protected static final String FIELD_SUBSCRIBED_DATE = "subscribed_date";
	/** 受信日_フィールド名. */
	protected static final String FIELD_RECEIVED_DATE = "received_date";


	/*
	 * コンストラクタ
	 */
	public FlightSubscriberTable(Context aContext) {
		super(aContext);
	}


	/**
	 * データの一括保存.
	 * 
	 * @param aContext コンテキスト
	 * @param aData データ
	 * @return 結果（真偽値）
	 */
	public boolean saveAll(Context aContext, List<ContentValues> aData) {
		// This starts false and the loop stops at the first failed insert, so any failure blocks
		// the commit. An empty aData returns false and rolls back even a table just created above.
		boolean result = false;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			boolean insert_data = true;

			if (!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
				// The table is created from its raw resource inside the transaction. A failed
				// script leaves the result false, so nothing is committed.
				insert_data = AppDatabaseUtils.executeSqlInResource(aContext, AppResource.getRaw(aContext, TABLE_NAME), db);
			}

			if (insert_data) {
				for (ContentValues values : aData) {
					result = AppDatabaseUtils.insertOrReplaceSQL(db, TABLE_NAME, values);
					if (!result) {
						break;
					}
				}
			}		

		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		}
		
		// When the result is false, endTransaction discards the creation and every insert made in
		// this call.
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
		// The result is false on an exception or when insertOrReplaceSQL reports failure. This
		// method never creates the table.
		boolean result = true;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			result = AppDatabaseUtils.insertOrReplaceSQL(db, TABLE_NAME, aValues);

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
	 * @param aServiceId サービスID
	 * @return 結果（真偽値）
	 */
	public boolean delete(String aServiceId) {
		boolean result = true;

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			// aServiceId is compared with subscriber_id.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + FIELD_SUBSCRIBER_ID + "=?";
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
	 * @param aSubscriberId 申請ID
	 * @return データ（コンテンツバリュー型）
	 */
	public ContentValues load(String aSubscriberId) {
		ContentValues result = null;

		SQLiteDatabase db = getReadableDatabase();
		
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_SUBSCRIBER_ID + "=?";
		Cursor cursor = db.rawQuery(sql, new String[]{aSubscriberId});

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
	 * @param aContext コンテキスト
	 * @return データ（コンテンツバリューの、ArrayList型）
	 */
	public ArrayList<ContentValues> load(Context aContext) {
		// The result is never null; an empty table gives an empty list.
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();

		SQLiteDatabase db = getReadableDatabase();
		
		// The table is created here when absent so that the SELECT below has a table to read.
		if (!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
			AppDatabaseUtils.executeSqlInResource(aContext, AppResource.getRaw(aContext, TABLE_NAME), db);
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
	 * 通知申請テーブルにデータを挿入する.
	 * 
	 * @param aSubscriberId 申請ID
	 * @param aFlightDate 運行日
	 * @param aFlightNo フライト番号
	 * @param aDepartureStation 出発空港コード
	 * @param aDepartureStationName 出発空港名
	 * @param aArrivalStation 到着空港コード
	 * @param aArrivalStationName 到着空港名
	 * @param aArrivalDate 到着日
	 * @return 結果（真偽値）
	 */
	public boolean insert(String aSubscriberId, String aFlightDate, String aFlightNo, String aDepartureStation, String aDepartureStationName , String aArrivalStation, String aArrivalStationName, String aArrivalDate) {
		ContentValues value = new ContentValues();
		value.put(FIELD_SUBSCRIBER_ID, aSubscriberId);
		value.put(FIELD_FLIGHT_DATE, aFlightDate);
		value.put(FIELD_FLIGHT_NO, aFlightNo);
		value.put(FIELD_DEPARTURE_STATION, aDepartureStation);
		value.put(FIELD_DEPARTURE_STATION_NAME, aDepartureStationName);
		value.put(FIELD_ARRIVAL_STATION, aArrivalStation);
		value.put(FIELD_ARRIVAL_STATION_NAME, aArrivalStationName);
		value.put(FIELD_ARRIVAL_DATE, aArrivalDate);
		// subscribed_date is set to the current time. received_date is left unset, so
		// loadNotification skips this row until it is filled.
		value.put(FIELD_SUBSCRIBED_DATE, DateTimeUtil.formatDateWithoutZone(new Date()));
		
		SQLiteDatabase db = getWritableDatabase();
		// This runs outside a transaction. insertOrThrow reports a failed insert as an
		// SQLException to the caller.
		long result = db.insertOrThrow(TABLE_NAME, null, value);
		return (-1 != result);
	}
	
	/**
	 * 通知申請済かどうかのチェック.
	 * 
	 * @param aContext コンテキスト
	 * @param aFlightDate 運行日
	 * @param aFlightNo フライト番号
	 * @param aDepartureStation 出発空港コード
	 * @param aArrivalStation 到着空港コード
	 * @return 結果（真偽値）
	 */
	public boolean isSubScribed(Context aContext, String aFlightDate, String aFlightNo, String aDepartureStation, String aArrivalStation) {
		boolean result = false;

		SQLiteDatabase db = getReadableDatabase();
		
		if (!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
			AppDatabaseUtils.executeSqlInResource(aContext, AppResource.getRaw(aContext, TABLE_NAME), db);
		}
				
		// A row with the same flight date, flight number and both station codes counts as
		// subscribed, whether or not a notification has been received.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_FLIGHT_DATE + " = ? AND " + FIELD_FLIGHT_NO + " = ? AND " + FIELD_DEPARTURE_STATION + " = ? AND " + FIELD_ARRIVAL_STATION + " = ?";				
		String[] selectionArgs = new String[] {aFlightDate, aFlightNo, aDepartureStation, aArrivalStation};
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (cursor.moveToNext()) {					
			result = true;
		}

		cursor.close();
		db.close();
		
		return result;
	}
	
	/**
	 * 通知内容のロード.
	 * 
	 * @param aContext コンテキスト
	 * @param aFlightDate 運行日
	 * @param aFlightNo フライト番号
	 * @param aDepartureStation 出発空港コード
	 * @param aArrivalStation 到着空港コード
	 * @return データ（コンテンツバリュー型）
	 */
	public ContentValues loadNotification(Context aContext, String aFlightDate, String aFlightNo, String aDepartureStation, String aArrivalStation) {
		ContentValues result = null;

		SQLiteDatabase db = getReadableDatabase();
		
		if (!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
			AppDatabaseUtils.executeSqlInResource(aContext, AppResource.getRaw(aContext, TABLE_NAME), db);
		}
				
		// Only rows whose received_date is set qualify. A subscription with no received
		// notification yields null.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + FIELD_FLIGHT_DATE + " = ? AND " + FIELD_FLIGHT_NO + " = ? AND " + FIELD_DEPARTURE_STATION + " = ? AND " + FIELD_ARRIVAL_STATION + " = ? AND " + FIELD_RECEIVED_DATE + " IS NOT NULL";
		String[] selectionArgs = new String[] {aFlightDate, aFlightNo, aDepartureStation, aArrivalStation};
		Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (cursor.moveToNext()) {					
			result = AppDatabaseUtils.convertCursorToContentValues(cursor);
			
			// The returned values become the message row, not the subscriber row. They are null
			// when MessageStore has no message with that id.
			MessageStore messageStore = new MessageStore(aContext);
			// 申請IDをメッセージIDとして、対応するメッセージを取得する
			result = messageStore.loadByMessageId(aContext, result.get(FIELD_SUBSCRIBER_ID).toString());
			messageStore.close();
		}

		cursor.close();
		db.close();
		
		return result;
	}
}
