/*
 * Drives the VRData typed getters and putters through the app's ContentResolver against the server
 * providers present in the test environment. A put returns the number of rows it changed, a key
 * with no row reads as a type default and is never created by a put, booleans read true only for
 * the text true in any case, and writes notify observers of the written URI.
 */
package com.htc.vr.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VRDataTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void putAndGetThroughTheServerProviders() {
        final List<Uri> changed = new ArrayList<>();
        // The observer runs on a main-looper handler and watches descendants too, so its onChange
        // calls wait until the looper is idled below.
        resolver.registerContentObserver(VRData2.Arena.URI, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        });

        assertFalse(VRData.getBoolean(resolver, VRData.System.URI, VRData.System.DEVELOPER_MODE));
        assertEquals(1, VRData.putBoolean(resolver, VRData.System.URI, VRData.System.DEVELOPER_MODE, true));
        assertTrue(VRData.getBoolean(resolver, VRData.System.URI, VRData.System.DEVELOPER_MODE));

        assertEquals(1, VRData.putInt(resolver, VRData2.Arena.URI, VRData2.Arena.VISIBLE, 105));
        assertEquals(105, VRData.getInt(resolver, VRData2.Arena.URI, VRData2.Arena.VISIBLE));
        // Text stored with putString is parsed by the numeric getters: 1.5 reads back as float
        // 1.5f and as double 1.5.
        assertEquals(1, VRData.putString(resolver, VRData2.Arena.URI, VRData2.Arena.HEAD_X, "1.5"));
        assertEquals(1.5f, VRData.getFloat(resolver, VRData2.Arena.URI, VRData2.Arena.HEAD_X), 0f);
        assertEquals(1.5, VRData.getDouble(resolver, VRData2.Arena.URI, VRData2.Arena.HEAD_X), 0);
        // The selected HMD is stored as package/class text, so it contains a slash.
        assertTrue(VRData.getString(resolver, VRData2.Auth.URI, VRData2.Auth.SELECTED_HMD).contains("/"));

        shadowOf(Looper.getMainLooper()).idle();
        // Two Arena writes, VISIBLE and HEAD_X, give two notifications, the first reported with
        // the Arena URI itself.
        assertEquals(2, changed.size());
        assertEquals(VRData2.Arena.URI, changed.get(0));
    }

    @Test
    public void missingKeyReadsAsDefaultAndIsNeverInserted() {
        Uri uri = VRData.Log.URI;
        // A put only updates an existing row: 0 rows change, and the reads after it show nothing
        // was inserted.
        assertEquals(0, VRData.putString(resolver, uri, "no_such_key", "7"));
        assertNull(VRData.getString(resolver, uri, "no_such_key"));
        // Defaults for a missing key: null text, -1 for int, false, 0 for float and 0 for double.
        assertEquals(-1, VRData.getInt(resolver, uri, "no_such_key"));
        assertFalse(VRData.getBoolean(resolver, uri, "no_such_key"));
        assertEquals(0f, VRData.getFloat(resolver, uri, "no_such_key"), 0f);
        assertEquals(0.0, VRData.getDouble(resolver, uri, "no_such_key"), 0);
    }

    @Test
    public void onlyTrueTextReadsAsTrue() {
        VRData.putString(resolver, VRData2.MirrorScreen.URI, VRData2.MirrorScreen.ENABLE, "TRUE");
        assertTrue(VRData.getBoolean(resolver, VRData2.MirrorScreen.URI, VRData2.MirrorScreen.ENABLE));
        VRData.putString(resolver, VRData2.MirrorScreen.URI, VRData2.MirrorScreen.ENABLE, "1");
        assertFalse(VRData.getBoolean(resolver, VRData2.MirrorScreen.URI, VRData2.MirrorScreen.ENABLE));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericTextThrowsOnGetInt() {
        // SELECTED_CONTROLLER holds package/class text, on which getInt throws instead of
        // returning its -1 default.
        VRData.getInt(resolver, VRData2.Auth.URI, VRData2.Auth.SELECTED_CONTROLLER);
    }
}
