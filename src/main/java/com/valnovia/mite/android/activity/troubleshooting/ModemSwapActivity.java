/*
 * Screen that asks the user to swap the modem, after which the next screen depends on the mode. In
 * automatic mode the click registers this activity as ModemManager's status listener, and
 * onModemBasicStatus routes on the wrapper's tria checks. In manual mode the click goes straight
 * to TriaCheckActivity. onPause passes null to the same setter to undo the registration.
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

public class ModemSwapActivity extends ModemBasicStatusActivity {

	private boolean buttonClicked = false;

	@Override
	protected void prepareViews(TextView title, TextView text, Button button) {

		title.setText(R.string.troubleshootingTitleModemSwap);
		text.setText(R.string.troubleshootingTextModemSwap);

		button.setText(R.string.troubleshootingButtonModemSwap);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick();
			}
		});
	}

	void doClick() {
		boolean isAutomaticDiagnosisState = MitEApplication.getInstance().isAutomaticDiagnosisState();
		if (isAutomaticDiagnosisState) {
			// The flag and the registration work together: registering lets statuses arrive, and
			// the flag lets onModemBasicStatus act on them.
			buttonClicked = true;
			ModemManager.listeners.setOnModemBasicStatusListener(this);
		} else {
			Intent nextScreenIntent = new Intent(this, TriaCheckActivity.class);
			startActivity(nextScreenIntent);
		}
	}

	@Override
	public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
		// ignore status updates until the button has been clicked
		if (!buttonClicked) {
			return;
		}
		
		ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(modemBasicStatus);
		// The checks run in the order bad, plain, good, and the first true one wins. When none is
		// true, the status is dropped and the screen stays.
		if (wrapper.isBadTria()) {
			startActivity(new Intent(this, TriaNotFunctioningActivity.class));
		} else if (wrapper.isPlainTria()) {
			startActivity(new Intent(this, TriaSwapActivity.class));
		} else if (wrapper.isGoodTria()) {
			startActivity(new Intent(this, IFLCheckActivity.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ModemManager.listeners.setOnModemBasicStatusListener(null);
	}
}
