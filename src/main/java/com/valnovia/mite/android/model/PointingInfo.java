/*
 * Holds a satellite name, a Location set through setFrom, and azimuth, elevation, skew and
 * magnetic azimuth values, with plain accessors and a debug string.
 */
package com.valnovia.mite.android.model;

import android.location.Location;

public class PointingInfo {
    String mSatelliteName;
    /**
     * Primitive, so it reads 0.0 until set, while the boxed azimuth, elevation and skew read null.
     */
    double mMagAzimuth;
    Double mAzimuth;
    Double mElevation;
    Double mSkew;
    Location mFrom;


    public Location getFrom() {
        return mFrom;
    }
    public void setFrom(Location from) {
        this.mFrom = from;
    }

    @Override
    public String toString() {
        return "PointingInfo [satelliteName=" + mSatelliteName + ", azimuth=" + mAzimuth + ", elevation="
                + mElevation + ", skew=" + mSkew + "]";
    }
    public String getSatelliteName() {
        return mSatelliteName;
    }
    public void setSatelliteName(String satelliteName) {
        this.mSatelliteName = satelliteName;
    }


    public Double getAzimuth() {
        return mAzimuth;
    }

    public double getMagneticAzimuth(){ return mMagAzimuth;}
    public void setMagneticAzimuth(double magneticAzimuth) { this.mMagAzimuth = magneticAzimuth; }
    public void setAzimuth(Double azimuth) {
        this.mAzimuth = azimuth;
    }
    public Double getElevation() {
        return mElevation;
    }
    public void setElevation(Double elevation) {
        this.mElevation = elevation;
    }
    public Double getSkew() {
        return mSkew;
    }
    public void setSkew(Double skew) {
        this.mSkew = skew;
    }


}
