/*
 * Binder that gives local clients direct access to the MitEService instance it was constructed
 * with.
 */
package com.valnovia.mite.android.app.support;

import android.os.Binder;

import com.valnovia.mite.android.app.MitEService;

/**
 * Part of the Local Binding API.
 */
public class LocalMitEServiceBinder extends Binder {
    MitEService mService;

    public LocalMitEServiceBinder(MitEService mitEService) {
        mService = mitEService;
    }

    public MitEService getService() {
        return mService;
    }
}
