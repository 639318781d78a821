/*
 * Screen that tells the user to rerun the cable. Its Exit button returns to MainActivity and
 * closes this screen.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.BasicInfoActivity;
import com.valnovia.mite.android.activity.MainActivity;

public class RerunCableActivity extends BasicInfoActivity {

	@Override
	protected void prepareViews(TextView title, TextView text, Button button) {
		title.setText(R.string.troubleshootingTitleRerunCable);
		text.setText(R.string.troubleshootingTextRerunCable);
		
		button.setText(R.string.troubleshootingButtonExit);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nextScreenIntent = new Intent(RerunCableActivity.this,MainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
				// in the task, which removes the troubleshooting screens stacked over it. finish()
				// then also closes this one.
				nextScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nextScreenIntent);
				finish();
			}
		});
	}
	
}
