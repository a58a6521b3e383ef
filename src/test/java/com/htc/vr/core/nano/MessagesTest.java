/*
 * Serialization checks for every generated protobuf nano message class in the source folder. Each
 * class is loaded by name and filled by reflection with a fixed non-default value in every public
 * instance field. It is then encoded, decoded into a fresh instance and compared, once with all
 * fields set and once per oneof setter. fill and value recurse into each other for nested
 * messages, arrays and maps, with depth ending the recursion. A second test builds a two-device
 * server status by hand and reads its nested strings back.
 */
package com.htc.vr.core.nano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.nano.MessageNano;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * A relative path resolves against the working directory, so these tests must run from the
     * module root.
     */
    private static final String NANO = "src/main/java/com/htc/vr/core/nano";

    @Test
    public void everyMessageRoundTrips() throws Exception {
        String[] files = new File(NANO).list();
        // The count pins the number of message sources, so adding or removing a message means
        // updating it.
        assertEquals(46, files.length);
        for (String file : files) {
            Class<?> type = Class.forName("com.htc.vr.core.nano." + file.replace(".java", ""));
            // All fields set, then once more for each oneof case
            roundTrip(fill(type, 0, null));
            // Setters that return the message type itself are taken as oneof case setters; each
            // gets its own fully filled message so every case is encoded once.
            for (Method setter : type.getMethods()) {
                if (setter.getName().startsWith("set") && setter.getReturnType() == type) {
                    roundTrip(fill(type, 0, setter));
                }
            }
        }
    }

    @Test
    public void serverStatusWithDevicesParsesBack() throws Exception {
        VRServerStatus status = new VRServerStatus();
        status.deviceState = new VRDeviceState[] {new VRDeviceState(), new VRDeviceState()};
        status.deviceState[0].connected = true;
        status.deviceState[0].config = new DeviceConfigure();
        status.deviceState[0].config.common = new CommonConfigure();
        status.deviceState[0].config.common.modelNumber = "hmd-1";
        status.deviceState[1].config = new DeviceConfigure();
        status.deviceState[1].config.controller = new ControllerConfigure();
        status.deviceState[1].config.controller.renderModelName = "ctrl";

        VRServerStatus back = new VRServerStatus();
        // Decoding into a fresh message must keep the repeated devices in order, with each one's
        // set branch of config.
        MessageNano.mergeFrom(back, MessageNano.toByteArray(status));
        assertEquals(2, back.deviceState.length);
        assertTrue(back.deviceState[0].connected);
        assertEquals("hmd-1", back.deviceState[0].config.common.modelNumber);
        assertEquals("ctrl", back.deviceState[1].config.controller.renderModelName);
    }

    /**
     * The toString comparison gives a readable failure; re-encoding to the same bytes then catches
     * fields that print alike but encode differently.
     */
    private static void roundTrip(MessageNano message) throws Exception {
        byte[] bytes = MessageNano.toByteArray(message);
        MessageNano back = MessageNano.mergeFrom(message.getClass().newInstance(), bytes);
        assertEquals(message.getClass().getSimpleName(), message.toString(), back.toString());
        assertArrayEquals(bytes, MessageNano.toByteArray(back));
    }

    // A message with every field set (nested messages to depth 3), and the given oneof case
    private static MessageNano fill(Class<?> type, int depth, Method oneof) throws Exception {
        MessageNano message = (MessageNano) type.newInstance();
        for (Field field : type.getFields()) {
            // getFields returns only public fields, inherited ones included; static members such
            // as constants are skipped.
            if (!Modifier.isStatic(field.getModifiers())) {
                Object value = value(field.getType(), field, depth);
                // null comes back only for a nested message past the depth limit, which stays at
                // its default.
                if (value != null) {
                    field.set(message, value);
                }
            }
        }
        if (oneof != null) {
            oneof.invoke(message, value(oneof.getParameterTypes()[0], null, depth));
        }
        return message;
    }

    /**
     * Every type gets a fixed non-default value, so each field is actually written by the encoder
     * rather than left at its default.
     */
    private static Object value(Class<?> type, Field field, int depth) throws Exception {
        if (type == int.class || type == Integer.class) {
            return 1;
        } else if (type == long.class) {
            return 2L;
        } else if (type == float.class || type == Float.class) {
            return 1.5f;
        } else if (type == double.class) {
            return 2.5;
        } else if (type == boolean.class || type == Boolean.class) {
            return true;
        } else if (type == String.class) {
            return "s";
        } else if (type == byte[].class) {
            return new byte[] {3};
        } else if (MessageNano.class.isAssignableFrom(type)) {
            // Example: the top message is filled at depth 0, and nested messages at depths 1, 2
            // and 3; message fields of a depth-3 message get null, which ends the recursion even
            // for types that contain themselves.
            return depth < 3 ? fill(type, depth + 1, null) : null;
        } else if (type.isArray()) {
            Object element = value(type.getComponentType(), null, depth);
            // When the element is null, the array is empty but still typed, instead of holding a
            // null entry.
            Object array = Array.newInstance(type.getComponentType(), element == null ? 0 : 1);
            if (element != null) {
                Array.set(array, 0, element);
            }
            return array;
        } else if (type == Map.class) {
            // getType erases the key and value types, so they are read from the field's generic
            // signature.
            java.lang.reflect.Type[] kv = ((ParameterizedType) field.getGenericType()).getActualTypeArguments();
            Map<Object, Object> map = new HashMap<>();
            map.put(value((Class<?>) kv[0], null, depth), value((Class<?>) kv[1], null, depth));
            return map;
        }
        // Any other field type fails loudly rather than being skipped.
        throw new AssertionError("no value for " + type);
    }
}
