/*
 * Turns each broadcast it receives into an app-wide notification: it checks whether any usable
 * network is up and posts NetworkConnected or NetworkDisconnected through AppNotificationCenter.
 */
package com.zalteno.cps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalteno.app.AppNotificationCenter;

public class NetworkStateReceiver extends BroadcastReceiver {
    public static final String NETWORK_CONNECTED_NOTIFICATION = "NetworkConnected";
    public static final String NETWORK_DICCONNECTED_NOTIFICATION = "NetworkDisconnected";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The posted name depends only on the state at this moment, so repeated broadcasts post
        // the same notification again.
        if( isNetworkAvailable(context) == true ) {
            Log.i("Network", "connected");
            AppNotificationCenter.getInstance().postNotification(NETWORK_CONNECTED_NOTIFICATION);
        }
        else {
            Log.i("Network", "disconnected");
            AppNotificationCenter.getInstance().postNotification(NETWORK_DICCONNECTED_NOTIFICATION);
        }
    }

    /**
     * True as soon as one Wi-Fi, mobile, Bluetooth, Ethernet or WiMAX network is both connected
     * and available; other network types are ignored, and a null list from getAllNetworkInfo gives
     * false.
     */
    public boolean isNetworkAvailable(Context aContext) {
        boolean result = false;

        ConnectivityManager connMgr = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network the system reports is checked, not just the active one.
        NetworkInfo[] infoAvailableNetworks = connMgr.getAllNetworkInfo();

        if (infoAvailableNetworks != null) {

            for( NetworkInfo ni : infoAvailableNetworks ) {

                if( ni.getType() == ConnectivityManager.TYPE_WIFI ||
                 ni.getType() == ConnectivityManager.TYPE_MOBILE ||
                 ni.getType() == ConnectivityManager.TYPE_BLUETOOTH ||
                 ni.getType() == ConnectivityManager.TYPE_ETHERNET ||
                 ni.getType() == ConnectivityManager.TYPE_WIMAX
                    ) {

                    if(ni.isConnected() == true) {
                        if(ni.isAvailable() == true) {
                            result = true;
                            break;
                        }
                    }
                }
            }

        }

        return result;
    }

}
