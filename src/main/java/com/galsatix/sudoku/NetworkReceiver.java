/*
 * Forwards connectivity broadcasts to native code. On each broadcast it checks whether the active
 * network is connected and, on a new thread, calls MainActivity.cppNetworkConnected with true or
 * false. Nothing is sent while no activity exists or its isNativeLoaded flag is false, and
 * exceptions from the native call are logged, not rethrown.
 */
package com.galsatix.sudoku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("main", "NetworkReceiver");


        // Without a live activity there is no native side to notify, so the broadcast is ignored.
        if(MainActivity.getActivity() == null)
            return;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as disconnected and takes the else branch.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            // The native call runs off onReceive, which the system invokes on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("main", "Network Connected");
                    // The activity is fetched again because it may be gone by the time the thread
                    // runs, and the native call is made only when its isNativeLoaded flag is set.
                    MainActivity activity = MainActivity.getActivity();
                    if(activity != null) {
                        if(activity.isNativeLoaded) {
                            try {
                                MainActivity.cppNetworkConnected(true);
                                Log.i("main", "Network Connected end");
                            } catch (Exception new_e) {
                                Log.e("main", "Failed cppNetworkConnected", new_e);
                            }
                        }
                    }
                }
            }).start();
        } else {
            Log.i("main", "Network Disconnected");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = MainActivity.getActivity();
                    if(activity != null) {
                        if(activity.isNativeLoaded) {
                            try {
                                MainActivity.cppNetworkConnected(false);
                                Log.i("main", "Network Disconnected end");
                            } catch (Exception new_e) {
                                Log.e("main", "Failed cppNetworkConnected", new_e);
                            }
                        }
                    }
                }
            }).start();
        }
    }
}
