/*
 * Info screen that asks the user to check that the modem is plugged in. Its button opens
 * ModemCheckActivity with ModemBrowserActivity as the not-online target.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.BasicInfoActivity;

public class ModemPowerActivity extends BasicInfoActivity {

	@Override
	protected void prepareViews(TextView title, TextView text, Button button) {
		title.setText(R.string.troubleshootingTitleModemPower);
		text.setText(R.string.troubleshootingTextModemPower);
		
		button.setText(R.string.troubleshootingButtonModemPluggedIn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nextScreenIntent = new Intent(ModemPowerActivity.this,ModemCheckActivity.class);
				// No online target is given, so the online button on ModemCheckActivity falls back
				// to FinishedActivity.
				nextScreenIntent.putExtra(ModemCheckActivity.EXTRA_NOT_ONLINE_TARGET_ACTIVITY, ModemBrowserActivity.class.getName());
				startActivity(nextScreenIntent);
			}
		});
	}
	
}
