/*
 * Stores and reads news rows in the cimobile_news table, each method opening a database handle and
 * closing it before it returns. Writes run in a transaction that is marked successful only when no
 * SQLException was caught, so a failed write rolls back. Only saveAll builds the table from its
 * raw resource script when it is missing.
 */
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

public class NewsTable extends AppDatabase {

  public static final String TABLE_NAME = "cimobile_news";

  public NewsTable(Context aContext) {
    super(aContext);
  }

  /**
   * Creates the table if needed, then inserts or replaces every row of aData in one transaction,
   * so a failure partway discards the earlier rows and the new table too. An empty list still
   * creates the table and returns true.
   */
  public boolean saveAll(Context aContext, List<ContentValues> aData) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean result;
    try {
      boolean insert_data = true;
      if(!AppDatabaseUtils.tableExists(db, TABLE_NAME)) {
        // A false result here skips the inserts, and the method rolls back and returns false.
        insert_data = AppDatabaseUtils.executeSqlInResource(aContext,
            AppResource.getRaw(aContext, TABLE_NAME), db);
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

    // endTransaction commits only if this flag was set and rolls back otherwise; it has to run
    // before close.
    if(result) {
      db.setTransactionSuccessful();
    }

    db.endTransaction();
    db.close();
    return result;
  }

  /**
   * Never runs the creation script, so the table must already exist; returns false when a
   * SQLException is caught.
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
   * A DELETE that matches no news_id raises no error, so the method still returns true.
   */
  public boolean delete(String aServiceId) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean delete_data = false;
    try {
      String sql = "DELETE FROM " + TABLE_NAME + " WHERE news_id=?";
      db.execSQL(sql, new Object[] {aServiceId});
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
   * aSelection is appended after the table name, so "WHERE news_id='N1'" gives SELECT * FROM
   * cimobile_news WHERE news_id='N1'. Only the first row is converted, and null means no row
   * matched.
   */
  public ContentValues load(String aSelection) {
    ContentValues result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM " + TABLE_NAME + " " + aSelection;
    Cursor cursor = db.rawQuery(sql, null);

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.convertCursorToContentValues(cursor);
    }

    cursor.close();
    db.close();
    return result;
  }

  /**
   * Uses the same query form as load but reads every row through readCursor; with no rows it
   * returns null, not an empty list.
   */
  public List<ValueObject> loadAll(String Selection) {
    List<ValueObject> result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM " + TABLE_NAME + " " + Selection;
    Cursor cursor = db.rawQuery(sql, null);

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.readCursor(cursor, null);
    }

    cursor.close();
    db.close();
    return result;
  }
}
