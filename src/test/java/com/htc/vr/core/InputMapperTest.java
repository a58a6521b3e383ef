/*
 * Tests InputMapper sitting between the runtime callbacks, the input mapper plugin and the native
 * mapping tables, all observed through Robolectric shadows. A request set before init is held
 * until init reports devices. The plugin's tables then reach native per device type: they are
 * cleared on detach, restored on attach and recomputed on update. Device-type events reach the
 * plugin only between init and quit.
 */
package com.htc.vr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.htc.vr.core.plugin.IInputMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.htc.vr.core.plugin.InputMapperPlugin;
import stubs.core.ShadowExtensionFunc;
import stubs.core.ShadowInputMapper;
import stubs.core.ShadowOnReceiveCoreEvent;
import stubs.core.ShadowVRCoreApi;

@RunWith(RobolectricTestRunner.class)
public class InputMapperTest {
    private static final int RIGHT = ShadowVRCoreApi.CONTROLLER_RIGHT;
    private static final int TOUCHPAD = 16;
    private static final int TRIGGER = 17;
    /**
     * Ids 16 and 17 get rows in the expected tables, while id 9 is requested but never produces a
     * row.
     */
    private static final InputAttribute[] REQUEST = {
            new InputAttribute(TOUCHPAD, 1, 0), new InputAttribute(TRIGGER, 5, 0), new InputAttribute(9, 1, 0)};

    // The (source id, destination capability) rows native holds for the type
    private static String rows(int type) {
        // Null means native holds no table for the type, which is different from a table with zero
        // rows.
        InputAttribute[][] table = ShadowInputMapper.table(type);
        if (table == null) {
            return null;
        }
        List<String> rows = new ArrayList<>();
        for (InputAttribute[] row : table) {
            rows.add(row[0].getId() + ":" + row[0].getCapability() + "->" + row[1].getCapability());
        }
        // Sorting makes the string independent of the order in which the rows were produced.
        java.util.Collections.sort(rows);
        return rows.toString();
    }

    @Test
    public void devicesAndRequestsReachThePluginAndItsTablesReachNative() {
        InputMapper mapper = new InputMapper(RuntimeEnvironment.getApplication(), new InputMapperPlugin(), null);
        ExtensionFunc.Callback runtime = ShadowExtensionFunc.callback();
        // Building the mapper registers it as the runtime's extension callback.
        assertSame(mapper, runtime);

        // WVR_SetInputRequest, then WVR_Init: the devices the runtime reports reach the plugin
        assertEquals(true, runtime.setInputRequest(RIGHT, REQUEST));
        // The request alone does not reach native; a table appears only once init supplies the
        // devices.
        assertNull(rows(RIGHT));
        assertEquals(0, runtime.init(1));
        // Each row reads source id:source capability -> requested capability, and only the
        // touchpad and trigger produce rows.
        assertEquals("[16:7->1, 17:7->5]", rows(RIGHT));

        // Detach clears the native table, attach brings it back
        DeviceInformation controller = ShadowVRCoreApi.device(RIGHT);
        ShadowVRCoreApi.detach(RIGHT);
        assertNull(rows(RIGHT));
        ShadowVRCoreApi.attach(controller);
        assertEquals("[16:7->1, 17:7->5]", rows(RIGHT));

        // An update replaces the device: a trigger that became a button only
        controller.setAnalog(1 << TOUCHPAD);
        controller.setTouch(0);
        ShadowVRCoreApi.update(controller);
        assertEquals("[16:5->1, 17:1->5]", rows(RIGHT));

        runtime.quit();
    }

    @Test
    public void deviceTypeChangeHandsThePluginTheCurrentDevices() {
        final List<DeviceInformation[]> lists = new ArrayList<>();
        InputMapper mapper = new InputMapper(RuntimeEnvironment.getApplication(), new InputMapperPlugin() {
            @Override
            public void onDeviceTypeChanged(DeviceInformation[] devices) {
                lists.add(devices);
            }
        }, null);
        mapper.init(1);
        DeviceInformation hmd = ShadowVRCoreApi.device(ShadowVRCoreApi.HMD);

        // 108 asks for the device list; other codes are dropped
        ShadowOnReceiveCoreEvent.deliver(108, hmd);
        ShadowOnReceiveCoreEvent.deliver(103, hmd);
        assertEquals(1, lists.size());
        // The one accepted event hands the plugin a list of three devices.
        assertEquals(3, lists.get(0).length);

        // After WVR_Quit the runtime may still send 108: nothing is asked of the plugin
        mapper.quit();
        ShadowOnReceiveCoreEvent.deliver(108, hmd);
        assertEquals(1, lists.size());
    }

    @Test
    public void emptyTableReachesNativeAsNoRows() {
        final IInputMapper.Listener[] listener = new IInputMapper.Listener[1];
        new InputMapper(RuntimeEnvironment.getApplication(), new InputMapperPlugin() {
            @Override
            public void init(android.content.Context context, Listener l, android.os.IBinder binder) {
                listener[0] = l;
            }
        }, null);
        // An empty map given to the listener writes a table with zero rows rather than null, so
        // native sees the type with no mappings.
        listener[0].onChange(RIGHT, new HashMap<InputAttribute, InputAttribute>());
        assertEquals(0, ShadowInputMapper.table(RIGHT).length);
    }
}
