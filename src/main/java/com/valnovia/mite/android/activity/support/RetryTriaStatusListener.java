/*
 * Connects the retry cycle to Tria status responses. Binding makes this object the Tria listener
 * and unbinding clears it. Each response goes to the subclass and then through onStatusResponse,
 * which resets the retry count and queues the next refresh.
 */
package com.valnovia.mite.android.activity.support;

import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnTriaStatusListener;
import com.valnovia.mite.android.model.TriaStatus;

/**
 * Extends <code>RetryListener</code> for Tria Status Handler Callbacks
 *
 */
public abstract class RetryTriaStatusListener extends RetryListener
    implements OnTriaStatusListener {

  @Override
  protected void bindListener() {
    ModemManager.listeners.setOnTriaStatusListener(this);
  }

  @Override
  protected void unbindListener() {
    ModemManager.listeners.setOnTriaStatusListener(null);
  }

  protected abstract void handleTriaStatus(TriaStatus status);

  @Override
  public final void onTriaStatus(TriaStatus status) {
    handleTriaStatus(status);

    super.onStatusResponse();
  }

  /**
   * Because this does nothing, scheduled refresh and retry messages send no request from this
   * class.
   */
  @Override
  protected void requestStatus() {
    // do nothing; Tria Status isn't requested
  }
}
