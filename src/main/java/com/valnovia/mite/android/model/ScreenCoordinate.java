package com.valnovia.mite.android.model;

public class ScreenCoordinate {
    public boolean visible;
    public double b_x;
    public double b_y;


    /**
     * Bearing goes to b_x and skew to b_y; the zero defaults are overwritten at once.
     */
    public ScreenCoordinate(boolean visible, double bearing, double skew) {

        this.visible = false;
        this.b_x = 0;
        this.b_y = 0;

        this.visible = visible;
        this.b_x = bearing;
        this.b_y = skew;
    }
}
