/*
 * Keeps one connection-error dialog in step with a flag held on MitEApplication, so the error
 * stays pending as the user moves between these activities. While resumed, the activity is
 * ModemManager's basic-status listener. onPageNotLoaded posts the dialog to the UI thread and sets
 * the flag. onResume shows the dialog again while the flag is set, and the OK button dismisses it
 * and clears the flag. onPause closes only the window, so the next resumed activity shows it
 * again.
 */
package com.valnovia.mite.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemBasicStatusListener;

/**
 * A {@link BasicInfoActivity} that registers with {@link ModemManager} for basic modem status 
 * and shows a connection error dialog when a page could not be loaded. 
 */
public abstract class ModemBasicStatusActivity extends BasicInfoActivity implements 
OnModemBasicStatusListener {

   MitEApplication  mApplication;
   Dialog           mConnectionErrorDialog;
   
   protected MitEApplication getMitEApplication() {
      return mApplication;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mApplication = MitEApplication.getInstance();
      mConnectionErrorDialog = createConnectionErrorDialog();
   }

   /**
    * Callers may be off the UI thread, so the dialog work is posted to it.
    */
   public void onPageNotLoaded() {
      runOnUiThread(new Runnable() {        
         public void run() {
            showConnectionErrorDialog();
         }
      });
   }

   @Override
   protected void onPause() {
      super.onPause();      
      // Clearing the listener on pause means reports that arrive while paused reach no one, or
      // reach the activity that resumes next.
      ModemManager.listeners.setOnModemBasicStatusListener(null);
      // Only the window is closed here; the application flag stays set so the error is shown again
      // on resume.
      if (mConnectionErrorDialog.isShowing()) {
         mConnectionErrorDialog.dismiss();
      }
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      ModemManager.listeners.setOnModemBasicStatusListener(this);
      // Shows the dialog again if an earlier activity left the error pending.
      internalShowConnectionErrorDialog();
   }

   Dialog createConnectionErrorDialog() {
      return E.func.newAlertDialogBuilder(this)
            .setMessage(R.string.textConnectionError)
            .setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            dismissConnectionErrorDialog();
         }         
      }).create();
   }
   
   void dismissConnectionErrorDialog() {
      if (mConnectionErrorDialog.isShowing()) {
         mConnectionErrorDialog.dismiss();
      }
      // Clearing the shared flag is what stops later activities from showing the dialog again.
      mApplication.setConnectionErrorDialogShowing(false);      
   }

   boolean internalShowConnectionErrorDialog() {
      if (mApplication.isConnectionErrorDialogShowing()) {
         showConnectionErrorDialog();
         return true;
      }
      return false;
   }
   
   void showConnectionErrorDialog() {
      if (!mConnectionErrorDialog.isShowing()) {
         mConnectionErrorDialog.show();
      }
      mApplication.setConnectionErrorDialogShowing(true);
   }

   /**
    * Empty default; subclasses override it to request status.
    */
   protected void requestModemBasicStatus() {
   }
   
}
