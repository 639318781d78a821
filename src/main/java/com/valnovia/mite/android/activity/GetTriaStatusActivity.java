/*
 * Detail screen for the TRIA: onCreate binds seven text views and seven check icons, and
 * showTriaStatus copies each TriaStatus delivered through the retry listener into them. Text
 * fields take the model's values as they are, and each check icon takes a drawable resource id
 * chosen by TriaStatus, so this class does no formatting or thresholding of its own.
 */
package com.valnovia.mite.android.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.support.RetryListener;
import com.valnovia.mite.android.activity.support.RetryTriaStatusListener;
import com.valnovia.mite.android.model.TriaStatus;

public class GetTriaStatusActivity extends StatusActivity {
	
	TextView mTxIfPower;

	TextView mTxRfPower;

	TextView mGeneralTemperature;

	TextView mBrownoutModeEnabled;

	TextView mBlueoutModeEnabled;

	TextView mTriaSerialNumber;

	TextView mTriaFirmwareVersion;
	
	ImageView mBullfrogVg;
	
	ImageView mCableResistance;
	
	ImageView mWatchdogTimer;
	
	ImageView mMicroprocessorBit;
	
	ImageView mTxPll;
	
	ImageView mRxPll;
	
	ImageView mModuleTemperature;

	@Override
	protected RetryListener createRetryListener() {
		return new InternalListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so the lookups below can find their views.
		setContentView(R.layout.get_tria_status);

		mTxIfPower = (TextView)findViewById(R.id.textTxIfPower);
		mTxRfPower = (TextView)findViewById(R.id.textTxRfPower);
		mGeneralTemperature = (TextView)findViewById(R.id.textGeneralTemperature);
		mBrownoutModeEnabled = (TextView)findViewById(R.id.textBrownoutModeEnabled);
		mBlueoutModeEnabled = (TextView)findViewById(R.id.textBlueoutModeEnabled);
		mTriaSerialNumber = (TextView)findViewById(R.id.textTriaSerialNumber);
		mTriaFirmwareVersion = (TextView)findViewById(R.id.textTriaFirmwareVersion);
		mBullfrogVg = (ImageView)findViewById(R.id.bullfrogVg);
		mCableResistance = (ImageView)findViewById(R.id.cableResistance);
		mWatchdogTimer = (ImageView)findViewById(R.id.watchdogTimer);
		mMicroprocessorBit = (ImageView)findViewById(R.id.microprocessorBit);
		mTxPll = (ImageView)findViewById(R.id.txPll);
		mRxPll = (ImageView)findViewById(R.id.rxPll);
		// The module temperature icon is bound to the triaTemperature id.
		mModuleTemperature = (ImageView)findViewById(R.id.triaTemperature);
	}

	/**
	 * Sets all fourteen views on each call with no null checks, so it must run after onCreate and
	 * on the UI thread.
	 */
	void showTriaStatus(final TriaStatus triaStatus) {
		mTxIfPower.setText(triaStatus.getTriaTxIFPower());
		mTxRfPower.setText(triaStatus.getTriaTxRFPower());
		mGeneralTemperature.setText(triaStatus.getTriaTemp());
		mBrownoutModeEnabled.setText(triaStatus.getTriaBrownOut());
		mBlueoutModeEnabled.setText(triaStatus.getTriaBlueOut());
		mTriaSerialNumber.setText(triaStatus.getTriaSerialNumber());
		mTriaFirmwareVersion.setText(triaStatus.getTriaFirmwareVersion());
		// Each check icon shows whatever resource id TriaStatus returns; the choice of icon for a
		// reading is made there, not here.
		mBullfrogVg.setImageResource(triaStatus.getBullfrogVGCheck());
		mCableResistance.setImageResource(triaStatus.getCableResistanceCheck());
		mWatchdogTimer.setImageResource(triaStatus.getWatchdogTimerCheck());
		mMicroprocessorBit.setImageResource(triaStatus.getMicroprocessorBITCheck());
		mTxPll.setImageResource(triaStatus.getTxPLLCheck());
		mRxPll.setImageResource(triaStatus.getRxPLLCheck());
		mModuleTemperature.setImageResource(triaStatus.getTempCheck());
	}

	/**
	 * Passes each status report from the retry machinery on to showTriaStatus.
	 */
	class InternalListener extends RetryTriaStatusListener {
		@Override
		protected void handleTriaStatus(TriaStatus triaStatus) {
			showTriaStatus(triaStatus);
		}
	}
}
