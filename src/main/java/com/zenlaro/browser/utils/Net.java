/*
 * Reports whether an active network is connected, returning false for a null context or when there
 * is no connectivity service or active network.
 */
package com.zenlaro.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class Net {

    public static boolean isOnline(Context context) {
        boolean isOnline = false;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            isOnline = connMgr != null && connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
        }
        return isOnline;
    }

}
