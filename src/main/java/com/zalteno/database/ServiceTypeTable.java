/*
 * Persists service types in cimobile_service_type, keyed by service_id, with one handle opened and
 * closed per call. Writes commit only when no SQLException was caught, so a failure leaves the
 * table unchanged. Lookups come in two forms: loadByServiceId binds a service_id, while load and
 * loadAll append a caller-written SQL tail. saveAll alone runs the raw resource script that
 * creates the table.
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

public class ServiceTypeTable extends AppDatabase {

  public ServiceTypeTable(Context aContext) {
    super(aContext);
  }

  /**
   * Creating the table and upserting every row happen in one transaction, so a caught SQLException
   * drops all of it. An empty list still creates the table if needed and returns true.
   */
  public boolean saveAll(Context aContext, List<ContentValues> aData) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean result;
    try {
      boolean insert_data = true;
      if(!AppDatabaseUtils.tableExists(db, "cimobile_service_type")) {
        int sql = AppResource.getRaw(aContext, "cimobile_service_type");
        // A false result skips the inserts, rolls back and returns false.
        insert_data = AppDatabaseUtils.executeSqlInResource(aContext, sql, db);
      }

      if(insert_data) {
        for(ContentValues values : aData) {
          AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_service_type", values);
        }
      }
      result = insert_data;
    } catch(SQLException e) {
      e.printStackTrace();
      result = false;
    }

    // endTransaction commits only if this was called, and rolls back otherwise.
    if(result) {
      db.setTransactionSuccessful();
    }

    db.endTransaction();
    db.close();
    return result;
  }

  /**
   * Writes a single row without creating the table; the result is false when a SQLException was
   * caught.
   */
  public boolean save(ContentValues aValues) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean insert_data = false;
    try {
      AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_service_type", aValues);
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
   * A service_id with no row still yields true, since deleting nothing is not an error.
   */
  public boolean delete(String aServiceId) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean delete_data = false;
    try {
      String sql = "DELETE FROM cimobile_service_type WHERE service_id=?";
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
   * Binds aServiceId as a parameter and returns the first matching row, or null if there is none.
   */
  public ContentValues loadByServiceId(String aServiceId) {
    ContentValues result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM cimobile_service_type WHERE service_id=?";
    Cursor cursor = db.rawQuery(sql, new String[] {aServiceId});

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.convertCursorToContentValues(cursor);
    }

    cursor.close();
    db.close();
    return result;
  }

  /**
   * Selection follows the table name verbatim, e.g. "WHERE service_id='S1'"; an empty string
   * selects all rows and returns the first one. Null means no row came back.
   */
  public ContentValues load(String Selection) {
    ContentValues result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM cimobile_service_type " + Selection;
    Cursor cursor = db.rawQuery(sql, null);

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.convertCursorToContentValues(cursor);
    }

    cursor.close();
    db.close();
    return result;
  }

  /**
   * Reads every row of the same kind of query through readCursor; returns null, not an empty list,
   * when nothing matches.
   */
  public List<ValueObject> loadAll(String Selection) {
    List<ValueObject> result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM cimobile_service_type " + Selection;
    Cursor cursor = db.rawQuery(sql, null);

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.readCursor(cursor, null);
    }

    cursor.close();
    db.close();
    return result;
  }
}
