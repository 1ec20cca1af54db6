package com.pribenix.akrecordercontrol;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Looper;

import com.pribenix.akrecordercontrol.upnp.platform.AKUpnpPlatform;
import com.pribenix.upnp.AKUpnpService;
import com.pribenix.upnp.UpnpServiceControllerImpl;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.fourthline.cling.android.AndroidUpnpService;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;

/** The host's part under Robolectric: Wi-Fi up with the test network's address, AKUpnpService bound as Android would, the main looper run. */
public class AppHost {
    /** The address of the test network namespace. */
    public static final String ADDRESS = "10.231.0.1";

    /** The host whose bindings runUntil follows. */
    private static AppHost current;

    private final Application app;
    private Intent intent;
    private ServiceController<AKUpnpService> service;
    private AndroidUpnpService binder;
    private int unbinds;

    public AppHost(Application app) {
        this.app = app;
    }

    /**
     * Reports Wi-Fi connected (or no network), makes bindService reach a real AKUpnpService and has windows drawn, so view
     * animations end; frames wait for the clock, so an endless animation doesn't run it ahead of real time.
     */
    public AppHost start(boolean network) throws Exception {
        ShadowView.setUseRealDrawTraversals(true);
        ShadowChoreographer.setPaused(true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        if (network) shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ADDRESS));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        intent = new Intent(app, AKUpnpService.class)
                .putExtra(UpnpServiceControllerImpl.KEY_UPNP_HTTP_PORT, AKUpnpPlatform.UPNP_HTTP_PORT);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AKUpnpService.class), new Binding());
        live();
        current = this;
        return this;
    }

    /** The bound service; as on Android, a bind after the last unbind's shutdown gets a new one. */
    private AndroidUpnpService live() {
        if (service == null) {
            service = Robolectric.buildService(AKUpnpService.class, intent).create();
            binder = (AndroidUpnpService) service.get().onBind(intent);
        }
        return binder;
    }

    /** As on Android, the last unbind destroys the service. */
    private void followBindings() {
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        if (unbound > unbinds && service != null) {
            service.destroy();
            service = null;
        }
        unbinds = unbound;
    }

    private final class Binding extends Binder implements AndroidUpnpService {
        public UpnpService get() { return live().get(); }
        public UpnpServiceConfiguration getConfiguration() { return live().getConfiguration(); }
        public Registry getRegistry() { return live().getRegistry(); }
        public ControlPoint getControlPoint() { return live().getControlPoint(); }
    }

    /** Launches the activity the app started last, as Android would; null if none starts in time. */
    public Activity launchStartedActivity(long timeoutMillis) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        if (!runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMillis)) {
            return null;
        }
        Class<? extends Activity> activity = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, next[0]).setup().get();
    }

    /** Runs the main looper until the condition holds; fails the test after 20 s. */
    public static void settle(BooleanSupplier condition) {
        assertTrue(runUntil(condition, 20000));
    }

    /** Runs the main looper in step with real time until the condition holds; false on timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            if (current != null) {
                current.followBindings();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Destroys the service as Android does once the last client unbinds; waits for its shutdown. */
    public void stop() {
        current = null;
        if (service != null) {
            long shutdowns = shutdownsSent();
            service.destroy();
            runUntil(() -> shutdownsSent() > shutdowns, 10000);
            service = null;
        }
    }

    private long shutdownsSent() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AKUpnpService.ACTION_UPNP_SHUTDOWN_COMPLETE.equals(i.getAction())).count();
    }
}
