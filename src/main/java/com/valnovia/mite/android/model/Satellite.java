package com.valnovia.mite.android.model;

/**
 * The satellites that pointing info can aim at. The index of a constant is stored as the user's
 * selection, so new constants go at the end.
 */
public enum Satellite {
    SLOT_99_W("99.0° W", -99.0),
    SLOT_111_W("111.1° W", -111.1),
    SLOT_115_W("115.0° W", -115.0);

    final String mSatelliteName;
    /**
     * Orbital slot in degrees, east positive.
     */
    final double mLongitude;

    Satellite(String satelliteName, double longitude) {
        mSatelliteName = satelliteName;
        mLongitude = longitude;
    }

    public String getSatelliteName() {
        return mSatelliteName;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
