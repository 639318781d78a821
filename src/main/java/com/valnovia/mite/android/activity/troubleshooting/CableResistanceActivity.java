/*
 * Shows the cable resistance from IFL status and lets the user pick the next step from it.
 * onResume removes both result rows, clears the value and registers for IFL responses. A response
 * puts the value row back and fills it, while a failed page load adds the can't-access row
 * instead. onPause clears the registration.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.MitEActivity;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.OnModemIflStatusListener;
import com.valnovia.mite.android.model.ModemIflStatus;

import java.text.DecimalFormat;

public class CableResistanceActivity extends MitEActivity implements OnModemIflStatusListener {

  TextView mCableResistance;
  TableLayout mTableCableResistance;
  /**
   * Both rows stay referenced here while detached, so they can be added back later.
   */
  TableRow mTableRowCableResistance;
  TableRow mTableRowCantAccessModemData;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.cable_resistance);

    mTableCableResistance = (TableLayout) findViewById(R.id.tableCableResistance);
    mTableRowCableResistance = (TableRow) findViewById(R.id.tableRowCableResistance);
    mTableRowCantAccessModemData = (TableRow) findViewById(R.id.tableRowCantAccessModemData);
    mCableResistance = (TextView) findViewById(R.id.fieldCableResistance);

    Button button = (Button) findViewById(R.id.buttonResistanceLess);
    // Goes to ModemCheckActivity with ModemSwapDifferentActivity named as the next screen; the
    // resistance-more button below goes straight to CableRepairActivity.
    button.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(CableResistanceActivity.this, ModemCheckActivity.class);
            intent.putExtra(
                "modemCheckActivityNotOnlineTargetActivityClassName",
                ModemSwapDifferentActivity.class.getName());
            startActivity(intent);
          }
        });

    button = (Button) findViewById(R.id.buttonResistanceMore);
    button.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent = new Intent(CableResistanceActivity.this, CableRepairActivity.class);
            startActivity(intent);
          }
        });
  }

  @Override
  public void onModemIflStatus(ModemIflStatus status) {
    // The result row is added on the first response after onResume has removed it.
    if (mTableRowCableResistance.getParent() == null) {
      mTableCableResistance.addView(mTableRowCableResistance);
    }

    DecimalFormat decimalFormat = E.func.newDecimalFormat();
    Double cableResistance = status.getCableResistanceLevel();
    // A missing level is formatted as 0.0, which looks the same as a measured zero.
    if (cableResistance != null) {
      mCableResistance.setText(decimalFormat.format(cableResistance));
    } else {
      mCableResistance.setText(decimalFormat.format(0.0));
    }
  }

  @Override
  public void onPageNotLoaded() {
    // The row is added from a task posted to the UI thread, where views must be changed.
    runOnUiThread(
        new Runnable() {
          public void run() {
            mTableCableResistance.addView(mTableRowCantAccessModemData);
          }
        });
  }

  @Override
  protected void onPause() {
    super.onPause();

    ModemManager.listeners.setOnModemIflStatusListener(null);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // removeView does nothing for a row that is not attached, so this also works on the first
    // resume.
    mTableCableResistance.removeView(mTableRowCableResistance);
    mTableCableResistance.removeView(mTableRowCantAccessModemData);

    mCableResistance.setText(null);

    // Registered after the rows are reset, so responses from this visit fill an empty table.
    // Nothing here requests status.
    ModemManager.listeners.setOnModemIflStatusListener(this);
  }
}
