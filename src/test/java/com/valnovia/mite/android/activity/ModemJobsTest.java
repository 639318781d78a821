/*
 * Runs Robolectric tests of the modem-dependent screens against one plain-HTTP ModemStub that is
 * shared by the whole class. Because the stub outlives each test, every test first resets its
 * install mode, telemetry and status and then reconnects, and every test closes all opened
 * activities afterwards. Tests click views and then poll with waitFor, which runs the main looper,
 * until a text, a started intent or a stub state matches. textIs and startedBy build those
 * conditions, and AbModemTest reuses them. The automatic-diagnosis tests steer the verdict by
 * changing the stub's telemetry and status strings.
 */
package com.valnovia.mite.android.activity;

import static com.valnovia.mite.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnovia.mite.android.AppHost;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.troubleshooting.AutomaticDiagnosisActivity;
import com.valnovia.mite.android.activity.troubleshooting.CableResistanceActivity;
import com.valnovia.mite.android.activity.troubleshooting.FinishedActivity;
import com.valnovia.mite.android.activity.troubleshooting.IFLCheckActivity;
import com.valnovia.mite.android.activity.troubleshooting.IFLTroubleshootingActivity;
import com.valnovia.mite.android.activity.troubleshooting.RerunCableActivity;
import com.valnovia.mite.android.activity.troubleshooting.ShortCableTestActivity;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.app.support.TriaBuzzer;
import com.valnovia.mite.android.manager.InstallManager;
import com.valnovia.mite.android.manager.support.DataUtils;
import com.valnovia.mite.android.manager.support.OnLeaveInstallModeListener;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.ModemStub;

/**
 * The jobs that need a modem, with a plain-HTTP UT modem stub.
 */
@RunWith(RobolectricTestRunner.class)
public class ModemJobsTest {
    static ModemStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 serves HTTP on a free port, and -1 leaves HTTPS and SNORE on the closed port.
        stub = AppHost.startStub(0, -1, -1);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void connect() {
        // The stub is static and tests change these fields, so without this reset a test that left
        // telemetry "Inactive" would change the next test's diagnosis.
        stub.leaveInstallMode();
        stub.telemetry = "Active";
        stub.status = "Online";
        // Connecting after the reset means the app's first status already reflects the reset
        // values.
        AppHost.connect();
    }

    @After
    public void close() {
        AppHost.closeAll();
    }

