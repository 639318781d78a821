/*
 * Checked exception that adds no fields, message or constructors of its own.
 */
package com.valnovia.mite.android.manager.support;

public class httpWrongStateException extends Exception {
}
