/*
 * Ends troubleshooting with an escalation message; the exit button returns to MainActivity and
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

public class EscalationActivity extends BasicInfoActivity {

  @Override
  protected void prepareViews(TextView title, TextView text, Button button) {
    title.setText(R.string.troubleshootingTitleEscalation);
    text.setText(R.string.troubleshootingTextEscalation);

    button.setText(R.string.troubleshootingButtonExit);
    button.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(EscalationActivity.this, MainActivity.class);
            // CLEAR_TOP closes any activities stacked above an existing MainActivity,
            // troubleshooting steps included, and finish also removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
          }
        });
  }
}
