/*
 * Robolectric tests of the main screen. Each test stores a key in the same preferences file the
 * activity reads and then starts it, so the no-key path, the background recheck, page-error and
 * retry handling, and the network callback can each be driven by hand. The last test checks
 * isExpired's accepted date forms.
 */
package com.lovable.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import app.license.MainWebViewClient;
import dev.lovable.build.R;
import network.ConnectivityCallback;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This must name the activity's own preferences file for the stored key to be seen and the
     * clearing to be checked.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("extension_storage", Context.MODE_PRIVATE);
    private final ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));

    /**
     * commit writes synchronously, so onCreate already sees the key.
     */
    private MainActivity start(String key) {
        preferences.edit().putString("license_key", key).putString("ql_user_name", "User").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sets the shadow's active network; null means no network, so isNetworkAvailable returns
     * false.
     */
    private void online(boolean online) {
        connectivity.setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * A send to login means the given toast, a started LoginActivity and a finishing main
     * activity.
     */
    private static void assertSentToLogin(MainActivity activity, String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noStoredKeyGoesToLogin() {
        MainActivity activity = start("");
        assertSentToLogin(activity, "License key is empty.");
        // Both keys that start stored are gone, so this path clears the preferences as well.
        assertTrue(preferences.getAll().isEmpty());
    }

    @Test
    public void storedKeyShowsThePageAndIsRecheckedAndRefused() throws Exception {
        MainActivity activity = start("ABC-123");
        ShadowWebView webView = shadowOf(activity.mainWebView);
        // The page is loaded even though the background check later refuses the key.
        assertEquals(activity.startUrl, webView.getLastLoadedUrl());
        assertTrue(webView.getWebViewClient() instanceof MainWebViewClient);

        // Waits for the queued LicenseCheckTask, then runs what it posted on the main looper.
        activity.executor.shutdown();
        assertTrue(activity.executor.awaitTermination(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertSentToLogin(activity, "The licence server's hidden address and key cannot be decoded by this build.");
        assertTrue(preferences.getAll().isEmpty());
    }

    @Test
    public void pageErrorShowsOfflineScreenAndRetryReloadsOnlyOnline() {
        MainActivity activity = start("ABC-123");
        View offline = activity.findViewById(R.id.noInternetLayout);
        assertEquals(View.GONE, offline.getVisibility());
        WebViewClient client = shadowOf(activity.mainWebView).getWebViewClient();
        // The int-code overload; its arguments are only there to match the signature.
        client.onReceivedError(activity.mainWebView, -2, "net::ERR_NAME_NOT_RESOLVED", activity.startUrl);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // Hiding the layout again makes the next assertion prove the second overload on its own.
        offline.setVisibility(View.GONE);
        // The newer overload, with null request and error values.
        client.onReceivedError(activity.mainWebView, null, null);
        assertEquals(View.VISIBLE, offline.getVisibility());

        online(false);
        activity.findViewById(R.id.retryButton).performClick();
        assertEquals("Still offline. Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, offline.getVisibility());
        // A retry while offline must not reload the page.
        assertEquals(0, shadowOf(activity.mainWebView).getReloadInvocations());

        online(true);
        activity.findViewById(R.id.retryButton).performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(1, shadowOf(activity.mainWebView).getReloadInvocations());
    }

    @Test
    public void startingOfflineAndNetworkChangesToggleTheOfflineScreen() {
        // Offline before start, so onCreate shows the layout at once.
        online(false);
        MainActivity activity = start("ABC-123");
        View offline = activity.findViewById(R.id.noInternetLayout);
        assertEquals(View.VISIBLE, offline.getVisibility());
        // The callback registered by onCreate is taken from the shadow and called directly.
        NetworkCallback callback = connectivity.getNetworkCallbacks().iterator().next();
        assertTrue(callback instanceof ConnectivityCallback);

        // A null Network is enough, since the callback does not read it.
        callback.onAvailable(null);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(1, shadowOf(activity.mainWebView).getReloadInvocations());
        callback.onLost(null);
        assertEquals(View.VISIBLE, offline.getVisibility());
    }

    @Test
    public void emptyPastAndUnreadableExpiryDatesAreExpired() {
        assertTrue(MainActivity.isExpired(""));
        // The zoned and unzoned forms go through the two parsers in isExpired.
        assertTrue(MainActivity.isExpired("2020-01-01T00:00:00Z"));
        assertTrue(MainActivity.isExpired("2020-01-01T00:00:00"));
        // Text neither parser reads counts as expired.
        assertTrue(MainActivity.isExpired("next year"));
        assertFalse(MainActivity.isExpired("2999-01-01T00:00:00Z"));
        assertFalse(MainActivity.isExpired("2999-01-01T00:00:00"));
    }
}
