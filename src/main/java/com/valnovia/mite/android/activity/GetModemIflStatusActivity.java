/*
 * Detail screen for the modem and IFL link: onCreate binds every field view, and
 * showModemIflStatus writes each ModemIflStatus delivered through the retry listener into them.
 * Power, SNR, cable resistance and attenuation are formatted with the shared SNR decimal format
 * and given unit suffixes; the other values are set as they come. For modem type AB the ODU row is
 * hidden when the screen is created.
 */
package com.valnovia.mite.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.support.RetryListener;
import com.valnovia.mite.android.activity.support.RetryModemIflStatusListener;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.ModemType;
import com.valnovia.mite.android.model.ModemIflStatus;

import java.text.DecimalFormat;

public class GetModemIflStatusActivity extends StatusActivity {
	
	ImageView mImageStatusImage;
	
	TextView mTextModemStatus;
	
	TextView mTextOnlineTime;
	
	TextView mTextRxPower;
	
	TextView mTextRxSnr;
	
	TextView mTextOduTelemetryStatus;
	
	TextView mTextCableResistance;
	
	TextView mTextCableAttenuation;
	
	/**
	 * Bound to textInterfaceType and filled from getInterfaceType on each update.
	 */
	TextView mModemInterface;
	
	TextView mTextIpAddress;
	
	TextView mTextMacAddress;
	
	TextView mTextSoftwareVersion;
	
	TextView mTextHardwareVersion;
	
	TextView mTextSerialNumber;
	
	TextView mTextPartNumber;
	
	TextView mTextIflType;
	
	TextView mTextBdtVersion;
	
	TextView mTextTransmittedPackets;
	
	TextView mTextTransmittedBytes;
	
	TextView mTextReceivedPackets;
	
	TextView mTextReceivedBytes;
	
	TextView mTextLossOfSyncCount;
	
	TextView mTextStatus;
	
	TextView mTextHealth;
	
	TextView mTextFlPacketsLostPercentage;
	
	TextView mTextRlPacketsLostPercentage;
	
	TextView mTextLastPageLoadDuration;
	
	@Override
	protected RetryListener createRetryListener() {
		return new InternalListener();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.get_modem_ifl_status);
		
		mImageStatusImage = (ImageView)findViewById(R.id.imageStatusImage);
		mTextModemStatus = (TextView)findViewById(R.id.textModemStatus);
		mTextOnlineTime = (TextView)findViewById(R.id.textOnlineTime);
		mTextRxPower = (TextView)findViewById(R.id.textRxPower);
		mTextRxSnr = (TextView)findViewById(R.id.textRxSnr);
		mTextOduTelemetryStatus = (TextView)findViewById(R.id.textOduTelemetryStatus);
		mTextCableResistance = (TextView)findViewById(R.id.textCableResistance);
		mTextCableAttenuation = (TextView)findViewById(R.id.textCableAttenuation);
		mTextIpAddress=(TextView)findViewById(R.id.textIpAddress);
		mTextMacAddress =(TextView)findViewById(R.id.textMacAddress);	
		mTextSoftwareVersion = (TextView)findViewById(R.id.textSoftwareVersion);
		mTextHardwareVersion = (TextView)findViewById(R.id.textHardwareVersion);
		mTextSerialNumber = (TextView)findViewById(R.id.textSerialNumber);
		mTextPartNumber = (TextView)findViewById(R.id.textPartNumber);
		mTextIflType = (TextView)findViewById(R.id.textIflType);
		mTextBdtVersion = (TextView)findViewById(R.id.textBdtVersion);
		mTextTransmittedPackets = (TextView)findViewById(R.id.textTransmittedPackets);
		mTextTransmittedBytes = (TextView)findViewById(R.id.textTransmittedBytes);
		mTextReceivedPackets = (TextView)findViewById(R.id.textReceivedPackets);
		mTextReceivedBytes = (TextView)findViewById(R.id.textReceivedBytes);
		mTextLossOfSyncCount = (TextView)findViewById(R.id.textLossOfSyncCount);
		mTextStatus = (TextView)findViewById(R.id.textStatus);
		mTextHealth = (TextView)findViewById(R.id.textHealth);
		mTextFlPacketsLostPercentage = (TextView)findViewById(R.id.textFlPacketsLostPercentage);
		mTextRlPacketsLostPercentage = (TextView)findViewById(R.id.textRlPacketsLostPercentage);
		mTextLastPageLoadDuration = (TextView)findViewById(R.id.textLastPageLoadDuration);
		mModemInterface= (TextView) findViewById(R.id.textInterfaceType);
		
