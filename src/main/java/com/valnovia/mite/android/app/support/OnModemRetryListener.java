/*
 * Callback run by ModemRetryBroadcastReceiver each time a modem-retry broadcast arrives.
 */
package com.valnovia.mite.android.app.support;

public interface OnModemRetryListener {
    void onModemRetry();
}
