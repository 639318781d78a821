/*
 * Screen on which the user reports whether the modem is online, acting as a dispatcher to next
 * screens chosen by the caller. Callers put target activity class names in the intent extras.
 * onCreate reads both extras once, and each button starts its target by class name. The offline
 * button also forwards this screen's source class name to the screen it opens.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;

public class ModemCheckActivity extends MitEActivity {
	public static final String EXTRA_ONLINE_TARGET_ACTIVITY = "modemCheckActivityOnlineTargetActivityClassName"; 
	public static final String EXTRA_NOT_ONLINE_TARGET_ACTIVITY = "modemCheckActivityNotOnlineTargetActivityClassName"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modem_check);
		
		Intent parentIntent = getIntent();
		String onlineTargetClassName = parentIntent.getStringExtra(EXTRA_ONLINE_TARGET_ACTIVITY);
		// This target is optional: a null or blank value falls back to FinishedActivity. For
		// example, "  " trims to length 0, so FinishedActivity is used.
		if ( onlineTargetClassName == null || onlineTargetClassName.trim().length() <= 0 ) {
			onlineTargetClassName = FinishedActivity.class.getName();
		}
		
		final String finalOnlineTargetClassName = onlineTargetClassName;
		Button buttonModemOnline = (Button) findViewById(R.id.buttonModemOnline);
		buttonModemOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nextScreenIntent = new Intent();
				nextScreenIntent.setClassName(ModemCheckActivity.this, finalOnlineTargetClassName);
				startActivity(nextScreenIntent);
			}
		});
		
		final String notOnlineTargetClassName = parentIntent.getStringExtra(EXTRA_NOT_ONLINE_TARGET_ACTIVITY);
		// This target is required and has no default. An intent without it makes onCreate throw
		// before the offline button gets its listener.
		if ( notOnlineTargetClassName == null ) {
			throw new NullPointerException("notOnlineTargetClassName is null, it should not be");
		}
		
		Button buttonModemOffline = (Button) findViewById(R.id.buttonModemOffline);
		buttonModemOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nextScreenIntent = new Intent();
				nextScreenIntent.setClassName(ModemCheckActivity.this, notOnlineTargetClassName);
				String sourceClassName = getSourceClassName();
				nextScreenIntent.putExtra("modemCheckActivitySourceActivityClassName", sourceClassName);
				startActivity(nextScreenIntent);
			}
		});
	}
	
}
