/*
 * Drives the pointing screen and the camera finder against a modem stub, using a simulated GPS fix
 * and simulated sensor events. Each test first runs pointAtSecondSatellite, which opens
 * PointingInfoActivity, picks the second satellite from its dialog and feeds in a fix at LATITUDE,
 * LONGITUDE. The info test compares the shown figures with ManagerUtils results for the same
 * inputs, so it checks what is displayed rather than the formulas. The finder test answers the
 * permission request, then uses aim to fake accelerometer and magnetometer readings and checks
 * where AROverlay places the satellite.
 */
package com.valnovia.mite.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;

import com.valnovia.mite.android.AppHost;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.support.AROverlay;
import com.valnovia.mite.android.manager.support.ManagerUtils;
import com.valnovia.mite.android.model.ScreenCoordinate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import stubs.ModemStub;

/**
 * Pointing info for a chosen satellite from a location fix, and the camera finder.
 */
@RunWith(RobolectricTestRunner.class)
public class PointingTest {
    /**
     * Fix position in degrees; the negative longitude is west, matching the "° W" labels the tests
     * expect.
     */
    static final double LATITUDE = 33;
    static final double LONGITUDE = -117;
    ModemStub stub;
    LocationManager locationManager;

    @Before
    public void grantLocation() throws Exception {
        // All three stub arguments are -1 here; InterfacesTest puts 0 in one place at a time to
        // get a modem on a single interface.
        stub = AppHost.startStub(-1, -1, -1);
        // Grants location, camera and storage permissions up front, so the screens reach their
        // work without a prompt, apart from the request the finder test answers itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // An enabled GPS provider lets simulateLocation deliver the fix to listeners of that
        // provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Declares compass and accelerometer features, so code that checks for them finds them
        // present.
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
    }

    @After
    public void close() {
        // Closes the activities first, then stops the stub they may still be talking to.
        AppHost.closeAll();
        stub.stop();
    }

