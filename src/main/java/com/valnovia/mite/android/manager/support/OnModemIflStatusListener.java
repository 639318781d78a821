/*
 * Page callback that adds delivery of a ModemIflStatus to the inherited onPageNotLoaded.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.model.ModemIflStatus;

public interface OnModemIflStatusListener extends OnModemPageListener {
  void onModemIflStatus(ModemIflStatus iflStatus);
}
