/*
 * Runs Robolectric tests of the screens whose behaviour depends on the modem type, against a
 * ModemStub that serves only the SNORE interface, which the app detects as an AB modem. One stub
 * is shared by the whole class: it is started once and given a version string and install key, and
 * it is stopped after the last test. Each test connects first, drives screens by clicking views,
 * and polls the main looper with waitFor until the expected text, started screen or stub state
 * appears.
 */
package com.valnovia.mite.android.activity;

import static com.valnovia.mite.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valnovia.mite.android.AppHost;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.manager.ModemManager;
import com.valnovia.mite.android.manager.support.ModemType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.ModemStub;

/**
 * The jobs that differ on an AB modem, with a SNORE modem stub.
 */
@RunWith(RobolectricTestRunner.class)
public class AbModemTest {
    static ModemStub stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // A value of -1 for HTTP and HTTPS points both at the closed port, and 0 serves SNORE on a
        // free port.
        stub = AppHost.startStub(-1, -1, 0);
        stub.version = "SPOCK_3.7.9.2.192";
        // This is the dashed form of the 24 letters typed in the install-key test.
        stub.installKey = "ABCD-EFGH-IJKL-MNOP-QRST-UVWX";
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @After
    public void close() {
        // AppHost keeps its opened list in a static field, so without this a test's activities
        // would stay alive into the next test.
        AppHost.closeAll();
    }

    @Test
    public void installKeyAndPointingChecklistThenSaveTheInstall() {
        // connect gives up with an AssertionError if the modem is not reachable within twenty
        // seconds.
        AppHost.connect();
        assertEquals(ModemType.AB, ModemManager.getModem());
        final InstallKeyActivity installKey = AppHost.open(InstallKeyActivity.class);
        installKey.mInstallKey.setText("ABCDEFGHIJKLMNOPQRSTUVWX");
        // The field groups the 24 typed letters into six dashed blocks of four as they are
        // entered.
        assertEquals("ABCD-EFGH-IJKL-MNOP-QRST-UVWX", installKey.mInstallKey.getText().toString());
        installKey.mApplyInstallKeyButton.performClick();
        waitFor(ModemJobsTest.startedBy(installKey, SNRGaugeActivity.class));

        final SNRGaugeActivity gauge = (SNRGaugeActivity) AppHost.next(installKey);
        assertTrue(gauge.isSpock);
        // The gauge fills in from statuses that arrive on background threads, so the test polls
        // instead of checking at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gauge.coarse_check.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, gauge.oduCheck.getVisibility());
        assertTrue(gauge.mTextPointingStatus.getText().toString().startsWith("Pointing: step"));

        gauge.findViewById(R.id.buttonContinueSpock).performClick();
        waitFor(ModemJobsTest.startedBy(gauge, MainActivity.class));
        // Continuing from the gauge is expected to take the stub out of install mode as well as
        // open the main screen.
        assertFalse(stub.isInstallMode());
    }

    @Test
    public void triaDetailOnTheSnoreInterface() {
        AppHost.connect();
        GetTriaStatusActivity tria = AppHost.open(GetTriaStatusActivity.class);
        waitFor(ModemJobsTest.textIs(tria.mTriaSerialNumber, "TRIA-SN-998"));
        assertEquals("41 C", tria.mGeneralTemperature.getText().toString());
    }
}
