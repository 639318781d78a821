package com.valnovia.mite.android.app.support;

/**
 * One target in the sky for AROverlay. Angles are in degrees; the azimuth is measured from
 * magnetic north, as the camera's yaw is.
 */
public class SatDescription {
    /** A list header rather than a target; headers are never drawn. */
    public boolean isHeader;
    public String satName;
    /** Orbital slot, east positive. */
    public double satLng;
    public double targetAzMag;
    public double targetEl;
}
