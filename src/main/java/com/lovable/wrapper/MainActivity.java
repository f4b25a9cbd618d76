/*
 * Main screen that shows the licensed web page. onCreate reads the stored key from the
 * "extension_storage" preferences; with none it posts MainUiTask tag 0, which the tests see end on
 * the login screen with the preferences emptied. Otherwise it sets up the WebView, its error
 * client, the retry button and a default-network callback, loads startUrl and submits a
 * LicenseCheckTask to the single-thread executor. isExpired, getLicenseDeviceId, syncSession and
 * invalidateLicense are public helpers; the test expects a refused background check to end exactly
 * as invalidateLicense does: cleared preferences, a toast, the login screen and a finished
 * activity.
 */
package com.lovable.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.license.Checks;
import app.license.LicenseCheckTask;
import app.license.MainUiTask;
import app.license.MainWebViewClient;
import app.license.RetryClickListener;
import dev.lovable.build.R;
import io.SecurityFileUtilsKt;
import network.ConnectivityCallback;
import text.StringUtils;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainActivity extends Activity {
    public static int DEFAULT_FLAG;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public WebView mainWebView;
    public String startUrl = "https://license-server.example";
    public String encodedTextA = "";
    public String encodedTextB = "";
    private ConnectivityCallback networkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The default "" and a null value both count as having no key.
        String key = preferences().getString("license_key", "");
        if (key == null || key.length() == 0) {
            runOnUiThread(new MainUiTask(this, 0));
            // Returning here leaves mainWebView and networkCallback null, and no network callback
            // is registered.
            return;
        }
        mainWebView = findViewById(R.id.mainWebView);
        // The loaded page gets JavaScript and DOM storage.
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setDomStorageEnabled(true);
        mainWebView.setWebViewClient(new MainWebViewClient(this));
        View noInternetLayout = findViewById(R.id.noInternetLayout);
        // The listener gets the offline layout; the tests show a retry while offline only toasts,
        // and a retry while online hides the layout and reloads the page once.
        findViewById(R.id.retryButton).setOnClickListener(new RetryClickListener(this, noInternetLayout));
        networkCallback = new ConnectivityCallback(this);
        // Network gains and losses reach ConnectivityCallback from here until onDestroy
        // unregisters it.
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(networkCallback);
        // The offline layout is shown up front when there is no connection, but the page load
        // below is still started.
        if (!isNetworkAvailable()) {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
        mainWebView.loadUrl(startUrl);
        // The key is rechecked off the UI thread after the page has begun loading, so the page
        // shows before any result arrives.
        executor.execute(new LicenseCheckTask(this, key, 0));
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early return for a missing key; Android throws
        // IllegalArgumentException when unregistering a callback that was never registered.
        if (networkCallback != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        }
        executor.shutdown();
        super.onDestroy();
    }

    private SharedPreferences preferences() {
        // Every stored value of this activity lives in this one file, which invalidateLicense
        // wipes whole.
        return getSharedPreferences("extension_storage", MODE_PRIVATE);
    }

    public final boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Empty, past or unreadable is expired. */
    public static boolean isExpired(String expiresAt) {
        // Null or empty text is expired before any parsing.
        if (expiresAt == null || expiresAt.length() == 0) {
            return true;
        }
        try {
            // First form: an ISO-8601 instant with zone, such as "2020-01-01T00:00:00Z", compared
            // in epoch millis with the current time.
            return Instant.parse(expiresAt).toEpochMilli() < System.currentTimeMillis();
        } catch (Exception instantError) {
            try {
                // Second form: the same pattern without zone, read as UTC, so
                // "2999-01-01T00:00:00" is in the future and not expired; text such as "next year"
                // fails both forms and counts as expired.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = simpleDateFormat.parse(expiresAt);
                return parsed != null && parsed.getTime() < System.currentTimeMillis();
            } catch (Exception formatError) {
                return true;
            }
        }
    }

    /** Not getDeviceId(): Context has an int getDeviceId() since API 34. */
    public final String getLicenseDeviceId() {
        // The order of sources is: a saved "ql_device_id", then the platform's android_id, then a
        // random UUID.
        String deviceId = preferences().getString("ql_device_id", "");
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
        }
        if (deviceId == null || deviceId.length() == 0) {
            // A UUID without its hyphens is 32 hex characters; this method does not save it, so
            // each call that reaches this step gives a new value.
            deviceId = StringUtils.replace(UUID.randomUUID().toString(), "-", "");
        }
        return deviceId;
    }

    /** Refreshes this device's entry of the licence's synced sessions on the server and stores them. */
    public final void syncSession(JSONObject license, String deviceId, String serverUrl, String apiKey) throws Exception {
        JSONArray existing;
        try {
            // The sessions are stored as JSON text inside the licence; a null or missing field
            // reads as "[]" and unparsable text falls back to an empty array.
            existing = new JSONArray(license.isNull("synced_sessions") ? "[]" : license.optString("synced_sessions", "[]"));
        } catch (Exception parseError) {
            existing = new JSONArray();
        }
        String now = Instant.now().toString();
        JSONObject session = null;
        JSONArray sessions = new JSONArray();
        // Splits the entries into this device's and the rest; non-object entries are dropped, and
        // with several matches the last one wins and the earlier ones are dropped, so entries A,
        // B, A2 for device A keep B and make A2 this device's entry.
        for (int index = 0; index < existing.length(); index++) {
            JSONObject item = existing.optJSONObject(index);
            if (item != null && Checks.areEqual(item.optString("device_id", ""), deviceId)) {
                session = item;
            } else if (item != null) {
                sessions.put(item);
            }
        }
        // A device with no entry gets a new one with the stored "ql_session_id" (or "") and
        // version "1.0".
        if (session == null) {
            session = new JSONObject();
            session.put("device_id", deviceId);
            session.put("session_id", preferences().getString("ql_session_id", ""));
            session.put("extension_version", "1.0");
        }
        // Both timestamps get the same ISO-8601 instant.
        session.put("last_seen_at", now);
        session.put("last_synced", now);
        // This device's entry always goes last, after the others in their old order.
        sessions.put(session);
        JSONObject patch = new JSONObject();
        // The list is sent as a string, the same form the read above expects.
        patch.put("synced_sessions", sessions.toString());
        // The query selects the licence row by id; a licence without "id" makes getString throw
        // before any connection is opened.
        HttpURLConnection connection = SecurityHelper.openPinnedConnection(serverUrl + "/rest/v1/licenses?id=eq." + license.getString("id"));
        connection.setRequestMethod("PATCH");
        connection.setDoOutput(true);
        connection.setRequestProperty("apikey", apiKey);
        // The same key goes in both the apikey header and the bearer token.
        connection.setRequestProperty("Authorization", "Bearer " + apiKey);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        // The body is written and the writer closed through closeResource, which adds a close
        // failure to a write error as suppressed before the write error is rethrown.
        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
        try {
            writer.write(patch.toString());
        } catch (Throwable error) {
            SecurityFileUtilsKt.closeResource(writer, error);
            throw error;
        }
        SecurityFileUtilsKt.closeResource(writer, null);
        // Reading the response code makes the request complete; any HTTP status, error codes
        // included, goes on to the local save, and only an exception stops it.
        connection.getResponseCode();
        preferences().edit().putString("ql_synced_sessions", sessions.toString()).apply();
    }

    public final void invalidateLicense(String message) {
        // clear removes every key, "license_key" included, so the next start takes the no-key path
        // to login.
        preferences().edit().clear().apply();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
