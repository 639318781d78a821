package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.ModemBasicStatusActivity;
import com.valnovia.mite.android.activity.troubleshooting.support.ModemBasicStatusWrapper;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.model.ModemBasicStatus;

/**
 * Reached once the TRIA is known to be good. The user taps the IFL icon that the modem page shows.
 * In manual mode the tapped icon picks the next screen; in automatic mode the tap lets the next
 * modem status decide.
 */
public class IFLCheckActivity extends ModemBasicStatusActivity {

	private boolean buttonClicked = false;

	@Override
	protected void setContentView() {
		setContentView(getLayout());

		findViewById(R.id.imageGood).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick(getGoodTarget());
			}
		});
		findViewById(R.id.imageBad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doClick(IFLTroubleshootingActivity.class);
			}
		});
	}

	int getLayout() {
		return R.layout.ifl_check;
	}

	/**
	 * The manual next screen when the good icon is tapped.
	 */
	Class<?> getGoodTarget() {
		return ScanningCheckActivity.class;
	}

	/**
	 * The automatic next screen for a status, or null to stay here.
	 */
	Class<?> getAutomaticTarget(ModemBasicStatusWrapper wrapper) {
		if (wrapper.isNoIssues()) {
			return FinishedActivity.class;
		} else if (wrapper.isBadIfl()) {
			return IFLTroubleshootingActivity.class;
		} else if (wrapper.isStuckScanning()) {
			return ScanningCheckActivity.class;
		}
		return null;
	}

	void doClick(Class<?> manualTarget) {
		if (MitEApplication.getInstance().isAutomaticDiagnosisState()) {
			buttonClicked = true;
			ModemManager.listeners.setOnModemBasicStatusListener(this);
		} else {
			// Started through MitEActivity.startActivity, so the next screen sees this one as its
			// source.
			startActivity(new Intent(this, manualTarget));
		}
	}

	@Override
	public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
		if (!buttonClicked) {
			return;
		}
		Class<?> target = getAutomaticTarget(new ModemBasicStatusWrapper(modemBasicStatus));
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}
}
