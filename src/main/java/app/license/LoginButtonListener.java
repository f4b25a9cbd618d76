/*
 * Handles two buttons on LoginActivity. Mode 0 starts license activation, and any other mode opens
 * the purchase page stored in buyKeyUrl. Mode 0 trims the typed key and rejects an empty one with
 * a status message. It then hides the keyboard, marks the screen busy and hands the key to the
 * activity's executor as a mode-0 LicenseTask. That task later posts its result back to the main
 * thread.
 */
package app.license;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lovable.wrapper.LoginActivity;

import text.StringUtils;

public final class LoginButtonListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;

    public LoginButtonListener(LoginActivity loginActivity, int mode) {
        this.mode = mode;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        LoginActivity loginActivity = this.activity;
        switch (mode) {
            case 0: {
                Checks.checkNotNullParameter(loginActivity, "this$0");
                EditText editText = loginActivity.licenseInput;
                if (editText == null) {
                    Checks.throwUninitializedProperty("licenseInput");
                    throw null;
                }
                // Trimming makes " ABC " and "ABC" the same key, and input of only spaces counts
                // as empty.
                String licenseKey = StringUtils.trim(editText.getText().toString()).toString();
                if (licenseKey.length() == 0) {
                    loginActivity.showStatus("Please enter your license key.", true);
                    return;
                }
                Object systemService = loginActivity.getSystemService("input_method");
                // The service is cast only if it is an InputMethodManager; otherwise hiding the
                // keyboard is skipped.
                InputMethodManager inputMethodManager = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
                if (inputMethodManager != null) {
                    EditText focusedInput = loginActivity.licenseInput;
                    if (focusedInput == null) {
                        Checks.throwUninitializedProperty("licenseInput");
                        throw null;
                    }
                    inputMethodManager.hideSoftInputFromWindow(focusedInput.getWindowToken(), 0);
                }
                // The busy state and status are set before the task is queued, so the UI shows
                // progress before the worker can post a result.
                loginActivity.setBusy(true);
                loginActivity.showStatus("Validating license key...", false);
                loginActivity.executor.execute(new LicenseTask(loginActivity, licenseKey, 0));
                return;
            }
            default: {
                Checks.checkNotNullParameter(loginActivity, "this$0");
                try {
                    // Opens the URL with an ACTION_VIEW intent. Any exception, such as no app to
                    // handle the link, is swallowed and nothing is shown.
                    loginActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(loginActivity.buyKeyUrl)));
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
            }
        }
    }
}
