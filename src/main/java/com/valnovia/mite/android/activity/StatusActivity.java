package com.valnovia.mite.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.support.RetryListener;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.widget.LoadingOverlay;

/**
 * This Activity displays a {@link LoadingOverlay} while the modem status is being requested.
 * It also displays an Alert message when the status cannot be retrieved after the retries have failed.
 * Descendant Activities supply their {@link RetryListener} through {@link #createRetryListener()}.
 */
public abstract class StatusActivity extends MitEActivity
implements RetryListener.RetryListenerCallback {
	/**
	 * This runs during base construction, before any subclass field initializers, so a subclass's
	 * createRetryListener must not rely on its own fields.
	 */
	final RetryListener mRetryListener = this.createRetryListener();
	LoadingOverlay mLoadingOverlay;
	Dialog mCannotRetrieveStatusDialog;

	// tracks whether the loading overlay is currently attached to the content view
	boolean mOverlayShowing;

	/**
	 * Registers this Activity as the listener's callback, so failure, retry and response events
	 * reach the methods below.
	 */
	protected StatusActivity () {
		super();

		// NOTE: descendant Activities must implement {@link createRetryListener}
		this.mRetryListener.setRetryListenerCallback(this);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mLoadingOverlay = new LoadingOverlay(this);
		this.mCannotRetrieveStatusDialog = this.createCannotRetrieveStatusDialog();
		this.mOverlayShowing = false;
	}

	abstract protected RetryListener createRetryListener ();

	//*****
	// RetryListenerCallback interface
	//*****

	@Override
	public void onRetriesFailed () {
		this.showCannotRetrieveStatusDialog();
	}

	@Override
	public boolean preInterceptRetry () {
		this.showProgressOverlay();
		return true;
	}

	/**
	 * Returns false without showing the overlay when the application flag says the cannot-retrieve
	 * dialog was open, because that dialog has just been re-shown. Otherwise it shows the overlay
	 * and returns true.
	 */
	@Override
	public boolean preInterceptInitialRequest () {
		if (!this.internalShowCannotRetrieveStatusDialog()) {
			this.showProgressOverlay();
			return true;
		}

		return false;
	}

	@Override
	public void onStatusResponse () {
		this.removeProgressOverlay();
	}

	@Override
	protected void onPause () {
		super.onPause();

		// The dialog is dismissed directly rather than through dismissCannotRetrieveStatusDialog.
		// The application flag stays set, so the dialog can be re-shown after resume.
		if (this.mCannotRetrieveStatusDialog.isShowing()) {
			this.mCannotRetrieveStatusDialog.dismiss();
		}
		this.mRetryListener.onPause();
		// The overlay is detached on pause, so it is never left attached to a paused Activity.
		this.removeProgressOverlay();
	}

	@Override
	protected void onResume () {
		super.onResume();

		this.mRetryListener.onResume();
	}

	@Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
            super.onRestoreInstanceState(savedInstanceState);
            
            this.mRetryListener.onRestoreInstanceState(savedInstanceState);
	}
	    
	@Override
	protected void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);

		this.mRetryListener.onSaveInstanceState(outState);
	}        

	/**
	 * This adds the {@link LoadingOverlay} to the content view
	 */
	void showProgressOverlay () {
		// The flag is read here but only changed inside the posted runnable, on the UI thread.
		if (!this.mOverlayShowing) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
					decorView.addView(mLoadingOverlay);

					mOverlayShowing = true;
				}
			});
		}
	}

	/**
	 * This removes the {@link LoadingOverlay} in order to allow UI interaction
	 */
	void removeProgressOverlay () {
		if (this.mOverlayShowing) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run () {
					ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
					decorView.removeView(mLoadingOverlay);

					mOverlayShowing = false;
				}
			});
		}
	}

	/**
	 * OK clears the application flag and returns to MainActivity, then finishes this Activity.
	 * FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in the task.
	 */
	Dialog createCannotRetrieveStatusDialog () {
		return E.func.newAlertDialogBuilder(this)
				.setMessage(R.string.textUnableToObtainModemStatus)
				.setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StatusActivity.this.dismissCannotRetrieveStatusDialog();

						Intent intent = new Intent(StatusActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);

						finish();
					}
				}).create();
	}

	/**
	 * This standardizes dismissal of the dialog for when the modem status cannot be retrieved
	 */
	void dismissCannotRetrieveStatusDialog () {
		MitEApplication.getInstance().setCannotRetrieveStatusDialogShowing(false);
		this.mCannotRetrieveStatusDialog.dismiss();
	}

	/**
	 * This re-shows the dialog for when the modem status cannot be retrieved, if it was showing before
	 * @return
	 *     true if the dialog is showing, false otherwise
	 */
	boolean internalShowCannotRetrieveStatusDialog () {
		boolean shown = false;

		if (MitEApplication.getInstance().isCannotRetrieveStatusDialogShowing()) {
			this.showCannotRetrieveStatusDialog();
			shown = true;
		}

		return shown;
	}

	/**
	 * This standardizes show of the dialog for when the modem status cannot be retrieved
	 */
	void showCannotRetrieveStatusDialog () {
		// show is skipped when the dialog is already visible. The application flag is set every
		// time, so the state outlives a pause or recreation.
		if (!this.mCannotRetrieveStatusDialog.isShowing()) {
			this.mCannotRetrieveStatusDialog.show();
		}
		MitEApplication.getInstance().setCannotRetrieveStatusDialogShowing(true);
	}
}
