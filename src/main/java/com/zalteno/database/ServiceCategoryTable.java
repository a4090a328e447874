/*
 * Manages service category rows in cimobile_service_category, keyed by service_id. Writes are
 * transactional and commit only when no SQLException was caught; reads use either a bound
 * service_id or a caller-supplied SQL tail. Only saveAll creates the table, from a raw resource
 * script, when it is missing.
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

public class ServiceCategoryTable extends AppDatabase {

  public ServiceCategoryTable(Context aContext) {
    super(aContext);
  }

  /**
   * Creates the table on first use, then inserts or replaces each entry of aData in one
   * transaction, so a caught SQLException removes all of them and the new table as well. An empty
   * list returns true after at most creating the table.
   */
  public boolean saveAll(Context aContext, List<ContentValues> aData) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean result;
    try {
      boolean insert_data = true;
      if(!AppDatabaseUtils.tableExists(db, "cimobile_service_category")) {
        int sql = AppResource.getRaw(aContext, "cimobile_service_category");
        // When this returns false, no rows are inserted and the result is false.
        insert_data = AppDatabaseUtils.executeSqlInResource(aContext, sql, db);
      }

      if(insert_data) {
        for(ContentValues values : aData) {
          AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_service_category", values);
        }
      }
      result = insert_data;
    } catch(SQLException e) {
      e.printStackTrace();
      result = false;
    }

    // The commit happens only here; skipping it makes endTransaction roll back.
    if(result) {
      db.setTransactionSuccessful();
    }

    db.endTransaction();
    db.close();
    return result;
  }

  /**
   * Upserts one category; no creation script runs, so the table has to exist.
   */
  public boolean save(ContentValues aValues) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean insert_data = false;
    try {
      AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_service_category", aValues);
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
   * Returns true even when no service_id matched, because a DELETE of zero rows does not fail.
   */
  public boolean delete(String aServiceId) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean delete_data = false;
    try {
      String sql = "DELETE FROM cimobile_service_category WHERE service_id=?";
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
   * The first row matching the bound service_id is converted to ContentValues; null means no
   * match.
   */
  public ContentValues load(String aServiceId) {
    ContentValues result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM cimobile_service_category WHERE service_id=?";
    Cursor cursor = db.rawQuery(sql, new String[] {aServiceId});

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.convertCursorToContentValues(cursor);
    }

    cursor.close();
    db.close();
    return result;
  }

  /**
   * Selection is appended after the table name, e.g. "ORDER BY service_id" lists every category in
   * that order. With no rows, the result is null rather than an empty list.
   */
  public List<ValueObject> loadAll(String Selection) {
    List<ValueObject> result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM cimobile_service_category " + Selection;
    Cursor cursor = db.rawQuery(sql, null);

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.readCursor(cursor, null);
    }

    cursor.close();
    db.close();
    return result;
  }
}
