/*
 * Activates a license key from the login screen and records this device on it. Mode 0 runs off the
 * main thread. It first GETs the license row and checks active state, expiry and the device limit.
 * It then PATCHes the device list, activation time and session list back to the row, and stores
 * the result in the extension_storage preferences. On success it posts LicenseSuccessTask mode 0
 * on mainHandler. Any exception is turned into a display message and posted as a mode-1
 * LicenseTask, which clears the busy state and shows the message as an error.
 */
package app.license;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.lovable.wrapper.LoginActivity;
import com.lovable.wrapper.SecurityHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import collections.CollectionUtils;
import collections.IterableUtils;
import io.SecurityFileUtilsKt;
import text.StringUtils;
import text.TextCharsets;

public final class LicenseTask implements Runnable {
    public final int mode;
    public final LoginActivity activity;
    /**
     * Holds the license key in mode 0 and the message to display in mode 1.
     */
    public final String key;

    public LicenseTask(LoginActivity loginActivity, String value, int mode) {
        this.mode = mode;
        this.activity = loginActivity;
        this.key = value;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String value = this.key;
        LoginActivity loginActivity = this.activity;
        switch (mode) {
            case 0: {
                int idleState = LoginActivity.STATE_IDLE;
                Checks.checkNotNullParameter(loginActivity, "this$0");
                Handler handler = loginActivity.mainHandler;
                Checks.checkNotNullParameter(value, "$key");
                try {
                    SecurityHelper mHelper = SecurityHelper.INSTANCE;
                    String encodedValueA = loginActivity.encodedValueA;
                    mHelper.getClass();
                    String serverUrl = SecurityHelper.decryptString(encodedValueA);
                    String apiKey = SecurityHelper.decryptString(loginActivity.encodedValueB);
                    HttpURLConnection connection = SecurityHelper.openPinnedConnection(serverUrl + "/rest/v1/licenses?select=*&key=eq." + Uri.encode(value) + "&limit=1");
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("apikey", apiKey);
                    connection.setRequestProperty("Authorization", "Bearer ".concat(apiKey));
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    int responseCode = connection.getResponseCode();
                    // Any non-200 code, 404 included, fails activation; the catch shows it as
                    // "Error: Server returned code N".
                    if (responseCode != 200) {
                        throw new Exception("Server returned code " + responseCode);
                    }
                    InputStream inputStream = connection.getInputStream();
                    Checks.checkNotNullValue(inputStream, "getInputStream(...)");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, TextCharsets.UTF8), 8192);
                    String body;
                    // A read failure closes the reader with the error attached and rethrows; a
                    // successful read closes it with null.
                    try {
                        body = Checks.readText(bufferedReader);
                    } catch (Throwable error) {
                        SecurityFileUtilsKt.closeResource(bufferedReader, error);
                        throw error;
                    }
                    SecurityFileUtilsKt.closeResource(bufferedReader, null);
                    JSONArray array = new JSONArray(body);
                    if (array.length() == 0) {
                        throw new Exception("License key was not found.");
                    }
                    JSONObject license = array.getJSONObject(0);
                    // A row without is_active counts as active because of the true default.
                    if (!license.optBoolean("is_active", true)) {
                        throw new Exception("This license is disabled.");
                    }
                    String expiresAt = license.optString("expires_at", "");
                    // A license with no expiry value is rejected as expired, so activation needs a
                    // concrete expiry date.
                    if (expiresAt == null || expiresAt.length() == 0) {
                        throw new Exception("This license has expired.");
                    }
                    boolean expired;
                    try {
                        // The ISO instant form is tried first, for example 2030-01-01T00:00:00Z.
                        // Text without a zone fails there and falls back to the pattern below,
                        // read as UTC. DateFormat.parse ignores trailing text, so
                        // 2030-01-01T00:00:00.000 is read up to the seconds.
                        expired = Instant.parse(expiresAt).toEpochMilli() < System.currentTimeMillis();
                    } catch (Exception instantError) {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date parsed = simpleDateFormat.parse(expiresAt);
                            expired = parsed != null && parsed.getTime() < System.currentTimeMillis();
                        } catch (Exception formatError) {
                            // an expiry date that cannot be read counts as expired
                            expired = true;
                        }
                    }
                    if (expired) {
                        throw new Exception("This license has expired.");
                    }
                    String deviceId = null;
                    try {
                        // ANDROID_ID is used when present. If reading it throws or gives null or
                        // empty, a random UUID with dashes removed (32 hex characters) is used
                        // instead.
                        deviceId = Settings.Secure.getString(loginActivity.getContentResolver(), "android_id");
                    } catch (Exception idError) {
                        // falls back to a random id below
                    }
                    if (deviceId == null || deviceId.length() == 0) {
                        String uuid = UUID.randomUUID().toString();
                        Checks.checkNotNullValue(uuid, "toString(...)");
                        deviceId = StringUtils.replace(uuid, "-", "");
                    }
                    // A new session id is made on every activation: the prefix plus 32 hex
                    // characters.
                    StringBuilder sessionBuilder = new StringBuilder("lz_session_");
                    String sessionUuid = UUID.randomUUID().toString();
                    Checks.checkNotNullValue(sessionUuid, "toString(...)");
                    sessionBuilder.append(StringUtils.replace(sessionUuid, "-", ""));
                    String sessionId = sessionBuilder.toString();
                    // device_fingerprint is a comma-separated list of device ids, and null is read
                    // as empty. The list is split, each part trimmed and empty parts dropped, so "
                    // a, ,b" becomes [a, b].
                    String fingerprints = license.isNull("device_fingerprint") ? "" : license.optString("device_fingerprint", "");
                    Checks.checkNotNull(fingerprints);
                    Iterable parts = StringUtils.split(fingerprints, new String[]{","}, 0, 6);
                    ArrayList trimmed = new ArrayList(IterableUtils.collectionSizeOrDefault(parts));
                    Iterator partIterator = parts.iterator();
                    while (partIterator.hasNext()) {
                        trimmed.add(StringUtils.trim((String) partIterator.next()).toString());
                    }
                    ArrayList nonEmpty = new ArrayList();
                    Iterator trimmedIterator = trimmed.iterator();
                    while (trimmedIterator.hasNext()) {
                        Object item = trimmedIterator.next();
                        if (((String) item).length() > 0) {
                            nonEmpty.add(item);
                        }
                    }
                    ArrayList devices = CollectionUtils.toMutableList(nonEmpty);
                    // max_devices defaults to 1. A device already in the list never counts against
                    // the limit. A new device is added only while the list is shorter than the
                    // limit: with limit 2 and [a, b], device c fails.
                    int maxDevices = license.optInt("max_devices", 1);
                    if (!devices.contains(deviceId)) {
                        if (devices.size() < maxDevices) {
                            devices.add(deviceId);
                        } else {
                            throw new Exception("Device limit reached for this license.");
                        }
                    }
                    String now = Instant.now().toString();
                    Checks.checkNotNullValue(now, "toString(...)");
                    // An existing non-empty activated_at is kept, so only the first activation
                    // sets it; otherwise the current instant is used.
                    String activatedAt = license.isNull("activated_at") ? now : (license.optString("activated_at", "").length() == 0) ? now : license.getString("activated_at");
                    // synced_sessions is held as JSON text inside the row. Null gives "[]" and
                    // unparsable text gives an empty array; the earlier array variable is reused.
                    String syncedSessionsJson = license.isNull("synced_sessions") ? "[]" : license.optString("synced_sessions", "[]");
                    try {
                        array = new JSONArray(syncedSessionsJson);
                    } catch (Exception parseError) {
                        array = new JSONArray();
                    }
                    JSONArray sessions = new JSONArray();
                    int length = array.length();
                    // This device's old entries are left out here and one fresh entry is appended
                    // below, so this device ends with exactly one entry.
                    for (int index = 0; index < length; index++) {
                        JSONObject existing = array.optJSONObject(index);
                        if (existing != null && !Checks.areEqual(existing.optString("device_id", ""), deviceId)) {
                            sessions.put(existing);
                        }
                    }
                    JSONObject session = new JSONObject();
                    session.put("device_id", deviceId);
                    session.put("session_id", sessionId);
                    session.put("last_seen_at", now);
                    session.put("last_synced", now);
                    session.put("extension_version", "1.0");
                    sessions.put(session);
                    JSONObject patch = new JSONObject();
                    // The device ids go back as one comma-joined string, for example "a,b,c", the
                    // same shape they were read in.
                    patch.put("device_fingerprint", CollectionUtils.joinToString(devices, ",", null, null, null, 62));
                    patch.put("activated_at", activatedAt);
                    // The session list is sent as a string, matching how it is read above.
                    patch.put("synced_sessions", sessions.toString());
                    // The PATCH targets the row by its id. getString throws if id is missing, and
                    // the catch reports that as an error.
                    String patchUrl = serverUrl + "/rest/v1/licenses?id=eq." + license.getString("id");
                    SecurityHelper.INSTANCE.getClass();
                    HttpURLConnection patchConnection = SecurityHelper.openPinnedConnection(patchUrl);
                    patchConnection.setRequestMethod("PATCH");
                    patchConnection.setDoOutput(true);
                    patchConnection.setRequestProperty("apikey", apiKey);
                    patchConnection.setRequestProperty("Authorization", "Bearer " + apiKey);
                    patchConnection.setRequestProperty("Content-Type", "application/json");
                    patchConnection.setRequestProperty("Prefer", "return=representation");
                    patchConnection.setConnectTimeout(8000);
                    patchConnection.setReadTimeout(8000);
                    // The body is written and flushed before getResponseCode, which sends the
                    // request and waits for the reply.
                    OutputStreamWriter writer = new OutputStreamWriter(patchConnection.getOutputStream());
                    try {
                        writer.write(patch.toString());
                        writer.flush();
                    } catch (Throwable error) {
                        SecurityFileUtilsKt.closeResource(writer, error);
                        throw error;
                    }
                    SecurityFileUtilsKt.closeResource(writer, null);
                    // The status is not inspected, so the flow continues to save and report
                    // success whatever the PATCH returned.
                    patchConnection.getResponseCode();
                    // Mode 0 is private storage. The same values go under several key names, and
                    // both status and plan take plan, defaulting to "standard". apply writes
                    // asynchronously.
                    SharedPreferences.Editor editor = loginActivity.getSharedPreferences("extension_storage", 0).edit();
                    editor.putString("ql_license_valid", "true");
                    editor.putString("license_valid", "true");
                    editor.putString("ql_license_key", value);
                    editor.putString("license_key", value);
                    editor.putString("ql_license_status", license.optString("plan", "standard"));
                    editor.putString("ql_license_plan", license.optString("plan", "standard"));
                    editor.putString("ql_user_name", license.optString("user_name", "User"));
                    editor.putString("ql_user_email", license.optString("user_email", ""));
                    editor.putString("ql_expires_at", expiresAt);
                    editor.putString("ql_activated_at", activatedAt);
                    editor.putString("ql_device_id", deviceId);
                    editor.putString("ql_device_id_fallback", deviceId);
                    editor.putString("device_id", deviceId);
                    editor.putString("last_zone_device_id", deviceId);
                    editor.putString("ql_hw_fingerprint", deviceId);
                    editor.putString("ql_session_id", sessionId);
                    editor.putString("ql_synced_sessions", sessions.toString());
                    editor.apply();
                    // The success path is posted to the main thread, because this method runs on a
                    // worker thread.
                    handler.post(new LicenseSuccessTask(loginActivity, 0));
                    return;
                } catch (Exception e) {
                    SecurityHelper.INSTANCE.getClass();
                    String message = e.getMessage();
                    // Starts from the message, or the class name when there is none, then appends
                    // each cause on a new line after "-> ", for example "Failed\n-> timeout".
                    StringBuilder details = new StringBuilder(message == null ? e.getClass().getSimpleName() : message);
                    for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                        details.append("\n-> ");
                        String causeMessage = cause.getMessage();
                        if (causeMessage == null) {
                            causeMessage = cause.getClass().getSimpleName();
                        }
                        details.append(causeMessage);
                    }
                    String detailText = details.toString();
                    Checks.checkNotNullValue(detailText, "toString(...)");
                    // Unknown host, connect and timeout exceptions, or detail text containing
                    // "Unable to resolve host" or "connect" in any case, show the fixed offline
                    // message. Everything else shows "Error: " followed by the details.
                    handler.post(new LicenseTask(loginActivity, (e instanceof UnknownHostException) || (e instanceof ConnectException) || (e instanceof SocketTimeoutException) || StringUtils.contains(detailText, "Unable to resolve host", true) || StringUtils.contains(detailText, "connect", true) ? "No internet connection. Please check your network and try again." : "Error: ".concat(detailText), 1));
                    return;
                }
            }
            // Any non-zero mode runs on the main thread after posting and shows the message as an
            // error.
            default: {
                int idleState = LoginActivity.STATE_IDLE;
                Checks.checkNotNullParameter(loginActivity, "this$0");
                Checks.checkNotNullParameter(value, "$displayError");
                loginActivity.setBusy(false);
                loginActivity.showStatus(value, true);
                return;
            }
        }
    }
}
