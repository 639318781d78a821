/*
 * Base for activities that must react when the modem stops being reachable. While resumed, and
 * unless a subclass has called unregisterBroadcastReceiver, it binds to MitEService and listens
 * for local MODEM_REACHABLE broadcasts through a ModemReachableBroadcastReceiver that calls back
 * onModemReachable. A false report is posted to InternalHandler, which calls
 * handleModemNotReachable. By default that shows an error dialog whose OK button opens
 * getErrorDialogIntent and finishes this activity. onCreate must run before any dialog call,
 * because the dialog is built there.
 */
package com.valnovia.mite.android.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.app.MitEService;
import com.valnovia.mite.android.app.support.LocalMitEServiceBinder;
import com.valnovia.mite.android.app.support.ModemReachableBroadcastReceiver;
import com.valnovia.mite.android.app.support.OnModemReachableListener;

/**
 * This is a class that can be inherited by any activity that needs to communicate with the Modem. 
 */
public abstract class ModemActivity extends MitEActivity implements OnModemReachableListener {

   /**
    * Message code that InternalHandler turns into a handleModemNotReachable call.
    */
   static final int MESSAGE_MODEM_NOT_REACHABLE = 1;
   
   Dialog                     mDialog;
   InternalHandler            mHandler = new InternalHandler(this);   
   MitEService                mService;
   InternalServiceConnection  mServiceConnection;
   ModemReachableBroadcastReceiver mReceiver;
   
   /**
    * When true, onResume and onPause bind and register, then unbind and unregister, on their own;
    * unregisterBroadcastReceiver sets it false and registerBroadcastReceiver sets it true again.
    */
   boolean                    mRegisterReceiver;

   public ModemActivity() {
      // One receiver is built per activity and reused on every resume; it reports back through
      // onModemReachable.
      mReceiver = new ModemReachableBroadcastReceiver(this);
      mRegisterReceiver = true;      
   }
   
   Dialog createErrorDialog() {
      // The target intent is read once, when onCreate builds the dialog, so later changes to what
      // getErrorDialogIntent returns are not seen by this dialog.
      final Intent aIntent = getErrorDialogIntent();
      return E.func.newAlertDialogBuilder(this)
            .setMessage(R.string.textConnectionError)
            .setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            startActivity(aIntent);
            finish();
         }         
      }).create();
   }
   
   /**
    * Hook for subclasses; it runs from onResume or from InternalHandler.
    */
   protected void handleModemNotReachable() {
      showErrorDialog();
   }
   
   protected Intent getErrorDialogIntent() {
      Intent aIntent = new Intent(this, MainActivity.class);
      // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
      // finished and the user returns to that instance.
      aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      return aIntent;
   }

   void internalRegisterBroadcastReceiver() {
      // A fresh connection is made on every register; the unregister path nulls it once unbound.
      mServiceConnection = new InternalServiceConnection(this);
      bindService(new Intent(this, MitEService.class), mServiceConnection, BIND_AUTO_CREATE);
      LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, 
            new IntentFilter("com.valnovia.mite.android.intent.action.MODEM_REACHABLE"));
   }

   void internalUnregisterBroadcastReceiver() {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
      // The null check stops a second unbindService on a connection that is no longer bound.
      if (mServiceConnection != null) {
         unbindService(mServiceConnection);
         mServiceConnection = null;
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);      
      // showErrorDialog and onDestroy both use mDialog without a null check, so it must exist from
      // here on.
      mDialog = createErrorDialog();
   }

   public void onModemReachable(boolean pModemReachable) {
      if (!pModemReachable) {
         // The call is posted through mHandler rather than made inside the receiver callback; a
         // true report is ignored, so a dialog already on screen stays up.
         mHandler.sendEmptyMessage(MESSAGE_MODEM_NOT_REACHABLE);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Skipped when a subclass has taken manual control, so a pair it already unregistered is not
      // unregistered twice.
      if (mRegisterReceiver) {
         internalUnregisterBroadcastReceiver();
      }      
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (mRegisterReceiver) {
         internalRegisterBroadcastReceiver();
         // The current state is checked directly, because broadcasts sent while the activity was
         // paused were not received.
         if (!MitEApplication.getInstance().isModemReachable()) {
            handleModemNotReachable();
         }
      }
   }
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Closes the window with its activity; a recreated one shows its own dialog on resume.
      if (mDialog.isShowing()) {
         mDialog.dismiss();
      }
   }

   protected void showErrorDialog() {
      // Guards against stacking the same dialog when several not-reachable messages arrive.
      if (!mDialog.isShowing()) {
         mDialog.show();
      }
   }
   
   protected void registerBroadcastReceiver() {
      mRegisterReceiver = true;
      internalRegisterBroadcastReceiver();
   }
   
   protected void unregisterBroadcastReceiver() {
      mRegisterReceiver = false;
      internalUnregisterBroadcastReceiver();
   }

   static class InternalHandler extends Handler {

      ModemActivity mActivity;

      InternalHandler(ModemActivity pActivity) {
         mActivity = pActivity;
      }

      @Override
      public void handleMessage(Message pMessage) {
         ModemActivity aActivity = mActivity;
         switch (pMessage.what) {
         case MESSAGE_MODEM_NOT_REACHABLE: aActivity.handleModemNotReachable(); break;
         default: break;
         }         
      }

   }
   
   static class InternalServiceConnection implements ServiceConnection {

      ModemActivity mActivity;
      
      InternalServiceConnection(ModemActivity pActivity) {
         mActivity = pActivity;
      }
      
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         // Assumes MitEService returns a LocalMitEServiceBinder; mService stays null until this
         // callback runs.
         mActivity.mService = ((LocalMitEServiceBinder) service).getService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         // Called when the service connection is lost, so subclasses must expect mService to be
         // null again.
         mActivity.mService = null;
      }

   }
   
}
