/*
 * Robolectric tests of the login screen: a blank key, a key checked in the background and refused,
 * and the buy-key button. JUnit makes a new instance for each test, so every test gets a freshly
 * set-up activity and its views from the field initialisers.
 */
package com.lovable.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import dev.lovable.build.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    private final TextView status = activity.findViewById(R.id.statusText);
    private final View activate = activity.findViewById(R.id.activateButton);
    private final View progress = activity.findViewById(R.id.progressBar);

    @Test
    public void blankKeyIsAskedForAgain() {
        // Spaces only count as blank, so the key is trimmed before the check.
        activity.licenseInput.setText("   ");
        activate.performClick();
        assertEquals("Please enter your license key.", status.getText().toString());
        assertEquals(0xFFC62828, status.getCurrentTextColor());
        assertTrue(activate.isEnabled());
        // A blank key never reaches the busy state.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void keyIsCheckedInTheBackgroundAndRefused() throws Exception {
        activity.licenseInput.setText(" ABC-123 ");
        activate.performClick();
        // These busy checks run right after the click, before the background check ends.
        assertEquals("Validating license key...", status.getText().toString());
        assertFalse(activate.isEnabled());
        assertFalse(activity.licenseInput.isEnabled());
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Shutting down and awaiting termination waits for the queued check, and idling the main
        // looper then runs the results it posted.
        activity.executor.shutdown();
        assertTrue(activity.executor.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // The status is "Error: " followed by the message SecurityHelper.decryptString throws.
        assertEquals("Error: The licence server's hidden address and key cannot be decoded by this build.", status.getText().toString());
        assertEquals(0xFFC62828, status.getCurrentTextColor());
        assertTrue(activate.isEnabled());
        assertTrue(activity.licenseInput.isEnabled());
        assertEquals(View.GONE, progress.getVisibility());
        // A refused key opens no other screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void getKeyOpensTheShop() {
        activity.findViewById(R.id.buyKeyButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The shop is opened as a VIEW intent on buyKeyUrl.
        assertEquals(Uri.parse(activity.buyKeyUrl), intent.getData());
    }
}
