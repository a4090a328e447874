/*
 * Saves, deletes and loads theme rows in cimobile_theme_setup by theme_id. No method here creates
 * the table, so it must already exist; writes commit only when no SQLException was caught.
 */
package com.zalteno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.util.AppDatabaseUtils;

public class ThemeSetupTable extends AppDatabase {

  public ThemeSetupTable(Context aContext) {
    super(aContext);
  }

  /**
   * Upserts one theme row in a transaction; false means a SQLException was caught and the write
   * rolled back.
   */
  public boolean save(ContentValues aValues) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean insert_data = false;
    try {
      AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_theme_setup", aValues);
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
   * Returns true even when no row has this theme_id.
   */
  public boolean delete(String aThemeId) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean delete_data = false;
    try {
      String sql = "DELETE FROM cimobile_theme_setup WHERE theme_id=?";
      db.execSQL(sql, new Object[] {aThemeId});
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
   * Returns the first row with the bound theme_id, or null when none exists.
   */
  public ContentValues load(String aThemeId) {
    ContentValues result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM cimobile_theme_setup WHERE theme_id=?";
    Cursor cursor = db.rawQuery(sql, new String[] {aThemeId});

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.convertCursorToContentValues(cursor);
    }

    cursor.close();
    db.close();
    return result;
  }
}
