/*
 * Ordered install states that decode from an int by ordinal and print with underscores turned to
 * spaces, so Fine_Az_Pointing shows as Fine Az Pointing.
 */
package com.valnovia.mite.android.model;

public enum InstallStateEnum
{
    Connecting,
    Coarse_Pointing,
    Fine_Pointing,
    Waiting,
    Fine_Az_Pointing,
    Fine_RL_Pointing,
    Finish;
    private static InstallStateEnum[] values = null;

    public String toString() {
        return super.name().replace("_", " ");
    }

    public static InstallStateEnum fromInt(int num) {
        if(values == null) {
            values = InstallStateEnum.values();
        }
        // A valid num is 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
        return values[num];
    }
}
