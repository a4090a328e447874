/*
 * Stores the member profile as a single row and derives login state from its return_flag column.
 * Reads check that the table exists and return null when it is missing or empty. Saving creates
 * the table from a raw SQL resource if needed, then deletes all rows and inserts the new one in
 * one transaction. updateReturnFlag and clearReturnFlag read the profile, change keys in it, and
 * write the whole row back through saveMemberProfile.
 */
package com.zalteno.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalteno.app.AppResource;
import com.zalteno.util.AppDatabaseUtils;

/**
 * 会員プロファイル表操作クラス.
 * 
 *
 */
public class MemberProfileTable extends AppDatabase {

	private static final String TAG = "MemberProfileTable";

	/** テーブル名. */
	public static final String tableName = "cimobile_Member_Profile";
	
	/*
	 * コンストラクタ
	 */
	public MemberProfileTable(Context aContext) {
		super(aContext);
	}

	/**
	 * テーブルの存在をチェックする
	 * 
	 * @return テーブルの存在判断
	 */
	public boolean tableExists() {
		boolean tableExists = false;
		// Opens and closes its own database handle, so callers such as loadMemberProfile and
		// isLogin open a fresh one after this check.
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null) {
			tableExists = AppDatabaseUtils.tableExists(db, tableName);
		}
		db.close();
		return tableExists;
	}

	/**
	 * テーブルから 会員プロファイル情報を取得する.
	 * 
	 * @param aContext コンテキスト
	 * @return 会員プロファイル(ContentValue形式のコレクション)
	 */
	public static ContentValues loadMemberProfile(Context aContext) {
		ContentValues result = null;
		
		// A short-lived instance serves one read and is closed at once, for callers that hold no
		// table object.
		MemberProfileTable table = new MemberProfileTable(aContext);
		result = table.loadMemberProfile();
		table.close();
		
		return result;
	}

	/**
	 * テーブルから 会員プロファイル情報を取得する.
	 * 
	 * @return 会員プロファイル(ContentValue形式のコレクション)
	 */
	public ContentValues loadMemberProfile() {
		ContentValues result = null;

		if(tableExists()) {
			SQLiteDatabase db = this.getReadableDatabase();

			try {
				String sql = "SELECT * FROM " + tableName;
				Cursor cursor = db.rawQuery(sql, null);
				// Only the first row is taken. A query that throws SQLException also leaves the
				// result null.
				if (cursor.moveToFirst()) {					
					result = AppDatabaseUtils.convertCursorToContentValues(cursor);		
				}	
				
				cursor.close();

			} catch (SQLException e) {
				result = null;
				e.printStackTrace();
			}
			
			db.close();
		}
		
		return result;
	}



 	/**
 	 * 会員プロファイルデータの登録
 	 * 
 	 * @param aContext コンテキスト
 	 * @param aMemberProfile 会員プロファイル
 	 * @return trueの場合、登録に成功/falseの場合、登録に失敗
 	 */
 	public boolean saveMemberProfile(Context aContext, ContentValues aMemberProfile) {
 		boolean result = true;
 		
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        
        // テーブル作成（すでに作成済みの場合は何も走らない）
        if (!AppDatabaseUtils.tableExists(db, tableName)) {
			result = AppDatabaseUtils.executeSqlInResource(aContext, AppResource.getRaw(aContext, "cimobile_member_profile"), db);
        }
	    
		// Skipped when the creation script fails, which keeps result false and rolls the
		// transaction back. Otherwise the delete and the insert commit together or not at all, so
		// a failed insert leaves the previous profile in place.
		if (result) {
			// テーブルレコードの全削除
			db.execSQL("DELETE FROM " + tableName);
			
			// データの保存
			result = AppDatabaseUtils.insertOrReplaceSQL(db, tableName, aMemberProfile);
		}        

		if (result) {
			db.setTransactionSuccessful();
		}
		
        db.endTransaction();
        db.close();
        
        return result;
    }


 	/**
	 * ログイン済みであることをチェック.
 	 * 
 	 * @return ログイン済みであること（true）
 	 */
 	public boolean isLogin() {
 		boolean result = false;
 		
     	if (tableExists()) {
 			SQLiteDatabase db = this.getReadableDatabase();
 			try {
 				// return_flag に値が入っているかどうかでチェック
                String sql = "SELECT return_flag FROM " + tableName + " WHERE return_flag IS NOT NULL" + " AND return_flag != ''";
                Cursor cursor = db.rawQuery(sql, null);

                // One matching row is enough. Its return_flag content is only logged and not
                // checked further.
                if (cursor.moveToFirst()) {					
                	ContentValues object = AppDatabaseUtils.convertCursorToContentValues(cursor);
                	result = true;
                	Log.i(TAG , object.toString());
                }
                
                cursor.close();
                
            } catch(SQLException e) {
            	e.printStackTrace();
            }

 			db.close();
 		}

 		return result;
 	}
 	

	/**
	 * 会員カード番号とログイン済みであることを示す return_flag値を更新する
	 * 
 	 * @param aContext コンテキスト
 	 * @param aCardNo ログインID値：会員カード番号
 	 * @param aReturnFalg return_flag値
 	 * @throws Exception 例外エラー時
 	 */
    public void updateReturnFlag(Context aContext, String aCardNo, String aReturnFalg) throws Exception {
    	// ログインID（カード番号：card_no）、return_flagを更新する
    	ContentValues memberProfile = this.loadMemberProfile();
    	//  ログインID（カード番号）
    	memberProfile.put("card_no", aCardNo);
    	// return_flag
    	memberProfile.put("return_flag", aReturnFalg);

    	// The profile from loadMemberProfile is expected to exist here. The card number and flag
    	// overwrite their old values, and the other columns are saved back with the rest of the
    	// row.
    	this.saveMemberProfile(aContext, memberProfile);
 	}

	/**
	 * ログイン済みであることを示す return_flag値をクリアする
	 * 
 	 * @param aContext コンテキスト
 	 * @throws Exception 例外エラー時
 	 */
    public void clearReturnFlag(Context aContext) throws Exception {
    	// An empty string, not null, is written, and isLogin's != '' test treats that as logged
    	// out.
    	ContentValues memberProfile = this.loadMemberProfile();
    	// return_flag
    	memberProfile.put("return_flag", "");

    	this.saveMemberProfile(aContext, memberProfile);
 	}
}
