/*
 * Checks the reflection helpers in Utils that collect readable String and int constants into maps
 * keyed by field name, optionally filtered by a name prefix, plus its bit tests, mask builder and
 * array joiners.
 */
package com.htc.vr.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.vr.core.nano.ReturnCode;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void constantsAreReadByReflection() {
        Map<String, String> keys = Utils.getStringFields(VRData.Log.class.getFields());
        assertEquals(13, keys.size());
        assertEquals("overrid_predict_debug", keys.get("OVERRIDE_PREDICT_DEBUG"));

        // The tag keeps only the State_ constants; the instance field state is left out.
        Map<String, Integer> states = Utils.getIntFields(ReturnCode.class.getFields(), "State_");
        assertEquals(3, states.size());
        assertEquals(ReturnCode.State_InputError, (int) states.get("State_InputError"));
        // Without a prefix the result equals the prefixed one, so the three State_ fields are
        // ReturnCode's only int constants that are collected.
        assertEquals(states, Utils.getIntFields(ReturnCode.class.getFields()));
    }

    @Test
    public void privateConstantsAreLeftOut() {
        // VRData.TAG is private: it cannot be read and is left out.
        Map<String, String> table = Utils.getStringFields(VRData.class.getDeclaredFields());
        assertFalse(table.containsKey("TAG"));
        assertEquals("vr_data", table.get("AUTHORITY"));
    }

    @Test
    public void bitValuesOfIntAndLongMasks() {
        // 12 is binary 1100, so bit 3 is set; 4 is binary 0100, so bit 3 is clear.
        assertTrue(Utils.getBitValue(12, 3));
        assertFalse(Utils.getBitValue(4, 3));
        // Long arguments reach bits 31 and 40, at and beyond an int's sign bit, and 1L must show
        // nothing at bit 32.
        assertTrue(Utils.getBitValue(1L << 31, 31));
        assertTrue(Utils.getBitValue(1L << 40, 40));
        assertFalse(Utils.getBitValue(1L, 32));
        // setMaskFromId(4) gives 1 << 4 = 16.
        assertEquals(16, Utils.setMaskFromId(4));
    }

    @Test
    public void arraysJoinWithCommas() {
        assertEquals("1.5, 2.0", Utils.getArrayString(new float[] {1.5f, 2f}));
        assertEquals("3, 4", Utils.getArrayString(new int[] {3, 4}));
        // A null array gives empty text, not an exception.
        assertEquals("", Utils.getArrayString((int[]) null));
    }
}
