/*
 * Mutable holder of readings for one modem and its link, filled by setters and read back by
 * getters with no validation or conversion. Most values are Strings, so counters and percentages
 * must be parsed before any arithmetic; four measurements are boxed Doubles and one field is an
 * int. SnrStatus reads the current value of one Double through getCurrSnr when it is built from
 * this class.
 */
package com.valnovia.mite.android.model;

public class ModemIflStatus {

    /**
     * String fields start as null and stay null until set, so display code that calls methods on
     * them must check for null first.
     */
    String mIpAddress;
    String mMacAddress;
    String mSoftwareVersion;
    String mHardwareVersion;
    String mBdtVersion;
    String mModemStatus;
    String mOnlineTime;
    String mPartNumber;
    String mIflType;
    String mStatus;
    String mSerialNumber;
    /**
     * The four Double fields are boxed: they are null until set, and unboxing a null one into a
     * double throws NullPointerException.
     */
    Double mCableAttenuationLevel;
    Double mCableResistanceLevel;
    String mOduTelemetry;
    Double mRxPower;
    Double mCurrSnr;
    /**
     * Packet and byte counts are Strings, so comparing them as text orders them wrongly; for
     * example "9" compares greater than "10".
     */
    String mTransmittedPackets;
    String mReceivedPackets;
    String mTransmittedBytes;
    String mReceivedBytes;
    String mLossOfSyncCount;
    String mInterfaceType;
    String mSize;
    String mFlPacketsLostPercentage;
    String mRlPacketsLostPercentage;
    String mLastPageLoadDuration;
    String mHealth;
    String mMediaStatus;
    /**
     * Primitive int, so it reads 0 until set, and an unset value cannot be told apart from an
     * explicit 0.
     */
    int mStatusImageRes;


    public String getIpAddress() {
        return mIpAddress;
    }
    /**
     * Setters overwrite without copying or checking, so a later call fully replaces the earlier
     * value, and null is accepted.
     */
    public void setIpAddress(String ipAddress) {
        this.mIpAddress = ipAddress;
    }
    public String getMacAddress() {
        return mMacAddress;
    }
    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }
    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }
    public void setSoftwareVersion(String softwareVersion) {
        this.mSoftwareVersion = softwareVersion;
    }
    public String getHardwareVersion() {
        return mHardwareVersion;
    }
    public void setHardwareVersion(String hardwareVersion) {
        this.mHardwareVersion = hardwareVersion;
    }
    public String getModemStatus() {
        return mModemStatus;
    }
    public void setModemStatus(String modemStatus) {
        this.mModemStatus = modemStatus;
    }
    public String getTransmittedPackets() {
        return mTransmittedPackets;
    }
    public void setTransmittedPackets(String transmittedPackets) {
        this.mTransmittedPackets = transmittedPackets;
    }
    public String getTransmittedBytes() {
        return mTransmittedBytes;
    }
    public void setTransmittedBytes(String transmittedBytes) {
        this.mTransmittedBytes = transmittedBytes;
    }
    public String getReceivedPackets() {
        return mReceivedPackets;
    }
    public void setReceivedPackets(String receivedPackets) {
        this.mReceivedPackets = receivedPackets;
    }
    public String getReceivedBytes() {
        return mReceivedBytes;
    }
    public void setReceivedBytes(String receivedBytes) {
        this.mReceivedBytes = receivedBytes;
    }
    public String getOnlineTime() {
        return mOnlineTime;
    }
    public void setOnlineTime(String onlineTime) {
        this.mOnlineTime = onlineTime;
    }
    public String getLossOfSyncCount() {
        return mLossOfSyncCount;
    }
    public void setLossOfSyncCount(String lossOfSyncCount) {
        this.mLossOfSyncCount = lossOfSyncCount;
    }
    /**
     * Returns the boxed value as stored; SnrStatus(ModemIflStatus) unboxes it into a double, which
     * fails with NullPointerException if setCurrSnr was never called or was given null.
     */
    public Double getCurrSnr() {
        return mCurrSnr;
    }
    public void setCurrSnr(Double currSnr) {
        this.mCurrSnr = currSnr;
    }
    public String getSerialNumber() {
        return mSerialNumber;
    }
    public void setSerialNumber(String serialNumber) {
        this.mSerialNumber = serialNumber;
    }
    /**
     * Null until set, like the other Double readings, so callers that format it need a null check.
     */
    public Double getRxPower() {
        return mRxPower;
    }
    public void setRxPower(Double rxPower) {
        this.mRxPower = rxPower;
    }
    public Double getCableResistanceLevel() {
        return mCableResistanceLevel;
    }
    public void setCableResistanceLevel(Double cableResistanceLevel) {
        this.mCableResistanceLevel = cableResistanceLevel;
    }
    public String getOduTelemetry() {
        return mOduTelemetry;
    }
    public void setOduTelemetry(String oduTelemetry) {
        this.mOduTelemetry = oduTelemetry;
    }
    public Double getCableAttenuationLevel() {
        return mCableAttenuationLevel;
    }
    public void setCableAttenuationLevel(Double cableAttenuationLevel) {
        this.mCableAttenuationLevel = cableAttenuationLevel;
    }
    public String getIflType() {
        return mIflType;
    }
    public void setIflType(String iflType) {
        this.mIflType = iflType;
    }
    public String getPartNumber() {
        return mPartNumber;
    }
    public void setPartNumber(String partNumber) {
        this.mPartNumber = partNumber;
    }
    /**
     * Returns 0 when never set, since the field is a primitive int.
     */
    public int getStatusImageRes() {
        return mStatusImageRes;
    }
    public void setStatusImageRes(int statusImageRes) {
        this.mStatusImageRes = statusImageRes;
    }
    public String getStatus() {
        return mStatus;
    }
    public void setStatus(String status) {
        this.mStatus = status;
    }
    public String getHealth() {
        return mHealth;
    }
    public void setHealth(String health) {
        this.mHealth = health;
    }
    /**
     * Percentages are kept as Strings, so whatever text the caller passes, such as a value with a
     * percent sign, is stored unchanged.
     */
    public String getFlPacketsLostPercentage() {
        return mFlPacketsLostPercentage;
    }
    public void setFlPacketsLostPercentage(String flPacketsLostPercentage) {
        this.mFlPacketsLostPercentage = flPacketsLostPercentage;
    }
    public String getRlPacketsLostPercentage() {
        return mRlPacketsLostPercentage;
    }
    public void setRlPacketsLostPercentage(String rlPacketsLostPercentage) {
        this.mRlPacketsLostPercentage = rlPacketsLostPercentage;
    }
    public String getLastPageLoadDuration() {
        return mLastPageLoadDuration;
    }
    public void setLastPageLoadDuration(String lastPageLoadDuration) {
        this.mLastPageLoadDuration = lastPageLoadDuration;
    }
    public String getBdtVersion() {
        return mBdtVersion;
    }
    public void setBdtVersion(String bdtVersion) {
        this.mBdtVersion = bdtVersion;
    }

    /**
     * The media status, size and interface type fields follow the same rule as the rest: each is
     * stored as passed and is null until set.
     */
    public String getMediaStatus() {
        return mMediaStatus;
    }

    public void setMediaStatus(String mediaStatus) {
        this.mMediaStatus = mediaStatus;
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    public String getInterfaceType() {
        return mInterfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.mInterfaceType = interfaceType;
    }

}
