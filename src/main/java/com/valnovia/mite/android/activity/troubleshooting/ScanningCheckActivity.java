package com.valnovia.mite.android.activity.troubleshooting;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.troubleshooting.support.ModemBasicStatusWrapper;

/**
 * Reached from the IFL check when the IFL is fine: asks whether the modem is online or stuck
 * scanning. A modem stuck scanning goes to IFL troubleshooting, with this screen as its source.
 */
public class ScanningCheckActivity extends IFLCheckActivity {

	@Override
	int getLayout() {
		return R.layout.scanning_check;
	}

	@Override
	Class<?> getGoodTarget() {
		return FinishedActivity.class;
	}

	@Override
	Class<?> getAutomaticTarget(ModemBasicStatusWrapper wrapper) {
		if (wrapper.isNoIssues()) {
			return FinishedActivity.class;
		} else if (wrapper.isStuckScanning()) {
			return IFLTroubleshootingActivity.class;
		}
		return null;
	}
}
