/*
 * Installer tools menu: most buttons open another screen, while point-and-peak picks one of three
 * alert dialogs from modem reachability and the last install mode reported through
 * OnModemInstallStatusListener. Which dialog is up is mirrored into flags on the MitEApplication
 * singleton by the show and dismiss helpers, so onResume can reopen it after the screen was paused
 * or rebuilt, while onPause closes the windows and leaves those flags set. The listener is
 * attached in onResume and cleared in onPause. The activation button opens a web page, adding the
 * connected modem MAC once onModemReachable has stored it.
 */
package com.valnovia.mite.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemInstallStatusListener;

public class GetInstallerToolsActivity extends MitEActivity implements OnModemInstallStatusListener {
	
	/**
	 * Application singleton that holds the dialog flags, reachability and connected MAC read by
	 * this screen.
	 */
	MitEApplication mApplication;
	
	/**
	 * The three dialogs are built once in onCreate and reused; open and close them through the
	 * helper methods below so the application flags stay in step with what is on screen.
	 */
	Dialog mCannotRetrieveInstallationStatusDialog;
	
	Dialog mInInstallModeDialog;
	
	Dialog mNotInInstallModeDialog;
	
	/**
	 * Set from the application in onModemReachable and cleared in onModemRetry; null means the
	 * activation page opens with no query.
	 */
	String modemMac;
	
