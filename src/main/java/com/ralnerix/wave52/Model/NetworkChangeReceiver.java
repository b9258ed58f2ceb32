/*
 * Broadcast receiver that asks Util.isConnectingToInternet on each broadcast and, only when it
 * returns true, sets the static flag and sends a local "networkConnection" broadcast to listeners
 * in this process.
 */
package com.ralnerix.wave52.Model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Custom Broadcaster Receiver to check if internet connection is available or not
 */

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so all receiver instances share it; it is set true on a connected broadcast and
     * never reset to false here.
     */
    public static boolean firstConnect = false;

    @Override
    public void onReceive(Context context, Intent arg) {

        Boolean status = Util.isConnectingToInternet(context);
        if (status == true) {
            firstConnect = true;
            Log.e(getClass().getSimpleName(), "connected " + firstConnect);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("networkConnection"));
        }

    }
}
