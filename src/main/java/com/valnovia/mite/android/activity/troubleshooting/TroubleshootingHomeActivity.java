/*
 * Entry screen for troubleshooting with two buttons: Diagnose opens AutomaticDiagnosisActivity,
 * and Step by step opens ModemPowerActivity.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;
import com.valnovia.mite.android.app.MitEApplication;

public class TroubleshootingHomeActivity extends MitEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.troubleshooting_home);

        Button buttonDiagnose = (Button) findViewById(R.id.buttonDiagnose);
        buttonDiagnose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
		Intent intent = new Intent(TroubleshootingHomeActivity.this, AutomaticDiagnosisActivity.class);
                TroubleshootingHomeActivity.this.startActivity(intent);
            }
        });
        Button buttonStepByStep = (Button) findViewById(R.id.buttonStepByStep);
        buttonStepByStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manual path starts without touching the diagnosis state, because onResume
                // has already cleared it.
                TroubleshootingHomeActivity.this.startActivity(new Intent(TroubleshootingHomeActivity.this, ModemPowerActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
	// Runs on every return to this screen, including after finishing a flow, so each visit clears
	// the application's diagnosis state by passing null. The troubleshooting screens read that
	// state through isAutomaticDiagnosisState when their button is clicked.
	MitEApplication.getInstance().setAutomaticDiagnosisState(null);
    }
}
