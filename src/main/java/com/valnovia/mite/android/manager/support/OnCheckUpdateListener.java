/*
 * Single-method callback handed an ApplicationUpdate that is available.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.model.ApplicationUpdate;

public interface OnCheckUpdateListener {
  void onUpdateAvailable(ApplicationUpdate update);
}
