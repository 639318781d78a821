/*
 * Single-method callback handed the ModemInfo of a reachable modem.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.model.ModemInfo;

public interface OnModemReachableListener {
  void onModemReachable(ModemInfo modemInfo);
}
