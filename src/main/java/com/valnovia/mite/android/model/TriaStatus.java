/*
 * Mutable holder of readings and check results with plain getters and setters and no logic: seven
 * values are kept as Strings and seven as ints. Nothing converts between them or validates ranges,
 * so callers parse or interpret the values themselves.
 */
package com.valnovia.mite.android.model;

public class TriaStatus {

    /**
     * String readings, including temperature and power values, are null until set and stored
     * exactly as passed, so any unit text stays inside the value.
     */
    String mTriaTemp;
    String mTriaTxIFPower;
    String mTriaTxRFPower;
    String mTriaBrownOut;
    String mTriaBlueOut;
    String mTriaFirmwareVersion;
    String mTriaSerialNumber;
    /**
     * Check results are primitive ints that read 0 until set, so an unset check cannot be told
     * apart from one set to 0.
     */
    int mBullfrogVGCheck;
    int mCableResistanceCheck;
    int mWatchdogTimerCheck;
    int mMicroprocessorBITCheck;
    int mTxPLLCheck;
    int mRxPLLCheck;
    int mTempCheck;

    /**
     * Temperature is text, so numeric comparison needs parsing first; Double.parseDouble, for
     * example, throws NumberFormatException on text that is not a number.
     */
    public String getTriaTemp() {
        return mTriaTemp;
    }
    public void setTriaTemp(String triaTemp) {
        this.mTriaTemp = triaTemp;
    }
    public String getTriaTxIFPower() {
        return mTriaTxIFPower;
    }
    public void setTriaTxIFPower(String triaTxIFPower) {
        this.mTriaTxIFPower = triaTxIFPower;
    }
    public String getTriaTxRFPower() {
        return mTriaTxRFPower;
    }
    public void setTriaTxRFPower(String triaTxRFPower) {
        this.mTriaTxRFPower = triaTxRFPower;
    }
    public String getTriaBrownOut() {
        return mTriaBrownOut;
    }
    public void setTriaBrownOut(String triaBrownOut) {
        this.mTriaBrownOut = triaBrownOut;
    }
    public String getTriaBlueOut() {
        return mTriaBlueOut;
    }
    public void setTriaBlueOut(String triaBlueOut) {
        this.mTriaBlueOut = triaBlueOut;
    }

    public String getTriaFirmwareVersion() {
        return mTriaFirmwareVersion;
    }
    public void setTriaFirmwareVersion(String triaFirmwareVersion) {
        this.mTriaFirmwareVersion = triaFirmwareVersion;
    }
    public String getTriaSerialNumber() {
        return mTriaSerialNumber;
    }
    public void setTriaSerialNumber(String triaSerialNumber) {
        this.mTriaSerialNumber = triaSerialNumber;
    }

    /**
     * Returns the int as set; this class attaches no meaning to particular values.
     */
    public int getBullfrogVGCheck() {
        return mBullfrogVGCheck;
    }
    public void setBullfrogVGCheck(int bullfrogVGCheck) {
        this.mBullfrogVGCheck = bullfrogVGCheck;
    }
    public int getCableResistanceCheck() {
        return mCableResistanceCheck;
    }
    public void setCableResistanceCheck(int cableResistanceCheck) {
        this.mCableResistanceCheck = cableResistanceCheck;
    }
    public int getWatchdogTimerCheck() {
        return mWatchdogTimerCheck;
    }
    public void setWatchdogTimerCheck(int watchdogTimerCheck) {
        this.mWatchdogTimerCheck = watchdogTimerCheck;
    }
    public int getMicroprocessorBITCheck() { return mMicroprocessorBITCheck; }
    public void setMicroprocessorBITCheck(int microprocessorBITCheck) {
        this.mMicroprocessorBITCheck = microprocessorBITCheck;
    }
    public int getTxPLLCheck() {
        return mTxPLLCheck;
    }
    public void setTxPLLCheck(int txPLLCheck) {
        this.mTxPLLCheck = txPLLCheck;
    }

    public int getRxPLLCheck() {
        return mRxPLLCheck;
    }
    public void setRxPLLCheck(int rxPLLCheck) {
        this.mRxPLLCheck = rxPLLCheck;
    }

    /**
     * The last of the seven int checks; like the rest, it defaults to 0.
     */
    public int getTempCheck() {
        return mTempCheck;
    }
    public void setTempCheck(int tempCheck) {
        this.mTempCheck = tempCheck;
    }

}
