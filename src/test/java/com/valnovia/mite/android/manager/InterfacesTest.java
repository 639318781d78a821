/*
 * Checks that ModemManager, given a stub serving one interface, settles on the matching HTTP,
 * HTTPS or SNORE manager and delivers status through the shared listener registry. Each test
 * starts its own stub. detect then resets the chosen interface, installs a listener that stores
 * the latest status in status[0], and waits for the first one. nextStatus and survivesOutages
 * reuse that slot. stop halts all three pollers and resets the interface so the next test chooses
 * afresh.
 */
package com.valnovia.mite.android.manager;

import static com.valnovia.mite.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valnovia.mite.android.AppHost;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.support.OnModemBasicStatusListener;
import com.valnovia.mite.android.manager.support.OnModemIflStatusListener;
import com.valnovia.mite.android.model.ModemBasicStatus;
import com.valnovia.mite.android.model.ModemIflStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.ModemStub;

/**
 * The managers, pointed by the setting at the stub, find the modem on each interface and deliver
 * its status.
 */
@RunWith(RobolectricTestRunner.class)
public class InterfacesTest {
    ModemStub stub;
    /**
     * A one-element array lets the anonymous listener store into it; null means no status has
     * arrived since nextStatus last cleared it.
     */
    final ModemIflStatus[] status = new ModemIflStatus[1];

    @After
    public void stop() {
        // All three pollers are stopped, because any of them may have run during the test.
        HTTPModemManager.getInstance().stopPolling();
        HTTPSModemManager.getInstance().stopPolling();
        SNOREModemManager.getInstance().stopPolling();
        ModemManager.ResetModemInterface();
        stub.stop();
    }

    /** Finds the modem and waits for its first status from the poller. */
    ModemManager detect() {
        // Resetting first makes getInstance choose anew instead of returning the manager an
        // earlier test ended with.
        ModemManager.ResetModemInterface();
        ModemManager manager = ModemManager.getInstance();
        ModemManager.listeners.setOnModemIflStatusListener(new OnModemIflStatusListener() {
            @Override
            public void onModemIflStatus(ModemIflStatus modemIflStatus) {
                status[0] = modemIflStatus;
            }

            @Override
            public void onPageNotLoaded() {
            }
        });
        nextStatus();
        // Every test expects this MAC from the stub, so matching it shows the status came from the
        // stub.
        assertEquals("00:A0:BC:12:34:56", status[0].getMacAddress());
        return manager;
    }

    /** Waits for the next status from the poller. */
    void nextStatus() {
        status[0] = null;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != null;
            }
        });
    }

    /** Brief outages, each over by the next pass, don't add up to a lost modem. */
    void survivesOutages() {
        for (int outage = 0; outage < 3; outage++) {
            // downUntil is wall-clock time. The stub stays silent for 1200 ms while the test runs
            // 1300 ms, so each outage ends before the next status is awaited; three in a row must
            // not make the manager give up.
            stub.downUntil = System.currentTimeMillis() + 1200;
            AppHost.run(1300);
            nextStatus();
        }
    }

    @Test
    public void plainHttp() throws Exception {
        stub = AppHost.startStub(0, -1, -1);
        assertTrue(detect() instanceof HTTPModemManager);
        // Interface labels end with two spaces, which the assertions keep.
        assertEquals("interface: HTTP  ", status[0].getInterfaceType());
        assertEquals(12.5, status[0].getCableResistanceLevel(), 0.001);
        survivesOutages();

        // a status request while the modem does not answer reports the page as not loaded
        HTTPModemManager.getInstance().stopPolling();
        // Polling is stopped so only the explicit request below reaches the silent stub; the
        // connected MAC is set before that request.
        MitEApplication.getInstance().setConnectedMac("00:A0:BC:12:34:56");
        // Long.MAX_VALUE keeps the stub down for the rest of the test.
        stub.downUntil = Long.MAX_VALUE;
        final boolean[] notLoaded = new boolean[1];
        ModemManager.listeners.setOnModemBasicStatusListener(new OnModemBasicStatusListener() {
            @Override
            public void onModemBasicStatus(ModemBasicStatus modemBasicStatus) {
            }

            @Override
            public void onPageNotLoaded() {
                notLoaded[0] = true;
            }
        });
        HTTPModemManager.getInstance().requestModemBasicStatus();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notLoaded[0];
            }
        });
    }

    @Test
    public void https() throws Exception {
        stub = AppHost.startStub(-1, 0, -1);
        assertTrue(detect() instanceof HTTPSModemManager);
        assertEquals("interface: HTTPS  ", status[0].getInterfaceType());
        survivesOutages();
    }

    @Test
    public void snoreAndItsVersionRule() throws Exception {
        // A 0 in the third place enables the SNORE interface, as a 0 in the first or second place
        // enables HTTP or HTTPS.
        stub = AppHost.startStub(-1, -1, 0);
        assertTrue(detect() instanceof SNOREModemManager);
        assertEquals("interface: API  ", status[0].getInterfaceType());
        assertEquals(9.7, status[0].getCurrSnr(), 0.001);
        assertEquals(12.5, status[0].getCableResistanceLevel(), 0.001);
        // from 3.7.9.2.192 on, the pointing checklist replaces the legacy install state
        assertFalse(SNOREModemManager.getInstance().isLegacyPnP());
        // 191 is below the 3.7.9.2.192 threshold, so the legacy rule must switch on.
        stub.version = "UT_3.7.9.2.191";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SNOREModemManager.getInstance().isLegacyPnP();
            }
        });

        // a version with a part that is not a number leaves the rule as it was, and polling goes on
        stub.version = "UT_3.7.9.2.192b";
        // The poller keeps reporting the new version string, yet isLegacyPnP stays true from the
        // 191 step.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0].getSoftwareVersion().equals("UT_3.7.9.2.192b");
            }
        });
        assertTrue(SNOREModemManager.getInstance().isLegacyPnP());
        // A plain 192 turns the legacy rule off again.
        stub.version = "UT_3.7.9.2.192";
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SNOREModemManager.getInstance().isLegacyPnP();
            }
        });
        survivesOutages();
    }
}
