/*
 * Android background service that drives the app's periodic work and holds its connection state. A
 * repeating timer runs every registered life task in order on each tick, then uploads exception
 * logs. The service keeps the user session, device token and licence server settings, and replays
 * queued AppRequestLog entries to the server. onCreate loads the stored update flag, registers the
 * tasks and listens for network reconnects. onStartCommand reads the licence and restarts the
 * timer, and onDestroy saves the flag and stops the timer. The Handler that the dialog methods
 * post to is created in startLifeService, so close, disable and the message methods rely on that
 * having run first.
 */
package com.zalteno.cps;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.miletra.cimobile.tasks.AckTask;
import com.miletra.cimobile.tasks.AppDataSyncTask;
import com.miletra.cimobile.tasks.AppRequestLogTask;
import com.miletra.cimobile.tasks.PollingTask;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zalteno.app.AppConfig;
import com.zalteno.miletra.apps.CILaunch;
import com.zalteno.app.AppNotification;
import com.zalteno.app.AppNotificationCenter;
import com.zalteno.database.AppDatabase;
import com.zalteno.database.AppRequestTable;
import com.zalteno.database.MemberProfileTable;
import com.zalteno.dialog.GCMDialog;
import com.zalteno.dialog.ServiceDisableDialog;
import com.zalteno.service.MemberService;
import com.zalteno.util.DebugLogger;
import com.zalteno.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AppService extends Service {
	
	/**
	 * Preferences file that holds only the update_flag value.
	 */
	private static final String SharedPreferencesName = "app_service";
	public static final String LAUNCH_MODE_START = "START";
	public static final String LAUNCH_MODE_BIND = "BIND";
	public static final String BIND_KEY_LAUNCH_MODE = "launch_mode";
	public static final String BIND_KEY_PAYLOAD = "payload";
	public static final String TAG = "AppService";
	
	private String _user_session = "";
	private String _device_token = "";
	private String _corp_id = null;
	private String _service_id = null;
	private String _service_port = null;
	private String _server_domain = null;
	/**
	 * The initial true is replaced in onCreate by the stored value, which defaults to false.
	 */
	private boolean _update_flag = true;
	private String _launch_mode = null;
	
	/**
	 * Created by startLifeService on the calling thread; all dialog work is posted here rather
	 * than run on the timer thread.
	 */
	private Handler _handler;
	private Timer _timer;
	/**
	 * Guarded by synchronizing on the set itself.
	 */
	private Set<AppServiceListener> _listeners = new HashSet<AppServiceListener>();
	/**
	 * Filled once in initialTasks; its order is the order in which tasks run on each tick.
	 */
	private List<AppServiceLifeTask> _life_task = new ArrayList<AppServiceLifeTask>();
	
	public class LocalBinder extends Binder {
		public AppService getService() {
			return AppService.this;
		}
	}
	
	private void loadPreferences() {
		SharedPreferences sp = AppService.this.getSharedPreferences(SharedPreferencesName, MODE_PRIVATE);
		_update_flag = sp.getBoolean("update_flag", false);
	}
	
	private void savePreferences() {
		SharedPreferences sp = AppService.this.getSharedPreferences(SharedPreferencesName, MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			spe.putBoolean("update_flag", _update_flag);
			// commit writes synchronously, so the flag is on disk before onDestroy goes on to stop
			// the timer.
			spe.commit();
		}
	}
	
	/**
	 * Runs on the Timer's own thread, not the main thread; a task that blocks delays the remaining
	 * tasks and, because schedule uses a fixed delay, the next tick too.
	 */
	class LifeTimerTask extends TimerTask {
		@Override
		public void run() {
			DebugLogger.println(TAG, "Life Cycle");
			Iterator<AppServiceLifeTask> iter = _life_task.iterator();
			while (iter.hasNext()) {
				AppServiceLifeTask task = iter.next();
				task.execute(AppService.this);
			}
			sendServiceLog();
		}
	};
	
	/**
	 * With startNow true, any running timer is replaced. With false, a timer is created only when
	 * none exists. So onBind leaves a running timer alone, while onStartCommand cancels it and
	 * starts a fresh one whose first tick fires at once.
	 */
	public void startLifeService(boolean startNow) {
		// Replaced on every call, outside the lock, so posted dialogs go to the Handler of the
		// most recent caller's thread.
		_handler = new Handler();
		synchronized(this) {
			if (startNow || _timer == null) {
				if (_timer != null) {
					_timer.cancel();
					_timer = null;
				}
				_timer = new Timer();
				// Zero delay gives an immediate first tick, then one every POLLING_TIMER_VALUE
				// milliseconds after each run ends.
				_timer.schedule(new LifeTimerTask(), 0, AppConfig.POLLING_TIMER_VALUE);
			}
		}
	}
	
	public void stopLifeService() {
		synchronized(this) {
			if (_timer != null) {
				_timer.cancel();
				_timer = null;
			}
		}
	}
	
	public boolean isRegistered() {
		ContentValues member_profile = MemberProfileTable.loadMemberProfile(this);
		return member_profile != null;
	}
	
	public void cleanUserSession() {
		_user_session = "";
	}
	
	/**
	 * Logs in lazily when no session is held, then returns whatever _user_session holds
	 * afterwards, which can still be empty.
	 */
	public String getUserSessionFromServer() {
		if ("".equals(_user_session)) {
			MemberService.login(this);
		}
		return _user_session;
	}
	
	public String getUserSession() {
		return _user_session;
	}
	
	public String getDeviceToken() {
		if (_device_token == null) {
			_device_token = "";
		}
		return _device_token;
	}
	
	/**
	 * getString throws JSONException when the key is missing, so the session is reset to empty and
	 * the next getUserSessionFromServer logs in again.
	 */
	public void updateUserSessionStatus(JSONObject aResponseObject) {
		try {
			_user_session = aResponseObject.getString("user_session");
			if (_user_session == null) {
				_user_session = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			_user_session = "";
		}
	}
	
	/**
	 * Scans <external files dir>/cimobile/exception for .log files and uploads each as an "App
	 * Exception" service log. A file is deleted only when the upload returns true, so failed
	 * uploads are retried on the next tick.
	 */
	void sendServiceLog() {
		File external_storage = getExternalFilesDir(null);
		File data_root = new File(external_storage, "cimobile");
    	File service_log_root = new File(data_root, "exception");
    	if (service_log_root.exists()) {
	    	String[] file_list = service_log_root.list();
	    	if (file_list != null && file_list.length > 0) {
		    	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		    	SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    	for ( int i = 0 ; i < file_list.length ; i++ ) {
		    		String file_name = file_list[i];
		    		if (!file_name.endsWith(".log")) {
		    			continue;
		    		}
		    		// The first 14 characters are parsed as yyyyMMddHHmmss and reformatted as
		    		// "yyyy-MM-dd HH:mm:ss"; if parsing fails, the raw 14 characters are sent as
		    		// they are.
		    		String time = file_name.substring(0, 14);
		    		try {
						Date date = df.parse(time);
						time = df2.format(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}
		    		File service_log_file = new File(service_log_root, file_name);
		    		String log_text  = StringUtils.readStringFromFile(service_log_file);
		    		ServiceLog service = new ServiceLog(this);
		    		if (service.serviceLog("App Exception", "", time, time, 6, log_text)) {
		    			service_log_file.delete();
		    		}
		    	}
	    	}
    	}
	}
	
	public void setUpdateFlag(boolean aFlag) {
		_update_flag = aFlag;
	}
	
	/**
	 * One binder instance is shared by every client; getService hands back this service
	 * in-process.
	 */
	IBinder _binder = new LocalBinder();
	@Override
	public IBinder onBind(Intent intent) {
		DebugLogger.println(TAG, "onBind");
		// Binding always records BIND, while a start only sets START if no mode was recorded, so a
		// service that was ever bound reports BIND.
		_launch_mode = LAUNCH_MODE_BIND;
		startLifeService(false);
		return _binder;
	}
	
	@Override
	public void onCreate () {
		DebugLogger.println(TAG, "onCreate");
		super.onCreate();
		// Preferences and tasks are set up before the network notification is registered, so a
		// reconnect that restarts the timer finds the task list filled.
		loadPreferences();
		initialTasks();
		AppNotificationCenter.getInstance().registerNotification("NetworkConnected", _network_connected_notification);
	}
	
	@Override
	public void onRebind(Intent intent) {
		DebugLogger.println(TAG, "onRebind");
		super.onRebind(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLogger.println(TAG, "onStartCommand");
		if (_launch_mode == null) {
			_launch_mode = LAUNCH_MODE_START;
		}
		Map<String, String> license = StreamsLicense.readLicense(this);
		// Without a licence the server fields stay unset and each platform call is refused.
		if (license != null) {
		_service_id = license.get("server_ip");
		_service_port = license.get("server_port");
		_server_domain = license.get("server_domain");
		DebugLogger.println(TAG, "server_ip:" + _service_id);
		DebugLogger.println(TAG, "server_port:" + _service_port);
		DebugLogger.println(TAG, "server_domain:" + _server_domain);
		_corp_id = license.get("corp_id");
		}
		// Each start command restarts the timer, so the first tick runs at once with the newly
		// read server settings.
		startLifeService(true);
		NotificationManager notification_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted whenever the service is started.
		notification_manager.cancelAll();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		DebugLogger.println(TAG, "onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy () {
		DebugLogger.println(TAG, "onDestroy");
		AppNotificationCenter.getInstance().unregisterNotification("NetworkConnected", _network_connected_notification);
		savePreferences();
		stopLifeService();
		super.onDestroy();
	}
	
	/**
	 * Registration does blocking network work, so it runs on its own thread. On success it stores
	 * the token, raises the update flag and pushes the profile through MemberService.update.
	 * finishCallback runs on this background thread whether registration succeeded or threw.
	 */
	class GCMRegister extends Thread {
		Runnable finishCallback = null;
		@Override
		public void run() {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(AppService.this);
			try {
				_device_token = gcm.register("YOUR_GCM_SENDER_ID");
				DebugLogger.println("AppService", "registrationId:" + _device_token);
				_update_flag = true;
				MemberService.update(AppService.this);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (finishCallback != null) {
				finishCallback.run();
			}
		}
	}
	
	public void registerGCM( Runnable aFinishCallback ) {
		try {
			GCMRegister register_thread = new GCMRegister();
			register_thread.finishCallback = aFinishCallback;
			register_thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean serviceLog(String aServiceName, String aServiceUrl, String aRequestTime, String aResponseTime, int aResponseLevel, String aServiceResponse) {
		ServiceLog system_service = new ServiceLog(this);
		return system_service.serviceLog(aServiceName, aServiceUrl, aRequestTime, aResponseTime, aResponseLevel, aServiceResponse);
	}
	
	public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = 
        	(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Does nothing when no Handler exists yet. Otherwise it shows the message at the top of the
	 * screen with no dimming, notifies listeners and stops the service.
	 */
	public void close(final String aErrorMessage) {
		Log.i("AppService", "close:" + aErrorMessage);
		if (_handler != null) {
			_handler.post(new Runnable() {
				public void run() {
					Resources resource = getResources();
					int resource_id = resource.getIdentifier("NewDialog", "style", getPackageName());
					ServiceDisableDialog.setStyle(resource_id);
					ServiceDisableDialog dialog = new ServiceDisableDialog(AppService.this);
					dialog.setMessage(aErrorMessage);
					// TYPE_SYSTEM_ALERT lets a service with no activity window show the dialog
					// above other apps, which needs the system alert window permission.
					dialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					Window window = dialog.getWindow();
				    WindowManager.LayoutParams wlp = window.getAttributes();
				    wlp.gravity = Gravity.TOP;
				    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				    // Converts 102 density-independent pixels to pixels for the current display.
				    wlp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102, getResources().getDisplayMetrics());
				    window.setAttributes(wlp);
				    dialog.setApplication(getApplication());
					dialog.show();
					notifyClosed();
					stopSelf();
				}
			});
		}
	}
	
	/**
	 * Stops the timer, deletes the licence file and the database file, shows the disabled message
	 * and notifies listeners. Unlike close, it leaves the service running. Each deletion has its
	 * own try block, so a failure in one does not skip the other.
	 */
	public void disable() {
		_handler.post(new Runnable() {
			public void run() {
				stopLifeService();
				try {
					File internal_storage = getFilesDir();
					File license_file = new File(internal_storage, "streams.cps");
					if (license_file.exists()) {
						license_file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					AppDatabase db = new AppDatabase(AppService.this);
					String db_path = db.getDatabasePath();
					DebugLogger.println(TAG, "db path:" + db_path);
					// The database is closed before its file is deleted.
					db.close();
					File db_file = new File(db_path);
					if (db_file.exists()) {
						db_file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace(); 
				}
				Resources resource = getResources();
				int resource_id = resource.getIdentifier("NewDialog", "style", getPackageName());
				ServiceDisableDialog.setStyle(resource_id);
				ServiceDisableDialog dialog = new ServiceDisableDialog(AppService.this);
				resource_id = resource.getIdentifier("app_disabled_message", "string", getPackageName());
				dialog.setMessage( getString(resource_id) );
				dialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				Window window = dialog.getWindow();
			    WindowManager.LayoutParams wlp = window.getAttributes();
			    wlp.gravity = Gravity.TOP;
			    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			    wlp.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102, getResources().getDisplayMetrics());
			    window.setAttributes(wlp);
			    dialog.setApplication(getApplication());
				dialog.show();
				notifyDisabled();
			}
		});
	}
	
	/**
	 * Centred variant with no offset; it neither notifies listeners nor stops the service.
	 */
	public void showDisableMessage(final String aMessage) {
		_handler.post(new Runnable() {
			public void run() {
				Resources resource = getResources();
				int resource_id = resource.getIdentifier("NewDialog", "style", getPackageName());
				ServiceDisableDialog.setStyle(resource_id);
				ServiceDisableDialog dialog = new ServiceDisableDialog(AppService.this);
				dialog.setMessage( aMessage );
				dialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				Window window = dialog.getWindow();
			    WindowManager.LayoutParams wlp = window.getAttributes();
			    wlp.gravity = Gravity.CENTER;
			    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			    window.setAttributes(wlp);
			    dialog.setApplication(getApplication());
				dialog.show();
			}
		});
	}
	
	public void showMessage(final String aMessage) {
		_handler.post(new Runnable() {
			public void run() {
				GCMDialog dialog = new GCMDialog(AppService.this);
				dialog.setMessage( aMessage );
				dialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				Window window = dialog.getWindow();
			    WindowManager.LayoutParams wlp = window.getAttributes();
			    wlp.gravity = Gravity.CENTER;
			    wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			    window.setAttributes(wlp);
			    dialog.setApplication(getApplication());
				dialog.show();
			}
		});
	}
	
	/**
	 * The set ignores a listener that is already registered.
	 */
	public void registerListsner(AppServiceListener aListener) {
		synchronized(_listeners) {
			_listeners.add(aListener);
		}
	}
	
	public void unregisterListsner(AppServiceListener aListener) {
		synchronized(_listeners) {
			_listeners.remove(aListener);
		}
	}
	
	/**
	 * Runs on the Handler thread from disable, calling each listener while holding the set's lock.
	 */
	void notifyDisabled() {
		synchronized(_listeners) {
			Iterator<AppServiceListener> iter = _listeners.iterator();
			while (iter.hasNext()) {
				AppServiceListener listener = iter.next();
				listener.onServiceReceivedDisabled();
			}
		}
	}
	
	void notifyClosed() {
		synchronized(_listeners) {
			Iterator<AppServiceListener> iter = _listeners.iterator();
			while (iter.hasNext()) {
				AppServiceListener listener = iter.next();
				listener.onServiceReceivedClosed();
			}
		}
	}
	
	/**
	 * Looks at the single top task and returns true only when its top activity belongs to another
	 * package; an empty task list gives false.
	 */
	public boolean isApplicationSentToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(this.getPackageName())) {
                return true;
            }
        }
        return false;
	}
	
	public String getCorpId() {
		return _corp_id;
	}
	
	/**
	 * Re-entry guard for appRequest; read and written only inside synchronized(this).
	 */
	boolean _app_request_running = false;
	/**
	 * isNull is true both for a missing key and for JSON null, so only requests carrying a
	 * non-null user_session go through HttpSessionSync; either way the attachments come from
	 * getFiles.
	 */
	private JSONObject executeRequest(AppRequestLog aRequest) {
		Log.i("AppService", "execute request:" + aRequest.getRequestId() );
		JSONObject request_json = aRequest.getRequest();
		JSONObject execute_result = null;
		if (request_json.isNull("user_session")) {
			HttpSync service = new HttpSync(this);
			execute_result = service.execute(aRequest.serviceUrl, request_json, aRequest.getFiles());
		} else {
			HttpSessionSync service = new HttpSessionSync(this);
			execute_result = service.execute(aRequest.serviceUrl, request_json, aRequest.getFiles());
		}
		return execute_result;
	}
	
	/**
	 * Sends every stored request in one pass. A second call while a pass is running, from any
	 * thread, returns at once. Requests that neither succeed nor hit a dropping error are saved as
	 * failed and are sent again on the next pass.
	 */
	public void appRequest() {
		synchronized(this) {
			if (_app_request_running) {
				return;
			}
			_app_request_running = true;
		}
		AppRequestTable app_request_table = new AppRequestTable(this);
		AppRequestLog[] request_list = app_request_table.loadAllAppRequest(this);
		for (AppRequestLog request : request_list) {
			request.sendRequest = AppConfig.now();
			JSONObject execute_result = executeRequest(request);
			boolean result = false;
			int error_code = 0;
			// Both values start as defaults and are read in order. {"result":true} yields result
			// true, then getInt throws, so the request still counts as a success. A missing
			// "result" leaves false and error code 0, which is the retry branch.
			try {
				result = execute_result.getBoolean("result");
				error_code = execute_result.getInt("error_code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (result) {
				onAppRequestSucceed(request, execute_result);
				request.requestStatus = AppRequestLog.REQUEST_STATUS_SUCCEED;
				// On success the request folder, its table row and its status are all cleared,
				// then listeners are told the id has left the queue.
				request.clear();
				app_request_table.deleteAppRequestLog(request.getRequestId());
				AppNotificationCenter.getInstance().postNotification(AppRequestLog.Notification, request.getRequestId());
			} else if (error_code == 5001 || error_code == 5002 || error_code == 9) {
				// these errors drop the request instead of keeping it for a retry
				onAppRequestFailed(request, execute_result);
				app_request_table.deleteAppRequestLog(request.getRequestId());
				AppNotificationCenter.getInstance().postNotification(AppRequestLog.Notification, request.getRequestId());
			} else {
				// The request folder is kept, so its JSON and attachments are still there for the
				// next pass.
				request.requestStatus = AppRequestLog.REQUEST_STATUS_FAILED;
				request.lastUpdatedDate = AppConfig.now();
				app_request_table.saveAppRequestLog(request);
			}
		}
		app_request_table.close();
		synchronized(this) {
			_app_request_running = false;
		}
	}
	
	private void onAppRequestSucceed(AppRequestLog aRequest, JSONObject aResult) {
		
	}
	
	private void onAppRequestFailed(AppRequestLog aRequest, JSONObject aResult) {
		
	}
	
	/**
	 * True when either the network provider or the GPS provider is enabled.
	 */
	public boolean isLocationAvailable() {
		LocationManager loc_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean network_enabled = loc_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gps_enabled = loc_manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return network_enabled || gps_enabled;
	}
	
	/**
	 * Called once from onCreate; calling it again would add a second copy of each task.
	 */
	void initialTasks() {
		_life_task.add(new PollingTask());
		_life_task.add(new AckTask());
		_life_task.add(new AppDataSyncTask());
		_life_task.add(new AppRequestLogTask());
	}
	
	@SuppressLint("Wakelock")
	public void sendNotification(String message_title, int message_type, String aMessageUuid) {
		NotificationManager notification_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	Resources resource = getResources();
		int resource_id = resource.getIdentifier("app_icon", "drawable", getPackageName());
		Notification notification = new Notification(resource_id, message_title, System.currentTimeMillis());
		notification.defaults |= Notification.DEFAULT_SOUND;
		Uri sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notification.sound = sound_uri;
		Intent firstIntent = new Intent(this, CILaunch.class);
		Intent target = null;
		if ( message_type == 1 ) {
			target = new Intent(this, CILaunch.class);
		}
		// The array is built in every case but used only when target is non-null.
		Intent[] notificationIntent = new Intent[] {firstIntent, target};
		PendingIntent contentIntent;
		if (target == null) {
			contentIntent = PendingIntent.getActivity(this, 0, firstIntent, 0);
		} else {
			contentIntent = PendingIntent.getActivities(this, 0, notificationIntent, 0);
		}
		notification.setLatestEventInfo(this, getString(getApplicationInfo().labelRes), message_title, contentIntent);
		notification_manager.notify(1, notification);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		@SuppressWarnings("deprecation")
		PowerManager.WakeLock wl = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG" );
		wl.acquire(15000);
	}
	
	/**
	 * Each NetworkConnected notification restarts the timer, so the life tasks run at once after
	 * reconnecting.
	 */
	AppNotification _network_connected_notification = new AppNotification() {
		public void onNotification(Object aBindObject) {
			startLifeService(true);
		}
	};
	
	/**
	 * Stores the token only; unlike GCMRegister it neither raises the update flag nor pushes the
	 * profile.
	 */
	public void setDeviceToken( String device_token ) {
		DebugLogger.println(TAG, "registrationId:" + device_token);
		_device_token = device_token;
	}
	
}
