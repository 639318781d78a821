package com.valnovia.mite.android.app.support;

import android.hardware.GeomagneticField;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Magnetic declination grids for MagneticDeclination, in degrees with east positive, at sea level.
 * Row r is latitude -85 + 5r (-85 to 85) and column c is longitude -180 + 5c (-180 to 175). They are
 * computed from the platform's field model at MagneticDeclination's two reference dates.
 */
class GeoMagConstants {

    final double[][] mat_a = grid(new GregorianCalendar(2010, Calendar.JANUARY, 1));
    final double[][] mat_b = grid(new GregorianCalendar(2020, Calendar.JANUARY, 1));

    static double[][] grid(Calendar date) {
        final double[][] grid = new double[35][72];
        for (int row = 0; row < grid.length; row++) {
            for (int column = 0; column < grid[row].length; column++) {
                grid[row][column] = new GeomagneticField(-85 + 5 * row, -180 + 5 * column, 0,
                        date.getTimeInMillis()).getDeclination();
            }
        }
        return grid;
    }
}