    PointingInfoActivity pointAtSecondSatellite() {
        PointingInfoActivity pointing = AppHost.open(PointingInfoActivity.class);
        // The update button shows mSatellitesDialog; index 1 chooses the second entry, which the
        // tests expect to read "111.1° W".
        pointing.findViewById(R.id.buttonUpdate).performClick();
        shadowOf((AlertDialog) pointing.mSatellitesDialog).clickOnItem(1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        shadowOf(locationManager).simulateLocation(fix);
        // Lets the fix and any pending work reach the activity before it is returned.
        AppHost.run(100);
        return pointing;
    }

    @Test
    public void pointingInfoForTheChosenSatellite() {
        PointingInfoActivity pointing = pointAtSecondSatellite();
        // Six decimals, as the activity shows them; ManagerUtils gets -111.1 because west is
        // negative.
        DecimalFormat format = new DecimalFormat("##0.000000");
        assertEquals("111.1° W", pointing.mSatellite.getText().toString());
        assertEquals(format.format(ManagerUtils.getElevation(-111.1, LATITUDE, LONGITUDE)), pointing.mElevation.getText().toString());
        assertEquals(format.format(ManagerUtils.getSkew(-111.1, LATITUDE, LONGITUDE)), pointing.mSkew.getText().toString());
        assertEquals(format.format(ManagerUtils.getMagneticAzimuth(-111.1, LATITUDE, LONGITUDE)), pointing.mAzimuth.getText().toString());
    }

    /** Sensor readings of a phone held upright whose camera looks at the given azimuth and elevation. */
    static void aim(SatFinderActivity finder, double azimuth, double elevation) {
        // Works in east, north, up world axes. view is the camera direction, y is the screen's top
        // edge tilted back by the elevation, z is the screen normal opposite the view, and x = y ×
        // z is its right edge. For azimuth 0 and elevation 0, view = (0,1,0), y = (0,0,1), z =
        // (0,-1,0) and x = (1,0,0), so the accelerometer reads (0, 9.81, 0) and the magnetometer
        // (0, -42, -22).
        double a = Math.toRadians(azimuth);
        double e = Math.toRadians(elevation);
        double[] view = {Math.sin(a) * Math.cos(e), Math.cos(a) * Math.cos(e), Math.sin(e)};
        double[] y = {-Math.sin(a) * Math.sin(e), -Math.cos(a) * Math.sin(e), Math.cos(e)};
        double[] z = {-view[0], -view[1], -view[2]};
        double[] x = {y[1] * z[2] - y[2] * z[1], y[2] * z[0] - y[0] * z[2], y[0] * z[1] - y[1] * z[0]};
        // The gravity reaction points up; the field has no east part, 22 north and -42 up, so it
        // points north and down.
        double[] up = {0, 0, 9.81};
        double[] field = {0, 22, -42};
        // Each world vector is projected onto the device axes to give what that sensor would
        // report in the device frame.
        finder.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {dot(up, x), dot(up, y), dot(up, z)}).build());
        finder.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
                .setValues(new float[] {dot(field, x), dot(field, y), dot(field, z)}).build());
    }

    /**
     * Returns single precision because sensor event values are floats.
     */
    static float dot(double[] a, double[] b) {
        return (float) (a[0] * b[0] + a[1] * b[1] + a[2] * b[2]);
    }

    @Test
    public void finderDrawsTheChosenSatelliteWhereTheCameraLooks() throws Exception {
        PointingInfoActivity pointing = pointAtSecondSatellite();
        pointing.findViewById(R.id.buttonContinue).performClick();
        String[] permissions = shadowOf(pointing).getLastRequestedPermission().requestedPermissions;
        // Replies with request code 2 and an all-zero result array; zero is
        // PackageManager.PERMISSION_GRANTED, so every requested permission counts as granted.
        pointing.onRequestPermissionsResult(2, permissions, new int[permissions.length]);
        SatFinderActivity finder = (SatFinderActivity) AppHost.next(pointing);

        assertNotNull(finder.mCamera);
        assertEquals("111.1° W", finder.sd.satName);
        // The finder's target azimuth must equal the magnetic azimuth the pointing screen
        // computed.
        assertEquals(pointing.lastPointingInfo.getMagneticAzimuth(), finder.sd.targetAzMag, 1e-9);
        AROverlay overlay = (AROverlay) finder.findViewById(R.id.arOverlay);

        // Aiming straight at the target must put it at the overlay centre, within 0.01 on each
        // axis.
        aim(finder, finder.sd.targetAzMag, finder.sd.targetEl);
        ScreenCoordinate centre = overlay.convert_spherical_wsc_to_cartesian_ssc(finder.sd.targetAzMag, finder.sd.targetEl,
                finder.cameraYaw, finder.cameraPitch, finder.cameraRoll);
        assertTrue(centre.visible);
        assertEquals(0, centre.b_x, 0.01);
        assertEquals(0, centre.b_y, 0.01);
        // Draws into a 720 by 1280 bitmap, then reads the private _satFocus flag by reflection;
        // the flag must be set once the satellite sits at the centre.
        overlay.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        Field focus = AROverlay.class.getDeclaredField("_satFocus");
        focus.setAccessible(true);
        assertTrue((Boolean) focus.get(overlay));

        // looking 10 degrees to the left and down puts the satellite right of and above the centre
        aim(finder, finder.sd.targetAzMag - 10, finder.sd.targetEl - 10);
        // The comment above pairs "right and above" with b_x above 0.1 and b_y below -0.1, so b_y
        // grows downward on screen.
        ScreenCoordinate offCentre = overlay.convert_spherical_wsc_to_cartesian_ssc(finder.sd.targetAzMag, finder.sd.targetEl,
                finder.cameraYaw, finder.cameraPitch, finder.cameraRoll);
        assertTrue(offCentre.visible);
        assertTrue(offCentre.b_x > 0.1);
        assertTrue(offCentre.b_y < -0.1);
    }
}
