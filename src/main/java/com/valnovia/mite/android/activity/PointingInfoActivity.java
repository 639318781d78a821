/*
 * Shows antenna pointing data (satellite name, magnetic azimuth, elevation, skew) for a satellite
 * the user picks from a list, and can hand that data on to SatFinderActivity. onCreate requests
 * location permission, restores the stored satellite index (storing "0" if none) and asks
 * InstallManager for pointing info. Results come back through onPointingInfoChanged while the
 * activity is registered as listener between onResume and onPause. The progress and satellite
 * dialogs mirror their visibility into MitEApplication flags, so onResume can reopen whichever one
 * was open before. The continue button leads to the finder after a camera and location permission
 * round trip on Android M and later.
 */
package com.valnovia.mite.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.InstallManager;
import com.valnovia.mite.android.manager.support.DataUtils;
import com.valnovia.mite.android.manager.support.GoogleLocationManager;
import com.valnovia.mite.android.manager.support.OnPointingInfoChangeListener;
import com.valnovia.mite.android.model.PointingInfo;
import com.valnovia.mite.android.model.Satellite;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class PointingInfoActivity extends MitEActivity implements OnPointingInfoChangeListener {

    final static String TAG = PointingInfoActivity.class.getName();

    TextView mSatellite;
    TextView mAzimuth;
    TextView mElevation;
    TextView mSkew;

    Dialog mSatellitesDialog;
    ProgressDialog mProgressDialog;

    InstallManager mInstallManager;
    MitEApplication mApplication;

    Button showDialogButton;
    Button continueButton;

    /**
     * Null until the first pointing result arrives. The continue button checks it before anything
     * can reach openFinder, which dereferences it without a check.
     */
    PointingInfo lastPointingInfo = null;

    /**
     * Index into Satellite.values(), kept equal to the string stored through
     * DataUtils.storeUserSatelliteSelected.
     */
    int selectedSat = 0;

    /**
     *
     * Handles the result of the location (1) and finder (2) permission requests
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        Map<String, Integer> perms = new HashMap<String, Integer>();
        // Initialize the map with the requested permissions
        Boolean allGranted = true;
        perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
        if ( requestCode == 2 ) perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

        // Fill with results
        if (grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                // A single denial makes the whole request fail; for example, fine location granted
                // but coarse denied under request 1 gives false.
                allGranted = allGranted & (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                perms.put(permissions[i], grantResults[i]);
            }
            if (allGranted) {
                // All Permissions Granted
                Log.d(TAG, "all permission granted");
                // This is restored only when every requested permission was granted.
                // getPermissions and getFinderPermission clear it before the system prompt appears.
                mShouldStopService = true;
                switch (requestCode){
                    case  1:
                        Satellite[] satellites = Satellite.values();

                        showProgressDialog();
                        // Retries the request that onCreate skipped because location permission
                        // was missing, using the index onCreate already restored.
                        mInstallManager.requestPointingInfo(satellites[selectedSat], PointingInfoActivity.this);
                        break;
                    case  2:
                            // Reached only through the continue button, which has already checked
                            // that lastPointingInfo is not null.
                            openFinder();
                        break;
                }
            } else {
                // Permission Denied
                Log.d(TAG, "Some permissions are not granted ask again ");
                String titleErrorPermission;
                switch (requestCode) {
                    case 1:
                        titleErrorPermission = getString(R.string.error_permision_pointing_info);
                        break;
                    case 2:
                        titleErrorPermission = getString(R.string.error_permission_finder);
                        break;
                    default:
                        titleErrorPermission = getString(R.string.error_permission_generic);
                        break;
                }

                //should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        ){
                    //Show permission explanation dialog...
                    showDialogOK(titleErrorPermission,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // OK repeats the same permission request and also
                                            // shows the rejection toast.
                                            if ( requestCode == 1 ) getPermissions();
                                            else getFinderPermission();
                                            Toast.makeText(PointingInfoActivity.this,
                                                    R.string.error_feature_rejected, Toast.LENGTH_LONG).show();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                             // Cancel closes the activity only for the location
                                             // request. A refused finder request leaves the
                                             // pointing screen usable.
                                             if ( requestCode == 1 ) finish();
                                            break;
                                    }
                                }
                            });
                }
                else {
                    Toast.makeText(PointingInfoActivity.this, R.string.error_feature_rejected, Toast.LENGTH_LONG).show();
                    if ( requestCode == 1 ) finish();
                }
            }
        }
    }

    /**
     *
     * Function that gets the permissions to access location
     */
    protected void getPermissions(){
        mShouldStopService = false;
        // Below M, permissions are granted at install, so no callback arrives. onCreate's own
        // permission check then decides whether to request data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
    }

    /**
     *
     * Function that gets the permissions to access camera and location
     */
    protected void getFinderPermission() {
        mShouldStopService = false;
        // No version check here; the continue button only calls this on M and later, and calls
        // openFinder directly otherwise.
        requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                2);
    }

    /**
     *
     * Function that shows a dialog
     */

    private void showDialogOK(String messageString,
                                     DialogInterface.OnClickListener onClickListener) {
        // Both buttons share one listener, which tells them apart by the which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        new AlertDialog.Builder(this)
                .setMessage(messageString)
                .setPositiveButton(R.string.buttonOk, onClickListener)
                .setNegativeButton(R.string.buttonCancel, onClickListener)
                .create()
                .show();
    }

    /**
     *
     * Function that opens the finder
     */

    protected void openFinder(){
        // The satellite travels as its index into Satellite.values(), not as a name. Both true and
        // magnetic azimuth are sent.
        Intent intent = new Intent(this, SatFinderActivity.class);
        intent.putExtra("satellite", selectedSat);
        intent.putExtra("azimuth", lastPointingInfo.getAzimuth());
        intent.putExtra("elevation", lastPointingInfo.getElevation());
        intent.putExtra("skew", lastPointingInfo.getSkew());
        intent.putExtra("location", lastPointingInfo.getFrom());
        intent.putExtra("magneticAzimuth", lastPointingInfo.getMagneticAzimuth());

        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returning activity lands here, including the location settings screen that checkGps
        // opens with request code 0. The result code is ignored and only the GPS state is read:
        // onResume follows and opens the settings screen again if GPS is still off.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            internalShowSatellitesDialog();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission prompt is asynchronous, so the checkSelfPermission call below sees the
        // state from before the user answers. On a first launch the request is made later, from
        // onRequestPermissionsResult case 1.
        getPermissions();


        setContentView(R.layout.pointing_info);

        mSatellite = (TextView) findViewById(R.id.satellite);
        mAzimuth = (TextView) findViewById(R.id.azimuth);
        mElevation = (TextView) findViewById(R.id.elevation);
        mSkew = (TextView) findViewById(R.id.skew);


        // Both dialogs are built before any show or dismiss call below, since those methods
        // dereference them.
        mSatellitesDialog = createSatellitesDialog();
        mProgressDialog = createProgressDialog();

        mInstallManager = InstallManager.getInstance();
        mApplication = MitEApplication.getInstance();


        showDialogButton = (Button)findViewById(R.id.buttonUpdate);
        // The stored value is a decimal index such as "2", giving satellites[2]. A non-numeric
        // value makes parseInt throw, and an index past the end of Satellite.values() throws as
        // well.
        final String userSatelliteSelected = DataUtils.getInstance().getUserSatelliteSelected();

        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if(userSatelliteSelected != null) {
            Satellite[] satellites = Satellite.values();

            // Shown first so the request below has a visible spinner. It is dismissed again at
            // once if permission is missing.
            showProgressDialog();
            selectedSat = Integer.parseInt(userSatelliteSelected);

            if (locationPermission == PackageManager.PERMISSION_GRANTED ) {
                mInstallManager.requestPointingInfo(satellites[Integer.parseInt(userSatelliteSelected)], PointingInfoActivity.this);
            }
            else dismissProgressDialog();
            dismissSatellitesDialog();
        }
        else {
            Satellite[] satellites = Satellite.values();

            showProgressDialog();
            selectedSat = 0;

            // Storing "0" makes the stored selection non-null, which showSatellitesDialog and
            // internalShowSatellitesDialog require before they show anything.
            DataUtils.getInstance().storeUserSatelliteSelected("0");
            if (locationPermission == PackageManager.PERMISSION_GRANTED ) {
                mInstallManager.requestPointingInfo(satellites[0], PointingInfoActivity.this);
            }
            else dismissProgressDialog();
        }


        showDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSatellitesDialog();
            }
        });

        continueButton = (Button)findViewById(R.id.buttonContinue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The finder needs a computed result, so this path stops here with a toast.
                if (lastPointingInfo == null) {
                    E.func.showToast(PointingInfoActivity.this, R.string.hardcoded_str_064);
                } else {
                    // On M and later, openFinder runs only from the permission callback, and only
                    // when all four permissions were granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getFinderPermission();
                    else openFinder();
                }
            }
        });

        PackageManager pm = getPackageManager();
        boolean hasCompass = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        boolean hasAccelerometer = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
        // The finder needs both sensors; this is the only place that makes the button visible.
        if ( hasCompass && hasAccelerometer ) {
            continueButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Results delivered while paused are not handed to this activity; onResume re-registers
        // and reads the cached value instead.
        mInstallManager.setOnPointingInfoChangeListener(null);
        // Dismissed directly rather than through dismissProgressDialog and
        // dismissSatellitesDialog, so the MitEApplication flags stay true.
        // internalShowProgressDialog and internalShowSatellitesDialog use them to reopen the
        // dialogs on resume.
        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
        if (mSatellitesDialog.isShowing()) mSatellitesDialog.dismiss();
    }

    public void onPointingInfoChanged(PointingInfo pointingInfo) {
        // The spinner is closed before the views update, on every result.
        dismissProgressDialog();
        internalOnPointingInfoChanged(pointingInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mInstallManager.setOnPointingInfoChangeListener(this);
        // Shows the manager's last result at once, before any new request completes.
        PointingInfo pointingInfo = mInstallManager.getPointingInfo();
        if (pointingInfo != null) {
            this.internalOnPointingInfoChanged(pointingInfo);
        }

        // With GPS off, checkGps has already opened the settings screen. onActivityResult then
        // makes the same satellite dialog check once the user returns.
        if (this.checkGps()) {
            internalShowSatellitesDialog();
            internalShowProgressDialog();
        }
    }

    /**
     * Returns false and opens the location settings screen with request code 0 when the GPS
     * provider is off; otherwise returns true with no side effect.
     */
    boolean checkGps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            E.func.showToast(this, R.string.textTurnOnGps);

            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            this.startActivityForResult(intent, 0);

            return false;
        }

        return true;
    }

    ProgressDialog createProgressDialog() {
        // Warns when Google Play services is unavailable or the location mode is not high
        // accuracy. The dialog is built either way.
        if (GoogleLocationManager.getAvailability(this) == ConnectionResult.SUCCESS) {
            int locationMode = GoogleLocationManager.getLocationMode(this);

            if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                Toast.makeText(this, R.string.hardcoded_str_062, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.hardcoded_str_062, Toast.LENGTH_LONG).show();
        }

        // Keeps the screen on from onCreate onward; only dismissProgressDialog clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ProgressDialog result = new ProgressDialog(this, AlertDialog.THEME_TRADITIONAL);
        result.setIndeterminate(true);
        result.setMessage(getString(R.string.textProgressCurrentLocation));

        // A cancel (for example the back key) closes the spinner with a toast and makes the
        // manager ignore pending pointing requests.
        result.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Log.e(TAG, "onDismiss");
                PointingInfoActivity.this.cancelProgressDialog();
                PointingInfoActivity.this.mInstallManager.ignorePointingInfoRequests();
            }
        });

        return result;
    }

    Dialog createSatellitesDialog() {
        final Satellite[] satellites = Satellite.values();
        final int count = satellites.length;
        // One extra slot at the end for the dismiss entry. With three satellites, items has four
        // entries and which == 3 means dismiss.
        final String[] items = new String[count + 1];
        for (int i = 0; i < count; i++) {
            items[i] = satellites[i].getSatelliteName();
        }
        items[count] = this.getString(R.string.textDismiss);

        AlertDialog.Builder builder = E.func.newAlertDialogBuilder(this);
        builder.setTitle(R.string.titleSatellites)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dismiss entry only closes the list; it stores nothing and makes no
                        // request.
                        if (which < count) {


                            DataUtils.getInstance().storeUserSatelliteSelected(String.valueOf(which));

                            showProgressDialog();
                            selectedSat = which;

                            mInstallManager.requestPointingInfo(satellites[which], PointingInfoActivity.this);

                        }

                        PointingInfoActivity.this.dismissSatellitesDialog();

                    }
                })
                .setCancelable(false);

        return builder.create();
    }

    /**
     * Called from the progress dialog's cancel listener to close it and tell the user the update
     * stopped.
     */
    void cancelProgressDialog() {
        this.dismissProgressDialog();
        E.func.showToast(this, R.string.textGpsUpdateCanceled);
    }

    void dismissProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The flag is cleared even when the dialog was not showing, so onResume will not reopen
        // it.
        mApplication.setProgressDialogShowing(false);

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void dismissSatellitesDialog() {
        if (mSatellitesDialog.isShowing()) {
            mSatellitesDialog.dismiss();
        }
        mApplication.setSatelliteDialogShowing(false);
    }

    /**
     * A null value blanks the four views but keeps lastPointingInfo. The azimuth view shows the
     * magnetic azimuth, not getAzimuth.
     */
    void internalOnPointingInfoChanged(PointingInfo pointingInfo) {
        if (pointingInfo != null) {

            lastPointingInfo = pointingInfo;

            final DecimalFormat format = E.func.newDecimalFormat();

            mSatellite.setText(pointingInfo.getSatelliteName());
            mAzimuth.setText(format.format(pointingInfo.getMagneticAzimuth()));
            mElevation.setText(format.format(pointingInfo.getElevation()));
            mSkew.setText(format.format(pointingInfo.getSkew()));
        } else {
            mSatellite.setText(null);
            mAzimuth.setText(null);
            mElevation.setText(null);
            mSkew.setText(null);
        }
    }

    /**
     * Reopens the spinner only when MitEApplication still marks it open, for example after onPause
     * closed it. Returns whether it did.
     */
    boolean internalShowProgressDialog() {
        if (mApplication.isProgressDialogShowing()) {
            this.showProgressDialog();
            return true;
        }

        return false;
    }

    boolean internalShowSatellitesDialog() {
        // showSatellitesDialog needs a stored selection, which onCreate always leaves.
        if (DataUtils.getInstance().getUserSatelliteSelected() != null) {
            // Reopens the list if it was open before a pause, or if it has never been shown in
            // this application. On a first launch the flag is unset, so the list appears once by
            // itself.
            if (mApplication.isSatelliteDialogShowing() || (!mApplication.isShownSatellitesDialog())) {
                this.showSatellitesDialog();
                return true;
            }
        }
        return false;
    }

    void showProgressDialog() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mApplication.setProgressDialogShowing(true);
    }

    /**
     * Does nothing without a stored selection. Setting the shown flag stops
     * internalShowSatellitesDialog from auto-opening the list on later resumes unless it is still
     * marked as showing.
     */
    void showSatellitesDialog() {
        if (DataUtils.getInstance().getUserSatelliteSelected() != null) {
            if (!mSatellitesDialog.isShowing()) {
                mSatellitesDialog.show();
            }

            mApplication.setSatelliteDialogShowing(true);
            mApplication.setShownSatellitesDialog(true);
        }
    }
}
