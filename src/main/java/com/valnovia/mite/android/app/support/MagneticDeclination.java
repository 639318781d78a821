package com.valnovia.mite.android.app.support;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Computes magnetic declination by bilinear interpolation on two 5-degree grids, then linear
 * interpolation in time between the two grids' reference times.
 */
public class MagneticDeclination {

    GeoMagConstants constants = new GeoMagConstants();

    double inrange(final double a, final double a1, final double a2) {
        return Math.min(Math.max(a, a1), a2);
    }

    double ntrp2d(final double[][] dat, final double lat, final double lon, final int cst, final int cstlon, final int cstlat) {

        // Lat and lon indices and fractionals.
        int ilat = (int)(lat / cst);
        final int ilat1 = ilat + 1;
        final double alat1 = ilat * cst;
        final double alat2 = ilat1 * cst;
        // Only the array index is clamped. alat1 and alat2 keep the unclamped node positions, so
        // the interpolation weights use them.
        ilat = (int) inrange(ilat, 0, cstlat - 1);

        // Secondary index.
        final int ilat_2 = (int) inrange(ilat1, 0, cstlat - 1);

        // Primary index.
        int ilon = (int)(lon / cst);
        final int ilon1 = ilon + 1;
        final double alon1 = ilon * cst;

        // Longitude indices wrap modulo the grid width, so the last column joins the first.
        ilon = (ilon + cstlon) % cstlon;
        final int jlon = (ilon1 + cstlon) % cstlon;

        // 2D lat,lon interpolation between the grid nodes.

        final double v11 = dat[ilat][ilon];
        final double v12 = dat[ilat][jlon];
        final double v21 = dat[ilat_2][ilon];
        final double v22 = dat[ilat_2][jlon];

        double dv = ntrp(lon, alon1, cst * ilon1, v11, v12);
        final double dv2 = ntrp(lon, alon1, cst * ilon1, v21, v22);

        dv = ntrp(lat, alat1, alat2, dv, dv2);

        return dv;
    }

    public double computePoint(final double latitude, final double longitude) {

        // Define static constants
        final int cst = 5, cstlon = constants.mat_b[0].length, cstlat = constants.mat_a.length;

        final int limit = 85;

        // Define the latitude, longitude offset
        final double dlat = limit;
        final double dlon = 180;

        // Declination at both reference dates.
        final double dec1 = ntrp2d(constants.mat_a, latitude + dlat, longitude + dlon, cst, cstlon, cstlat);
        final double dec2 = ntrp2d(constants.mat_b, latitude + dlat, longitude + dlon, cst, cstlon, cstlat);

        // Interpolate between the reference dates for the current time.
        Date startDate = new GregorianCalendar(2010, Calendar.JANUARY, 1, 0, 0, 0).getTime();
        long d1 = startDate.getTime();
        Date endDate = new GregorianCalendar(2020, Calendar.JANUARY, 1, 0, 0, 0).getTime();
        long d2 = endDate.getTime();

        Date currentDate = Calendar.getInstance().getTime();
        long d3 = currentDate.getTime();

       // Times outside the two reference times are extrapolated linearly.
       return ntrp(d3, d1, d2, dec1, dec2);
    }

    /**
     * Straight-line interpolation. x1 == x2 divides by zero, and x halfway between x1 and x2 gives
     * the mean of y1 and y2.
     */
    double ntrp(final double x, final double x1, final double x2, final double y1, final double y2) {
        // X is the independent variable, y is the dependent.
        // Find y between y1 at x1 and y2 at x2.
        return (((y2 - y1) * (x - x1)) / (x2 - x1)) + y1;
    }
}
