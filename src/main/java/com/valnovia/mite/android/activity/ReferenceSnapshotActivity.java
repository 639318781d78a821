package com.valnovia.mite.android.activity;

/**
 * The reference snapshot: the modem's current readings, as the modem and IFL status page shows
 * them.
 */
public class ReferenceSnapshotActivity extends GetModemIflStatusActivity {
}
