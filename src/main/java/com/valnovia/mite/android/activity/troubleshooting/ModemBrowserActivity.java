/*
 * Info screen that asks the user to open the modem's page in a browser. Its single button moves on
 * to TriaFunctionalActivity without checking any modem status.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.BasicInfoActivity;

public class ModemBrowserActivity extends BasicInfoActivity {

	@Override
	protected void prepareViews(TextView title, TextView text, Button button) {
		title.setText(R.string.troubleshootingTitleModemBrowser);
		text.setText(R.string.troubleshootingTextModemBrowser);
		
		button.setText(R.string.troubleshootingButtonOkImOnThePage);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outer instance is named because this, inside the anonymous listener, is the
				// listener and not a Context.
				startActivity(new Intent(ModemBrowserActivity.this, TriaFunctionalActivity.class));
			}
		});
	}
	
}
