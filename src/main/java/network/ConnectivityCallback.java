/*
 * Forwards changes of the default network to MainActivity. The system calls these methods off the
 * UI thread, so each posts a MainUiTask there, tag 3 on gain and 4 on loss; the tests show a gain
 * hiding the offline layout and reloading the page once, and a loss showing the layout.
 */
package network;

import android.net.ConnectivityManager;
import android.net.Network;

import app.license.MainUiTask;
import com.lovable.wrapper.MainActivity;

public final class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public ConnectivityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAvailable(Network network) {
        activity.runOnUiThread(new MainUiTask(activity, 3));
    }

    @Override
    public final void onLost(Network network) {
        activity.runOnUiThread(new MainUiTask(activity, 4));
    }
}
