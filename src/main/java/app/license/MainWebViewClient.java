/*
 * Turns WebView load errors into UI work on the main activity. Both error callbacks, the older one
 * with an int code and URL and the newer one with request and error objects, post a MainUiTask to
 * the UI thread, and the tests show either one making the offline layout visible.
 */
package app.license;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lovable.wrapper.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The arguments are not read, so a call with null request and error values (as the test
        // makes) still posts the task.
        activity.runOnUiThread(new MainUiTask(activity, 1));
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        activity.runOnUiThread(new MainUiTask(activity, 2));
    }
}
