/*
 * Connects push-message broadcasts to the app's background service: an incoming message only wakes
 * AppService, and a static helper asks the messaging service to drop this app's registration.
 */
package com.zalteno.cps;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalteno.util.DebugLogger;

public class GCMReceiver extends BroadcastReceiver {

    /**
     * Sends the C2DM unregister intent; the "app" extra carries a broadcast PendingIntent that
     * identifies the calling package.
     */
    public static void unregisterNotificationId(Context aContext) {

        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.putExtra("app", PendingIntent.getBroadcast(aContext, 0, new Intent(), 0));
        aContext.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        DebugLogger.println("AppService", "Receive GCM Boardcast");

        // Only message deliveries act; the message extras are not forwarded, and AppService is
        // simply started with launch_mode START.
        if( intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") ) {
            Intent service_intent = new Intent(context, AppService.class);
            Bundle service_bundle = new Bundle();
            service_bundle.putString("launch_mode", "START");
            service_intent.putExtras(service_bundle);
            context.startService(service_intent);
        }

    }

}
