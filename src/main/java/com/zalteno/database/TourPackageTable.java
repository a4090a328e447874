/*
 * Stores tour package rows in a local SQLite table and reads them back. saveAll, save and delete
 * each open a writable database, work inside one transaction, commit only when no SQLException was
 * caught, then close the database and report success as a boolean. saveAll first builds the table
 * from a raw SQL resource when it does not yet exist, and skips the inserts if that fails. load
 * looks up one package by a bound tour_id, while loadAll appends a caller-supplied clause. Both
 * return null when nothing matches.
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

public class TourPackageTable extends AppDatabase {

    /** table name */
    public static final String TABLE_NAME = "cimobile_tour_package";

    /**
     * Constructor
     *
     * @param aContext
     */
    public TourPackageTable(Context aContext) {
        super(aContext);
    }

    /**
     * Save all datas
     *
     * @param aContext
     * @param aData
     * @return
     */
    public boolean saveAll(Context aContext, List<ContentValues> aData) {
        boolean result;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Turns false only when the table had to be created and the creation script returned
            // false; the inserts are then skipped and the transaction is not committed.
            boolean insert_data = true;
            // create table
            if (!AppDatabaseUtils.tableExists(db, TourPackageTable.TABLE_NAME)) {
                // The resource holding the CREATE statements is found from the table name, as in
                // the category table.
                int id = AppResource.getRaw(aContext, TABLE_NAME);
                result = AppDatabaseUtils.executeSqlInResource(aContext, id, db);

                if (!result) {
                    insert_data = false;
                }
            }

            // populate data
            if (insert_data) {
                // Every row is written inside the same transaction, so one failing row undoes the
                // whole batch, including a freshly created table.
                for (ContentValues values : aData) {
                    AppDatabaseUtils.insertOrReplaceSQL(db, TourPackageTable.TABLE_NAME, values);
                }
            }
            result = insert_data;
        } catch (SQLException ex) {
            ex.printStackTrace();
            result = false;
        }

        // Committing only on success means a partial batch is never kept.
        if (result) {
            db.setTransactionSuccessful();
        }

        db.endTransaction();
        db.close();

        return result;
    }

    /**
     * Save tour package
     *
     * @param aValues
     * @return
     */
    public boolean save(ContentValues aValues) {
        boolean result;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The single row is written in its own transaction; failure returns false and nothing
            // is kept.
            AppDatabaseUtils.insertOrReplaceSQL(db, TABLE_NAME, aValues);
            result = true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            result = false;
        }
        if (result) {
            db.setTransactionSuccessful();
        }

        db.endTransaction();
        db.close();

        return result;
    }

    /**
     * Delete item
     *
     * @param aServiceId
     * @return
     */
    public boolean delete(String aServiceId) {
        boolean result;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            String sql = "DELETE FROM cimobile_tour_package WHERE tour_id=?";
            // Removes all rows with this tour_id; none matching is still reported as success.
            db.execSQL(sql, new Object[]{aServiceId});
            result = true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            result = false;
        }

        if (result) {
            db.setTransactionSuccessful();
        }

        db.endTransaction();
        db.close();

        return result;
    }

    /**
     * Load object
     *
     * @param aServiceId
     * @return
     */
    public ContentValues load(String aServiceId) {
        ContentValues values = null;

        // A writable handle is opened here for a read, and it is closed before returning.
        SQLiteDatabase db = getWritableDatabase();
        String sql = "SELECT * FROM cimobile_tour_package WHERE tour_id=?";
        // The id is passed as a bound argument, and only the first matching row is returned.
        Cursor cursor = db.rawQuery(sql, new String[]{aServiceId});
        if (cursor.moveToFirst()) {
            values = AppDatabaseUtils.convertCursorToContentValues(cursor);
        }
        cursor.close();
        db.close();
        return values;
    }

    /**
     * Load all
     *
     * @param Selection
     * @return
     */
    public List<ValueObject> loadAll(String Selection) {
        List<ValueObject> values = null;

        SQLiteDatabase db = getWritableDatabase();
        // Selection must be a full clause such as WHERE or ORDER BY, or empty to read the whole
        // table.
        String sql = "SELECT * FROM cimobile_tour_package " + Selection;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // An empty result leaves values null, not an empty list.
            values = AppDatabaseUtils.readCursor(cursor, null);
        }
        cursor.close();
        db.close();

        return values;
    }
}
