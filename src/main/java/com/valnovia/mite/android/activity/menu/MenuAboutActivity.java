/*
 * Shows the about screen. On each resume it fills textAbout with the textApplicationAboutFormat
 * string, passing the ModemManager version name joined to the version code by " build ". For
 * example, name 1.2 and code 7 give "1.2 build 7".
 */
package com.valnovia.mite.android.activity.menu;

import android.os.Bundle;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;
import com.valnovia.mite.android.manager.ModemManager;

public class MenuAboutActivity extends MitEActivity {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.about);
	}

	@Override
	protected void onResume () {
		super.onResume();

		TextView textAbout = (TextView) this.findViewById(R.id.textAbout);
		textAbout.setText(this.getString(R.string.textApplicationAboutFormat,
				ModemManager.getVersionName() + " build "
						+ Integer.toString(ModemManager.getVersionCode())));
	}
}
