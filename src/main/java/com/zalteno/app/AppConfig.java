/*
 * Gathers the app's fixed settings: its name, storage, logging and polling, the licence file name,
 * push and web-service script names, and the time zone. now() formats the current time through one
 * shared formatter that getDefaultDateFormatter creates on first use with the GMT+8 zone.
 * getStreamsServiceUrl reads server details from the licence via StreamsLicense and joins host,
 * optional port and a script name into an https service address. It returns null when no licence
 * can be read.
 */
package com.zalteno.app;

import android.content.Context;

import com.zalteno.cps.StreamsLicense;
import com.zalteno.util.DebugLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class AppConfig
{
	// --------------------------------------------------------------------------------------------
	// Application Name
	// --------------------------------------------------------------------------------------------
	public static final String APP_NAME = "CI Mobile";
	
	// --------------------------------------------------------------------------------------------
	// Loading Video
	// --------------------------------------------------------------------------------------------
	public static final int LOADING_VIDEO_APP_LAUNCHER = 0;
	public static final int LOADING_VIDEO_BOOKING_COMPLATED = 1;
	
	// --------------------------------------------------------------------------------------------
	// Application Database
	// --------------------------------------------------------------------------------------------
	public static final String STORAGE_DATA_ROOT = "cimobile";
	public static final boolean STORAGE_INTERNAL = false;
	/**
	 * 1024*1024*1024 is 1,073,741,824 bytes; it is computed in int arithmetic, which stays below
	 * the int limit of 2,147,483,647, and only then widened to long, so doubling this expression
	 * would overflow before widening.
	 */
	public static final long APP_STORAGE_LIMIT = 1024*1024*1024;			// 1G Bytes
	public static final String APP_DATABASE = "cimobile.db";
	
	// --------------------------------------------------------------------------------------------
	// Application Logfile
	// --------------------------------------------------------------------------------------------
	public static final boolean LOG_ENABLE = true;
	/**
	 * Not final, so it can be changed at run time; chosen once at class load as 5*1000 = 5,000
	 * when DebugLogger.ENABLE is true, otherwise 2*60*1000 = 120,000.
	 */
	public static int POLLING_TIMER_VALUE = (DebugLogger.ENABLE) ? 5*1000 : 2*60*1000;
	
	// --------------------------------------------------------------------------------------------
	// Application Service Lifecycle 
	// --------------------------------------------------------------------------------------------
	public static final boolean APP_SERVICE_LIFECYCLE_ENABLE = true;
	
	// --------------------------------------------------------------------------------------------
	// Application License File
	// --------------------------------------------------------------------------------------------
	public static final String LICNESE_FILE = "streams.cps";
	
	// --------------------------------------------------------------------------------------------
	//	Upload Service Log
	// --------------------------------------------------------------------------------------------
	public static final boolean SERVICE_LOG_ENABLE = true;
	public static final String SERVICE_LOG_URL = "service_log.php";

	// --------------------------------------------------------------------------------------------
	//	Others Server Configuration 
	// --------------------------------------------------------------------------------------------
	public static final int PROGRESS_TIMEOUT = 10*1000;
	public static final double DEFAULT_LATITUDE = 0.0;
	public static final double DEFAULT_LONGITUDE = 0.0;

	// --------------------------------------------------------------------------------------------
	//	PUSH Notification Configuration
	// --------------------------------------------------------------------------------------------
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * These and the following *_URL constants hold only a script file name; getStreamsServiceUrl
	 * turns a name of that kind into a full https address under /service/cimobile/.
	 */
	public static final String LOGIN_URL = "member_login.php";
	public static final String REGISTER_URL = "member_register.php";
	public static final String UPDATE_URL = "member_update.php";

	// --------------------------------------------------------------------------------------------
	//	CI Mobile WebService URLs 
	// --------------------------------------------------------------------------------------------
	public static final String APP_SETUP_URL = "app_setup.php";
	public static final String APP_DATASYNC_URL = "app_datasync.php";

	public static final String SERVICE_CATEGORY_URL = "service_category.php";
	public static final String SERVICE_TYPE_URL = "service_type.php";
	public static final String BRANCH_CATEGORY_URL = "branch_category.php";
	public static final String BRANCH_OFFICE_URL = "branch_office.php";

	public static final String TOUR_CATEGORY_URL = "tour_category.php";
	public static final String TOUR_PACKAGE_URL = "tour_package.php";
	public static final String NEWS_URL = "news.php";
	public static final String PROMOTION_RULE_URL = "promotion_rule.php";
	public static final String FLIGHT_NOTIFICATION_URL = "flight_notification.php";
	public static final String FLIGHT_SUBSCRIBER_URL = "flight_subscriber.php";

	public static final String PAGE_INFO_URL = "page_info.php";
	public static final String POLLING_URL = "message_polling.php";
	public static final String ACK_URL = "message_ack.php";
	
	/**
	 * GMT+8 is a fixed offset eight hours ahead of UTC with no daylight-saving changes, so
	 * formatted times keep the same offset all year.
	 */
	public static final String TIME_ZONE = "GMT+8";
    private static final String TAG = AppConfig.class.getSimpleName();
    
    /**
     * Created lazily by getDefaultDateFormatter and then shared by every caller, including now().
     */
    static SimpleDateFormat _default_date_formatter = null;

	public static String now()
	{
		// The result is in GMT+8 whatever the device zone: an instant of 23:30:00 UTC prints as
		// the next day at 07:30:00.
		SimpleDateFormat df = AppConfig.getDefaultDateFormatter();
    	String now = df.format(new Date());
    	
    	return now;
	}
	
	public static SimpleDateFormat getDefaultDateFormatter()
	{
		// The formatter is built only once; a caller that changes the returned object's pattern or
		// zone changes it for every later caller, including now().
		if (_default_date_formatter == null) {
			_default_date_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			_default_date_formatter.setTimeZone(TimeZone.getTimeZone(AppConfig.TIME_ZONE));
		}
		
		return _default_date_formatter;
	}
	
    public static String getStreamsServiceUrl(Context aContext, String aServiceName)
    {
    	// Server Information: IP, Port
        Map<String, String> license = StreamsLicense.readLicense(aContext);
        // Without a licence there is no platform server: HttpSync refuses a null URL.
        if (license == null) {
            return null;
        }
        String server_ip = license.get("server_ip");
        String server_port = license.get("server_port");
        String server_domain = license.get("server_domain");
        // A non-empty server_domain wins over server_ip; an empty or missing domain falls back to
        // the IP.
        String url = (server_domain != null && server_domain.length() > 0) ? server_domain : server_ip;
        
		// The port is appended only when present and non-empty; otherwise the https default port
		// 443 applies.
		if (server_port != null && server_port.length() > 0) {
			url += ":" + server_port;
		}
		
		// For example, an empty domain, server_ip host, server_port 8443 and service news.php give
		// host:8443/service/cimobile/news.php after the https scheme.
		return String.format("https://%s/service/cimobile/%s", url, aServiceName);
    }
}
