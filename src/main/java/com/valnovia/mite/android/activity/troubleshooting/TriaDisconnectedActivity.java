/*
 * Guides the user through reconnecting the tria and picks the next step from its condition. In
 * automatic mode the click arms the activity and registers it for modem status. The next
 * ModemBasicStatus is then sorted by tria state into TriaNotFunctioningActivity, ModemSwapActivity
 * or IFLCheckActivity. In manual mode the click opens TriaCheckActivity, where the user chooses
 * the matching image instead.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.ModemBasicStatusActivity;
import com.valnovia.mite.android.activity.troubleshooting.support.ModemBasicStatusWrapper;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.model.ModemBasicStatus;

public class TriaDisconnectedActivity extends ModemBasicStatusActivity {
    private boolean buttonClicked = false;

    void doClick() {
        if (MitEApplication.getInstance().isAutomaticDiagnosisState()) {
            // listen for ModemBasicStatus events, so we can figure out what to do next
            buttonClicked = true;
            ModemManager.listeners.setOnModemBasicStatusListener(this);
        } else {
            // start TriaCheck activity; the user picks the matching image there.
            startActivity(new Intent(TriaDisconnectedActivity.this, TriaCheckActivity.class));
        }
    }

    @Override
    public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
        if (!buttonClicked) {
            return;
        }

        ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(modemBasicStatus);
        // Starts as null, so a status that fits none of the three tria checks starts nothing and
        // leaves the user on this screen.
        Intent nextActivityIntent = null;
        // Bad is tested before plain and good, so a status for which several checks are true goes
        // to TriaNotFunctioningActivity.
        if(wrapper.isBadTria()) {
            nextActivityIntent = new Intent(this, TriaNotFunctioningActivity.class);
        } else if (wrapper.isPlainTria()) {
            nextActivityIntent = new Intent(this, ModemSwapActivity.class);
        } else if (wrapper.isGoodTria()) {
            nextActivityIntent = new Intent(this, IFLCheckActivity.class);
        }
        // No isNoIssues check is made here, so a status counts only through its tria state.
        if (null != nextActivityIntent) {
            startActivity(nextActivityIntent);
        }
    }

    @Override
    protected void prepareViews(TextView titleText, TextView bodyText, Button button) {
        titleText.setText(R.string.troubleshootingTitleTriaDisconnected);
        bodyText.setText(R.string.troubleshootingTextTriaDisconnected);

        button.setText(R.string.troubleshootingButtonShortCableHookedUp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        ModemManager.listeners.setOnModemBasicStatusListener(null);
    }

}
