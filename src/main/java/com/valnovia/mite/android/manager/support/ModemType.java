/*
 * Two-value enum of modem types, UT and AB.
 */
package com.valnovia.mite.android.manager.support;

public enum ModemType {
  UT, AB
}
