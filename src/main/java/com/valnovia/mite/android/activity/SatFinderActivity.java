package com.valnovia.mite.android.activity;

import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.support.AROverlay;
import com.valnovia.mite.android.app.support.CameraPreview;
import com.valnovia.mite.android.app.support.LowPassFilter;
import com.valnovia.mite.android.app.support.MagneticDeclination;
import com.valnovia.mite.android.app.support.SatDescription;
import com.valnovia.mite.android.manager.support.ManagerUtils;
import com.valnovia.mite.android.model.Satellite;

/**
 * Camera finder: the camera preview with AROverlay drawing the geostationary arc and the chosen
 * satellite over it. The overlay reads the public fields below.
 */
public class SatFinderActivity extends MitEActivity implements SensorEventListener {

	/**
	 * The open camera, or null when there is none.
	 */
	public Camera mCamera;

	/**
	 * Camera orientation in degrees: yaw is the magnetic azimuth of the view less 90, pitch the
	 * view's elevation above the horizon, roll the turn about the view axis.
	 */
	public double cameraYaw;
	public double cameraPitch;
	public double cameraRoll;

	/**
	 * The chosen satellite, and points along the geostationary arc every degree of longitude.
	 */
	public SatDescription sd;
	public SatDescription[] equatorPoints;

	SensorManager mSensorManager;
	LowPassFilter mAccelerationFilter = new LowPassFilter();
	LowPassFilter mMagneticFilter = new LowPassFilter();
	float[] mAcceleration;
	float[] mMagnetic;
	AROverlay mOverlay;
	ViewGroup mPreviewContainer;
	CameraPreview mPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sat_finder);
		mOverlay = (AROverlay) findViewById(R.id.arOverlay);
		mPreviewContainer = (ViewGroup) findViewById(R.id.cameraPreview);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		Satellite satellite = Satellite.values()[getIntent().getIntExtra("satellite", 0)];
		sd = new SatDescription();
		sd.satName = satellite.getSatelliteName();
		sd.satLng = satellite.getLongitude();
		sd.targetAzMag = getIntent().getDoubleExtra("magneticAzimuth", 0);
		sd.targetEl = getIntent().getDoubleExtra("elevation", 0);

		Location location = getIntent().getParcelableExtra("location");
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		double declination = new MagneticDeclination().computePoint(latitude, longitude);
		equatorPoints = new SatDescription[361];
		for (int i = 0; i < equatorPoints.length; i++) {
			SatDescription point = new SatDescription();
			point.satLng = i - 180;
			point.targetAzMag = ManagerUtils.getAzimuth(point.satLng, latitude, longitude) - declination;
			point.targetEl = ManagerUtils.getElevation(point.satLng, latitude, longitude);
			equatorPoints[i] = point;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		mPreview = new CameraPreview(this, mCamera);
		mPreviewContainer.addView(mPreview);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		mPreviewContainer.removeView(mPreview);
		// CameraPreview releases nothing, so the camera is given back here.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mAcceleration = mAccelerationFilter.filter(event.values, mAcceleration);
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mMagnetic = mMagneticFilter.filter(event.values, mMagnetic);
		}
		float[] rotation = new float[9];
		if (mAcceleration == null || mMagnetic == null
				|| !SensorManager.getRotationMatrix(rotation, null, mAcceleration, mMagnetic)) {
			return;
		}
		// The back camera looks along the device's -Z axis; the rotation matrix gives that
		// direction in east, north and up components.
		double east = -rotation[2];
		double north = -rotation[5];
		double up = -rotation[8];
		cameraYaw = Math.toDegrees(Math.atan2(east, north)) - 90;
		cameraPitch = Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, up))));
		// The device's x and y axes rise by rotation[6] and rotation[7]; upright, only y rises, and a
		// clockwise turn of the screen lowers x.
		cameraRoll = Math.toDegrees(Math.atan2(rotation[6], rotation[7]));
		mOverlay.invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
