/*
 * Checks two halves of LastChange handling: parsing event XML through the project's
 * recording-control and recorder-management parsers into typed getters, and firing an edited
 * LastChange so that a LastChangeAwareServiceManager events it. The second test builds an inline
 * IRecordingControl whose two getters return one shared LastChangeEx and a PropertyChangeSupport
 * built on it. The manager's service instance is created over that control, and the test expects a
 * fire on that support to reach the manager's own property listeners. A listener on the manager
 * keeps only the evented-state-variables batch and records each variable as name=value.
 */
package com.pribenix.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pribenix.upnp.model.types.LastChangeEx;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChange;
import com.pribenix.upnp.service.recordermanagement.lastchange.RecorderManagementLastChangeParser;
import com.pribenix.upnp.service.recordingcontrol.IRecordingControl;
import com.pribenix.upnp.service.recordingcontrol.RecordingControlService;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChange;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlLastChangeParser;
import com.pribenix.upnp.service.recordingcontrol.lastchange.RecordingControlVariable;
import com.pribenix.upnp.service.recordingcontrol.model.RecorderState;
import com.pribenix.upnp.service.recordingcontrol.model.RecordingInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.internal.compat.java.beans.PropertyChangeSupport;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;

/** The path every recorder job rests on: LastChange parsed by the project's parsers, and fired to a service manager. */
@RunWith(RobolectricTestRunner.class)
public class LastChangeTest {

    @Test
    public void parsesRecordingControlAndRecorderManagementEvents() throws Exception {
        // One InstanceID 0 carries recorder state, recording time, a left peak level, a right peak
        // decibel and a left over-peak flag. Every value is a string that the parser must convert,
        // so "1" has to become Boolean TRUE and "-6.5" a double.
        String recc = "<Event xmlns=\"" + RecordingControlLastChangeParser.NAMESPACE_URI + "\"><InstanceID val=\"0\">"
                + "<RecorderState val=\"RECORDING\"/><CurrentRecordingTime val=\"00:01:02\"/>"
                + "<PeakLevelL val=\"0.25\"/><PeakDecibelR val=\"-6.5\"/><OverPeakL val=\"1\"/></InstanceID></Event>";
        // The first constructor argument is null here; the getters below are expected to answer
        // from the parsed LastChange alone.
        RecordingControlLastChange rc = new RecordingControlLastChange(null,
                new LastChange(new RecordingControlLastChangeParser(), recc));
        assertEquals(RecorderState.RECORDING, rc.getRecorderState());
        assertEquals("00:01:02", rc.getCurrentRecTime());
        assertEquals(0.25, rc.getPeakLevelL(), 1e-9);
        assertEquals(-6.5, rc.getPeakDecibelR(), 1e-9);
        assertEquals(Boolean.TRUE, rc.getOverPeakL());

        // The parser must turn Limiter "1" into TRUE and PhantomPower "0" into FALSE, and must
        // keep the sign of LimiterThreshold "-12" as Integer -12.
        String recm = "<Event xmlns=\"" + RecorderManagementLastChangeParser.NAMESPACE_URI + "\"><InstanceID val=\"0\">"
                + "<Limiter val=\"1\"/><LimiterThreshold val=\"-12\"/><PhantomPower val=\"0\"/></InstanceID></Event>";
        RecorderManagementLastChange rm = new RecorderManagementLastChange(
                new LastChange(new RecorderManagementLastChangeParser(), recm));
        assertEquals(Boolean.TRUE, rm.getLimiter());
        assertEquals(Integer.valueOf(-12), rm.getLimiterThresh());
        assertEquals(Boolean.FALSE, rm.getPhantomPow());
    }

    @Test
    public void firedLastChangeReachesTheServiceManager() throws Exception {
        // Built empty from the parser alone; the test sets a value on it and fires it further
        // down.
        final LastChangeEx lastChange = new LastChangeEx(new RecordingControlLastChangeParser());
        final PropertyChangeSupport support = new PropertyChangeSupport(lastChange);
        // Only the two getters take part in eventing; the action methods stay empty because this
        // test checks events, not actions.
        final IRecordingControl control = new IRecordingControl() {
            public LastChange getRecordingControlLastChange() { return lastChange; }
            public PropertyChangeSupport getRecordingControlPropertyChangeSupport() { return support; }
            public RecordingInfo getRecordingInfo() { return new RecordingInfo(); }
            public void record() { }
            public void pause() { }
            public void stop() { }
            public void bookmark() { }
            public void divide() { }
            public void resetPeakData() { }
        };
        @SuppressWarnings("unchecked")
        LocalService<RecordingControlService> service = new AnnotationLocalServiceBinder().read(RecordingControlService.class);
        // createServiceInstance is overridden so that the manager's implementation is a
        // RecordingControlService over the inline control; the final assertNotNull checks that it
        // was made.
        service.setManager(new LastChangeAwareServiceManager<RecordingControlService>(service, new RecordingControlLastChangeParser()) {
            @Override
            protected RecordingControlService createServiceInstance() {
                return new RecordingControlService(control);
            }
        });
        final List<String> evented = new ArrayList<>();
        service.getManager().getPropertyChangeSupport().addPropertyChangeListener(e -> {
            // The manager's support also carries other property changes; only the
            // _EventedStateVariables batch holds the StateVariableValues that go out to
            // subscribers.
            if (!"_EventedStateVariables".equals(e.getPropertyName())) return;
            for (Object value : (Collection<?>) e.getNewValue()) {
                StateVariableValue<?> v = (StateVariableValue<?>) value;
                evented.add(v.getStateVariable().getName() + "=" + v.getValue());
            }
        });

        // Sets RecorderState PAUSED on InstanceID 0. Firing sends the LastChange as a whole, so
        // exactly one evented value is expected: the LastChange variable, whose XML text contains
        // PAUSED.
        lastChange.setEventedValue(0, new RecordingControlVariable.RecorderState(RecorderState.PAUSED));
        lastChange.fire(support);

        assertEquals(1, evented.size());
        assertTrue(evented.get(0), evented.get(0).startsWith("LastChange=") && evented.get(0).contains("PAUSED"));
        assertNotNull(service.getManager().getImplementation());
    }
}
