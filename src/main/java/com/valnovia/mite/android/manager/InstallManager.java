package com.valnovia.mite.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.support.GoogleLocationManager;
import com.valnovia.mite.android.manager.support.ManagerUtils;
import com.valnovia.mite.android.manager.support.OnLeaveInstallModeListener;
import com.valnovia.mite.android.manager.support.OnModemInstallStatusListener;
import com.valnovia.mite.android.manager.support.OnPointingInfoChangeListener;
import com.valnovia.mite.android.manager.support.OnSubmitInstallKeyListener;
import com.valnovia.mite.android.model.PointingInfo;
import com.valnovia.mite.android.model.Satellite;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Singleton that turns a location fix into pointing info for a satellite and drives install-key
 * submission through the current ModemManager. The submit result and both leave results go
 * through mHandler.
 */
public class InstallManager {
	static final String TAG = InstallManager.class.getName();
	static final int MESSAGE_SUBMIT_INSTALL_KEY = 1;
	static final int MESSAGE_LEAVE_INSTALL_MODE = 2;

	/**
	 * Built eagerly when the class loads, from the application instance, so that instance must
	 * already exist when this class is first touched.
	 */
	static final InstallManager sInstance = new InstallManager(MitEApplication.getInstance());

	Context mContext;

	LocationManager mLocationManager;
	volatile InternalLocationListener mInternalLocationListener;
	volatile PointingInfo pointingInfo;
	volatile OnSubmitInstallKeyListener mOnSubmitInstallKeyListener;
	volatile OnLeaveInstallModeListener mOnLeaveInstallModeListener;
	volatile OnPointingInfoChangeListener mOnPointingInfoChangeListener;
	float mMinLocationAccuracy;

	ExecutorService mThreadPool = Executors.newFixedThreadPool(3);
	/**
	 * The Handler is bound to the looper of the thread that loads this class, and the submit and
	 * leave callbacks run there.
	 */
	InternalHandler mHandler = new InternalHandler(this);

