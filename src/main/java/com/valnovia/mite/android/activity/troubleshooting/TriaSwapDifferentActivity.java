/*
 * Asks the user to fit a different tria and routes on the result. With automatic diagnosis on, a
 * click arms the activity and registers it for modem status. The next ModemBasicStatus leads to
 * FinishedActivity if the wrapper reports no issues and to SwapModemWithReplacedTriaActivity
 * otherwise. Without automatic diagnosis, the click opens ModemCheckActivity only when
 * getSourceClassName names ModemCheckActivity, and does nothing from other sources.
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

public class TriaSwapDifferentActivity extends ModemBasicStatusActivity {
    private boolean buttonClicked = false;

    void doClick() {
        if (MitEApplication.getInstance().isAutomaticDiagnosisState()) {
            // listen for ModemBasicStatus events, so we can figure out what to do next
            buttonClicked = true;
            ModemManager.listeners.setOnModemBasicStatusListener(this);
        }  else if (ModemCheckActivity.class.getName().equals(getSourceClassName())) {
            Intent modemCheckActivityIntent = new Intent(TriaSwapDifferentActivity.this, ModemCheckActivity.class);
            // Names SwapModemWithReplacedTriaActivity in the extra, the same screen an automatic
            // status with issues leads to.
            modemCheckActivityIntent.putExtra("modemCheckActivityNotOnlineTargetActivityClassName", SwapModemWithReplacedTriaActivity.class.getName());
            startActivity(modemCheckActivityIntent);
        }
    }


    @Override
    public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
        // Statuses before the click are dropped here. Once the activity pauses it is no longer
        // registered, and only another click registers it again.
        if (!buttonClicked) {
            return;
        }

        ModemBasicStatusWrapper wrapper = new ModemBasicStatusWrapper(modemBasicStatus);

        Intent nextActivityIntent;

        if (wrapper.isNoIssues()) {
            nextActivityIntent = new Intent(this, FinishedActivity.class);
        } else {
            // Any issue, tria-related or not, sends the user on to the modem swap screen.
            nextActivityIntent = new Intent(this, SwapModemWithReplacedTriaActivity.class);
        }
        startActivity(nextActivityIntent);
    }

    @Override
    protected void prepareViews(TextView titleText, TextView bodyText, Button button) {
        titleText.setText(R.string.troubleshootingTitleTriaSwapDifferent);
        bodyText.setText(R.string.troubleshootingTextTriaSwapDifferent);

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
