/*
 * Shows the user agreement as HTML in a WebView with agree and disagree buttons. Agreeing stores
 * completion through DataUtils, starts MainActivity and finishes this screen. Disagreeing opens a
 * confirmation dialog; its OK button passes null to DataUtils, sends the user to the home screen
 * and finishes. Whether that dialog is open is kept as a flag on the MitEApplication instance,
 * outside this Activity object: showDisagreeDialog sets it, dismissDisagreeDialog clears it, and
 * onResume reopens the dialog while it is set.
 */
package com.valnovia.mite.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.support.DataUtils;

public class UserAgreementActivity extends MitEActivity {
	final static String TAG = UserAgreementActivity.class.getName();

	MitEApplication mApplication;

	WebView mWebView;
	Button mButtonAgree;	
	Button mButtonDisagree;
	Dialog mDisagreeDialog;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.user_agreement);

		this.mApplication = MitEApplication.getInstance();

		this.mWebView = (WebView) this.findViewById(R.id.webviewUserAgreement);
		this.mButtonAgree = (Button) this.findViewById(R.id.buttonAgree);
		// Completion is stored as true before leaving. MainActivity is started with no flags, and
		// finish removes this screen so going back does not return to the agreement.
		this.mButtonAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				DataUtils.getInstance().storeUserAgreementComplete(true);

				Intent intent = new Intent(UserAgreementActivity.this, MainActivity.class);
				startActivity(intent);

				finish();
			}
		});

		this.mButtonDisagree = (Button) this.findViewById(R.id.buttonDisagree);
		this.mButtonDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				UserAgreementActivity.this.showDisagreeDialog();
			}
		});

		// The dialog is built once and reused, so showing and dismissing it only changes whether
		// the same window is visible.
		this.mDisagreeDialog = this.createDisagreeDialog();
	}

	@Override
	protected void onResume () {
		super.onResume();

		// The agreement page is reloaded from E.constants on every resume.
		this.mWebView.loadDataWithBaseURL(null, E.constants.user_agreement, "text/html", "UTF-8", null);
		this.mWebView.setBackgroundColor(this.getResources().getColor(R.color.background_dark));

		this.mButtonAgree.setVisibility(View.VISIBLE);
		this.mButtonDisagree.setVisibility(View.VISIBLE);

		// The return value is ignored. The dialog reappears only if the flag is still set from a
		// showDisagreeDialog call that was not ended through the OK button.
		this.internalShowDisagreeDialog();
	}

	@Override
	protected void onPause () {
		super.onPause();

		// Only the window is closed; the application flag stays set, so onResume shows it again.
		if (this.mDisagreeDialog.isShowing()) {
			this.mDisagreeDialog.dismiss();
		}
	}

	Dialog createDisagreeDialog () {
		return E.func.newAlertDialogBuilder(this)
				.setMessage(R.string.textDisagreeUserAgreementConfirmation)
				.setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserAgreementActivity.this.dismissDisagreeDialog();

						DataUtils.getInstance().storeUserAgreementComplete(null);

						// return to the home screen
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						// The home intent is launched as a new task, and the following finish
						// removes this screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

						finish();
					}
				}).create();
	}
	/**
	 * The application flag is cleared even when the window is already closed. That is what stops
	 * onResume from reopening the dialog, unlike onPause, which only closes the window.
	 */
	void dismissDisagreeDialog () {
		if (this.mDisagreeDialog.isShowing()) {
			this.mDisagreeDialog.dismiss();
		}
		this.mApplication.setDisagreeUserAgreementDialogShowing(false);
	}
	/**
	 * Returns true only when the application flag was set and the dialog was shown; otherwise the
	 * screen is left unchanged.
	 */
	boolean internalShowDisagreeDialog () {
		boolean shown = false;

		if (this.mApplication.isDisagreeUserAgreementDialogShowing()) {
			this.showDisagreeDialog();
			shown = true;
		}

		return shown;
	}
	/**
	 * The isShowing guard avoids a second show when onResume runs while the dialog is already
	 * visible. The flag is set in either case.
	 */
	void showDisagreeDialog () {
		if (!this.mDisagreeDialog.isShowing()) {
			this.mDisagreeDialog.show();
		}
		this.mApplication.setDisagreeUserAgreementDialogShowing(true);
	}
}
