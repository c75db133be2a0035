/*
 * Checks whether the device has a connected active network, and optionally tells the user with a
 * short toast when it has none.
 */
package com.telrarex.vkapp.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telrarex.vkapp.AppResources;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager returns null here when there is no default network, so the null
        // check covers airplane mode and similar states.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Like isNetworkAvailable, but tells the user when there is no connection.
     */
    public static boolean checkConnection(Activity activity) {
        // An Activity is a Context, so the same check runs; the Activity is also the toast's
        // context.
        boolean available = isNetworkAvailable(activity);
        if (!available) {
            Toast.makeText(activity, AppResources.StringIds.msg_no_connection, Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
