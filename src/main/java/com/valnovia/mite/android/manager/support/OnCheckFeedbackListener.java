/*
 * Single-method callback that reports a feedback check with a connected flag.
 */
package com.valnovia.mite.android.manager.support;

public interface OnCheckFeedbackListener {
  void onCheckFeedback(boolean connected);
}
