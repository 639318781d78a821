/*
 * Page callback that reports, as a boolean, whether installation is in progress.
 */
package com.valnovia.mite.android.manager.support;

public interface OnModemInstallStatusListener extends OnModemPageListener {
  void onModemInstallStatus(boolean installInProgress);
}
