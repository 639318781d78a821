/*
 * Receives broadcasts and passes the reachable flag of the modem-reachable action to the listener.
 * It ignores any other action. The listener must be non-null, because onReceive calls it without
 * checking.
 */
package com.valnovia.mite.android.app.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards modem reachable broadcasts to an {@link OnModemReachableListener}.
 */
public class ModemReachableBroadcastReceiver extends BroadcastReceiver {
    public static final String MODEM_REACHABLE_INTENT_ACTION = "com.valnovia.mite.android.intent.action.MODEM_REACHABLE";
    public static final String INTENT_EXTRA_CONNECTED_MODEM = "connectedModem";
    public static final String INTENT_EXTRA_CONNECTED_MAC = "connectedMac";
    public static final String INTENT_EXTRA_REACHABLE = "reachable";


    OnModemReachableListener mListener;

    public ModemReachableBroadcastReceiver(final OnModemReachableListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (MODEM_REACHABLE_INTENT_ACTION.equals(intent.getAction())) {
            // An intent without the reachable extra is reported as unreachable, since the default
            // is false.
            mListener.onModemReachable(intent.getBooleanExtra(INTENT_EXTRA_REACHABLE, false));
        }
    }
}
