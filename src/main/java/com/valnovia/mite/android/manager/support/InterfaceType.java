/*
 * Pairs each modem interface type with the manager singleton obtained when the enum is
 * initialised. UNIMPLEMENTED holds null, so getInstance on it returns null and callers must check
 * before use.
 */
package com.valnovia.mite.android.manager.support;

import com.valnovia.mite.android.manager.HTTPModemManager;
import com.valnovia.mite.android.manager.HTTPSModemManager;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.SNOREModemManager;

public enum InterfaceType {

    UNIMPLEMENTED(null),
    HTTP(HTTPModemManager.getInstance()),
    HTTPS(HTTPSModemManager.getInstance()),
    SNORE(SNOREModemManager.getInstance());

    private ModemManager instance;
    public ModemManager getInstance()
    {
        return instance;
    }
    InterfaceType(ModemManager instance)
    {
        this.instance = instance;
    }
}
