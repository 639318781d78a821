/*
 * Page callback that adds delivery of a ModemBasicStatus to the inherited onPageNotLoaded.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.model.ModemBasicStatus;

public interface OnModemBasicStatusListener extends OnModemPageListener {
  void onModemBasicStatus(ModemBasicStatus basicStatus);
}
