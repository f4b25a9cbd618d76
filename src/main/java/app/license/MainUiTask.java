/*
 * Runs small UI actions on MainActivity chosen by mode. Mode 0 invalidates the license with a
 * fixed empty-key message, and modes 1 and 2 both show the no-internet layout. Mode 3 hides that
 * layout and reloads mainWebView, but only if the layout was visible. Any other mode shows the
 * layout only when isNetworkAvailable returns false.
 */
package app.license;

import android.view.View;
import android.webkit.WebView;

import com.lovable.wrapper.MainActivity;

import dev.lovable.build.R;

public final class MainUiTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainUiTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                Checks.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.invalidateLicense("License key is empty.");
                return;
            }
            case 1: {
                Checks.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.findViewById(R.id.noInternetLayout).setVisibility(View.VISIBLE);
                return;
            }
            case 2: {
                Checks.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.findViewById(R.id.noInternetLayout).setVisibility(View.VISIBLE);
                return;
            }
            case 3: {
                Checks.checkNotNullParameter(mainActivity, "this$0");
                // Mode 3 does nothing while the layout is already hidden, so the page is reloaded
                // only when coming back from the offline view.
                if (mainActivity.findViewById(R.id.noInternetLayout).getVisibility() == View.VISIBLE) {
                    mainActivity.findViewById(R.id.noInternetLayout).setVisibility(View.GONE);
                    WebView webView = mainActivity.mainWebView;
                    if (webView != null) {
                        webView.reload();
                        return;
                    } else {
                        Checks.throwUninitializedProperty("mainWebView");
                        throw null;
                    }
                }
                return;
            }
            // Covers every mode other than 0 to 3, including negative values.
            default: {
                Checks.checkNotNullParameter(mainActivity, "this$0");
                // When a network is available this branch leaves the layout as it is; it never
                // hides it.
                if (mainActivity.isNetworkAvailable()) {
                    return;
                }
                mainActivity.findViewById(R.id.noInternetLayout).setVisibility(View.VISIBLE);
                return;
            }
        }
    }
}
