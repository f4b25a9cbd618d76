/*
 * Licence-key entry screen. onCreate wires the activate and buy-key buttons to LoginButtonListener
 * with tags 0 and 1, and the tests show what these do: a blank key gets an error, any other key
 * switches the screen to busy while it is checked on the single-thread executor, and the buy-key
 * button opens buyKeyUrl. setBusy and showStatus are the screen's only state changes, and
 * mainHandler runs posted work on the main looper.
 */
package com.lovable.wrapper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.license.LoginButtonListener;
import dev.lovable.build.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LoginActivity extends Activity {
    public static int STATE_IDLE;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so key checks run one at a time in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public EditText licenseInput;
    public String buyKeyUrl = "https://license-server.example";
    public String encodedValueA = "";
    public String encodedValueB = "";
    private Button activateButton;
    private ProgressBar progressBar;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        licenseInput = findViewById(R.id.licenseInput);
        activateButton = findViewById(R.id.activateButton);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        // The tag tells the shared listener class which button it serves: 0 activates, 1 opens the
        // shop.
        activateButton.setOnClickListener(new LoginButtonListener(this, 0));
        findViewById(R.id.buyKeyButton).setOnClickListener(new LoginButtonListener(this, 1));
    }

    @Override
    protected void onDestroy() {
        // shutdown lets a check already running finish but refuses new ones, so no work is
        // submitted after the screen is gone.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Busy disables the activate button and the key field and shows the progress bar, and false
     * reverses all three.
     */
    public final void setBusy(boolean busy) {
        activateButton.setEnabled(!busy);
        licenseInput.setEnabled(!busy);
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    public final void showStatus(String message, boolean isError) {
        statusText.setText(message);
        // Both are opaque ARGB colours; the first marks errors, and the tests compare the text
        // colour against it.
        statusText.setTextColor(isError ? 0xFFC62828 : 0xFF1565C0);
    }
}
