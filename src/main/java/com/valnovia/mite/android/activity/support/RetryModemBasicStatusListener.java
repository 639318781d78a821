/*
 * Connects the retry cycle to basic-status responses. Binding makes this object the basic-status
 * listener and unbinding clears it. Each response goes to the subclass before onStatusResponse
 * resets the retry count and schedules the next refresh.
 */
package com.valnovia.mite.android.activity.support;

import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemBasicStatusListener;
import com.valnovia.mite.android.model.ModemBasicStatus;

/**
 * Extends <code>RetryListener</code> for Modem Basic Status Handler Callbacks
 *
 */
public abstract class RetryModemBasicStatusListener extends RetryListener
    implements OnModemBasicStatusListener {

  @Override
  protected void bindListener() {
    ModemManager.listeners.setOnModemBasicStatusListener(this);
  }

  @Override
  protected void unbindListener() {
    ModemManager.listeners.setOnModemBasicStatusListener(null);
  }

  protected abstract void handleModemBasicStatus(ModemBasicStatus status);

  @Override
  public final void onModemBasicStatus(ModemBasicStatus status) {
    handleModemBasicStatus(status);

    super.onStatusResponse();
  }

  /**
   * Because this does nothing, scheduled refresh and retry messages send no request from this
   * class.
   */
  @Override
  protected void requestStatus() {
    // do nothing; BasicStatus isn't requested
  }
}
