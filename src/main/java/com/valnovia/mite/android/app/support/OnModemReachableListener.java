/*
 * Callback for ModemReachableBroadcastReceiver, which passes whether the modem is reachable.
 */
package com.valnovia.mite.android.app.support;

public interface OnModemReachableListener {
    void onModemReachable(boolean reachable);
}
