/*
 * Keeps page records in the cimobile_page_info table, keyed by page_id. Every write is wrapped in
 * a transaction that commits only when no SQLException was caught, and each call closes its handle
 * before returning. saveAll is the only method that builds the table from its raw resource script.
 */
package com.zalteno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.app.AppResource;
import com.zalteno.util.AppDatabaseUtils;

import java.util.List;

public class PageInfoTable extends AppDatabase {

  public PageInfoTable(Context aContext) {
    super(aContext);
  }

  /**
   * Runs the creation script only on first use, then upserts each row in a single transaction; any
   * caught SQLException undoes both the table and the rows and returns false.
   */
  public boolean saveAll(Context aContext, List<ContentValues> aData) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean result;
    try {
      boolean insert_data = true;
      if(!AppDatabaseUtils.tableExists(db, "cimobile_page_info")) {
        int sql = AppResource.getRaw(aContext, "cimobile_page_info");
        // When the script returns false, no rows are written and the result is false.
        insert_data = AppDatabaseUtils.executeSqlInResource(aContext, sql, db);
      }

      if(insert_data) {
        for(ContentValues values : aData) {
          AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_page_info", values);
        }
      }
      result = insert_data;
    } catch (SQLException e) {
      e.printStackTrace();
      result = false;
    }

    // Without this mark, endTransaction rolls back everything done since beginTransaction.
    if(result) {
      db.setTransactionSuccessful();
    }

    db.endTransaction();
    db.close();

    return result;
  }

  /**
   * Upserts one row; the table must already exist because no script runs here.
   */
  public boolean save(ContentValues aValues) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean insert_data = false;
    try {
      AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_page_info", aValues);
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
   * Returns true even when no page_id matched, since a zero-row DELETE is not an error.
   */
  public boolean delete(String aPageId) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean delete_data = false;
    try {
      String sql = "DELETE FROM cimobile_page_info WHERE page_id=?";
      db.execSQL(sql, new Object[] {aPageId});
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
   * aPageId is bound as a parameter; if several rows match, only the first is returned, and null
   * means none matched.
   */
  public ContentValues load(String aPageId) {
    ContentValues result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM cimobile_page_info WHERE page_id=?";
    Cursor cursor = db.rawQuery(sql, new String[] {aPageId});

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.convertCursorToContentValues(cursor);
    }

    cursor.close();
    db.close();
    return result;
  }
}
