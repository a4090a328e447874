/*
 * Keeps one queued outgoing request on disk. Each instance owns a folder named after its request
 * id under the app request log path. That folder holds the request JSON in a timestamp-named .txt
 * file, plus any attachments copied in by addFile. setRequest writes the JSON and getRequest reads
 * it back. getFiles lists the attachments only, and clear removes the whole folder. AppService
 * updates the public status and date fields while it replays the request, then saves or deletes
 * the request through the request table.
 */
package com.zalteno.cps;

import com.zalteno.app.AppStorage;
import com.zalteno.util.FileUtil;
import com.zalteno.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRequestLog {
	
	/**
	 * Notification name that AppService posts, with the request id as payload, when a request
	 * leaves the queue by success or by a dropping error.
	 */
	public static final String Notification = "AppRequestProcessed";
	
	/**
	 * Status codes are kept as strings; a new log starts as unsent.
	 */
	public static final String REQUEST_STATUS_UNSEND = "0";
	public static final String REQUEST_STATUS_SUCCEED = "1";
	public static final String REQUEST_STATUS_FAILED = "2";
	
	private String _request_id = null;
	
	public String requestToFile = "";
	/**
	 * Bare file name inside the request folder, not a path; empty means no request JSON has been
	 * written yet.
	 */
	public String requestFileUrl = "";
	public String sendRequest = "";
	public String serviceName = "";
	public String serviceUrl = "";
	public String responseLevel = "0";
	public String requestStatus = REQUEST_STATUS_UNSEND;
	public String lastUpdatedDate = "";
	
	private AppService _app_service;
	
	public AppRequestLog(AppService aService) {
		_app_service = aService;
		// The uppercased random UUID is both the request identity and the name of its folder.
		_request_id = UUID.randomUUID().toString().toUpperCase();
	}
	
	/**
	 * Used when reloading a stored request; the id must match an existing folder for its files to
	 * be found.
	 */
	public AppRequestLog(AppService aService, String aRequestId) {
		_app_service = aService;
		_request_id = aRequestId;
	}
	
	public String getRequestId() {
		return _request_id;
	}
	
	/**
	 * Returns null in three cases: no file name has been set, the file text is null, or the text
	 * is not valid JSON.
	 */
	public JSONObject getRequest() {
		JSONObject request = null;
		if (requestFileUrl == null || requestFileUrl.length() == 0) {
			return request;
		}
		File http_post_folder = AppStorage.getAppRequestLogPath(_app_service);
		File http_post_folder1 = new File(http_post_folder, _request_id);
		File file_path = new File(http_post_folder1, requestFileUrl);
		String request_txt = StringUtils.readStringFromFile(file_path);
		if (request_txt != null) {
			try {
				request = new JSONObject(request_txt);
			} catch (JSONException e) {
				e.printStackTrace();
				request = null;
			}
		}
		return request;
	}
	
	/**
	 * Returns false for a null request or when the write throws IOException; the file name is
	 * kept, so later calls overwrite the same file.
	 */
	public boolean setRequest(JSONObject aRequest) {
		if (aRequest == null) {
			return false;
		}
		if(requestFileUrl == null || requestFileUrl.length() == 0) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			// Name is a 14-digit local timestamp to the second plus ".txt", fixed at the first
			// successful call.
			requestFileUrl = df.format(new Date()) + ".txt";
		}
		
		File http_post_folder = AppStorage.getAppRequestLogPath(_app_service);
		File http_post_folder1 = new File(http_post_folder, _request_id);
		if (!http_post_folder1.exists()) {
			// mkdir creates only this last level, so the log path returned by AppStorage must
			// already exist.
			http_post_folder1.mkdir();
		}
		
		File file_path = new File(http_post_folder1, requestFileUrl);
		String request_txt = aRequest.toString();
		try {
			StringUtils.writeStringToFile(file_path, request_txt);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void addFile(File aFile) {
		if (aFile != null) {
			File http_post_folder = AppStorage.getAppRequestLogPath(_app_service);
			File http_post_folder1 = new File(http_post_folder, _request_id);
			if (!http_post_folder1.exists()) {
				http_post_folder1.mkdir();
			}
			
			// Attachments are stored under their own file name, flat in the request folder beside
			// the JSON file.
			String file_name = aFile.getName();
			File save_file = new File(http_post_folder1, file_name);
			FileUtil.copyFile(aFile, save_file);
		}
	}
	
	public File[] getFiles() {
		List<File> buffer = new ArrayList<File>();
		File http_post_folder = AppStorage.getAppRequestLogPath(_app_service);
		File http_post_folder1 = new File(http_post_folder, _request_id);
		if (http_post_folder1.exists()) {
			String[] file_name_list = http_post_folder1.list();
			for (String file_name : file_name_list) {
				// Skips the request JSON so that only attachments are handed to the HTTP sync as
				// files.
				if (requestFileUrl != null && requestFileUrl.length() > 0 && 
						file_name.equals(requestFileUrl)) {
					continue;
				}
				File file = new File(http_post_folder1, file_name);
				buffer.add(file);
			}
		}
		return buffer.toArray(new File[buffer.size()]);
	}
	
	/**
	 * Deletes one level of children and then the folder, matching the flat layout that setRequest
	 * and addFile create.
	 */
	public void clear() {
		File http_post_folder = AppStorage.getAppRequestLogPath(_app_service);
		File http_post_folder1 = new File(http_post_folder, _request_id);
		// a folder can only be deleted once it is empty
		File[] children = http_post_folder1.listFiles();
		if (children != null) {
			for (File child : children) {
				child.delete();
			}
		}
		http_post_folder1.delete();
	}
}
