/*
 * Screen that asks the user to reboot the modem, then picks the next screen in one of two ways,
 * chosen by the application-wide automatic diagnosis flag. In automatic mode the button sets
 * buttonClicked and requests a modem status. That status reaches onModemBasicStatus, which routes
 * on the wrapper's no-issues test and on the source screen. In manual mode the button opens
 * ModemCheckActivity and passes the screen it should open when the user reports the modem as not
 * online.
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
import com.valnovia.mite.android.model.ModemBasicStatus;

public class IFLTroubleshootingActivity extends ModemBasicStatusActivity {
	/**
	 * Gates onModemBasicStatus until the button is clicked in automatic mode.
	 */
	private boolean buttonClicked = false;

	@Override
	protected void prepareViews(TextView title, TextView text, Button button) {
		
		title.setText(R.string.troubleshootingTitleIFLTroubleshooting);
		text.setText(R.string.troubleshootingTextIFLTroubleshooting);
		
		button.setText(R.string.troubleshootingButtonRebootedModem);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick();
			}
		});
	}

	/**
	 * The mode is read when the button is clicked, not when the screen is created, so the flag's
	 * value at click time decides the path.
	 */
	void doClick() {
		boolean isAutomaticDiagnosisState = MitEApplication.getInstance().isAutomaticDiagnosisState();
		if ( isAutomaticDiagnosisState ) {
			buttonClicked = true;
			requestModemBasicStatus();
		} else {
			String sourceClassName = getSourceClassName();
			// Both branches lead to the modem check and differ only in the not-online target. A
			// source matching neither class name, including a null one, makes the click do
			// nothing.
			if ( IFLCheckActivity.class.getName().equals(sourceClassName) ) {
				Intent nextScreenIntent = new Intent(this, ModemCheckActivity.class);
				nextScreenIntent.putExtra(ModemCheckActivity.EXTRA_NOT_ONLINE_TARGET_ACTIVITY, ShortCableTestActivity.class.getName());
				startActivity(nextScreenIntent);					
			} else if ( ScanningCheckActivity.class.getName().equals(sourceClassName) ) {
				Intent nextScreenIntent = new Intent(this, ModemCheckActivity.class);
				nextScreenIntent.putExtra(ModemCheckActivity.EXTRA_NOT_ONLINE_TARGET_ACTIVITY, ReapplyInstallKeyActivity.class.getName());
				startActivity(nextScreenIntent);					
			}
		}
	}

	@Override
	public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
		// Acts only on statuses after the button. When there are issues, any source other than the
		// scanning check leads to the short cable test.
		if (!buttonClicked) {
			return;
		}
		ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(modemBasicStatus);
		if ( wrapper.isNoIssues() ) {
			startActivity(new Intent(this, FinishedActivity.class));
		} else {
			String sourceClassName = getSourceClassName();
			if ( ScanningCheckActivity.class.getName().equals(sourceClassName) ) {
				startActivity(new Intent(this, ReapplyInstallKeyActivity.class));					
			} else {
				startActivity(new Intent(this, ShortCableTestActivity.class));					
			}
		}
	}

}
