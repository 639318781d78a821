package com.valnovia.mite.android.model;

public class ScreenCoordinate {
    public boolean visible;
    public double b_x;
    public double b_y;


    /**
     * x goes to b_x and y to b_y.
     */
    public ScreenCoordinate(boolean visible, double x, double y) {

        this.visible = visible;
        this.b_x = x;
        this.b_y = y;
    }
}
