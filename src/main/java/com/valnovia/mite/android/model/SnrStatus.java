/*
 * Read-mostly view of signal and install progress, built from a ModemIflStatus, from a
 * ModemInstallStatus, or left empty. The numeric and state fields have setters, but only the
 * ModemInstallStatus constructor can set the checklist flags. A null source in either constructor
 * leaves every field at its default.
 */
package com.valnovia.mite.android.model;

public class SnrStatus {
    double mInstallEsno;
    double mPeakEsno;
    int mInstallState;
    String mPointingStatus = "";
    boolean isSnore = false;
    boolean iflTest = false;
    boolean pushPullTest = false;
    boolean sweptPastElPeak = false;
    boolean sweptPastAzPeak = false;
    boolean finePointing = false;
    boolean coarsePointing = false;
    boolean hideChecklist = false;

    /**
     * All numbers are 0, all flags false and the pointing status empty.
     */
    public SnrStatus() {

    }

    public SnrStatus(ModemIflStatus modemIflStatus) {
        if(modemIflStatus != null) {
            // getCurrSnr returns a boxed Double, and unboxing it throws NullPointerException when
            // the reading was never set. This is the only field filled here; the peak, state and
            // flags keep their defaults.
            this.mInstallEsno = modemIflStatus.getCurrSnr();
        }
    }

    public SnrStatus(ModemInstallStatus modemInstallStatus) {
        if(modemInstallStatus != null) {
            this.mInstallEsno = modemInstallStatus.getInstallEsno();
            this.mPeakEsno = modemInstallStatus.getPeakEsno();
            this.mInstallState = modemInstallStatus.getInstallState();
            // Copies the reference, so a null pointing status in the source replaces the
            // empty-string default with null.
            this.mPointingStatus = modemInstallStatus.getPointingStatus();


            // Checklist flags are copied only when getUseSnoreChecklist is true and
            // getHideChecklist is false; otherwise they all stay false, so readers should check
            // isSnore and isHideChecklist before relying on them.
            if(modemInstallStatus.getUseSnoreChecklist())
            {
                this.isSnore = true;
                if(modemInstallStatus.getHideChecklist())
                {
                    this.hideChecklist = true;
                }
                else
                {
                    this.hideChecklist = false;
                    this.iflTest = modemInstallStatus.getIFLTest();
                    this.pushPullTest = modemInstallStatus.getPushPullTest();
                    this.sweptPastAzPeak = modemInstallStatus.getSweptPastAzPeak();
                    this.sweptPastElPeak = modemInstallStatus.getSweptPastElPeak();
                    this.finePointing = modemInstallStatus.getFinePointing();
                    this.coarsePointing = modemInstallStatus.getCoarsePointing();
                }
            }
        }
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

    public int getInstallState() {
        return mInstallState;
    }
    public void setInstallState(int installState) {
        this.mInstallState = installState;
    }
    public String getPointingStatus() {
        return mPointingStatus;
    }
    public void setPointingStatus(String pointingStatus) {
        this.mPointingStatus = pointingStatus;
    }

    /**
     * These getters return values fixed at construction, since the flags have no setters.
     */
    public boolean isCoarsePointing() {
        return coarsePointing;
    }

    public boolean isFinePointing() {
        return finePointing;
    }

    public boolean isIflTest() {
        return iflTest;
    }

    public boolean isPushPullTest() {
        return pushPullTest;
    }

    public boolean isSnore() {
        return isSnore;
    }

    public boolean isSweptPastAzPeak() {
        return sweptPastAzPeak;
    }

    public boolean isSweptPastElPeak() {
        return sweptPastElPeak;
    }

    public boolean isHideChecklist() {
        return hideChecklist;
    }
}
