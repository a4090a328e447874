/*
 * Moves rows between SQLite and in-memory maps. Cursor rows become ContentValues or ValueObject
 * records, and JSON objects become ContentValues. ContentValues, ValueObject maps or name/value
 * string pairs are written back through generated INSERT OR REPLACE statements with positional
 * bind arguments. The readers switch on each column's SQLite storage class, so integers come back
 * as Long and reals as Double. tableExists closes the cursor it opens; the cursor readers leave
 * closing to the caller. Also checks for a table and runs SQL loaded from an app resource.
 */
package com.zalteno.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.model.ValueObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDatabaseUtils {
    /**
     * Log tag for the debug output of the ContentValues insert.
     */
    private static final String TAG = AppDatabaseUtils.class.getSimpleName() ;
    /**
     * Returns false without querying when the database or name is null; otherwise true if
     * sqlite_master holds any row of type 'table' with that name, compared case-insensitively, so
     * views and indexes never match.
     */
    public static boolean tableExists(SQLiteDatabase aSqliteDatabase , String aTableName){
        boolean result = false ;
        if ( aSqliteDatabase != null && aTableName != null ) {
            // The name is passed as a bound argument, so it needs no quoting inside the query
            // text.
            Cursor cursor = aSqliteDatabase.rawQuery("select [sql] from sqlite_master where [type] = 'table' and lower(name) = lower(?)", new String[]{aTableName});
            if ( cursor.moveToFirst() ){
                result = true ;
            }
            cursor.close();
        }
        return result ;
    }

    /**
     * The cursor must already sit on a row. Returns a boxed Long, Double, String or byte[] chosen
     * by the column's storage class, or null for SQL NULL.
     */
    public static Object readCursorValue(Cursor aCursor,int aColumnIndex){
        Object result = null ;
        int type = aCursor.getType(aColumnIndex) ;
        switch ( type ){
            case Cursor.FIELD_TYPE_NULL:
                result = null ;
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                result = aCursor.getLong(aColumnIndex);
                break;
            case Cursor.FIELD_TYPE_FLOAT :
                result = aCursor.getDouble(aColumnIndex);
                break;
            case Cursor.FIELD_TYPE_STRING:
                result = aCursor.getString(aColumnIndex);
                break;
            case Cursor.FIELD_TYPE_BLOB:
                result = aCursor.getBlob(aColumnIndex);
                break;
            // Any type code not listed above is read as text.
            default :
                result = aCursor.getString(aColumnIndex);
                break;
        }
        return result ;
    }
/**
 * 读取Cursor当前行指定列的值放入ContentValues,游标必须位于某一行
 * **/
    public static void readCursorValue(Cursor aCursor,int aColumnIndex , ContentValues aContentValue){
        String name = aCursor.getColumnName(aColumnIndex) ;
        int type = aCursor.getType(aColumnIndex) ;
        switch ( type ){
            case Cursor.FIELD_TYPE_NULL:
                aContentValue.putNull(name);
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                aContentValue.put(name , aCursor.getLong(aColumnIndex));
                break;
            case Cursor.FIELD_TYPE_FLOAT :
                aContentValue.put(name , aCursor.getDouble(aColumnIndex));
                break;
            case Cursor.FIELD_TYPE_STRING:
                aContentValue.put(name , aCursor.getString(aColumnIndex));
                break;
            case Cursor.FIELD_TYPE_BLOB:
                aContentValue.put(name , aCursor.getBlob(aColumnIndex));
                break;
            default :
                aContentValue.put(name , aCursor.getString(aColumnIndex));
                break;
        }
    }
/**
 * 将指定Cursor的当前行转换成ContentValues
 * **/
    public static ContentValues convertCursorToContentValues(Cursor aCursor){
        ContentValues content_values = null ;
        if ( aCursor != null ){
            content_values = new ContentValues() ;
            int len = aCursor.getColumnCount() ;
            for (int i = 0; i < len ; i ++) {
                AppDatabaseUtils.readCursorValue(aCursor, i, content_values);
            }
            return content_values ;
        }
        return content_values ;
    }

    /**
     * Flattens one JSON object: scalars keep their Java type, and nested objects or arrays are
     * stored as JSON text. Example: {"a":1,"b":null,"c":[2]} gives a=1 (Integer), b="" and
     * c="[2]". Null input returns null; {} returns an empty map.
     */
    public static ContentValues convertJSONObjectContentValues(JSONObject aObj){
        ContentValues result  = null ;
        if ( aObj != null ){
            result = new ContentValues() ;
            Iterator<String> name_list = aObj.keys();
            if (name_list.hasNext()) {
                do {
                    String name =  name_list.next() ;
                    Object o = null ;
                    try {
                        o = aObj.get(name) ;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // JSON null, and a key whose get failed above, are both stored as an empty
                    // string rather than as SQL NULL.
                    if (o == JSONObject.NULL || o == null ) {
                        o = "" ;
                    }
                    // Float is tested before Double and Integer before Long, so each value keeps
                    // its exact boxed type. Types not listed fall back to their String.valueOf
                    // text.
                    if( o instanceof String )
                        result.put(name ,  (String)o ) ;
                    else if( o instanceof Float)
                        result.put(name ,  (Float)o ) ;
                    else if( o instanceof Double)
                        result.put(name ,  (Double)o ) ;
                    else if( o instanceof Boolean)
                        result.put(name ,  (Boolean)o ) ;
                    else if( o instanceof Integer)
                        result.put(name ,  (Integer)o ) ;
                    else if( o instanceof Long)
                        result.put(name ,  (Long)o ) ;
                    else if( o instanceof JSONObject )
                        result.put(name ,  ((JSONObject)o).toString() ) ;
                    else if( o instanceof JSONArray )
                        result.put(name ,  ((JSONArray)o).toString() ) ;
                    else
                        result.put(name ,  String.valueOf(o) ) ;
                }while( name_list.hasNext() );
            }
        }
        return result ;
    }

    /**
     * Takes alternating column names and values: ("id","7","name","x") builds INSERT OR REPLACE
     * INTO t (id,name) VALUES (?,?) with binds {"7","x"}. Table and column names go into the SQL
     * text as given; only the values are bound. Returns false when execSQL throws.
     */
    public static boolean insertOrReplaceSQL(SQLiteDatabase aDB, String aTableName, String ...columnNameAndValues){
        boolean result = false ;

        StringBuilder names = new StringBuilder() ;
        StringBuilder values = new StringBuilder() ;
        // Number of complete pairs. A length of 5 gives 2, so a trailing name without a value is
        // dropped.
        int size = columnNameAndValues.length/2 ;
        Object[] binds = new Object[size] ;
        int index = 0 ;
        String key = null , value = null;
        for (int i = 0; i < size ; i ++) {
            key = columnNameAndValues[i*2] ;
            value = columnNameAndValues[i*2 +1 ] ;
            // A comma goes before every entry except the first, so the name list and the
            // placeholder list stay the same length.
            if ( index > 0 ) {
                names.append(",") ;
                values.append(",") ;
            }
            names.append(key);
            values.append("?");
            binds[index] = value ;
            index ++ ;
        }

        // With no pairs, both lists are empty, execSQL throws on the syntax, and the method
        // returns false.
        String sql = String.format("INSERT OR REPLACE INTO %s (%s) VALUES (%s)" , aTableName , names.toString() , values.toString() ) ;
        try {
            aDB.execSQL(sql, binds);
            result = true ;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result ;
    }

    /**
     * Builds the same statement from the map's keys. Names and bind values come from one pass over
     * keySet, so column i always pairs with binds[i]. Any Throwable, errors included, is printed
     * and reported as false.
     */
    public static boolean insertOrReplaceSQL(SQLiteDatabase aDB, String aTableName, ContentValues aObject){
        boolean result = false ;

        StringBuilder names = new StringBuilder() ;
        StringBuilder values = new StringBuilder() ;
        Set<String> key_set = aObject.keySet() ;
        Object[] binds = new Object[key_set.size()];
        int index = 0 ;

        for ( String key : key_set ) {
            if ( index > 0 ) {
                names.append(",") ;
                values.append(",") ;
            }
            names.append(key);
            values.append("?");
            binds[index] = aObject.get(key) ;
            index ++ ;
        }

        // These lines print only while DebugLogger.ENABLE is true.
        DebugLogger.println(TAG,"insert names:" + names.toString());
        DebugLogger.println(TAG, "insert values:" + values.toString());
        String sql = String.format("INSERT OR REPLACE INTO %s (%s) VALUES (%s)" , aTableName , names.toString() , values.toString() ) ;
        DebugLogger.println(TAG, "insert sql:" + sql);
        try {
            aDB.execSQL(sql, binds);
            result = true ;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result ;
    }

    /**
     * Same statement built from a ValueObject. Unlike the other two overloads, it returns nothing
     * and lets any execSQL exception reach the caller.
     */
    public static void insertOrReplaceSQL(SQLiteDatabase aDB, String aTableName, ValueObject aObject){
        StringBuilder names = new StringBuilder() ;
        StringBuilder values = new StringBuilder() ;
        Set<String> key_set = aObject.keySet() ;
        Object[] binds = new Object[key_set.size()];
        int index = 0 ;

        for ( String key : key_set ) {
            if ( index > 0 ) {
                names.append(",") ;
                values.append(",") ;
            }
            names.append(key);
            values.append("?");
            binds[index] = aObject.get(key) ;
            index ++ ;
        }

        String sql = String.format("INSERT OR REPLACE INTO %s (%s) VALUES (%s)" , aTableName , names.toString() , values.toString() ) ;
        aDB.execSQL(sql, binds);
    }

    /**
     * Reads every row from the first, leaving the cursor past the last row. Each row becomes a
     * ValueObject keyed by column name. An empty cursor gives an empty array, never null.
     */
    public static ValueObject[] readCursor(Cursor aCursor ){

        ArrayList<ValueObject> buffer = new ArrayList<>() ;
        if ( aCursor.moveToFirst() ){
            int column_count = aCursor.getColumnCount() ;
            ValueObject obj = null ;
            do {
                obj = new ValueObject() ;
                for ( int i = 0 ; i < column_count ; i ++ ){
                    String column_name = aCursor.getColumnName(i) ;
                    int column_type = aCursor.getType(i) ;
                    switch ( column_type ){
                        case Cursor.FIELD_TYPE_BLOB:
                            obj.put( column_name , aCursor.getBlob(i) );
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            obj.put( column_name , aCursor.getDouble(i) );
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            obj.put( column_name , aCursor.getLong(i) );
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            // SQL NULL columns are left out of the object rather than stored as
                            // null.
                            break ;
                        case Cursor.FIELD_TYPE_STRING:
                            obj.put( column_name , aCursor.getString(i) );
                            break;
                        default :
                            obj.put( column_name , aCursor.getString(i) );
                            break;
                    }
                }
                buffer.add(obj) ;
            }while( aCursor.moveToNext() ) ;
            return buffer.toArray(new ValueObject[buffer.size()]) ;
        }else {
            return buffer.toArray(new ValueObject[buffer.size()]) ;
        }
    }

    /**
     * Like readCursor, but keeps only columns whose name contains the string form of needColumn. A
     * null filter keeps every column. A row is still added when none of its columns matched, so
     * the list size always equals the row count.
     */
    public static List<ValueObject> readCursor(Cursor aCursor , ValueObject needColumn ){

        List<ValueObject> buffer = new ArrayList<>() ;
        if ( aCursor.moveToFirst() ){
            int column_count = aCursor.getColumnCount() ;
            ValueObject obj = null ;
            do {
                obj = new ValueObject() ;
                for ( int i = 0 ; i < column_count ; i ++ ){
                    String column_name = aCursor.getColumnName(i) ;
                    if ( needColumn == null || column_name.contains(needColumn.toString()) ) {
                        int column_type = aCursor.getType(i);
                        switch (column_type) {
                            case Cursor.FIELD_TYPE_BLOB:
                                obj.put(column_name, aCursor.getBlob(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                obj.put(column_name, aCursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                obj.put(column_name, aCursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                obj.put(column_name, aCursor.getString(i));
                                break;
                            default:
                                obj.put(column_name, aCursor.getString(i));
                                break;
                        }
                    }
                }
                buffer.add(obj) ;
            }while( aCursor.moveToNext() ) ;
            return buffer ;
        }else {
            return buffer ;
        }
    }
    /**
     * 执行指定资源里的SQL
     *
     * **/
    public static boolean executeSqlInResource(Context aContext , int aResourceId , SQLiteDatabase aDatabase ){
        boolean result = false ;
        try {
            String sql = StringUtils.readString(aResourceId, aContext);
            if ( sql != null && sql.length() > 0 ) {
                aDatabase.execSQL(sql) ;
                result = true ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false ;
        }
        return result ;
    }
}