	/**
	 * Holds the mode from the latest onModemInstallStatus call; false until a report arrives.
	 */
	boolean mInstallMode = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_installer_tools);
		
		mApplication = MitEApplication.getInstance();
		// The dialogs must exist before onResume runs, since it may call show on any of them.
		mCannotRetrieveInstallationStatusDialog = createCannotRetrieveInstallationStatusDialog();
		mInInstallModeDialog = createInInstallModeDialog();
		mNotInInstallModeDialog = createNotInInstallModeDialog();
		
		findViewById(R.id.buttonPointingInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GetInstallerToolsActivity.this, PointingInfoActivity.class));
			}
		});
		
		findViewById(R.id.buttonInputInstallKey).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GetInstallerToolsActivity.this, InstallKeyActivity.class));
			}
		});
		
		findViewById(R.id.buttonPointAndPeak).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPointAndPeakClick();
			}
		});
	
		findViewById(R.id.buttonReferenceSnapshot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GetInstallerToolsActivity.this, ReferenceSnapshotActivity.class));
			}
		});
		
		findViewById(R.id.buttonActivate).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				launchActivationPage();
			}
		});
	}
	
	public void doPointAndPeakClick() {
		// Reachability is checked first. An unreachable modem always gets the cannot-retrieve
		// dialog, whatever mInstallMode holds.
		if (!mApplication.isModemReachable()) {
    		showCannotRetrieveInstallationStatusDialog();
    		return;
    	}
    	if (mInstallMode) {
    		showInInstallModeDialog();
    	}else{
    		showNotInInstallModeDialog();
    	}
	}
	
	@Override
	public void onModemInstallStatus(final boolean mode) {
		mInstallMode = mode;
	}

	@Override
	public void onPageNotLoaded() {
		// The window is shown through runOnUiThread, so this callback can be delivered from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showCannotRetrieveInstallationStatusDialog();
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The listener is registered only between onResume and onPause. Status reported while
		// paused is not recorded, and mInstallMode keeps its last value.
		ModemManager.listeners.setOnModemInstallStatusListener(null);
		// Windows are closed directly, not through the dismiss helpers, so the application flags
		// stay true and onResume shows the same dialogs again.
		if (mCannotRetrieveInstallationStatusDialog.isShowing()) {
			mCannotRetrieveInstallationStatusDialog.dismiss();
		}
		if (mInInstallModeDialog.isShowing()) {
			mInInstallModeDialog.dismiss();
		}
		if (mNotInInstallModeDialog.isShowing()) {
			mNotInInstallModeDialog.dismiss();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ModemManager.listeners.setOnModemInstallStatusListener(this);
		// Each of the three flags is checked on its own, so more than one dialog can reopen if
		// several flags are set.
		internalShowCannotRetrieveInstallationStatusDialog();
		internalShowInInstallModeDialog();
		internalShowNotInInstallModeDialog();
	}
	
	/**
	 * Its single OK button goes through the dismiss helper, which clears the flag as well as
	 * closing the window.
	 */
	Dialog createCannotRetrieveInstallationStatusDialog() {
		return E.func.newAlertDialogBuilder(this)
				.setMessage(R.string.textCannotRetrieveInstallationStatus)
				.setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissCannotRetrieveInstallationStatusDialog();
			}
		}).create();
	}
	
	/**
	 * Yes opens the install key screen and No opens the SNR gauge; both clear the flag first so
	 * the dialog is not restored when the user comes back.
	 */
	Dialog createInInstallModeDialog() {
		return E.func.newAlertDialogBuilder(this)
				.setMessage(R.string.textInInstallMode)
				.setPositiveButton(R.string.buttonYes,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissInInstallModeDialog();
						Intent intent = new Intent(GetInstallerToolsActivity.this, InstallKeyActivity.class);
						startActivity(intent);
					}}).setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissInInstallModeDialog();
							Intent intent = new Intent(GetInstallerToolsActivity.this, SNRGaugeActivity.class);
							startActivity(intent);
						}}).create();
	}

	/**
	 * Yes opens the install key screen; No only closes the dialog and clears its flag.
	 */
	Dialog createNotInInstallModeDialog() {
		return E.func.newAlertDialogBuilder(this)
				.setMessage(R.string.textNotInInstallMode)
				.setPositiveButton(R.string.buttonYes,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissNotInInstallModeDialog();
						Intent intent = new Intent(GetInstallerToolsActivity.this, InstallKeyActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.buttonNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissNotInInstallModeDialog();
					}

				}).create();
}
	
	/**
	 * Closes the window if it is up and clears the application flag in every case, so onResume
	 * will not bring the dialog back.
	 */
	void dismissCannotRetrieveInstallationStatusDialog() {
		if (mCannotRetrieveInstallationStatusDialog.isShowing()) {
			mCannotRetrieveInstallationStatusDialog.dismiss();
		}
		mApplication.setCannotRetrieveInstallationStatusDialogShowing(false);
	}

	void dismissInInstallModeDialog() {
		if(mInInstallModeDialog.isShowing()) {
			mInInstallModeDialog.dismiss();
		}
		mApplication.setInInstallModeDialogShowing(false);
	}
	
	void dismissNotInInstallModeDialog() {
		if (mNotInInstallModeDialog.isShowing()) {
			mNotInInstallModeDialog.dismiss();
		}
		mApplication.setNotInInstallModeDialogShowing(false);
	}
	
	/**
	 * Returns true when the flag was set and the dialog was shown; onResume ignores the result.
	 */
	boolean internalShowCannotRetrieveInstallationStatusDialog() {
		if (mApplication.isCannotRetrieveInstallationStatusDialogShowing()) {
			showCannotRetrieveInstallationStatusDialog();
			return true;
		}
		return false;
	}
	
	boolean internalShowInInstallModeDialog() {
		if (mApplication.isInInstallModeDialogShowing()) {
			showInInstallModeDialog();
			return true;
		}
		return false;
	}
	
	boolean internalShowNotInInstallModeDialog() {
		if (mApplication.isNotInInstallModeDialogShowing()) {
			showNotInInstallModeDialog();
			return true;
		}
		return false;
	}
	
	/**
	 * The isShowing guard avoids a second show when this runs again, for example from
	 * onPageNotLoaded and later onResume; the flag is set either way.
	 */
	void showCannotRetrieveInstallationStatusDialog() {
		if (!mCannotRetrieveInstallationStatusDialog.isShowing()) {
			mCannotRetrieveInstallationStatusDialog.show();
		}
		mApplication.setCannotRetrieveInstallationStatusDialogShowing(true);
	}
	
	void showInInstallModeDialog() {
		if (!mInInstallModeDialog.isShowing()) {
			mInInstallModeDialog.show();
		}
		mApplication.setInInstallModeDialogShowing(true);
	}
	
	void showNotInInstallModeDialog() {
		if (!mNotInInstallModeDialog.isShowing()) {
			mNotInInstallModeDialog.show();
		}
		mApplication.setNotInInstallModeDialogShowing(true);
	}

	protected void launchActivationPage() {
		String url = null;
		// With a known MAC the address gets a query parameter n holding that value; otherwise the
		// bare address is used.
		if (modemMac != null)
		{
			url = "http://install.provider.example/" + String.format("?n=%s", modemMac); 
		}
		else
		{
			url = "http://install.provider.example/"; 
		}
		// ACTION_VIEW with an http Uri hands the page to whichever app handles web links.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void onModemReachable(boolean reachable) {
		super.onModemReachable(reachable);
		// The MAC is read again on every reachability callback, whether reachable is true or
		// false.
		modemMac = mApplication.getConnectedMac();
	}
	
	@Override
	public void onModemRetry() {
		super.onModemRetry();
		// Cleared on retry so no earlier MAC is sent before the next reachability callback.
		modemMac = null;
	}
}
