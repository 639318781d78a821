package com.valnovia.mite.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valnovia.mite.android.activity.UserAgreementActivity;
import com.valnovia.mite.android.app.MitEApplication;
import com.valnovia.mite.android.app.MitEService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.ModemStub;

/**
 * Does the host's part for the app under Robolectric: points the app at the stubs, creates the
 * service that the app starts, starts the activities that it asks for, and keeps the main looper
 * running so that answers from background threads arrive.
 */
public class AppHost {

    static final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    /** A port where nothing listens, for the interfaces that are not served. */
    static final String CLOSED = "http://127.0.0.1:9";

    /**
     * Starts the stub's servers (port 0 serves on a free port, -1 not at all) and points the app's
     * setting at them.
     */
    public static ModemStub startStub(int http, int https, int snore) throws Exception {
        ModemStub stub = new ModemStub();
        String httpBase = http < 0 ? CLOSED : "http://127.0.0.1:" + stub.serveHttp(http);
        String httpsBase = https < 0 ? CLOSED : "http://127.0.0.1:" + stub.serveHttps(https);
        String snoreBase = snore < 0 ? CLOSED : "http://127.0.0.1:" + stub.serveSnore(snore);
        String services = "http://127.0.0.1:" + stub.serveServices(0);
        System.setProperty("mite.hosts", "http://192.168.100.1=" + httpBase
                + ",https://device.example:9882=" + snoreBase
                + ",https://updates.example=" + services
                + ",https://feedback.example=" + services
                + ",https://www.wufoo.com=" + services
                + ",https://*=" + httpsBase);
        return stub;
    }

    /** Creates the service, as the system does when the application starts it. */
    public static MitEService startService() {
        return Robolectric.buildService(MitEService.class).create().get();
    }

    /** Starts the app's service and waits until the modem is connected. */
    public static void connect() {
        startService();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MitEApplication.getInstance().isModemReachable();
            }
        });
    }

    public static <T extends Activity> T open(Class<T> activity) {
        return open(activity, null);
    }

    /** Starts the activity, as the system does, and resumes it. */
    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Pauses and destroys every activity opened so far, as leaving the app does. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Accepts the user agreement on its screen, as a user does on the first run. */
    public static void agree() {
        UserAgreementActivity agreement = open(UserAgreementActivity.class);
        agreement.findViewById(R.id.buttonAgree).performClick();
        // the caller opens the main screen that agreeing started
        shadowOf(agreement).getNextStartedActivity();
    }

    /** Opens the activity that the given one started last, with the intent that it gave. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The class name of the activity that the given one started last, or null. */
    public static String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Runs the main looper until the condition holds, for twenty seconds at most. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for the given time. */
    public static void run(long millis) {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }
}
