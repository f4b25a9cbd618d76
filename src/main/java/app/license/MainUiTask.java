package app.license;

import android.webkit.WebView;

import com.lovable.wrapper.MainActivity;

import dev.lovable.build.R;

import network.Flags;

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
                int flag = MainActivity.DEFAULT_FLAG;
                Checks.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.invalidateLicense("License key is empty.");
                return;
            }
            case 1: {
                int flag = MainWebViewClient.DEFAULT_FLAG;
                Checks.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.findViewById(R.id.noInternetLayout).setVisibility(0);
                return;
            }
            case 2: {
                int flag = MainWebViewClient.DEFAULT_FLAG;
                Checks.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.findViewById(R.id.noInternetLayout).setVisibility(0);
                return;
            }
            case 3: {
                int flag = Flags.DEFAULT_FLAG;
                Checks.checkNotNullParameter(mainActivity, "this$0");
                if (mainActivity.findViewById(R.id.noInternetLayout).getVisibility() == 0) {
                    mainActivity.findViewById(R.id.noInternetLayout).setVisibility(8);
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
            default: {
                int flag = Flags.DEFAULT_FLAG;
                Checks.checkNotNullParameter(mainActivity, "this$0");
                if (mainActivity.isNetworkAvailable()) {
                    return;
                }
                mainActivity.findViewById(R.id.noInternetLayout).setVisibility(0);
                return;
            }
        }
    }
}
