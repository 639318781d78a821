/*
 * Runs in the background and listens for modem-reachable callbacks from ModemManager. On each
 * callback it copies the modem info into MitEApplication and broadcasts it inside the process. It
 * then queues a retry check one second later, which broadcasts MODEM_RETRY if the application no
 * longer holds a non-blank MAC. On Android O and later it also runs in the foreground with a
 * low-importance notification. The listener is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.valnovia.mite.android.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.valnovia.mite.android.app.support.LocalMitEServiceBinder;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemReachableListener;
import com.valnovia.mite.android.model.ModemInfo;

import java.util.logging.Logger;

public class MitEService extends Service implements OnModemReachableListener {

    /**
     * These are the Message.what codes for mHandler. handleMessage has a case only for
     * MESSAGE_RETRY.
     */
    static final int MESSAGE_REQUEST = 1;

    static final int MESSAGE_RETRY = 0;
    static final String TAG = MitEService.class.getName();

    /**
     * The same id names the channel in createNotificationChannel and the Notification.Builder in
     * onCreate, so the two must match.
     */
    public static String SERVICE_CHANNEL_ID = "MITeService-notification";


    /**
     * A static nested class holding an explicit service reference, instead of an anonymous Handler
     * with an implicit outer reference.
     */
    static class InternalHandler extends Handler {

        final MitEService mService;

        InternalHandler(MitEService service) {
            mService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_RETRY:
                // Reachability comes from the application's stored MAC, so the retry broadcast
                // goes out only when that MAC has been cleared or blanked since the last reachable
                // event.
                if (!MitEApplication.getInstance().isModemReachable()) {
                    mService.broadcastModemRetry();
                }
                break;
            }
        }
    }

    Handler mHandler = new InternalHandler(this);

    IBinder mBinder = new LocalMitEServiceBinder(this);

    ModemManager mModemManager = ModemManager.getInstance();

    /**
     * Stores the modem info in the application before broadcasting, so receivers that read
     * MitEApplication instead of the extras also see the new values.
     */
    void broadcastModemReachable(ModemInfo modemInfo) {
        MitEApplication.getInstance().setConnectedMac(modemInfo.getMacAddress());
        MitEApplication.getInstance().setConnectedModem(modemInfo.getModem());
        MitEApplication.getInstance().setConnectedModemModel(modemInfo.getModel());
        MitEApplication.getInstance().setConnectedModemStatus(modemInfo.getStatus());

        Intent intent = new Intent("com.valnovia.mite.android.intent.action.MODEM_REACHABLE");
        intent.putExtra("connectedMac", modemInfo.getMacAddress());
        intent.putExtra("connectedModem", modemInfo.getModem());
        intent.putExtra("reachable", true);

        // LocalBroadcastManager delivers only to receivers registered within this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void broadcastModemRetry() {
        Intent intent = new Intent("com.valnovia.mite.android.intent.action.MODEM_RETRY");

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW; //Set the importance level
            NotificationChannel notificationChannel = new NotificationChannel(SERVICE_CHANNEL_ID, "Background Service", importance);
            notificationChannel.setDescription("");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel is created before the notification that uses it. startForeground is required
        // shortly after the application called startForegroundService on these API levels.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Notification notification = new Notification.Builder(this, SERVICE_CHANNEL_ID).build();
            Logger.getLogger("android0").warning("calling startforeground");
            startForeground(1, notification);
        }

        // Registration happens before ModemManager.Init() runs, so any reachable callback raised
        // from Init already finds this listener.
        ModemManager.listeners.registerOnModemReachableListener(this);

        mHandler.sendEmptyMessage(MESSAGE_REQUEST);

        ModemManager.Init();

    }


    @Override
    public void onDestroy() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
          stopForeground(0);
        }

        // Drops any pending retry so the handler cannot broadcast MODEM_RETRY after the service is
        // gone.
        mHandler.removeMessages(MESSAGE_RETRY);
        ModemManager.listeners.unregisterOnModemReachableListener(this);
    }

    @Override
    public void onModemReachable(ModemInfo modemInfo) {
        broadcastModemReachable(modemInfo);
        // Each reachable event queues one more check. Example: an event at time T leads the
        // handler to test the MAC at T+1000 ms and to broadcast MODEM_RETRY only if it is blank by
        // then.
        mHandler.sendEmptyMessageDelayed(MESSAGE_RETRY, 1000);
    }
}
