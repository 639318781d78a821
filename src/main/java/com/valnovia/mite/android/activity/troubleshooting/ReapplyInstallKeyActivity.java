/*
 * Screen for re-entering the install key, built from its own two-button layout by overriding the
 * no-argument setContentView. One button opens InstallKeyActivity. The Done button checks the
 * result, either automatically through modem status or manually through ModemCheckActivity. Both
 * paths end at FinishedActivity when the modem is fine and at AntennaMispointedActivity when it is
 * not.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.InstallKeyActivity;
import com.valnovia.mite.android.activity.ModemBasicStatusActivity;
import com.valnovia.mite.android.activity.troubleshooting.support.ModemBasicStatusWrapper;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.model.ModemBasicStatus;

public class ReapplyInstallKeyActivity extends ModemBasicStatusActivity {
	
	private boolean buttonClicked = false;
	
	@Override
	protected void setContentView() {
		// The layout must be set before the findViewById calls below, or the buttons would not be
		// found.
		setContentView(R.layout.reapply_install_key);

		Button buttonInputInstallKey = (Button) findViewById(R.id.buttonInputInstallKey);
		buttonInputInstallKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent nextScreenIntent = new Intent(ReapplyInstallKeyActivity.this, InstallKeyActivity.class);
				startActivity(nextScreenIntent);
			}
		});

		Button buttonDone = (Button) findViewById(R.id.buttonDone);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doClick();
			}
		});
	}
	
	void doClick() {
		boolean isAutomaticDiagnosisState = MitEApplication.getInstance().isAutomaticDiagnosisState();
		if ( isAutomaticDiagnosisState ) {
			buttonClicked = true;
			ModemManager.listeners.setOnModemBasicStatusListener(this);
		} else {
			String sourceClassName = getSourceClassName();
			// Two sources are accepted, ModemCheckActivity and InstallKeyActivity. Any other
			// source leaves the click without effect.
			if ( ModemCheckActivity.class.getName().equals(sourceClassName) || InstallKeyActivity.class.getName().equals(sourceClassName) ) {
				Intent nextScreenIntent = new Intent(this, ModemCheckActivity.class);
				nextScreenIntent.putExtra(ModemCheckActivity.EXTRA_NOT_ONLINE_TARGET_ACTIVITY, AntennaMispointedActivity.class.getName());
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
		// Any status that is not free of issues leads to the antenna screen, whatever kind of
		// issue it has.
		if ( wrapper.isNoIssues() ) {
			startActivity(new Intent(this, FinishedActivity.class));					
		} else {
			startActivity(new Intent(this, AntennaMispointedActivity.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ModemManager.listeners.setOnModemBasicStatusListener(null);
	}
}
