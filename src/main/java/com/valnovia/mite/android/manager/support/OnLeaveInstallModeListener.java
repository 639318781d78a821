/*
 * Single-method callback for leaving install mode, carrying a connected flag.
 */
package com.valnovia.mite.android.manager.support;

public interface OnLeaveInstallModeListener {
  void onLeaveInstallMode(boolean connected);
}
