package com.valnovia.mite.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnovia.mite.android.app.MitEService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.ModemStub;

/**
 * Starts the app in Robolectric with the stub modem on plain HTTP: it launches the manifest's
 * launcher activity and does the host's part (creates the service that the app starts, opens the
 * activities that it starts, runs the main looper). Then it prints the texts that the screen
 * shows and saves the window as target/screen.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ModemStub stub = AppHost.startStub(0, -1, -1);
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        if (service != null && MitEService.class.getName().equals(service.getComponent().getClassName())) {
            Robolectric.buildService(MitEService.class, service).create();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = AppHost.open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = AppHost.next(screen);
        }
        AppHost.run(3000);

        View window = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(window);
        Bitmap image = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(image));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        stub.stop();
    }

    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
