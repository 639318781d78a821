/*
 * Shows a modem connection icon, plus a status text on demand, in a layout supplied by the
 * subclass. While resumed, it binds to MitEService and listens for local MODEM_REACHABLE and
 * MODEM_RETRY broadcasts. onModemReachable and onModemRetry post messages to InternalHandler,
 * which swaps the icon: a green check when a connected MAC is known, a red exclamation when it is
 * not, and a yellow retry icon on retry. Tapping the icon shows the MAC, or a not-connected text,
 * for three seconds. Subclasses must return their views from the abstract getters after the
 * content view is set.
 */
package com.valnovia.mite.android.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.app.MitEService;

/**
 * This is a class that can be inherited by any activity that needs to know if the user is connected to a Modem. 
 * The class assumes the content layout for the activity ({@link #getContentView()}) contains a {@link TextView} and 
 * {@link ImageView} that are returned by {@link #getTextModemStatus()} {@link #getImageModemStatus()}. Upon click of
 * {@link #getImageModemStatus()} it shows {@link #getTextModemStatus()} for a few seconds so the user knows the 
 * actual connected mac address. 
 */
public abstract class ModemReachableActivity extends MitEActivity {
   
   static final int MESSAGE_HIDE_MODEM_STATUS_TEXT = 2;
   static final int MESSAGE_SHOW_MODEM_RETRY = 3;
   /**
    * The three codes are the message types InternalHandler acts on; any other code is ignored.
    */
   static final int MESSAGE_SHOW_MODEM_STATUS = 1;
   
   InternalHandler            mHandler = new InternalHandler(this);
   ImageView                  mImageModemStatus;
   InternalServiceConnection  mServiceConnection;
   MitEApplication            mApplication;
   TextView                   mTextModemStatus; 
   
   protected ModemReachableActivity() { 
      super();
   }

   protected ModemReachableActivity(boolean pDisplayActionHome) {
      super(pDisplayActionHome);
   }
   
   protected abstract int getContentView();
   
   protected abstract ImageView getImageModemStatus();
   
   protected abstract TextView getTextModemStatus();
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must come before the view getters, which are expected to find their views in this layout.
      setContentView(getContentView());

      mApplication = MitEApplication.getInstance();
      mImageModemStatus = getImageModemStatus();
      mImageModemStatus.setClickable(true);
      mImageModemStatus.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            if (mApplication.isModemReachable()) {
               String aMac = MitEApplication.getInstance().getConnectedMac();
               // The text names the MAC through the E.constants format string.
               mTextModemStatus.setText(String.format(E.constants.connected_to_modem_format, aMac));
            } else {
               mTextModemStatus.setText(R.string.textModemStatus_notConnected);
            }
            mTextModemStatus.setVisibility(View.VISIBLE);
            // Hides the text after 3000 ms; if the icon is tapped again within that time, the
            // earlier queued hide still fires first and may hide the text early.
            mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_MODEM_STATUS_TEXT, 3000);
         }            
      });
      // Assigned after the listener is set, which is fine because a click cannot arrive before
      // onCreate returns.
      mTextModemStatus = getTextModemStatus();
   }
   
   public void onModemReachable(boolean pModemReachable) {
      super.onModemReachable(pModemReachable);
      Message aMessage = Message.obtain(mHandler, MESSAGE_SHOW_MODEM_STATUS);
      // arg1 carries 1 or 0, but the handler picks the icon from the connected MAC, not from this
      // value.
      aMessage.arg1 = (pModemReachable ? 1 : 0);
      mHandler.sendMessage(aMessage);
   }

   public void onModemRetry() {
      super.onModemRetry();
      mHandler.sendEmptyMessage(MESSAGE_SHOW_MODEM_RETRY);
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      LocalBroadcastManager.getInstance(this).unregisterReceiver(mReachableReceiver);
      LocalBroadcastManager.getInstance(this).unregisterReceiver(mRetryReceiver);
      // The null check keeps unbindService from running on a connection that is already released.
      if (mServiceConnection != null) {
         unbindService(mServiceConnection);
         mServiceConnection = null;
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // A new connection is bound on each resume and released in onPause, so the service is bound
      // only while the activity is in the foreground.
      mServiceConnection = new InternalServiceConnection();      
      bindService(new Intent(this, MitEService.class), mServiceConnection, BIND_AUTO_CREATE);
      LocalBroadcastManager.getInstance(this).registerReceiver(mReachableReceiver, 
            new IntentFilter("com.valnovia.mite.android.intent.action.MODEM_REACHABLE"));
      LocalBroadcastManager.getInstance(this).registerReceiver(mRetryReceiver, 
            new IntentFilter("com.valnovia.mite.android.intent.action.MODEM_RETRY"));
      // Sets the first icon at resume from the application state: green when reachable and yellow
      // otherwise, never red; later broadcasts refine it.
      mImageModemStatus.setImageResource(MitEApplication.getInstance().isModemReachable() ? 
            R.drawable.green_check_small : R.drawable.yellow_retry_small);      
   }
   
   static class InternalHandler extends Handler {
      
      ModemReachableActivity mActivity;

      InternalHandler(ModemReachableActivity pActivity) {
         mActivity = pActivity;
      }

      @Override
      public void handleMessage(Message pMessage) {
         ModemReachableActivity aActivity = mActivity;
         switch (pMessage.what) {
         case MESSAGE_HIDE_MODEM_STATUS_TEXT:
            aActivity.mTextModemStatus.setVisibility(View.INVISIBLE);
            break;
         case MESSAGE_SHOW_MODEM_STATUS:
            String aMac = MitEApplication.getInstance().getConnectedMac();
            // Blank counts as not connected; for example, a MAC of "  " trims to length 0 and
            // gives the red icon.
            aActivity.mImageModemStatus.setImageResource(aMac != null && aMac.trim().length() > 0 ? R.drawable.green_check_small : R.drawable.red_exclamation_small);
            break;
         case MESSAGE_SHOW_MODEM_RETRY:
            aActivity.mImageModemStatus.setImageResource(R.drawable.yellow_retry_small); 
            break;
         default: break;
         }         
      }

   }

   /**
    * Both callbacks are empty; binding with BIND_AUTO_CREATE still keeps MitEService created while
    * the activity is resumed.
    */
   static class InternalServiceConnection implements ServiceConnection {
      
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
      }

   }
   
}
