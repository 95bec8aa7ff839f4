/*
 * Reacts to connectivity broadcasts by asking ConnectivityManager for the active network and
 * posting an OnNetworkChangeEvent on the EventBus. The event carries true only when an active
 * network exists and is connected.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;

/** Posts the connectivity after each CONNECTIVITY_ACTION broadcast. */
public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which is reported as disconnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        EventBus.getInstance().post(new OnNetworkChangeEvent(info != null && info.isConnected()));
    }
}
