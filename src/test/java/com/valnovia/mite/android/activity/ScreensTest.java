/*
 * Runs the screens that need no modem, against a stub with no interface enabled and with the
 * service started. Setup clears the stored agreement, so MainActivity sends the user to
 * UserAgreementActivity. openAgreement follows that hop, and the agree and disagree tests start
 * from it. The other tests call AppHost.agree to skip the agreement, and the last one opens every
 * activity the package manifest declares.
 */
package com.valnovia.mite.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valnovia.mite.android.AppHost;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.menu.MenuAboutActivity;
import com.valnovia.mite.android.activity.menu.MenuContactActivity;
import com.valnovia.mite.android.activity.menu.MenuHelpActivity;
import com.valnovia.mite.android.activity.troubleshooting.ModemCheckActivity;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.manager.support.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ModemStub;

/**
 * The jobs without a modem: the first-run agreement, the indicator with no modem, the drawer,
 * help and about, the home action, and every screen's layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    ModemStub stub;

    @Before
    public void startApp() throws Exception {
        // Clearing the agreement before the service starts makes every test begin as a first run
        // unless it calls AppHost.agree.
        stub = AppHost.startStub(-1, -1, -1);
        DataUtils.getInstance().storeUserAgreementComplete(null);
        AppHost.startService();
    }

    @After
    public void close() {
        AppHost.closeAll();
        stub.stop();
    }

    UserAgreementActivity openAgreement() {
        MainActivity main = AppHost.open(MainActivity.class);
        // Without the agreement, MainActivity finishes at once and starts the agreement screen,
        // which AppHost.next then opens.
        assertTrue(main.isFinishing());
        UserAgreementActivity agreement = (UserAgreementActivity) AppHost.next(main);
        // The licence text goes into the web view through loadDataWithBaseURL; the check looks
        // only for its heading.
        String shown = shadowOf(agreement.mWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("APPLICATION END USER LICENSE AGREEMENT"));
        return agreement;
    }

    @Test
    public void agreeingStoresItAndOpensTheMainScreen() {
        UserAgreementActivity agreement = openAgreement();
        agreement.mButtonAgree.performClick();
        assertTrue(DataUtils.getInstance().getUserAgreementComplete());
        // Agreeing records the flag and starts MainActivity, and that new MainActivity stays open
        // because the flag is now set.
        assertEquals(MainActivity.class.getName(), AppHost.started(agreement));
        assertFalse(AppHost.next(agreement).isFinishing());
    }

    @Test
    public void disagreeingLeavesForTheHomeScreen() {
        UserAgreementActivity agreement = openAgreement();
        agreement.mButtonDisagree.performClick();
        ((AlertDialog) agreement.mDisagreeDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The disagree path posts its work to the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(agreement).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(agreement.isFinishing());
        // Disagreeing leaves the agreement unrecorded, so the next launch asks again.
        assertFalse(DataUtils.getInstance().getUserAgreementComplete());
    }

    @Test
    public void indicatorShowsNoModem() {
        AppHost.agree();
        MainActivity main = AppHost.open(MainActivity.class);
        TextView type = (TextView) main.getActionBar().getCustomView().findViewById(R.id.modemType);
        assertEquals("Not connected", type.getText().toString());
        // With no modem the indicator shows the yellow retry icon; tapping it fills
        // mTextModemStatus with the same "Not connected".
        assertEquals(R.drawable.yellow_retry_small, shadowOf(main.mImageModemStatus.getDrawable()).getCreatedFromResId());
        main.mImageModemStatus.performClick();
        assertEquals("Not connected", main.mTextModemStatus.getText().toString());
    }

    @Test
    public void drawerMuteItemUnmutesAndContactOpensTheForm() {
        AppHost.agree();
        MainActivity main = AppHost.open(MainActivity.class);
        ListView drawer = main.mDrawerList;
        // There are four drawer entries. The app starts muted, and index 3 is the mute toggle,
        // whose label changes to "Mute" once sound is on.
        assertEquals(4, drawer.getAdapter().getCount());
        assertTrue(MitEApplication.getInstance().isMuted());
        TextView mute = (TextView) drawer.getAdapter().getView(3, null, drawer);
        drawer.performItemClick(mute, 3, mute.getId());
        assertFalse(MitEApplication.getInstance().isMuted());
        assertEquals("Mute", mute.getText().toString());

        // Index 2 opens the contact form.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 0);
        assertEquals(MenuContactActivity.class.getName(), AppHost.started(main));
    }

    @Test
    public void aboutShowsTheVersion() {
        MenuAboutActivity about = AppHost.open(MenuAboutActivity.class);
        // ServicesTest treats stub version 1 as the same as this build and version 2 as newer.
        assertEquals("MitE installer tool, version 1.0 build 1",
                ((TextView) about.findViewById(R.id.textAbout)).getText().toString());
    }

    @Test
    public void homeActionReturnsToTheMainScreen() {
        MenuHelpActivity help = AppHost.open(MenuHelpActivity.class);
        assertTrue(shadowOf(help).clickMenuItem(R.id.action_home));
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The home action returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the
        // help screen.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(help.isFinishing());
    }

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        // Reads the activity list from the manifest, so a newly declared screen is covered without
        // editing the test.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.valnovia.mite.android", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            Class<? extends Activity> screen = Class.forName(info.name).asSubclass(Activity.class);
            if (screen == SatFinderActivity.class) {
                continue; // needs a pointing result; PointingTest opens it
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra(ModemCheckActivity.EXTRA_NOT_ONLINE_TARGET_ACTIVITY, MainActivity.class.getName());
            AppHost.open(screen, intent);
        }
    }
}
