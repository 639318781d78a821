/*
 * Ordered modem states decoded from an int by ordinal; for example, fromInt(4) gives Online, and
 * Network_Entry prints as Network Entry.
 */
package com.valnovia.mite.android.model;

public enum ModemStatusEnum
{
    No_Status,
    Scanning,
    Network_Entry,
    DHCP,
    Online,
    Software_Download,
    Install,
    Fault,
    Handover,
    Idle;
    private static ModemStatusEnum[] values = null;

    public String toString() {
        return super.name().replace("_", " ");
    }

    public static ModemStatusEnum fromInt(int num) {
        // values() returns a new array on each call, so the first fromInt caches one copy for
        // later calls.
        if(values == null) {
            values = ModemStatusEnum.values();
        }
        // A num outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        return values[num];
    }
}
