/*
 * Presents the step after a tria replacement and routes on its result. With automatic diagnosis
 * on, a click sets buttonClicked and registers the activity for modem status. The next
 * ModemBasicStatus then sends the user to FinishedActivity when the wrapper reports no issues, and
 * to EscalationActivity for anything else. Without automatic diagnosis, the click only leads
 * somewhere when getSourceClassName names ModemCheckActivity; from any other source it does
 * nothing.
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

public class SwapModemWithReplacedTriaActivity extends ModemBasicStatusActivity {
    private boolean buttonClicked = false;

    void doClick() {
        if (MitEApplication.getInstance().isAutomaticDiagnosisState()) {
            // listen for ModemBasicStatus events, so we can figure out what to do next
            buttonClicked = true;
            ModemManager.listeners.setOnModemBasicStatusListener(this);
        }  else if (ModemCheckActivity.class.getName().equals(getSourceClassName())) {
            Intent modemCheckActivityIntent = new Intent(SwapModemWithReplacedTriaActivity.this, ModemCheckActivity.class);
            // EscalationActivity's class name goes to ModemCheckActivity as the target under this
            // extra key.
            modemCheckActivityIntent.putExtra("modemCheckActivityNotOnlineTargetActivityClassName", EscalationActivity.class.getName());
            startActivity(modemCheckActivityIntent);
        }
    }

    @Override
    public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
        // Ignores statuses until the click has armed the activity; onPause removes the
        // registration again.
        if (!buttonClicked) {
            return;
        }

        ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(modemBasicStatus);

        Intent nextActivityIntent;

        // There are only two outcomes: a status with no issues finishes, and every other status
        // escalates, whatever the tria state.
        if (wrapper.isNoIssues()) {
            nextActivityIntent = new Intent(this, FinishedActivity.class);
        } else {
            nextActivityIntent = new Intent(this, EscalationActivity.class);
        }
        startActivity(nextActivityIntent);
    }

    @Override
    protected void prepareViews(TextView titleText, TextView bodyText, Button button) {
        titleText.setText(R.string.troubleshootingTitleSwapModemWithReplacedTria);
        bodyText.setText(R.string.troubleshootingTextSwapModemWithReplacedTria);

        button.setText(R.string.troubleshootingButtonDone);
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
