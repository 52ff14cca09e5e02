/*
 * Answers whether the device has an active network that reports itself available.
 */
package com.veltaria.mo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static int modeThree = 3;
    public static int modeFour = 4;

    private static int timeoutMillis = 3000;

    //Check if a connection to the Internet is currently available
    public static boolean isNetworkAvailable( Context context ) {  
        ConnectivityManager connectivityManager = 
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        if (connectivityManager == null) {
            isNetworkAvailable = false;
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A missing connectivity service or no active network both give false; isAvailable
            // only says a connection is possible, not that one is established.
            isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        }
        return isNetworkAvailable;
    }

}
