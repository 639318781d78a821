/*
 * Connects the retry cycle to IFL status responses. Binding makes this object the IFL listener and
 * unbinding clears it. Each response is handed to the subclass first, then the retry count is
 * reset and the next refresh is scheduled.
 */
package com.valnovia.mite.android.activity.support;

import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemIflStatusListener;
import com.valnovia.mite.android.model.ModemIflStatus;

public abstract class RetryModemIflStatusListener extends RetryListener
    implements OnModemIflStatusListener {

  @Override
  protected void bindListener() {
    ModemManager.listeners.setOnModemIflStatusListener(this);
  }

  @Override
  protected void unbindListener() {
    ModemManager.listeners.setOnModemIflStatusListener(null);
  }

  protected abstract void handleModemIflStatus(ModemIflStatus status);

  @Override
  public final void onModemIflStatus(ModemIflStatus status) {
    // The subclass sees the status before the retry count is reset and the refresh is queued.
    handleModemIflStatus(status);

    super.onStatusResponse();
  }

  @Override
  protected void requestStatus() {
    // do nothing; IFL Status isn't requested
  }
}
