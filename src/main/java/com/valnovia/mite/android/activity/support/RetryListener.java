package com.valnovia.mite.android.activity.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemPageListener;

/**
 * Base for screens that poll one kind of modem status. It counts failed page loads and gives up
 * through the callback after repeated failures. The handler is built with the no-argument Handler
 * constructor, so it binds to the Looper of the thread that creates this object, and that thread
 * must have one.
 */
public abstract class RetryListener implements OnModemPageListener {
  static final String KEY_STATUS_RETRY_COUNT = "keyStatusRetryCount";
  static final int MESSAGE_REQUEST_STATUS = 0;
  static final int MESSAGE_RETRY = 1;
  RetryListenerCallback mCallback;
  int mCurrentRetryCount;
  ModemManager mModemManager = ModemManager.getInstance();
  Handler mHandler = new InternalHandler(this);

  protected abstract void bindListener();

  /**
   * Runs when a delayed MESSAGE_RETRY fires. With counts 0 to 9 it asks for status again. A call
   * that finds the count at 10 or more, from the eleventh failure in a row on, reports
   * onRetriesFailed instead.
   */
  protected void doRetry() {
    if (mCurrentRetryCount++ >= E.constants.status_retry_count) {
      if (mCallback != null) {
        mCallback.onRetriesFailed();
      }
    } else {
      mHandler.sendEmptyMessage(MESSAGE_REQUEST_STATUS);
    }
  }

  @Override
  public final void onPageNotLoaded() {
    // With no callback set, a retry is always scheduled.
    boolean retry = (mCallback != null) ? mCallback.preInterceptRetry() : true;

    if (retry) {
      // Retries wait 4 seconds, while a successful response polls again after 1 second.
      mHandler.sendEmptyMessageDelayed(MESSAGE_RETRY, E.constants.status_retry_delay);
    }
  }

  public void onPause() {
    // Only pending retries are removed here, before the listener is unbound.
    mHandler.removeMessages(MESSAGE_RETRY);

    unbindListener();
  }

  public void onResume() {
    bindListener();

    // With no callback set, the first status request is always sent.
    boolean doInitialRequest = (mCallback != null) ? mCallback.preInterceptInitialRequest() : true;

    if (doInitialRequest) {
      mHandler.sendEmptyMessage(MESSAGE_REQUEST_STATUS);
    }
  }

  /**
   * Subclasses call this after handling a response. A success clears the failure count and
   * schedules the next request after 1 second.
   */
  protected void onStatusResponse() {
    if (mCallback != null) {
      mCallback.onStatusResponse();
    }

    mCurrentRetryCount = 0;
    mHandler.sendEmptyMessageDelayed(MESSAGE_REQUEST_STATUS, E.constants.status_refresh_interval);
  }

  public void onRestoreInstanceState(Bundle savedInstanceState) {
    // Falls back to 0 when the count was never saved. savedInstanceState must not be null.
    mCurrentRetryCount = savedInstanceState.getInt(KEY_STATUS_RETRY_COUNT, 0);
  }

  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(KEY_STATUS_RETRY_COUNT, mCurrentRetryCount);
  }

  protected abstract void requestStatus();

  protected abstract void unbindListener();

  /**
   * Getter
   *
   * @return Modem Manager
   */
  public ModemManager getModemManager() {
    return mModemManager;
  }

  /**
   * Setter - RetryListener Callbacks triggered on first request or subsequent callbacks
   *
   * @param callback the RetryListener Callback
   */
  public void setRetryListenerCallback(RetryListenerCallback callback) {
    mCallback = callback;
  }

  static class InternalHandler extends Handler {
    RetryListener mRetryListener;

    InternalHandler(RetryListener retryListener) {
      mRetryListener = retryListener;
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MESSAGE_REQUEST_STATUS:
          mRetryListener.requestStatus();
          break;
        case MESSAGE_RETRY:
          mRetryListener.doRetry();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Callbacks for RetryListener triggered on first invocation or callbacks on subsequent calls
   */
  public interface RetryListenerCallback {
    boolean preInterceptInitialRequest();

    void onStatusResponse();

    boolean preInterceptRetry();

    void onRetriesFailed();
  }
}
