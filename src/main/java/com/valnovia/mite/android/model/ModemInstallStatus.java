/*
 * Mutable snapshot of install progress: numeric values, a state number, a pointing status text and
 * checklist flags, each set one by one and read back unchanged. SnrStatus copies from it in its
 * constructor, and which flags it copies depends on the checklist settings held here.
 */
package com.valnovia.mite.android.model;

public class ModemInstallStatus {

    /**
     * Primitive numeric fields read 0 until set; nothing bounds the percent or the marker position
     * to a range.
     */
    int mEsNoPercent;
    double mInstallEsno;
    double mPeakEsno;
    boolean mIsInstallMode;
    /**
     * Raw int with no range check here; decoding it to a named state is left to callers.
     */
    int mInstallState;
    /**
     * All flags start false, so a fresh object reports every check as false.
     */
    boolean mIFLTest = false;
    boolean mPushPullTest = false;
    boolean mSweptPastElPeak = false;
    boolean mSweptPastAzPeak = false;
    boolean mFinePointing = false;
    boolean mCoarsePointing = false;
    /**
     * When this is false, SnrStatus copies none of the six checklist flags and keeps its own
     * defaults of false.
     */
    boolean mUseSnoreChecklist = false;
    /**
     * Matters only when mUseSnoreChecklist is true: then SnrStatus marks its checklist hidden and
     * skips copying the six flags.
     */
    boolean mHideChecklist = false;
    int mEsNoMarkerPos;
    /**
     * Starts as an empty string rather than null, though setPointingStatus(null) would still store
     * null.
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
    public void setEsNoPercent(int esNoPercent) {
        this.mEsNoPercent = esNoPercent;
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
    public void setInstallState(int installState) {
        this.mInstallState = installState;
    }
    public String getPointingStatus() {
        return mPointingStatus;
    }
    public void setPointingStatus(String pointingStatus) { this.mPointingStatus = pointingStatus; }

    public boolean getCoarsePointing() {
        return mCoarsePointing;
    }
    public void setCoarsePointing(boolean coarsePointing) {
        mCoarsePointing = coarsePointing;
    }

    public boolean getFinePointing() {
        return mFinePointing;
    }
    public void setFinePointing(boolean finePointing) {
        mFinePointing = finePointing;
    }

    public boolean getIFLTest() {
        return mIFLTest;
    }
    public void setIFLTest(boolean IFLTest) {
        mIFLTest = IFLTest;
    }

    public boolean getPushPullTest() {
        return mPushPullTest;
    }
    public void setPushPullTest(boolean pushPullTest) {
        mPushPullTest = pushPullTest;
    }

    public boolean getSweptPastAzPeak() {
        return mSweptPastAzPeak;
    }
    public void setSweptPastAzPeak(boolean sweptPastAzPeak) { mSweptPastAzPeak = sweptPastAzPeak; }

    public boolean getSweptPastElPeak() {
        return mSweptPastElPeak;
    }
    public void setSweptPastElPeak(boolean sweptPastElPeak) { mSweptPastElPeak = sweptPastElPeak; }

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
