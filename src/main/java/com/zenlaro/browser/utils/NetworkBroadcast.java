/*
 * On each connectivity broadcast, acts only when server credentials are stored. If a network is
 * active and the tunnel is alive, it rebuilds the local proxy and then clears the sticky
 * no-internet event. With no network, it clears the proxy, stops the tunnel and posts a sticky
 * NoInternetConnectionEvent.
 */
package com.zenlaro.browser.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenlaro.browser.event.NoInternetConnectionEvent;
import com.zenlaro.browser.service.response.Credentials;

import org.greenrobot.eventbus.EventBus;

public class NetworkBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Credentials credentials = BurnerSettings.getInstance().getServerSettings(context);

        // Without stored credentials the broadcast is ignored and the tunnel and events are left
        // unchanged.
        if (credentials != null) {
            if (conn != null && conn.getActiveNetworkInfo() != null) {
                if (SshTunnelHelper.getInstance().isTunnelAlive()) {
                    SshTunnelHelper.getInstance().clearProxy(context);
                    // Clears the proxy first so that the rebuilt local proxy replaces it on the
                    // new network.
                    SshTunnelHelper.getInstance().initLocalProxy(context);
                }
                EventBus.getDefault().removeStickyEvent(NoInternetConnectionEvent.class);
            } else {
                SshTunnelHelper.getInstance().clearProxy(context);
                SshTunnelHelper.getInstance().stopTunnel();
                EventBus.getDefault().postSticky(new NoInternetConnectionEvent(null));
            }
        }
    }
}
