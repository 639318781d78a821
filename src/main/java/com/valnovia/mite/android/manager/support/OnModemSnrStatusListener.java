/*
 * Page callback that adds delivery of an SnrStatus to the inherited onPageNotLoaded.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.model.SnrStatus;

public interface OnModemSnrStatusListener extends OnModemPageListener {
  void onModemSnrStatus(SnrStatus snrStatus);
}
