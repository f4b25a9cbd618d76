/*
 * Handles the retry button on the no-internet layout. When MainActivity reports a network, it
 * hides the layout given to the constructor and reloads mainWebView. Otherwise it shows a short
 * toast and leaves the layout visible.
 */
package app.license;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.lovable.wrapper.MainActivity;

public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * The view to hide is passed in by the creator rather than looked up on each click.
     */
    public final View noInternetLayout;

    public RetryClickListener(MainActivity activity, View noInternetLayout) {
        this.activity = activity;
        this.noInternetLayout = noInternetLayout;
    }

    @Override
    public final void onClick(View view) {
        Checks.checkNotNullParameter(activity, "this$0");
        if (activity.isNetworkAvailable()) {
            noInternetLayout.setVisibility(View.GONE);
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
