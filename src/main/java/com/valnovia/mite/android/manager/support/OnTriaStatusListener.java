/*
 * Page callback that adds delivery of a TriaStatus to the inherited onPageNotLoaded.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.model.TriaStatus;

public interface OnTriaStatusListener extends OnModemPageListener {
  void onTriaStatus(TriaStatus triaStatus);
}
