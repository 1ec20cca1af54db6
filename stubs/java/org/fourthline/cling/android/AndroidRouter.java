/*
 * Stand-in for Cling's Android module (org.fourthline.cling.android), which no registry serves:
 * a jUPnP router that follows the connectivity broadcasts, enabled while a network is connected.
 */
package org.fourthline.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.RouterImpl;
import org.jupnp.transport.spi.InitializationException;

public class AndroidRouter extends RouterImpl {

    private final Context context;
    private BroadcastReceiver broadcastReceiver;

    public AndroidRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
            Context context) throws InitializationException {
        super(configuration, protocolFactory);
        this.context = context;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (NetworkUtils.getConnectedNetworkInfo(context) != null) {
                        // Enabling here takes no Wi-Fi or multicast lock, unlike Cling's
                        // AndroidRouter, which also acquires both locks when it enables on a Wi-Fi
                        // network.
                        enable();
                    } else {
                        disable();
                    }
                } catch (RouterException ex) {
                    handleStartFailure(new InitializationException(ex.getMessage(), ex));
                }
            }
        };
        context.registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
