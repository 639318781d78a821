/*
 * Base for the page-specific listeners; onPageNotLoaded signals a page that did not load.
 */
package com.valnovia.mite.android.manager.support;

public interface OnModemPageListener {
  void onPageNotLoaded();
}
