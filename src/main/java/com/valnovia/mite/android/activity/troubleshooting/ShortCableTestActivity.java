/*
 * Screen for the short cable test, where the user hooks up the short cable and confirms. In
 * automatic mode the click registers for modem status, and onModemBasicStatus routes on the
 * wrapper's no-issues test. In manual mode the click opens ModemCheckActivity with both targets
 * set, so the two modes share the same outcomes. onPause passes null to the listener setter to
 * undo the registration.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.ModemBasicStatusActivity;
import com.valnovia.mite.android.activity.troubleshooting.support.ModemBasicStatusWrapper;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.model.ModemBasicStatus;

/**
 * Status screen: with no issues the long cable is at fault and it leads to RerunCableActivity, and
 * with anything else it leads to RepointActivity.
 */
public class ShortCableTestActivity extends ModemBasicStatusActivity {
	private boolean buttonClicked = false;
	
	@Override
	protected void prepareViews(TextView title, TextView text, Button button) {
		
		title.setText(R.string.troubleshootingTitleShortCableTest);
		text.setText(R.string.troubleshootingTextShortCableTest);
		
		button.setText(R.string.troubleshootingButtonShortCableHookedUp);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick();
			}
		});
	}
	
	void doClick() {
		boolean isAutomaticDiagnosisState = MitEApplication.getInstance().isAutomaticDiagnosisState();
		if ( isAutomaticDiagnosisState ) {
			// The flag is never cleared, so once it is set, every later status delivered to this
			// instance opens a new screen.
			buttonClicked = true;
			ModemManager.listeners.setOnModemBasicStatusListener(this);
		} else {
			String sourceClassName = getSourceClassName();
			// This is the only screen among these that sets an online target, which overrides
			// ModemCheckActivity's FinishedActivity default. From any other source, the click does
			// nothing.
			if ( ModemCheckActivity.class.getName().equals(sourceClassName) ) {
				Intent nextScreenIntent = new Intent(this, ModemCheckActivity.class);
				nextScreenIntent.putExtra(ModemCheckActivity.EXTRA_NOT_ONLINE_TARGET_ACTIVITY, RepointActivity.class.getName());
				// An online modem goes to RerunCableActivity, as in automatic mode.
				nextScreenIntent.putExtra(ModemCheckActivity.EXTRA_ONLINE_TARGET_ACTIVITY, RerunCableActivity.class.getName());
				startActivity(nextScreenIntent);					
			}
		}
	}

	@Override
	public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
		// ignore status updates until the button has been clicked
		if (!buttonClicked) {
			return;
		}
		ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(modemBasicStatus);
		if ( wrapper.isNoIssues() ) {
			startActivity(new Intent(this, RerunCableActivity.class));
		} else {
			startActivity(new Intent(this, RepointActivity.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This runs on every pause, after super.onPause, whether or not the button was clicked.
		ModemManager.listeners.setOnModemBasicStatusListener(null);
	}
}
