/*
 * Persists AppRequestLog objects in app_Request_Log and reads them back. saveAppRequestLog stamps
 * the current local time as last_updated_date on both the row and the passed object, then writes
 * all nine columns with INSERT OR REPLACE. loadAllAppRequest rebuilds every row as a new
 * AppRequestLog bound to the given AppService, and deleteAppRequestLog removes rows by request id.
 */
package com.zalteno.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalteno.cps.AppRequestLog;
import com.zalteno.cps.AppService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppRequestTable extends AppDatabase {

	public AppRequestTable(Context aContext) {
		super(aContext);
	}

	public void deleteAppRequestLog(String aRequestId) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM app_Request_Log WHERE request_id=?",
				new Object[] { aRequestId });
		db.close();
	}

	public void saveAppRequestLog(AppRequestLog aRequest) {
		// The pattern gives zero-padded 24-hour local time, so the stored stamps sort as text in
		// time order.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String now = df.format(new Date());


		SQLiteDatabase db = getWritableDatabase();

		String request_id = aRequest.getRequestId();

		String request_to_file = aRequest.requestToFile;
		String request_file_url = aRequest.requestFileUrl;

		String send_request = aRequest.sendRequest;

		String service_name = aRequest.serviceName;
		String service_url = aRequest.serviceUrl;

		String response_level = aRequest.responseLevel;

		String request_status = aRequest.requestStatus;
		String last_updated_date = now;

		// The caller's object is updated too, so its lastUpdatedDate matches the stored row
		// without a reload.
		aRequest.lastUpdatedDate = now;

		// INSERT OR REPLACE replaces any existing row it conflicts with on a unique key, so saving
		// the same request again overwrites its columns instead of failing.
		db.execSQL(
				"INSERT OR REPLACE INTO app_Request_Log (request_id , request_to_file , request_file_url , send_request , service_name , service_url , response_level , request_status , last_updated_date) VALUES (?,?,?,?,?,?,?,?,?)",
				new Object[] { request_id, request_to_file, request_file_url,
						send_request, service_name, service_url,
						response_level, request_status, last_updated_date });
		db.close();
	}

	public AppRequestLog[] loadAllAppRequest(AppService aService) {
		List<AppRequestLog> buffer = new ArrayList<AppRequestLog>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM app_Request_Log", null);

		// An empty table gives an empty array, never null; row order is whatever SQLite returns,
		// since the query has no ORDER BY.
		if (cursor.moveToFirst()) {
			do {
				String request_id = cursor.getString(cursor
						.getColumnIndex("request_id"));
				String request_to_file = cursor.getString(cursor
						.getColumnIndex("request_to_file"));
				String request_file_url = cursor.getString(cursor
						.getColumnIndex("request_file_url"));
				String send_request = cursor.getString(cursor
						.getColumnIndex("send_request"));
				String service_name = cursor.getString(cursor
						.getColumnIndex("service_name"));
				String service_url = cursor.getString(cursor
						.getColumnIndex("service_url"));
				String response_level = cursor.getString(cursor
						.getColumnIndex("response_level"));
				String request_status = cursor.getString(cursor
						.getColumnIndex("request_status"));
				String last_updated_date = cursor.getString(cursor
						.getColumnIndex("last_updated_date"));

				// Each log is rebuilt through the constructor with aService and the id, then its
				// public fields are copied from the columns.
				AppRequestLog request_log = new AppRequestLog(aService,
						request_id);

				request_log.requestToFile = request_to_file;
				request_log.requestFileUrl = request_file_url;
				request_log.sendRequest = send_request;
				request_log.serviceName = service_name;
				request_log.serviceUrl = service_url;
				request_log.responseLevel = response_level;
				request_log.requestStatus = request_status;
				request_log.lastUpdatedDate = last_updated_date;
				buffer.add(request_log);

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return buffer.toArray(new AppRequestLog[buffer.size()]);
	}
}
