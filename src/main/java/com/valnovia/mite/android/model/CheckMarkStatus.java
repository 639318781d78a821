/*
 * Four ordered states; the ordinal runs from Gone at 0 to Ok at 3.
 */
package com.valnovia.mite.android.model;

public enum CheckMarkStatus {
    Gone,
    Error,
    Warning,
    Ok
}
