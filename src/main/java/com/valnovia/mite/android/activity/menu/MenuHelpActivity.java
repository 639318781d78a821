/*
 * Shows the static help screen; it does nothing beyond setting R.layout.help as its content.
 */
package com.valnovia.mite.android.activity.menu;

import android.os.Bundle;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;

public class MenuHelpActivity extends MitEActivity {

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.help);
	}
}
