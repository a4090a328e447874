/*
 * Keeps subscribed routes, each a flight date with departure and arrival stations, in
 * cimobile_time_table. saveAll, load(Context) and isSubScribed run the raw resource creation
 * script when the table is missing, so they work on a fresh database. Writes through saveAll, save
 * and delete commit only when no SQLException was caught. insert builds a new row with a generated
 * id and the current time, and isSubScribed checks whether a route is already stored.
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

public class TimeTable extends AppDatabase {

  public static final String TABLE_NAME = "cimobile_time_table";

  public TimeTable(Context aContext) {
    super(aContext);
  }

  /**
   * Creation and every upsert share one transaction, so a caught SQLException discards them all
   * and returns false. An empty list still creates the table and returns true.
   */
  public boolean saveAll(Context aContext, List<ContentValues> aData) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean result;
    try {
      boolean insert_data = true;
      if(!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
        int sql = AppResource.getRaw(aContext, TABLE_NAME);
        // When the script returns false, no rows are inserted and the method returns false.
        insert_data = AppDatabaseUtils.executeSqlInResource(aContext, sql, db);
      }

      if(insert_data) {
        for(ContentValues values : aData) {
          AppDatabaseUtils.insertOrReplaceSQL(db, TABLE_NAME, values);
        }
      }
      result = insert_data;
    } catch(SQLException e) {
      e.printStackTrace();
      result = false;
    }

    if(result) {
      db.setTransactionSuccessful();
    }

    db.endTransaction();
    db.close();
    return result;
  }

  /**
   * Unlike saveAll, this never runs the creation script, so the table must already exist.
   */
  public boolean save(ContentValues aValues) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean insert_data = false;
    try {
      AppDatabaseUtils.insertOrReplaceSQL(db, TABLE_NAME, aValues);
      insert_data = true;
    } catch(SQLException e) {
      e.printStackTrace();
    }

    if(insert_data) {
      db.setTransactionSuccessful();
    }

    db.endTransaction();
    db.close();
    return insert_data;
  }

  /**
   * Removing an unknown table_id still returns true, as a zero-row DELETE does not fail.
   */
  public boolean delete(String aTtableId) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean delete_data = false;
    try {
      String sql = "DELETE FROM " + TABLE_NAME + " WHERE table_id=?";
      db.execSQL(sql, new Object[] {aTtableId});
      delete_data = true;
    } catch(SQLException e) {
      e.printStackTrace();
    }

    if(delete_data) {
      db.setTransactionSuccessful();
    }

    db.endTransaction();
    db.close();
    return delete_data;
  }

  /**
   * Binds aTableId and returns the first matching row, or null when none matches.
   */
  public ContentValues load(String aTableId) {
    ContentValues result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM " + TABLE_NAME + " WHERE table_id=?";
    Cursor cursor = db.rawQuery(sql, new String[] {aTableId});

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.convertCursorToContentValues(cursor);
    }

    cursor.close();
    db.close();
    return result;
  }

  /**
   * Creates the table first so the SELECT cannot fail on a missing table. moveToNext starts before
   * the first row and visits each row once, so an empty table gives an empty list, not null.
   */
  public ArrayList<ContentValues> load(Context aContext) {
    ArrayList<ContentValues> results = new ArrayList<>();
    SQLiteDatabase db = this.getReadableDatabase();

    if(!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
      int sql = AppResource.getRaw(aContext, TABLE_NAME);
      AppDatabaseUtils.executeSqlInResource(aContext, sql, db);
    }

    String sql = "SELECT * FROM " + TABLE_NAME;
    Cursor cursor = db.rawQuery(sql, null);

    while(cursor.moveToNext()) {
      results.add(AppDatabaseUtils.convertCursorToContentValues(cursor));
    }

    cursor.close();
    db.close();
    return results;
  }

  /**
   * Returns true when at least one stored row matches all three values exactly; only the first row
   * is looked at.
   */
  public boolean isSubScribed(Context aContext,
                              String aFlightDate,
                              String aDepartureStation,
                              String aArrivalStation) {
    boolean result = false;
    SQLiteDatabase db = this.getReadableDatabase();

    if(!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
      int sql = AppResource.getRaw(aContext, TABLE_NAME);
      AppDatabaseUtils.executeSqlInResource(aContext, sql, db);
    }

    String sql = "SELECT * FROM " + TABLE_NAME + " WHERE flight_date = ? AND departure_station = ? " +
        "AND arrival_station = ?";
    String[] selection_args = { aFlightDate, aDepartureStation, aArrivalStation };
    Cursor cursor = db.rawQuery(sql, selection_args);

    if(cursor.moveToNext()) {
      result = true;
    }

    cursor.close();
    return result;
  }

  /**
   * Fills in table_id and created_date itself, so callers pass only the route fields. The result
   * is true when the insert returns a row id other than -1.
   */
  public boolean insert(String aFlightDate,
                        String aDepartureStation,
                        String aDepartureStationName,
                        String aArrivalStation,
                        String aArrivalStationName) {
    boolean result = false;

    ContentValues values = new ContentValues();
    // A random UUID in upper case, e.g. 9B2C1F40-7E3A-4D55-8A21-0C6F3E9D1B7A, gives each row a
    // fresh key.
    values.put("table_id", UUID.randomUUID().toString().toUpperCase());
    values.put("flight_date", aFlightDate);
    values.put("departure_station", aDepartureStation);
    values.put("departure_station_name", aDepartureStationName);
    values.put("arrival_station", aArrivalStation);
    values.put("arrival_station_name", aArrivalStationName);
    values.put("created_date", DateTimeUtil.formatDateWithoutZone(new Date()));

    SQLiteDatabase db = this.getWritableDatabase();
    // insertOrThrow reports a failure by throwing SQLException, which is not caught here and goes
    // to the caller.
    long insert_result = db.insertOrThrow(TABLE_NAME, null, values);

    if(-1L != insert_result) {
      result = true;
    }

    return result;
  }
}
