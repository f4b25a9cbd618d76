/*
 * Launches the app under Robolectric as the launcher would and prints each screen it reaches. If
 * the first activity finishes itself after starting another, that one is opened too. With the key
 * system property set and the login screen showing, it types the key, presses Activate, waits for
 * the background check and prints the screen before and after.
 */
package com.lovable.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import dev.lovable.build.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app as the launcher does, under Robolectric, and prints what it shows.
 * Run with {@code mvn -q test -Dtest=StartApp}, add {@code -Dkey=SOME-KEY} to type a key and press Activate.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // The launcher intent for the app's own package names its launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("dev.lovable.build");
        Activity activity = open(launch);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A screen that finished and started another, such as the main screen with no key sending
        // the user to login, is followed to the next one.
        if (activity.isFinishing() && next != null) {
            activity = open(next);
        }
        String key = System.getProperty("key");
        // Only the login screen has a key field, so a key given for any other screen is ignored.
        if (key != null && activity instanceof LoginActivity) {
            LoginActivity login = (LoginActivity) activity;
            System.out.println("typed key: " + key + ", pressed Activate");
            login.licenseInput.setText(key);
            login.findViewById(R.id.activateButton).performClick();
            show(login);
            login.executor.shutdown();
            // After shutdown, awaitTermination lets the queued check finish, for up to 20 seconds.
            login.executor.awaitTermination(20, TimeUnit.SECONDS);
            // Runs the results the check posted to the UI thread before printing again.
            shadowOf(Looper.getMainLooper()).idle();
            show(login);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // The activity class is loaded by the name in the intent's component, so the intent must
        // name one.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(activity);
        return activity;
    }

    private static void show(Activity activity) {
        // Screens without a status view give null here, printed as "-".
        TextView status = activity.findViewById(R.id.statusText);
        System.out.println("screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("  status: " + (status == null ? "-" : status.getText()));
        System.out.println("  latest toast: " + ShadowToast.getTextOfLatestToast());
    }
}
