/*
 * Install key callback with one connected-flag result and three separate page-not-loaded signals.
 */
package com.valnovia.mite.android.manager.support;

public interface OnSubmitInstallKeyListener {
  void onInstallKeyChangePageNotLoaded();
  void onInstallStatusPageNotLoaded();
  void onSubmitInstallKey(boolean connected);
  void onLeaveInstallModePageNotLoaded();
}
