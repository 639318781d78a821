/*
 * Asks the user to swap the tria and then checks the result. In automatic mode the click arms the
 * activity for the next ModemBasicStatus. No issues leads to FinishedActivity; any other status
 * shows a non-cancelable dialog, stops further status handling and clears the application's
 * diagnosis state. In manual mode the click opens ModemCheckActivity with IFLCheckActivity as the
 * named target. Whether the dialog is up is kept in a flag on MitEApplication, so a dialog closed
 * by onPause is shown again by onResume until its OK button clears the flag.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.E;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.ModemBasicStatusActivity;
import com.valnovia.mite.android.activity.troubleshooting.support.ModemBasicStatusWrapper;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.model.ModemBasicStatus;

public class TriaNotFunctioningActivity extends ModemBasicStatusActivity {
    MitEApplication mApplication;
    /**
     * Built once in onCreate and reused. onPause and the show and dismiss helpers all call
     * isShowing on it, so they rely on onCreate having run first.
     */
    Dialog mTryEscalatingIssueDialog;
    private boolean buttonClicked = false;

    void doClick() {
        if (MitEApplication.getInstance().isAutomaticDiagnosisState()) {
            buttonClicked = true;
            // listen for ModemBasicStatus events, so we can figure out what to do next
            ModemManager.listeners.setOnModemBasicStatusListener(this);
        } else {
            // start ModemCheck activity.
            Intent modemCheckActivityIntent = new Intent(TriaNotFunctioningActivity.this, ModemCheckActivity.class);
            modemCheckActivityIntent.putExtra("modemCheckActivityNotOnlineTargetActivityClassName", IFLCheckActivity.class.getName());
            startActivity(modemCheckActivityIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MitEApplication.getInstance();
        mTryEscalatingIssueDialog = createTryEscalatingIssueDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ModemManager.listeners.setOnModemBasicStatusListener(null);
        // Only the window is closed here; the application flag stays true, which is what makes
        // onResume reopen the dialog.
        if(mTryEscalatingIssueDialog.isShowing()) {
            mTryEscalatingIssueDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check if the "try escalating issue" dialog needs to be shown.
        internalShowTryEscalatingIssueDialog();
    }

    @Override
    public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
        if (!buttonClicked) {
            return;
        }

        ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(modemBasicStatus);

        Intent nextActivityIntent;

        if (wrapper.isNoIssues()) {
            nextActivityIntent = new Intent(this, FinishedActivity.class);
            startActivity(nextActivityIntent);
        } else {
            // Show the "Try escalating issue" dialog and reset the diagnosis state; the dialog's
            // OK goes back to AutomaticDiagnosisActivity. Later statuses are not acted on.
            buttonClicked = false;
            showTryEscalatingIssueDialog();
            MitEApplication.getInstance().setAutomaticDiagnosisState(null);
        }

    }

    @Override
    protected void prepareViews(TextView titleText, TextView bodyText, Button button) {
        titleText.setText(R.string.troubleshootingTitleTriaNotFunctioning);
        bodyText.setText(R.string.troubleshootingTextTriaNotFunctioning);

        button.setText(R.string.troubleshootingButtonTriaSwap);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick();
            }
        });
    }
    // Dialog <begin>

    Dialog createTryEscalatingIssueDialog() {
        AlertDialog.Builder builder = E.func.newAlertDialogBuilder(this);
        // Not cancelable, so the back key does not close it and the OK button is the only way out.
        builder.setCancelable(false);
        return builder.setMessage(R.string.textTryEscalatingIssue)
                .setNeutralButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dismissTryEscalatingIssueDialog();

                        Intent intent = new Intent(TriaNotFunctioningActivity.this, AutomaticDiagnosisActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing
                        // AutomaticDiagnosisActivity in the task by finishing the activities above
                        // it, instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // finish also covers the case where no AutomaticDiagnosisActivity was
                        // below this one and CLEAR_TOP removes nothing.
                        finish();
                    }
                }).create();
    }

    void dismissTryEscalatingIssueDialog() {
        if(mTryEscalatingIssueDialog.isShowing()) {
            mTryEscalatingIssueDialog.dismiss();
        }
        // Clears the application flag even if the dialog was already hidden, so the next onResume
        // does not show it again.
        mApplication.setTryEscalatingIssueDialogShowing(false);
    }

    /**
     * Returns whether the dialog was shown; onResume calls it and ignores the result.
     */
    boolean internalShowTryEscalatingIssueDialog() {
        if (mApplication.isTryEscalatingIssueDialogShowing()) {
            showTryEscalatingIssueDialog();
            return true;
        } else {
            return false;
        }
    }

    void showTryEscalatingIssueDialog() {
        // The isShowing guard keeps a second show call, for example from onResume after
        // onModemBasicStatus, from acting on a dialog that is already up.
        if(!mTryEscalatingIssueDialog.isShowing()) {
            mTryEscalatingIssueDialog.show();
        }
        mApplication.setTryEscalatingIssueDialogShowing(true);
    }
    // Dialog <end>
}
