package app.license;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.lovable.wrapper.MainActivity;

public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final View button;

    public RetryClickListener(MainActivity activity, View button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        Checks.checkNotNullParameter(activity, "this$0");
        if (activity.isNetworkAvailable()) {
            button.setVisibility(View.GONE);
            WebView webView = activity.mainWebView;
            if (webView != null) {
                webView.reload();
            } else {
                Checks.throwUninitializedProperty("mainWebView");
                throw null;
            }
        } else {
            Toast.makeText(activity, "Still offline. Please check your internet connection.", Toast.LENGTH_SHORT).show();
        }
    }
}
