/*
 * Walks the troubleshooting wizard by tapping answer buttons and checking which activity each tap
 * starts. tap clicks a view and opens the activity that the click started. Most steps are written
 * as tap(tap(screen, R.id.button), answer): the first tap leaves an instruction screen, and the
 * second answers the question shown next. The tests cover the full step-by-step route to
 * escalation and the branches after the tria and IFL checks.
 */
package com.valnovia.mite.android.activity.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valnovia.mite.android.AppHost;
import com.valnovia.mite.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ModemStub;

/**
 * The step-by-step troubleshooting wizard, where the user answers each step.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    ModemStub stub;

    @Before
    public void closeModemAddresses() throws Exception {
        // Starts a stub with no interface enabled.
        stub = AppHost.startStub(-1, -1, -1);
    }

    @After
    public void close() {
        AppHost.closeAll();
        stub.stop();
    }

    /** Taps the view and opens the screen that the tap started. */
    static Activity tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return AppHost.next(screen);
    }

    static void assertScreen(Class<?> expected, Activity screen) {
        assertEquals(expected, screen.getClass());
    }

    @Test
    public void stepByStepToEscalation() {
        Activity screen = tap(AppHost.open(TroubleshootingHomeActivity.class), R.id.buttonStepByStep);
        assertScreen(ModemPowerActivity.class, screen);
        // From the power step, answering offline moves on to the browser step; after that, each
        // plain tria answer advances one step.
        screen = tap(tap(screen, R.id.button), R.id.buttonModemOffline);
        assertScreen(ModemBrowserActivity.class, screen);
        screen = tap(tap(screen, R.id.button), R.id.triaPlain);
        assertScreen(TriaDisconnectedActivity.class, screen);
        screen = tap(tap(screen, R.id.button), R.id.triaPlain);
        assertScreen(ModemSwapActivity.class, screen);
        screen = tap(tap(screen, R.id.button), R.id.triaPlain);
        assertScreen(TriaSwapActivity.class, screen);
        screen = tap(tap(screen, R.id.button), R.id.triaPlain);
        assertScreen(EscalationActivity.class, screen);
        screen.findViewById(R.id.button).performClick();
        // The escalation button closes the wizard's last screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void goodTriaLeadsToTheIflCheckAndItsBadIflToIflTroubleshooting() {
        Activity screen = tap(AppHost.open(TriaCheckActivity.class), R.id.triaGood);
        assertScreen(IFLCheckActivity.class, screen);
        screen = tap(screen, R.id.imageBad);
        assertScreen(IFLTroubleshootingActivity.class, screen);
        screen = tap(tap(screen, R.id.button), R.id.buttonModemOffline);
        assertScreen(ShortCableTestActivity.class, screen);
    }

    @Test
    public void goodIflLeadsToTheScanningCheck() {
        Activity scanning = tap(AppHost.open(IFLCheckActivity.class), R.id.imageGood);
        assertScreen(ScanningCheckActivity.class, scanning);
        // The scanning screen is tapped twice: good ends at FinishedActivity, and bad goes to IFL
        // troubleshooting.
        assertScreen(FinishedActivity.class, tap(scanning, R.id.imageGood));

        Activity screen = tap(scanning, R.id.imageBad);
        assertScreen(IFLTroubleshootingActivity.class, screen);
        screen = tap(tap(screen, R.id.button), R.id.buttonModemOffline);
        // Entered from the scanning check, the same offline answer leads to
        // ReapplyInstallKeyActivity rather than ShortCableTestActivity, so the route depends on
        // the step the user came from.
        assertScreen(ReapplyInstallKeyActivity.class, screen);
    }
}
