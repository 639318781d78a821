package com.valnovia.mite.android.model;

/**
 * Install progress as reported for the modem. SnrStatus copies most of these fields, but it copies
 * the checklist flags only under the conditions set in its constructor.
 */
public class ModemInstallStatus {

    int mEsNoPercent;
    double mInstallEsno;
    double mPeakEsno;
    boolean mIsInstallMode;
    int mInstallState;
    /**
     * All checklist flags start false, so an object that was never filled in shows no steps done.
     */
    boolean mIFLTest = false;
    boolean mpushPullTest = false;
    boolean msweptPastElPeak = false;
    boolean msweptPastAzPeak = false;
    boolean mfinePointing = false;
    boolean mcoarsePointing = false;
    /**
     * When false, SnrStatus ignores every checklist flag below, including mHideChecklist.
     */
    boolean mUseSnoreChecklist = false;
    boolean mHideChecklist = false;
    int mEsNoMarkerPos;
    /**
     * Starts as "", not null. setPointingStatus can still store null, and SnrStatus copies
     * whatever is held.
     */
    String mPointingStatus = "";

    public int getEsNoMarkerPos() {
        return mEsNoMarkerPos;
    }

    public void setEsNoMarkerPos(int esNoMarkerPos) {
        this.mEsNoMarkerPos = esNoMarkerPos;
    }
    public int getEsNoPercent() {
        return mEsNoPercent;
    }
    /**
     * The parameter name differs from the field, but the value is stored as the EsNo percent
     * unchanged.
     */
    public void setEsNoPercent(int snrPercent) {
        this.mEsNoPercent = snrPercent;
    }
    public double getInstallEsno() {
        return mInstallEsno;
    }
    public void setInstallEsno(double installEsno) {
        this.mInstallEsno = installEsno;
    }
    public double getPeakEsno() {
        return mPeakEsno;
    }
    public void setPeakEsno(double peakEsno) {
        this.mPeakEsno = peakEsno;
    }
    public boolean isInstallMode() {
        return mIsInstallMode;
    }
    public void setInstallMode(boolean isInstallMode) {
        this.mIsInstallMode = isInstallMode;
    }
    public int getInstallState() {
        return mInstallState;
    }
    /**
     * A raw int with no range check. Any value is stored as given.
     */
    public void setInstallState(int installState) {
        this.mInstallState = installState;
    }
    public String getPointingStatus() {
        return mPointingStatus;
    }
    public void setPointingStatus(String mPointingStatus) { this.mPointingStatus = mPointingStatus; }

    public boolean getCoarsePointing() {
        return mcoarsePointing;
    }
    public void setCoarsePointing(boolean coarsePointing) {
        mcoarsePointing = coarsePointing;
    }

    public boolean getFinePointing() {
        return mfinePointing;
    }
    public void setFinePointing(boolean finePointing) {
        mfinePointing = finePointing;
    }

    public boolean getIFLTest() {
        return mIFLTest;
    }
    public void setIFLTest(boolean IFLTest) {
        mIFLTest = IFLTest;
    }

    public boolean getPushPullTest() {
        return mpushPullTest;
    }
    public void setPushPullTest(boolean pushPullTest) {
        mpushPullTest = pushPullTest;
    }

    public boolean getSweptPastAzPeak() {
        return msweptPastAzPeak;
    }
    public void setSweptPastAzPeak(boolean sweptPastAzPeak) { msweptPastAzPeak = sweptPastAzPeak; }

    public boolean getSweptPastElPeak() {
        return msweptPastElPeak;
    }
    public void setSweptPastElPeak(boolean sweptPastElPeak) { msweptPastElPeak = sweptPastElPeak; }

    public boolean getUseSnoreChecklist() {
        return mUseSnoreChecklist;
    }
    public void setUseSnoreChecklist(boolean useSnoreChecklist)
    {
        mUseSnoreChecklist = useSnoreChecklist;
    }

    public boolean getHideChecklist() {
        return mHideChecklist;
    }
    public void setHideChecklist(boolean hideChecklist)
    {
        mHideChecklist = hideChecklist;
    }
}
