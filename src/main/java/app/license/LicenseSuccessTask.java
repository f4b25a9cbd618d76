/*
 * Finishes a successful activation on LoginActivity in two steps. Mode 0 clears the busy state,
 * shows a success status and schedules a mode-1 instance on mainHandler. Mode 1 opens MainActivity
 * and finishes the login screen, so it leaves the back stack.
 */
package app.license;

import android.content.Intent;

import com.lovable.wrapper.LoginActivity;
import com.lovable.wrapper.MainActivity;

public final class LicenseSuccessTask implements Runnable {
    public final int mode;
    public final LoginActivity activity;

    public LicenseSuccessTask(LoginActivity loginActivity, int mode) {
        this.mode = mode;
        this.activity = loginActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        LoginActivity loginActivity = this.activity;
        switch (mode) {
            case 0: {
                Checks.checkNotNullParameter(loginActivity, "this$0");
                loginActivity.setBusy(false);
                loginActivity.showStatus("License activated successfully!", false);
                // The 500 ms delay keeps the success message on screen before the switch.
                loginActivity.mainHandler.postDelayed(new LicenseSuccessTask(loginActivity, 1), 500L);
                return;
            }
            default: {
                Checks.checkNotNullParameter(loginActivity, "this$0");
                loginActivity.startActivity(new Intent(loginActivity, MainActivity.class));
                loginActivity.finish();
                return;
            }
        }
    }
}
