/*
 * Saves, removes and looks up promotion rules in the cimobile_promotion_rule table by rule_id.
 * Each write opens a transaction and commits it only after its statements finish without a
 * SQLException. saveAll creates the table from a raw resource when it is absent; the other methods
 * expect it to be there.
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

public class PromotionRuleTable extends AppDatabase {

  public PromotionRuleTable(Context aContext) {
    super(aContext);
  }

  /**
   * Table creation and every upsert share one transaction, so either all rows land or none do.
   * With an empty aData it only ensures the table exists and returns true.
   */
  public boolean saveAll(Context aContext, List<ContentValues> aData) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean result;
    try {
      boolean insert_data = true;
      if(!AppDatabaseUtils.tableExists(db, "cimobile_promotion_rule")) {
        int sql = AppResource.getRaw(aContext, "cimobile_promotion_rule");
        // A false result from the script skips the inserts, rolls back and returns false.
        insert_data = AppDatabaseUtils.executeSqlInResource(aContext, sql, db);
      }

      if(insert_data) {
        for(ContentValues values : aData) {
          AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_promotion_rule", values);
        }
      }
      result = insert_data;
    } catch(SQLException e) {
      e.printStackTrace();
      result = false;
    }

    // A false result leaves the transaction unmarked, so endTransaction rolls back.
    if(result) {
      db.setTransactionSuccessful();
    }

    db.endTransaction();
    db.close();
    return result;
  }

  /**
   * Writes a single rule without creating the table first; false means a SQLException was caught
   * and the write was rolled back.
   */
  public boolean save(ContentValues aValues) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean insert_data = false;
    try {
      AppDatabaseUtils.insertOrReplaceSQL(db, "cimobile_promotion_rule", aValues);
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
   * Deleting an unknown rule_id changes nothing yet still returns true.
   */
  public boolean delete(String aRuleId) {
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransaction();

    boolean delete_data = false;
    try {
      String sql = "DELETE FROM cimobile_promotion_rule WHERE rule_id=?";
      db.execSQL(sql, new Object[] {aRuleId});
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
   * Returns the first row whose rule_id equals the bound argument, or null when the cursor is
   * empty.
   */
  public ContentValues load(String aRuleId) {
    ContentValues result = null;
    SQLiteDatabase db = this.getReadableDatabase();
    String sql = "SELECT * FROM cimobile_promotion_rule WHERE rule_id=?";
    Cursor cursor = db.rawQuery(sql, new String[] {aRuleId});

    if(cursor.moveToFirst()) {
      result = AppDatabaseUtils.convertCursorToContentValues(cursor);
    }

    cursor.close();
    db.close();
    return result;
  }
}
