/*
 * Single-method callback that reports a feedback submission with a connected flag.
 */
package com.valnovia.mite.android.manager.support;

public interface OnSubmitFeedbackListener {
  void onSubmitFeedback(boolean connected);
}
