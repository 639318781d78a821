/*
 * Receives broadcasts and calls the listener's onModemRetry when the action is the modem-retry
 * action; other actions are ignored.
 */
package com.valnovia.mite.android.app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards modem retry broadcasts to an {@link OnModemRetryListener}.
 */
public class ModemRetryBroadcastReceiver extends BroadcastReceiver {
    public static final String MODEM_RETRY_INTENT_ACTION = "com.valnovia.mite.android.intent.action.MODEM_RETRY";

    OnModemRetryListener mListener;

    public ModemRetryBroadcastReceiver(final OnModemRetryListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent carries no extras here; only its action is checked.
        if (MODEM_RETRY_INTENT_ACTION.equals(intent.getAction())) {
            mListener.onModemRetry();
        }
    }
}
