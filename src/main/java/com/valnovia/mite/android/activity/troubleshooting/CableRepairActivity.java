/*
 * Offers two choices after cable repair. The resistance-less button opens ModemCheckActivity and
 * passes ModemSwapDifferentActivity's class name as an extra. The can't-fix button opens
 * EscalationActivity. Neither choice finishes this screen, so back returns here.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;

public class CableRepairActivity extends MitEActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.cable_repair);
    Button button = (Button) findViewById(R.id.buttonResistanceLess);
    button.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(CableRepairActivity.this, ModemCheckActivity.class);
            // Uses the same extra key and target as the resistance-less button in
            // CableResistanceActivity.
            intent.putExtra(
                "modemCheckActivityNotOnlineTargetActivityClassName",
                ModemSwapDifferentActivity.class.getName());
            startActivity(intent);
          }
        });

    button = (Button) findViewById(R.id.buttonCantFix);
    button.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(CableRepairActivity.this, EscalationActivity.class);
            startActivity(intent);
          }
        });
  }
}
