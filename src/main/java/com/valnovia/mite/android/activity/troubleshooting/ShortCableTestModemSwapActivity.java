/*
 * Shows one troubleshooting step with a title, body text and a single button, and decides the next
 * screen from the result. In automatic diagnosis the click only arms the activity: it sets
 * buttonClicked and registers the activity with ModemManager.listeners, and the next
 * ModemBasicStatus it receives picks the screen. Otherwise the click goes straight to
 * ModemCheckActivity. onPause removes the registration, so a status that arrives while paused is
 * not handled here.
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

public class ShortCableTestModemSwapActivity extends ModemBasicStatusActivity {
    /**
     * Stays false until the button is clicked in automatic mode, so statuses that arrive before
     * the click do not move the flow on.
     */
    private boolean buttonClicked = false;

    void doClick() {
        if (MitEApplication.getInstance().isAutomaticDiagnosisState()) {
            // listen for ModemBasicStatus events, so we can figure out what to do next
            buttonClicked = true;
            ModemManager.listeners.setOnModemBasicStatusListener(this);

        } else {
            Intent modemCheckActivityIntent = new Intent(ShortCableTestModemSwapActivity.this, ModemCheckActivity.class);
            // Hands ModemCheckActivity the fully qualified name of TriaSwapActivity under this
            // extra key.
            modemCheckActivityIntent.putExtra("modemCheckActivityNotOnlineTargetActivityClassName", TriaSwapActivity.class.getName());
            startActivity(modemCheckActivityIntent);
        }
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
        } else if (RepointActivity.class.getName().equals(getSourceClassName())) {
            nextActivityIntent = new Intent(this, TriaSwapActivity.class);
        } else if (wrapper.isBadTria()) {
            nextActivityIntent = new Intent(this, TriaNotFunctioningActivity.class);
        } else if (wrapper.isPlainTria()) {
            nextActivityIntent = new Intent(this, TriaSwapActivity.class);
        } else {
            nextActivityIntent = new Intent(this, IFLCheckActivity.class);
        }
        startActivity(nextActivityIntent);
    }

    @Override
    protected void prepareViews(TextView titleText, TextView bodyText, Button button) {
        titleText.setText(R.string.troubleshootingTitleShortCableTestModemSwap);
        bodyText.setText(R.string.troubleshootingTextShortCableTestModemSwap);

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