		// Checked only once, at creation; the ODU telemetry text is still set on every update,
		// only its row is hidden.
		if(ModemManager.getModem() == ModemType.AB)
			findViewById(R.id.oduRow).setVisibility(View.GONE);
	}
	
	/**
	 * Touches views directly, with no runOnUiThread, so it must be called on the UI thread after
	 * onCreate has bound the views.
	 */
	void showModemIflStatus(final ModemIflStatus modemIflStatus) {
		// A new format is made on each call, and the same one serves all four numeric readings;
		// the units are plain text suffixes.
		final DecimalFormat format = E.func.newDecimalFormatForSNR();
		// The status image resource is used as the model gives it, with no plain-icon check like
		// the one on the basic status screen.
		mImageStatusImage.setImageResource(modemIflStatus.getStatusImageRes());
		mTextModemStatus.setText(modemIflStatus.getModemStatus());
		mTextOnlineTime.setText(modemIflStatus.getOnlineTime());
		mTextRxPower.setText(format.format(modemIflStatus.getRxPower()) + " dBm");
		mTextRxSnr.setText(format.format(modemIflStatus.getCurrSnr()) + " dB");
		mTextOduTelemetryStatus.setText(modemIflStatus.getOduTelemetry());
		
		mTextCableResistance.setText(format.format(modemIflStatus.getCableResistanceLevel()) + " Ohms");
		double cableAttenuation = modemIflStatus.getCableAttenuationLevel();
		// A NaN reading hides the view instead of printing it; the else branch must set VISIBLE
		// again because an earlier report may have hidden it.
		if (Double.isNaN(cableAttenuation)) {
			mTextCableAttenuation.setVisibility(View.GONE);
		} else {
			mTextCableAttenuation.setVisibility(View.VISIBLE);
			mTextCableAttenuation.setText(format.format(cableAttenuation) + " dB");
		}
		// From here on, values are passed to setText as the model returns them, with no formatting
		// or null handling in this method.
		mModemInterface.setText(modemIflStatus.getInterfaceType());
		mTextIpAddress.setText(modemIflStatus.getIpAddress());
		mTextMacAddress.setText(modemIflStatus.getMacAddress());
		mTextSoftwareVersion.setText(modemIflStatus.getSoftwareVersion());
		mTextHardwareVersion.setText(modemIflStatus.getHardwareVersion());
		mTextSerialNumber.setText(modemIflStatus.getSerialNumber());
		mTextPartNumber.setText(modemIflStatus.getPartNumber());
		mTextIflType.setText(modemIflStatus.getIflType());
		mTextBdtVersion.setText(modemIflStatus.getBdtVersion());
		mTextTransmittedPackets.setText(modemIflStatus.getTransmittedPackets());
		mTextTransmittedBytes.setText(modemIflStatus.getTransmittedBytes());
		mTextReceivedPackets.setText(modemIflStatus.getReceivedPackets());
		mTextReceivedBytes.setText(modemIflStatus.getReceivedBytes());
		mTextLossOfSyncCount.setText(modemIflStatus.getLossOfSyncCount());
		mTextStatus.setText(modemIflStatus.getStatus());
		mTextHealth.setText(modemIflStatus.getHealth());
		mTextFlPacketsLostPercentage.setText(modemIflStatus.getFlPacketsLostPercentage());
		mTextRlPacketsLostPercentage.setText(modemIflStatus.getRlPacketsLostPercentage());
		mTextLastPageLoadDuration.setText(modemIflStatus.getLastPageLoadDuration());
	}
	
	/**
	 * Passes each status report from the retry machinery on to showModemIflStatus.
	 */
	class InternalListener extends RetryModemIflStatusListener {
		@Override
		protected void handleModemIflStatus(ModemIflStatus modemIflStatus) {
			showModemIflStatus(modemIflStatus);
		}
	}
}