    /**
     * The match is exact, so a label must include its unit and decimals, such as "12.50 Ohms", to
     * count.
     */
    static Callable<Boolean> textIs(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    /**
     * started only peeks at the intent, so the intent stays queued and AppHost.next can still open
     * it afterwards; the condition is false while nothing has been started.
     */
    static Callable<Boolean> startedBy(final Activity activity, final Class<?> target) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return target.getName().equals(AppHost.started(activity));
            }
        };
    }

    @Test
    public void indicatorShowsConnectedModelAndMac() {
        MainActivity main = AppHost.open(MainActivity.class);
        View bar = main.getActionBar().getCustomView();
        assertEquals("SB2", ((TextView) bar.findViewById(R.id.modemType)).getText().toString());
        assertEquals("00:A0:BC:12:34:56", ((TextView) bar.findViewById(R.id.modemExtra)).getText().toString());
        main.findViewById(R.id.imageModemStatus).performClick();
        assertEquals("Connected to modem 00:A0:BC:12:34:56", main.mTextModemStatus.getText().toString());
    }

    @Test
    public void statusButtonReachesModemAndTriaDetail() {
        AppHost.agree();
        MainActivity main = AppHost.open(MainActivity.class);
        main.findViewById(R.id.buttonStatus).performClick();
        final GetModemBasicStatusActivity overview = (GetModemBasicStatusActivity) AppHost.next(main);
        // Waiting until the TRIA icon is clickable means the status has arrived before either icon
        // is tapped.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return overview.mImageTriaStatus.isClickable();
            }
        });

        overview.mImageIflStatus.performClick();
        GetModemIflStatusActivity detail = (GetModemIflStatusActivity) AppHost.next(overview);
        waitFor(textIs(detail.mTextMacAddress, "00:A0:BC:12:34:56"));
        assertEquals("12.50 Ohms", detail.mTextCableResistance.getText().toString());

        // next already consumed the IFL intent, so the intent now at the front of the queue is the
        // one this second tap started.
        overview.mImageTriaStatus.performClick();
        GetTriaStatusActivity tria = (GetTriaStatusActivity) AppHost.next(overview);
        waitFor(textIs(tria.mTriaSerialNumber, "TRIA-SN-998"));
        assertEquals("FW-5.3.1", tria.mTriaFirmwareVersion.getText().toString());
    }

    @Test
    public void installerToolsAndTheActivatePageWithTheMac() {
        final GetInstallerToolsActivity tools = AppHost.open(GetInstallerToolsActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The activate link is built from the MAC, so the test waits for it before
                // tapping.
                return tools.modemMac != null;
            }
        });
        tools.findViewById(R.id.buttonPointAndPeak).performClick();
        // connect's reset left the stub out of install mode, so Point and Peak shows this dialog
        // instead of starting anything.
        assertTrue(tools.mNotInInstallModeDialog.isShowing());
        tools.findViewById(R.id.buttonActivate).performClick();
        Intent browser = shadowOf(tools).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://install.provider.example/?n=00:A0:BC:12:34:56", browser.getDataString());
    }

    @Test
    public void referenceSnapshotShowsTheCurrentReadings() {
        GetInstallerToolsActivity tools = AppHost.open(GetInstallerToolsActivity.class);
        tools.findViewById(R.id.buttonReferenceSnapshot).performClick();
        final GetModemIflStatusActivity snapshot = (GetModemIflStatusActivity) AppHost.next(tools);
        // The cast to the parent type works because ReferenceSnapshotActivity adds nothing to
        // GetModemIflStatusActivity.
        assertTrue(snapshot instanceof ReferenceSnapshotActivity);
        waitFor(textIs(snapshot.mTextSoftwareVersion, "UT_3.7.9.2.192"));
        assertEquals("9.75 dB", snapshot.mTextRxSnr.getText().toString());
        // the loading overlay is gone once the first status arrived
        assertEquals(1, ((ViewGroup) snapshot.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void acceptedInstallKeyOpensTheGaugeAndJoinsTheHistory() {
        InstallKeyActivity installKey = AppHost.open(InstallKeyActivity.class);
        installKey.mInstallKey.setText("ABCDEFGHIJKLMNOP");
        // The sixteen letters become four dashed groups of four.
        assertEquals("ABCD-EFGH-IJKL-MNOP", installKey.mInstallKey.getText().toString());
        installKey.mApplyInstallKeyButton.performClick();
        waitFor(startedBy(installKey, SNRGaugeActivity.class));
        assertTrue(stub.isInstallMode());
        assertEquals(Arrays.asList("ABCD-EFGH-IJKL-MNOP"), Arrays.asList(DataUtils.getInstance().getInstallKeysHistory()));

        InstallKeyActivity again = AppHost.open(InstallKeyActivity.class);
        // The new screen offers the saved key as the first completion.
        assertEquals("ABCD-EFGH-IJKL-MNOP", again.mInstallKey.getAdapter().getItem(0));
    }

    @Test
    public void malformedInstallKeyIsRefusedBeforeSending() {
        InstallKeyActivity installKey = AppHost.open(InstallKeyActivity.class);
        // deleting the first character takes the dash out with it
        installKey.mInstallKey.setText("ABCDE");
        installKey.mInstallKey.getText().delete(0, 1);
        // The typed "ABCDE" was shown as "ABCD-E"; after the deletion, the four remaining letters
        // make one full group, so no dash is left.
        assertEquals("BCDE", installKey.mInstallKey.getText().toString());
        // The cursor stays where the deletion happened instead of jumping to the end of the
        // regrouped text.
        assertEquals(0, installKey.mInstallKey.getSelectionStart());

        installKey.mInstallKey.setText("ABCD-EFGH-IJ");
        installKey.mApplyInstallKeyButton.performClick();
        // Ten letters do not fill the fourth group, so the format check refuses the key and no
        // progress dialog appears.
        assertTrue(installKey.mInvalidInstallKeyFormatDialog.isShowing());
        assertFalse(installKey.mProgressDialog.isShowing());
        // Half a second gives any request that went out time to reach the stub before its state is
        // checked.
        AppHost.run(500);
        assertFalse(stub.isInstallMode());
    }

    @Test
    public void wrongInstallKeyIsRefusedByTheModem() {
        final InstallKeyActivity installKey = AppHost.open(InstallKeyActivity.class);
        installKey.mInstallKey.setText("WXYZ-WXYZ-WXYZ-WXYZ");
        installKey.mApplyInstallKeyButton.performClick();
        Callable<Boolean> refused = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return installKey.mInvalidInstallKeyDialog.isShowing();
            }
        };
        waitFor(refused);
        assertFalse(stub.isInstallMode());
        // A refused key opens no screen.
        assertNull(AppHost.started(installKey));

        // a second try within ten seconds: the first one's timeout passes while it waits
        ((AlertDialog) installKey.mInvalidInstallKeyDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The looper's clock runs 5 s and then 6 s more, so the second try waits 6 s while the
        // first try's timeout passes 11 s after the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        installKey.mApplyInstallKeyButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(installKey.mCannotRetrieveInstallationStatusDialog.isShowing());
        waitFor(refused);
    }

    @Test
    public void leaveButtonTakesTheModemOutOfInstallMode() {
        // Submitting the stub's own key puts the modem in install mode before the screen opens.
        stub.submitKey(stub.installKey);
        final InstallKeyActivity installKey = AppHost.open(InstallKeyActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The leave button shows only after the screen has seen the modem in install mode.
                return installKey.mLeaveInstallModeButton.getVisibility() == View.VISIBLE;
            }
        });
        installKey.mLeaveInstallModeButton.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are required: the stub must have left install mode and the
                // screen must have hidden its button.
                return !stub.isInstallMode() && installKey.mLeaveInstallModeButton.getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void leavingInstallModeIsReportedAsAccepted() {
        stub.submitKey(stub.installKey);
        // A one-element Boolean array lets the anonymous listener store its result, and null
        // distinguishes "not called yet" from false.
        final Boolean[] accepted = new Boolean[1];
        InstallManager.getInstance().setOnLeaveInstallModeListener(new OnLeaveInstallModeListener() {
            @Override
            public void onLeaveInstallMode(boolean result) {
                accepted[0] = result;
            }
        });
        // The request goes straight through InstallManager, with no screen involved.
        InstallManager.getInstance().requestLeaveInstallMode();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return accepted[0] != null;
            }
        });
        assertTrue(accepted[0]);
        assertFalse(stub.isInstallMode());
    }

    @Test
    public void gaugeShowsTheSnrAndPlaysTriaTones() throws Exception {
        stub.submitKey(stub.installKey);
        // Unmuting is needed for the gauge's TriaBuzzer to play the tone checked below.
        MitEApplication.getInstance().setMuted(false);
        final SNRGaugeActivity gauge = AppHost.open(SNRGaugeActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gauge.mPeakSnr > 10;
            }
        });
        // The label shows two decimals, so it can differ from the stored SNR by at most 0.005.
        assertEquals(gauge.mCurrentSnr, Double.parseDouble(gauge.mTextCurrentSnr.getText().toString().replace(" dB", "")), 0.005);
        // sp is private in TriaBuzzer, so reflection reads it so that Robolectric's shadow can
        // report which sounds were played.
        Field soundPool = TriaBuzzer.class.getDeclaredField("sp");
        soundPool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) soundPool.get(gauge.mTriaBuzzer)).wasResourcePlayed(R.raw.tria_high_steady_wav));

        // leaving install mode elsewhere ends the gauge
        stub.leaveInstallMode();
        waitFor(startedBy(gauge, MainActivity.class));
    }

    /** Runs the automatic diagnosis until it gives the verdict. */
    static AutomaticDiagnosisActivity diagnose(String verdict) {
        AutomaticDiagnosisActivity diagnosis = AppHost.open(AutomaticDiagnosisActivity.class);
        diagnosis.findViewById(R.id.buttonInitRefresh).performClick();
        // The verdict is the text in R.id.text once the refresh has finished.
        waitFor(textIs((TextView) diagnosis.findViewById(R.id.text), verdict));
        return diagnosis;
    }

    @Test
    public void automaticDiagnosisFindsNoIssuesOnAHealthyModem() {
        diagnose("No issues found.");
    }

    @Test
    public void automaticRouteThroughIflTroubleshootingToFinished() {
        // Inactive telemetry with an Online status leads to the IFL cable verdict.
        stub.telemetry = "Inactive";
        AutomaticDiagnosisActivity diagnosis = diagnose("There is a problem with the IFL cable.");
        diagnosis.findViewById(R.id.buttonContinue).performClick();
        Activity ifl = AppHost.next(diagnosis);
        assertTrue(ifl instanceof IFLTroubleshootingActivity);

        // the screen waits for its button, whatever the polled statuses say
        AppHost.run(2500);
        assertNull(AppHost.started(ifl));

        // With telemetry active again, pressing the button lets the next status route to
        // FinishedActivity.
        stub.telemetry = "Active";
        ifl.findViewById(R.id.button).performClick();
        waitFor(startedBy(ifl, FinishedActivity.class));
    }

    @Test
    public void automaticRouteThroughTheIflCheckToFinished() {
        stub.status = "Scanning";
        // A Scanning status with telemetry "Not connected" gives the TRIA-not-connected verdict.
        stub.telemetry = "Not connected";
        AutomaticDiagnosisActivity diagnosis = diagnose("The TRIA does not appear to be connected.");
        diagnosis.findViewById(R.id.buttonContinue).performClick();
        Activity disconnected = AppHost.next(diagnosis);

        stub.status = "Online";
        stub.telemetry = "Active";
        disconnected.findViewById(R.id.button).performClick();
        waitFor(startedBy(disconnected, IFLCheckActivity.class));
        Activity iflCheck = AppHost.next(disconnected);
        // In automatic mode the tap only registers for the next status; with the stub now Online
        // and Active that status has no issues, so IFLCheckActivity opens FinishedActivity.
        iflCheck.findViewById(R.id.imageGood).performClick();
        waitFor(startedBy(iflCheck, FinishedActivity.class));
    }

    @Test
    public void automaticShortCableThatWorksLeadsToRerunningTheCable() {
        stub.telemetry = "Inactive";
        AutomaticDiagnosisActivity diagnosis = diagnose("There is a problem with the IFL cable.");
        diagnosis.findViewById(R.id.buttonContinue).performClick();
        Activity ifl = AppHost.next(diagnosis);
        ifl.findViewById(R.id.button).performClick();
        waitFor(startedBy(ifl, ShortCableTestActivity.class));

        Activity shortCable = AppHost.next(ifl);
        // Telemetry becomes active before the short-cable button is pressed, so that screen sees a
        // working cable and asks for the cable to be rerun.
        stub.telemetry = "Active";
        shortCable.findViewById(R.id.button).performClick();
        waitFor(startedBy(shortCable, RerunCableActivity.class));
    }

    @Test
    public void automaticTriaSwapThatDidNotHelpAsksToEscalate() {
        // A Scanning status with active telemetry gives the verdict that the TRIA is not working.
        stub.status = "Scanning";
        AutomaticDiagnosisActivity diagnosis = diagnose("The TRIA is not working.");
        diagnosis.findViewById(R.id.buttonContinue).performClick();
        Activity tria = AppHost.next(diagnosis);
        tria.findViewById(R.id.button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AlertDialogs.latestMessage().contains("Please escalate the issue.");
            }
        });
        // the notice stays on its screen, whatever the next statuses say, until it is read
        AppHost.run(1500);
        assertFalse(tria.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only dismissing the notice returns to the automatic diagnosis, and it finishes the TRIA
        // screen.
        assertEquals(AutomaticDiagnosisActivity.class.getName(), AppHost.started(tria));
        assertTrue(tria.isFinishing());
    }

    @Test
    public void cableResistanceStaysOnRepeatedStatuses() {
        CableResistanceActivity resistance = AppHost.open(CableResistanceActivity.class);
        // The screen receives several statuses in 2.5 s while it stays open.
        AppHost.run(2500);
        assertEquals("12.500000", ((TextView) resistance.findViewById(R.id.fieldCableResistance)).getText().toString());
        // The row is still inside its table after the repeated statuses.
        assertEquals(resistance.findViewById(R.id.tableCableResistance),
                resistance.findViewById(R.id.tableRowCableResistance).getParent());
        // No dialog appeared in any of those updates.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
