/*
 * Shows the antenna-mispointed step and routes onward once the user reports the dish repointed.
 * During automatic diagnosis the click requests basic status and registers for basic and IFL
 * responses, and a basic status with no issues opens FinishedActivity. Outside automatic
 * diagnosis, the click acts only when this screen was reached from ModemCheckActivity. IFL
 * responses route only when the source is ReapplyInstallKeyActivity, choosing modem swap or cable
 * repair by resistance level.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.ModemBasicStatusActivity;
import com.valnovia.mite.android.activity.troubleshooting.support.ModemBasicStatusWrapper;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemIflStatusListener;
import com.valnovia.mite.android.model.ModemBasicStatus;
import com.valnovia.mite.android.model.ModemIflStatus;

public class AntennaMispointedActivity extends ModemBasicStatusActivity
    implements OnModemIflStatusListener {

  void doClick() {

    if (MitEApplication.getInstance().isAutomaticDiagnosisState()) {
      // Since I am in the automatic Diagnosis, send another request and
      // register a handler as I may need to report the success message
      requestModemBasicStatus();
      ModemManager.listeners.setOnModemBasicStatusListener(this);
      ModemManager.listeners.setOnModemIflStatusListener(this);
    } else {
      // If neither branch matches, the click does nothing.
      if (ModemCheckActivity.class.getName().equals(getSourceClassName())) {
        // Check the modem, then go on to report cable resistance level
        Intent intent = new Intent(this, ModemCheckActivity.class);
        // Passes CableResistanceActivity's class name to ModemCheckActivity as an extra.
        intent.putExtra(
            "modemCheckActivityNotOnlineTargetActivityClassName",
            CableResistanceActivity.class.getName());
        startActivity(intent);
      }
    }
  }

  @Override
  public void onModemBasicStatus(ModemBasicStatus status) {
    // If no more issues report success
    ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(status);
    // Any other result leaves the user on this screen, with no message or retry.
    if (wrapper.isNoIssues()) {
      Intent intent = new Intent(this, FinishedActivity.class);
      startActivity(intent);
    }
  }

  @Override
  public void onModemIflStatus(ModemIflStatus status) {
    if (ReapplyInstallKeyActivity.class.getName().equals(getSourceClassName())) {
      // Swap the modem if cable resistance level is below 20,
      // otherwise repair the cable
      Double cableResistanceLevel = status.getCableResistanceLevel();
      // A null level starts no activity.
      if (cableResistanceLevel != null) {
        // A level exactly equal to the threshold falls to the repair branch, so the two branches
        // together cover every non-null value.
        if (cableResistanceLevel < E.constants.cable_resistance_threshold) {
          Intent intent = new Intent(this, ModemSwapDifferentActivity.class);
          startActivity(intent);
        } else if (cableResistanceLevel >= E.constants.cable_resistance_threshold) {
          Intent intent = new Intent(this, CableRepairActivity.class);
          startActivity(intent);
        }
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Clears the IFL registration made in doClick so responses stop reaching this paused screen.
    // onResume does not restore it, so another click is needed to register again.
    ModemManager.listeners.setOnModemIflStatusListener(null);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void prepareViews(TextView title, TextView text, Button button) {

    title.setText(R.string.troubleshootingTitleAntennaMispointed);
    text.setText(R.string.troubleshootingTextAntennaMispointed);
    button.setText(R.string.troubleshootingButtonRepointedDish);
    button.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            doClick();
          }
        });
  }
}
