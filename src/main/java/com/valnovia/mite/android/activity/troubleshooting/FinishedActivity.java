/*
 * Reports that diagnosis is finished. The exit button resets the automatic diagnosis state and
 * returns to MainActivity, closing this screen.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.BasicInfoActivity;
import com.valnovia.mite.android.activity.MainActivity;
import com.valnovia.mite.android.app.MitEApplication;

public class FinishedActivity extends BasicInfoActivity {

  @Override
  protected void prepareViews(TextView title, TextView text, Button button) {

    title.setText(R.string.troubleshootingTitleFinished);
    text.setText(R.string.troubleshootingTextFinished);

    button.setText(R.string.troubleshootingButtonExit);
    button.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(FinishedActivity.this, MainActivity.class);
            // With the state cleared, AutomaticDiagnosisActivity treats it as null and starts
            // again at INIT on its next resume.
            MitEApplication.getInstance().setAutomaticDiagnosisState(null);
            // CLEAR_TOP closes the activities stacked above an existing MainActivity, so back does
            // not lead into the finished troubleshooting steps.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
          }
        });
  }
}
