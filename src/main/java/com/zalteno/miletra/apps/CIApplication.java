/*
 * Application subclass whose onCreate runs the Callback hook before the superclass, then
 * initialises the debug logger with BuildConfig.DEBUG and logs the resulting enable flag.
 */
package com.zalteno.miletra.apps;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.MyApplication;
import com.zalteno.util.DebugLogger;

public class CIApplication extends MyApplication {

    public static final String TAG = CIApplication.class.getSimpleName();

    @Override
    public void onCreate() {

        Callback.onCreate(this);

        super.onCreate();
        DebugLogger.init(BuildConfig.DEBUG);
        com.miletra.cimobile.utils.DebugLogger.println(TAG, "com.zalteno.util.DebugLogger: " + DebugLogger.ENABLE);

    }
}
