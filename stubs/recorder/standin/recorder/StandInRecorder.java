/*
 * Recorder stand-in (tests and the start only): a simulated recorder on the library's own device side,
 * hosted in a jUPnP service and Jetty server of its own, with its own UDN and friendly name.
 * start() puts one on the network; shutdown() takes it off again.
 */
package standin.recorder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.pribenix.upnp.device.recorder.AbstractRecorder;
import com.pribenix.upnp.model.device.AKLocalDeviceConfiguration;
import com.pribenix.upnp.model.device.DefaultAKLocalDeviceConfiguration;

import java.util.UUID;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamServer;

public class StandInRecorder extends AbstractRecorder {

    /** Friendly name of the recorder being built: the base constructor reads the configuration. */
    private static String sBuildingName;

    public final StandInRecorderController controller;
    private UpnpService mUpnpService;

    private StandInRecorder(Context context, StandInRecorderController controller) {
        super(context, null, null, controller);
        this.controller = controller;
    }

    /** Puts a new stand-in recorder with this friendly name on the network. */
    public static synchronized StandInRecorder start(Context context, final String friendlyName) {
        sBuildingName = friendlyName;
        StandInRecorder recorder = new StandInRecorder(context, new StandInRecorderController(context));
        recorder.mUpnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(0, 0, false) {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new StandInServletContainer(), 0));
            }
        });
        recorder.mUpnpService.startup();
        recorder.start();
        recorder.mUpnpService.getRegistry().addDevice((LocalDevice) recorder.getDevice());
        return recorder;
    }

    /** Takes the recorder off the network (it says bye-bye) and stops its service. */
    public void shutdown() {
        stop();
        mUpnpService.getRegistry().removeDevice((LocalDevice) getDevice());
        mUpnpService.shutdown();
    }

    @Override
    protected AKLocalDeviceConfiguration createLocalDeviceConfiguration() {
        final String friendlyName = sBuildingName;
        final String udn = "uuid:" + UUID.nameUUIDFromBytes(("recorder:" + friendlyName).getBytes());
        return new DefaultAKLocalDeviceConfiguration(mContext) {
            @Override
            public String getUDN() {
                return udn;
            }

            @Override
            public String getFriendlyName() {
                return friendlyName;
            }
        };
    }

    @Override
    protected BitmapDrawable getIconDrawable() {
        return null;
    }

    @Override
    protected int getRecordingControlLockTimeoutMillis() {
        return 5000;
    }

    @Override
    protected int getRecorderManagementLockTimeoutMillis() {
        return 5000;
    }
}