	/**
	 * Runs on the thread pool because getInstallStatus blocks while polling. A modem still in
	 * install mode is reported as not accepted (false), and a modem that left it as accepted
	 * (true), both on mHandler's thread.
	 */
	Runnable mRequestLeaveInstallModeTask = new Runnable() {

		@Override
		public void run() {
			try {
				ModemManager.getInstance().requestLeaveInstall();
				final boolean status = getInstallStatus();
				if (status) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnLeaveInstallModeListener != null) {
								mOnLeaveInstallModeListener.onLeaveInstallMode(false);
							}
						}
					});
				} else {
					mHandler.sendEmptyMessage(MESSAGE_LEAVE_INSTALL_MODE);
				}
			} catch (final Exception e) {
				E.func.log(TAG, e);
			}
		}
	};

	static class InternalHandler extends Handler {
		InstallManager mManager;

		InternalHandler(InstallManager manager) {
			mManager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			final InstallManager manager = mManager;
			switch (msg.what) {
			case MESSAGE_SUBMIT_INSTALL_KEY:
				if (manager.mOnSubmitInstallKeyListener != null) {
					// msg.obj is the Boolean install status set by the submit task, and it may be
					// false.
					manager.mOnSubmitInstallKeyListener.onSubmitInstallKey((Boolean) msg.obj);
				}
				break;

			case MESSAGE_LEAVE_INSTALL_MODE:
				if (manager.mOnLeaveInstallModeListener != null) {
					manager.mOnLeaveInstallModeListener.onLeaveInstallMode(true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One-shot listener. It turns the first fix it receives into azimuth, elevation and skew for
	 * the satellite, then unregisters itself.
	 */
	static class InternalLocationListener implements LocationListener {
		final Satellite mSatellite;
		final InstallManager mInstallManager;

		InternalLocationListener(Satellite satellite, final InstallManager installManager) {
			mSatellite = satellite;
			mInstallManager = installManager;
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.i(TAG, "In onLocationChanged, location=  " + location);
			// removeUpdates only the first time you get a location from the device
			try {
				// A failed removal is only logged, so the fix still becomes pointing info.
				mInstallManager.mLocationManager.removeUpdates(this);
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).warning(e.toString());
			}

			final double satelliteLongitude = mSatellite.getLongitude();
			final double latitude = location.getLatitude();
			final double longitude = location.getLongitude();

			String satelliteName = mSatellite.getSatelliteName();

			final Double azimuth = ManagerUtils.getAzimuth(satelliteLongitude, latitude, longitude);

			final double magneticAzimuth = ManagerUtils.getMagneticAzimuth(satelliteLongitude, latitude, longitude);

			final Double elevation = ManagerUtils.getElevation(satelliteLongitude, latitude, longitude);
			final Double skew = ManagerUtils.getSkew(satelliteLongitude, latitude, longitude);

			PointingInfo info = new PointingInfo();
			info.setAzimuth(azimuth);
			info.setMagneticAzimuth(magneticAzimuth);
			info.setElevation(elevation);
			info.setSatelliteName(satelliteName);
			info.setSkew(skew);
			info.setFrom(location);
			mInstallManager.setPointingInfo(info);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * get the instance of this manager
	 * 
	 * @return the unique instance of this manager
	 */
	public static InstallManager getInstance() {
		return sInstance;
	}

	InstallManager(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The string resource is parsed as a float, so a non-numeric value throws
		// NumberFormatException while the singleton is being built.
		mMinLocationAccuracy = Float.valueOf(context.getString(R.string.min_location_accuracy));
	}

	public void clearState() {
		pointingInfo = null;
	}

	public PointingInfo getPointingInfo() {
		return pointingInfo;
	}

	/**
	 * The change listener runs on the caller's thread, which here is the location callback.
	 */
	void setPointingInfo(PointingInfo pointingInfo) {
		this.pointingInfo = pointingInfo;

		if (mOnPointingInfoChangeListener != null) {
			mOnPointingInfoChangeListener.onPointingInfoChanged(pointingInfo);
		}
	}

	/**
	 * Unregisters the previous request's GPS listener before storing the new one, so
	 * ignorePointingInfoRequests can always remove the one that is still registered.
	 */
	public void requestPointingInfo(Satellite satellite, Activity uiActivity) throws SecurityException {
		ignorePointingInfoRequests();
		InternalLocationListener listener = new InternalLocationListener(satellite, this);
		mInternalLocationListener = listener;

		// If Google Play Services is available
		if (GoogleLocationManager.getAvailability(mContext) == ConnectionResult.SUCCESS) {
			GoogleLocationManager.getLocation(uiActivity, listener);
		} else
		// Google Play Services was not available for some reason
		{
			Toast.makeText(uiActivity, R.string.hardcoded_str_054, Toast.LENGTH_LONG).show();
			// A minimum time and distance of 0 asks for every GPS update. The listener removes
			// itself after the first.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		}
	}

	public void ignorePointingInfoRequests() {
		if (mInternalLocationListener != null)
		{
			mLocationManager.removeUpdates(mInternalLocationListener);
			// Cleared so that a second call does nothing.
			mInternalLocationListener = null;
		}
	}

	/**
	 * isValidInstallKey[0] reports only the synchronous checks: a connected modem and the key
	 * format. The modem result arrives later through the listener. With no connected modem, or a
	 * blank or malformed key, the method returns with no callback. Modem types other than "1" and
	 * "2" skip the group check.
	 */
	public void requestSubmitInstallKey(final String installKeyString, final boolean[] isValidInstallKey) {
		if(MitEApplication.getInstance().getConnectedModem() == null)
		{
			isValidInstallKey[0] = false;
			return;
		}
		
		if (isValidInstallKey == null) {throw new NullPointerException("isValidInstallKey cannot be null");}
		isValidInstallKey[0] = true;

		if (installKeyString == null || installKeyString.trim().length() == 0)
		{
			isValidInstallKey[0] = false;
			return;
		}
		
		// Check if install key is valid
		// Modem "2" expects 6 groups of 4 characters
		// Modem "1" expects 4 groups of 4 characters

		String connectedModem = MitEApplication.getInstance().getConnectedModem();
		final ModemManager modemManager = ModemManager.getInstance();
		
		if(connectedModem.equals("2"))
		{
			// "ABCD-EFGH-IJKL-MNOP-QRST-UVWX" gives 6 groups of 4. split drops trailing empty
			// strings, so the same key with a trailing "-" also passes.
			final String[] groups = installKeyString.split("-");
			if(groups.length != 6)
			{
				isValidInstallKey[0] = false;
				return;
			}
			
			final String group0 = groups[0];
			final String group1 = groups[1];
			final String group2 = groups[2];
			final String group3 = groups[3];
			final String group4 = groups[4];
			final String group5 = groups[5];

			if (group0.length() != 4 || group1.length() != 4 || group2.length() != 4 || group3.length() != 4
					|| group4.length() != 4 || group5.length() != 4)
			{
				isValidInstallKey[0] = false;
				return;
			}
		}
		else if(connectedModem.equals("1"))
		{
			final String[] groups = installKeyString.split("-");
			if(groups.length != 4)
			{
				isValidInstallKey[0] = false;
				return;
			}
			
			final String group0 = groups[0];
			final String group1 = groups[1];
			final String group2 = groups[2];
			final String group3 = groups[3];

			if (group0.length() != 4 || group1.length() != 4 || group2.length() != 4 || group3.length() != 4)
			{
				isValidInstallKey[0] = false;
				return;
			}
		}

		if (MitEApplication.getInstance().isModemReachable() == false || isValidInstallKey[0] == false)
		{
			if (mOnSubmitInstallKeyListener != null)
			{
				mOnSubmitInstallKeyListener.onInstallStatusPageNotLoaded();
			}

			return;
		}

		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Boolean status = getInstallStatus();
					if (status == null) {
						if (mOnSubmitInstallKeyListener != null) {
							mOnSubmitInstallKeyListener.onInstallStatusPageNotLoaded();
						}

						return;
					}

					// A modem already in install mode is asked to leave it before the key is
					// submitted.
					if (status) {
						modemManager.requestLeaveInstall();
					}

					modemManager.submitInstallKey(installKeyString);

					status = getInstallStatus();
					if (status == null) {
						if (mOnSubmitInstallKeyListener != null) {
							mOnSubmitInstallKeyListener.onInstallStatusPageNotLoaded();
						}

						return;
					}

					if (status) {
						String installKeys;
						SharedPreferences preferences = mContext.getSharedPreferences(E.constants.preferences_name,
								Context.MODE_PRIVATE);
						// Keys are kept as one comma-separated string. The LinkedHashSet keeps
						// first-seen order and drops repeats, so a key submitted again leaves the
						// preference unwritten.
						installKeys = preferences.getString("installKeys", "");
						Set<String> installKeySet = new LinkedHashSet<String>();
						if (installKeys.length() > 0) {
							installKeySet.addAll(Arrays.asList(installKeys.split(",")));
						}

						boolean isInsertSuccessful = installKeySet.add(installKeyString);
						if (isInsertSuccessful) {
							StringBuilder builder = new StringBuilder();
							for (String installKey : installKeySet) {
								if (builder.length() > 0) {
									builder.append(",");
								}

								builder.append(installKey);
							}

							installKeys = builder.toString();
							SharedPreferences.Editor editor = preferences.edit();
							try
							{
								editor.putString("installKeys", installKeys);
							}
							finally
							{
								// commit in finally writes synchronously even if putString throws.
								editor.commit();
							}
						}
					}

					final Message message = Message.obtain(mHandler, MESSAGE_SUBMIT_INSTALL_KEY);
					message.obj = status;
					mHandler.sendMessage(message);
				} catch (final Exception e) {
					E.func.log(TAG, e);
				}
			}
		});
	}

	public void requestLeaveInstallMode() {
		if (MitEApplication.getInstance().isModemReachable()) {
			mThreadPool.execute(mRequestLeaveInstallModeTask);
		} else {
			if (mOnLeaveInstallModeListener != null) {
				mOnLeaveInstallModeListener.onLeaveInstallMode(false);
			}
		}
	}

	/**
	 * Blocks the caller, checking every 100 ms until the modem reports, and has no timeout. A
	 * page-not-loaded result counts as false. The status comes through the listener registry, so
	 * calling this on the thread that delivers it means the wait never ends. Callers wait their
	 * turn, so one's temporary listener never replaces another's.
	 */
	public synchronized Boolean getInstallStatus() {
		final Boolean[] modemInstallStatus = new Boolean[1];
		modemInstallStatus[0] = null;

		// Ensure we're not going to hog the onModemInstallStatusListener
		final ModemManager manager =  ModemManager.getInstance();
		// The registered listener is swapped out for the duration of the wait and restored
		// afterwards. Other screens miss install-status updates in the meantime.
		final OnModemInstallStatusListener backupListener = manager.listeners.mOnModemInstallStatusListener;

		// Temporarily set the listener to get the data
		manager.listeners.setOnModemInstallStatusListener(
				new OnModemInstallStatusListener()
				{
					@Override
					public void onModemInstallStatus(boolean installInProgress) {
						modemInstallStatus[0] = installInProgress;
					}

					@Override
					public void onPageNotLoaded() {
						modemInstallStatus[0] = false;
					}
				});

		// Request for Install Status
		manager.requestModemInstallStatus();

		// Wait for the listener to report a status
		while (modemInstallStatus[0] == null) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Restore the previous listener
		manager.listeners.setOnModemInstallStatusListener(backupListener);

		return modemInstallStatus[0];
	}
	
	public void setOnLeaveInstallModeListener(OnLeaveInstallModeListener listener) {
		mOnLeaveInstallModeListener = listener;
	}
	
	public void setOnPointingInfoChangeListener(OnPointingInfoChangeListener listener) {
		mOnPointingInfoChangeListener = listener;
	}

	public void setOnSubmitInstallKeyListener(OnSubmitInstallKeyListener listener) {
		mOnSubmitInstallKeyListener = listener;
	}
}
