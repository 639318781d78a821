/*
 * Turns a modem basic status into true/false flags by comparing its three icon resource ids with
 * known drawables, then combines those flags into one troubleshooting verdict per method. The
 * constructor computes every flag once, so the wrapper reflects the status only as it was when it
 * was built.
 */
package com.valnovia.mite.android.activity.troubleshooting.support;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.model.ModemBasicStatus;

/**
 * Wrapper to simplify extracting fields from modem basic status types.
 *
 */
public class ModemBasicStatusWrapper {

    final ModemBasicStatus mModemBasicStatus;

    final boolean mIsBadIfl;

    final boolean mIsBadTria;

    final boolean mIsGoodIfl;


    final boolean mIsGoodModem;

    final boolean mIsGoodTria;

    final boolean mIsPlainTria;

    /**
     * A null status throws NullPointerException at the first getter call. Each flag is true only
     * when the id matches that exact drawable, so an id matching none of them leaves all of its
     * flags false.
     */
    public ModemBasicStatusWrapper(ModemBasicStatus modemBasicStatus) {
        mModemBasicStatus = modemBasicStatus;
        int triaRes = mModemBasicStatus.getTriaRes();
        int iflRes = mModemBasicStatus.getIflRes();
        int modemRes = mModemBasicStatus.getModemRes();


        mIsPlainTria = R.drawable.tria_icon__plain == triaRes;
        mIsBadTria = R.drawable.tria_icon__warning == triaRes;
        mIsGoodTria = R.drawable.tria_icon__good == triaRes;
        mIsBadIfl = R.drawable.ifl_icon__warning == iflRes;
        mIsGoodIfl = R.drawable.ifl_icon__good == iflRes;

        mIsGoodModem = R.drawable.surfbeam_modem_icon__good == modemRes;
    }

    public boolean isBadIfl() {
        // A warning on the IFL icon counts only when the TRIA icon is good, so a warning TRIA plus
        // a warning IFL yields false here.
        return mIsGoodTria && mIsBadIfl;
    }

    public boolean isTriaNotConnected() {
        return mIsPlainTria;

    }

    public boolean isTriaDown() {
        return mIsBadTria;
    }

    public boolean isStuckScanning() {
        return mIsGoodTria && mIsGoodIfl && !mIsGoodModem;
    }


    public boolean isNoIssues() {
        return mIsGoodTria && mIsGoodIfl && mIsGoodModem;
    }

    public boolean isUnknownIssue() {
        // Catch-all case that is true when none of the other checks match. Example: good TRIA, an
        // IFL icon that is neither good nor warning, and a good modem makes every other check
        // false, so this returns true.
        return !isBadIfl() && !isTriaNotConnected() && !isTriaDown() && !isStuckScanning() && !isNoIssues();
    }

    public boolean isBadTria() {
        return mIsBadTria;
    }

    public boolean isGoodTria() {
        return mIsGoodTria;
    }

    public boolean isPlainTria() {
        return mIsPlainTria;
    }



    public ModemBasicStatus getModemBasicStatus() {
        return mModemBasicStatus;
    }
}
