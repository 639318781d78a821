/*
 * Asks the user to swap the tria and routes by the screen that opened it, as reported by
 * getSourceClassName. In automatic mode a click arms the activity and registers it for modem
 * status. In manual mode the click opens ModemCheckActivity with PreviousModemSwapActivity as
 * target when the source is ModemCheckActivity, and TriaCheckActivity otherwise. The next
 * ModemBasicStatus after arming is routed in onModemBasicStatus.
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

public class TriaSwapActivity extends ModemBasicStatusActivity {
    private boolean buttonClicked = false;

    void doClick() {
        if (MitEApplication.getInstance().isAutomaticDiagnosisState()) {
            // listen for ModemBasicStatus events, so we can figure out what to do next
            buttonClicked = true;
            ModemManager.listeners.setOnModemBasicStatusListener(this);
        } else if (ModemCheckActivity.class.getName().equals(getSourceClassName())) {
            Intent modemCheckActivityIntent = new Intent(TriaSwapActivity.this, ModemCheckActivity.class);
            modemCheckActivityIntent.putExtra("modemCheckActivityNotOnlineTargetActivityClassName", PreviousModemSwapActivity.class.getName());
            startActivity(modemCheckActivityIntent);
        } else {
            // In manual mode from any source other than ModemCheckActivity, the user judges the
            // new tria by image in TriaCheckActivity.
            startActivity(new Intent(TriaSwapActivity.this, TriaCheckActivity.class));
        }
    }

    @Override
    public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
        if (!buttonClicked) {
            return;
        }

        String sourceClassName = getSourceClassName();
        ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(modemBasicStatus);

        Intent nextActivityIntent;

        // Order matters: no issues wins over every source, and the source
        // ShortCableTestModemSwapActivity wins over the tria state. For example, opened from
        // ModemSwapActivity with a status that has issues and a plain tria, the third branch picks
        // EscalationActivity.
        if (wrapper.isNoIssues()) {
            nextActivityIntent = new Intent(this, FinishedActivity.class);
        } else if (ShortCableTestModemSwapActivity.class.getName().equals(sourceClassName)) {
            nextActivityIntent = new Intent(this, PreviousModemSwapActivity.class);
        } else if (ModemSwapActivity.class.getName().equals(sourceClassName)) {
            // Reset to null so a status matching none of the three tria checks also leaves the
            // user here.
            nextActivityIntent = null;
            if (wrapper.isBadTria()) {
                nextActivityIntent = new Intent(this, TriaNotFunctioningActivity.class);
            } else if (wrapper.isPlainTria()) {
                nextActivityIntent = new Intent(this, EscalationActivity.class);
            } else if (wrapper.isGoodTria()) {
                nextActivityIntent = new Intent(this, IFLCheckActivity.class);
            }
        } else {
            // From any other source, a status with issues starts nothing and the user stays on
            // this screen.
            nextActivityIntent = null;
        }
        if (null != nextActivityIntent) {
            startActivity(nextActivityIntent);
        }
    }

    @Override
    protected void prepareViews(TextView titleText, TextView bodyText, Button button) {
        titleText.setText(R.string.troubleshootingTitleTriaSwap);
        bodyText.setText(R.string.troubleshootingTextTriaSwap);

        button.setText(R.string.troubleshootingButtonTriaSwap);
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
