/*
 * Checks the update flow and the contact form against a stub that serves an update package and
 * collects feedback posts. Setup clears the last update check date, agrees to the licence and
 * starts the service, so opening MainActivity triggers an update check. The tests wait with
 * AppHost.waitFor until a condition holds, because the check, the download and the feedback post
 * finish asynchronously.
 */
package com.valnovia.mite.android.activity;

import static com.valnovia.mite.android.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.valnovia.mite.android.AppHost;
import com.valnovia.mite.android.R;
import com.valnovia.mite.android.activity.menu.MenuContactActivity;
import com.valnovia.mite.android.manager.support.DataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.ModemStub;

/**
 * The update check and download, and the contact form, with the update and feedback stubs.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    ModemStub stub;

    @Before
    public void startApp() throws Exception {
        stub = AppHost.startStub(-1, -1, -1);
        // A null date makes the update check due when MainActivity opens.
        DataUtils.getInstance().storeLastUpdateCheckDate(null);
        AppHost.agree();
        AppHost.startService();
    }

    @After
    public void close() {
        AppHost.closeAll();
        stub.stop();
    }

    @Test
    public void newerUpdateIsOfferedAndDownloaded() throws Exception {
        // Version 2 is newer than the app's build 1, so it should be offered.
        stub.updateFile = "the new package".getBytes(StandardCharsets.UTF_8);
        stub.updateVersion = 2;
        // Mounted external storage with an existing downloads folder means the later absence check
        // shows the package was kept out of that folder even though it was writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();

        final MainActivity main = AppHost.open(MainActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mUpdateDialog.isShowing();
            }
        });
        ((AlertDialog) main.mUpdateDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog is accepted, waits until the download is done and an activity start has
        // been recorded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        // The installer intent must carry the APK MIME type and a content URI with read permission
        // granted.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the package stays in the app's own folder, and the installer may read it through the app
        assertFalse(new File(downloads, "mite-update.apk").exists());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream delivered = main.getContentResolver().openInputStream(install.getData());
        // The buffer is one byte longer than the package, so a single read returning exactly its
        // length shows the delivered content matches the stub's bytes.
        byte[] read = new byte[stub.updateFile.length + 1];
        assertEquals(stub.updateFile.length, delivered.read(read));
        assertArrayEquals(stub.updateFile, Arrays.copyOf(read, stub.updateFile.length));
    }

    @Test
    public void sameVersionIsNotOffered() {
        stub.updateFile = new byte[] {1};
        // Version 1 matches the app's own build, so no dialog should appear.
        stub.updateVersion = 1;
        MainActivity main = AppHost.open(MainActivity.class);
        // Waits until the last update timestamp is set, which shows the check has run.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DataUtils.getInstance().getLastUpdateTimestamp() != 0;
            }
        });
        // The extra time lets a wrongly offered dialog appear before the assertion.
        AppHost.run(300);
        assertFalse(main.mUpdateDialog.isShowing());
    }

    @Test
    public void feedbackFormReachesTheFeedbackService() {
        final MenuContactActivity contact = AppHost.open(MenuContactActivity.class);
        ((TextView) contact.findViewById(R.id.name)).setText("Sam");
        ((Spinner) contact.findViewById(R.id.type)).setSelection(2);
        ((TextView) contact.findViewById(R.id.description)).setText("Dish mount is loose");
        contact.findViewById(R.id.button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends only once the stub has stored the post and the thank-you dialog is
                // showing.
                return !stub.feedbackEntries.isEmpty() && AlertDialogs.latestMessage().contains("Thank you");
            }
        });
        Map<String, String> entry = stub.feedbackEntries.get(0);
        assertEquals("Sam", entry.get("name"));
        // Spinner index 2 is sent as the label "Problem report", not as the index.
        assertEquals("Problem report", entry.get("type"));
        assertEquals("Dish mount is loose", entry.get("description"));
    }

    @Test
    public void missingDescriptionAsksForTheMandatoryFields() {
        MenuContactActivity contact = AppHost.open(MenuContactActivity.class);
        ((Spinner) contact.findViewById(R.id.type)).setSelection(1);
        // Index 1 is chosen with no name and no description; the alert lists the missing mandatory
        // fields one per line, ending with Description.
        contact.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AlertDialogs.latestMessage().endsWith("\nDescription"));
        AppHost.run(300);
        // Nothing may reach the stub when validation fails.
        assertTrue(stub.feedbackEntries.isEmpty());
    }
}
