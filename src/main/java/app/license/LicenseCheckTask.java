/*
 * Rechecks a stored license key against the server for MainActivity and, when the server rejects
 * it, invalidates the license on the main thread. Mode 0 does the blocking network work. It
 * decrypts the activity's stored server address and API key, stops unless both match fixed
 * expected values, fetches at most one license row, checks that the row is active and not expired,
 * and passes it to syncSession. Every rejection is thrown as an AppException, whose message is
 * handed to a new mode-1 instance through runOnUiThread. Mode 1 calls invalidateLicense with that
 * message.
 */
package app.license;

import android.net.Uri;

import com.lovable.wrapper.MainActivity;
import com.lovable.wrapper.SecurityHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import io.SecurityFileUtilsKt;
import text.TextCharsets;

public final class LicenseCheckTask implements Runnable {
    /**
     * Selects the branch in run: 0 does the network check, and any other value invalidates the
     * license.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * In mode 0 this holds the license key to look up; in mode 1 it holds the rejection message to
     * show.
     */
    public final String key;

    public LicenseCheckTask(MainActivity mainActivity, String value, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.key = value;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String value = this.key;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                int flag = MainActivity.DEFAULT_FLAG;
                Checks.checkNotNullParameter(mainActivity, "this$0");
                try {
                    SecurityHelper mHelper = SecurityHelper.INSTANCE;
                    String encodedTextA = mainActivity.encodedTextA;
                    mHelper.getClass();
                    String serverUrl = SecurityHelper.decryptString(encodedTextA);
                    String apiKey = SecurityHelper.decryptString(mainActivity.encodedTextB);
                    // Both decrypted values must equal the expected address and start with the
                    // expected key prefix. Otherwise an AppException is thrown, which the catch
                    // below turns into invalidating the license.
                    if (!Checks.areEqual(serverUrl, "https://license-server.example") || !apiKey.startsWith("eyHfiEjgIsEMSaB1WrWiAiX6kIC1ZddABLL1")) {
                        throw new AppException("Security check: Server tampering detected.", 0);
                    }
                    // Uri.encode escapes the key so characters such as & or = cannot change the
                    // query, and limit=1 caps the reply at one row.
                    String url = serverUrl + "/rest/v1/licenses?select=*&key=eq." + Uri.encode(value) + "&limit=1";
                    HttpURLConnection connection = SecurityHelper.openPinnedConnection(url);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("apikey", apiKey);
                    connection.setRequestProperty("Authorization", "Bearer ".concat(apiKey));
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    int responseCode = connection.getResponseCode();
                    if (responseCode != 200) {
                        // Only 400, 403 and 404 count as a rejection. Any other non-200 code, for
                        // example 500, returns without touching the license or the UI.
                        if (responseCode != 400 && responseCode != 403 && responseCode != 404) {
                            return;
                        }
                        throw new AppException("License verification rejected by server (" + responseCode + ").");
                    }
                    InputStream inputStream = connection.getInputStream();
                    Checks.checkNotNullValue(inputStream, "getInputStream(...)");
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, TextCharsets.UTF8), 8192);
                    String body;
                    // Reading inside try lets a read failure close the reader with that error
                    // attached before rethrowing; on success the reader is closed with null.
                    try {
                        body = Checks.readText(bufferedReader);
                    } catch (Throwable error) {
                        SecurityFileUtilsKt.closeResource(bufferedReader, error);
                        throw error;
                    }
                    SecurityFileUtilsKt.closeResource(bufferedReader, null);
                    JSONArray array = new JSONArray(body);
                    if (array.length() == 0) {
                        throw new AppException("License key was not found on server.", 0);
                    }
                    JSONObject license = array.getJSONObject(0);
                    // A row without is_active counts as active because of the true default.
                    if (!license.optBoolean("is_active", true)) {
                        throw new AppException("This license is disabled.", 0);
                    }
                    // isNull is checked first, so a JSON null expiry reaches isExpired as an empty
                    // string.
                    if (MainActivity.isExpired(license.isNull("expires_at") ? "" : license.optString("expires_at", ""))) {
                        throw new AppException("This license has expired.", 0);
                    }
                    mainActivity.syncSession(license, mainActivity.getLicenseDeviceId(), serverUrl, apiKey);
                    return;
                } catch (AppException e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    mainActivity.runOnUiThread(new LicenseCheckTask(mainActivity, message, 1));
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
            }
            // Runs on the main thread through runOnUiThread from mode 0.
            default: {
                int flag = MainActivity.DEFAULT_FLAG;
                Checks.checkNotNullParameter(mainActivity, "this$0");
                Checks.checkNotNullParameter(value, "$errorMsg");
                mainActivity.invalidateLicense(value);
                return;
            }
        }
    }
}
