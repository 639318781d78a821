/*
 * Checks, under Robolectric, the rules the manager jobs depend on, using fixed inputs. Install
 * keys go through the install manager with a modem kind set on the application. The page parsers
 * get blank, cut-short and partial pages. The modem stub is started once before all tests and
 * stopped after them. The pointing and declination tests need no modem and compare computed
 * numbers with fixed values or with Android's field model.
 */
package com.valnovia.mite.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.GeomagneticField;

import com.valnovia.mite.android.AppHost;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.app.support.MagneticDeclination;
import com.valnovia.mite.android.manager.support.ManagerUtils;
import com.valnovia.mite.android.manager.support.ModemPageParser;
import com.valnovia.mite.android.manager.support.SnoreModemPageParser;
import com.valnovia.mite.android.model.ModemBasicStatus;
import com.valnovia.mite.android.model.ModemIflStatus;
import com.valnovia.mite.android.model.ModemInstallStatus;
import com.valnovia.mite.android.model.Satellite;
import com.valnovia.mite.android.model.TriaStatus;

import org.json.JSONException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ModemStub;

/**
 * The rules that the jobs rest on: the install key format per modem kind, the page parsers on
 * short or blank pages, the pointing numbers and the magnetic declination.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Shared by all tests; set in the class setup and stopped in the class teardown.
     */
    static ModemStub stub;

    /** The key check asks for the modem manager, whose probes must not leave this machine. */
    @BeforeClass
    public static void closeModemAddresses() throws Exception {
        stub = AppHost.startStub(-1, -1, -1);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /**
     * Sets the connected modem kind on the application, then asks the install manager to check the
     * key, so the result depends on both.
     */
    static boolean formatAccepted(String modem, String key) {
        MitEApplication.getInstance().setConnectedModem(modem);
        boolean[] accepted = new boolean[1];
        // The one-element array is an out-parameter; it stays false unless the manager writes true
        // into element 0.
        InstallManager.getInstance().requestSubmitInstallKey(key, accepted);
        return accepted[0];
    }

    @Test
    public void installKeyFormatPerModemKind() {
        // For kind "1", four groups of four pass; a fifth letter in the last group fails, and so
        // do six groups.
        assertTrue(formatAccepted("1", "ABCD-EFGH-IJKL-MNOP"));
        assertFalse(formatAccepted("1", "ABCD-EFGH-IJKL-MNOPQ"));
        assertFalse(formatAccepted("1", "ABCD-EFGH-IJKL-MNOP-QRST-UVWX"));
        // Kind "2" wants six groups; four groups or a blank key fail.
        assertTrue(formatAccepted("2", "ABCD-EFGH-IJKL-MNOP-QRST-UVWX"));
        assertFalse(formatAccepted("2", "ABCD-EFGH-IJKL-MNOP"));
        assertFalse(formatAccepted("2", " "));
        // With no connected modem, not even a well-formed key passes.
        assertFalse(formatAccepted(null, "ABCD-EFGH-IJKL-MNOP"));
    }

    @Test
    public void modemPagesThatAreShortOrBlank() {
        // A blank page falls back to null and zero fields rather than throwing.
        ModemIflStatus blank = ModemPageParser.parseModemIflStatus("");
        assertNull(blank.getMacAddress());
        assertEquals(0, blank.getCurrSnr(), 0);

        // Split on "##", index 5 is 9.40; the page ends before the install-mode token, so install
        // mode reads false and the pointing status gets the firmware message.
        ModemInstallStatus shortInstall = ModemPageParser.parseFullModemInstallStatus("-##-##-##62##62##9.40");
        assertEquals(9.40, shortInstall.getInstallEsno(), 0.001);
        assertFalse(shortInstall.isInstallMode());
        assertEquals("Not available, please update modem firmware", shortInstall.getPointingStatus());
        // Nine tokens with "1" at index 8 give true; three tokens give null, so the result is a
        // nullable Boolean.
        assertTrue(ModemPageParser.parseModemInstallStatus("-##-##-##0##0##0##0##1"));
        assertNull(ModemPageParser.parseModemInstallStatus("-##-##-"));

        // A single dash yields the red exclamation for the check and a null serial.
        TriaStatus tria = ModemPageParser.parseTriaStatus("-");
        assertEquals(R.drawable.red_exclamation_small, tria.getBullfrogVGCheck());
        assertNull(tria.getTriaSerialNumber());
    }

    @Test
    public void basicStatusIcons() {
        // Tokens in order: index 1 is the MAC, 2 is the version, 4 is the modem status, and the
        // last is the telemetry; all else is a dash.
        String scanning = "-##00:A0##UT_1##-##Scanning##-##-##-##-##-##-##-##-##-##-##-##-##-##Active";
        ModemBasicStatus status = ModemPageParser.parseModemBasicStatus(scanning);
        assertEquals(R.drawable.surfbeam_modem_icon_forward_link_lock, status.getModemRes());
        assertEquals(R.drawable.ifl_icon__good, status.getIflRes());
        assertEquals(R.drawable.tria_icon__warning, status.getTriaRes());

        // Only the status and telemetry tokens change, giving the plain modem icon, the IFL
        // warning and the plain TRIA icon.
        status = ModemPageParser.parseModemBasicStatus(scanning.replace("Scanning", "Idle").replace("Active", "Not connected"));
        assertEquals(R.drawable.surfbeam_modem_icon__plain, status.getModemRes());
        assertEquals(R.drawable.ifl_icon__warning, status.getIflRes());
        assertEquals(R.drawable.tria_icon__plain, status.getTriaRes());

        // a page that stops before the modem status reads as no state at all
        status = ModemPageParser.parseModemBasicStatus("-##00:A0##UT_1");
        assertEquals(R.drawable.surfbeam_modem_icon__plain, status.getModemRes());
        assertEquals(R.drawable.ifl_icon__warning, status.getIflRes());
        assertEquals(R.drawable.tria_icon__plain, status.getTriaRes());
    }

    @Test
    public void snoreDocumentsWithPartsMissing() throws Exception {
        // The three other documents are null, so the cable resistance stays 0 and telemetry reads
        // "N/A".
        ModemIflStatus config = SnoreModemPageParser.parseModemIflStatus("{\"modemIpAddress\":\"1\",\"modemMacAddress\":\"M\","
                + "\"modemSwVersion\":\"UT_1\",\"modemHwVersion\":\"H\",\"modemSerialNumber\":\"S\",\"partNumber\":\"P\","
                + "\"beamDataTableVersion\":\"B\"}", null, null, null);
        assertEquals("M", config.getMacAddress());
        assertEquals(0, config.getCableResistanceLevel(), 0);
        assertEquals("N/A", config.getOduTelemetry());

        // installMode arrives as the string "1" and still reads true; the empty pointingStatus
        // gets the firmware message.
        ModemInstallStatus install = SnoreModemPageParser.parseModemInstallStatus("{\"esNoPercent\":1,"
                + "\"macInstallFilteredSinr\":2.5,\"macInstallPeakSinr\":3,\"installMode\":\"1\",\"macInstallState\":2,"
                + "\"pointingStatus\":\"\"}");
        assertTrue(install.isInstallMode());
        assertEquals("Not available, please update modem firmware", install.getPointingStatus());
        try {
            SnoreModemPageParser.parseModemInstallStatus("{\"esNoPercent\":1}");
            throw new AssertionError("a document without its fields was parsed");
        } catch (JSONException expected) {
            // the caller drops the pass
        }
    }

    @Test
    public void pointingNumbersForAListedSatellite() {
        // The first listed satellite is asserted to be at longitude -99.
        Satellite satellite = Satellite.values()[0];
        assertEquals(-99, satellite.getLongitude(), 0);
        // With the site passed as 33 and -117, each angle must match within 0.1 degree.
        assertEquals(149.2, ManagerUtils.getAzimuth(satellite.getLongitude(), 33, -117), 0.1);
        assertEquals(47.0, ManagerUtils.getElevation(satellite.getLongitude(), 33, -117), 0.1);
        assertEquals(115.4, ManagerUtils.getSkew(satellite.getLongitude(), 33, -117), 0.1);
    }

    @Test
    public void declinationFollowsTheFieldModel() {
        MagneticDeclination declination = new MagneticDeclination();
        // Six latitude and longitude pairs spread over both hemispheres and both sides of the
        // prime meridian.
        double[][] places = {{33, -117}, {47.6, -122.3}, {25.8, -80.2}, {-33.9, 151.2}, {51.5, -0.1}, {64.1, -21.9}};
        for (double[] place : places) {
            // The reference uses altitude 0 and the current time; each place must agree within one
            // degree.
            float expected = new GeomagneticField((float) place[0], (float) place[1], 0, System.currentTimeMillis()).getDeclination();
            assertEquals(expected, declination.computePoint(place[0], place[1]), 1.0);
        }
    }
}
